/*
 * Carries the parameters of a text-to-speech request, built from a TtsParams and the text to
 * speak; Gson writes each field under its @SerializedName key by reading fields directly, so
 * speed, volume, pitch and audiotype still appear in the JSON without getters.
 */
package com.obmetor.tts.websocket.bean;

import com.google.gson.annotations.SerializedName;
import com.obmetor.tts.TtsParams;

public class TtsParamsBean {

    @SerializedName("domain")
    private String domain = "1";

    @SerializedName("interval")
    private String interval = "1";

    @SerializedName("language")
    private String language = "zh";

    @SerializedName("voice_name")
    private String voiceName = "Rongrong";

    @SerializedName("text")
    private String text;

    @SerializedName("speed")
    private String speed = "5";

    @SerializedName("volume")
    private String volume = "5";

    @SerializedName("pitch")
    private String pitch = "5";

    @SerializedName("audiotype")
    private String audioType = "4";

    /**
     * As the only constructor, it always replaces the initial speed, volume, pitch, audioType and
     * voiceName; appending "" turns each numeric setting into its decimal string, so 5 becomes
     * "5".
     */
    public TtsParamsBean(TtsParams params, String text) {
        this.text = text;
        this.speed = params.speed + "";
        this.volume = params.volume + "";
        this.pitch = params.pitch + "";
        this.audioType = params.audioType + "";

        // Copied as is, so a null voiceName here leaves the field null instead of keeping
        // "Rongrong".
        this.voiceName = params.voiceName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
