/*
 * Holds one JSON object decoded by Gson, whose @SerializedName annotations bind the snake_case
 * keys idx, audio_data, audio_type, interval and end_flag to these camelCase fields, each with a
 * plain getter and setter.
 */
package com.obmetor.tts.websocket.bean;

import com.google.gson.annotations.SerializedName;

public class DataBean {

    @SerializedName("idx")
    private int idx;

    @SerializedName("audio_data")
    private String audioData;

    @SerializedName("audio_type")
    private String audioType;

    @SerializedName("interval")
    private String interval;

    /**
     * Kept as a primitive int, so when a decoded object lacks the end_flag key this field keeps
     * its default of 0 rather than becoming null.
     */
    @SerializedName("end_flag")
    private int endFlag;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getAudioData() {
        return audioData;
    }

    public void setAudioData(String audioData) {
        this.audioData = audioData;
    }

    public String getAudioType() {
        return audioType;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public int getEndFlag() {
        return endFlag;
    }

    public void setEndFlag(int endFlag) {
        this.endFlag = endFlag;
    }

}
