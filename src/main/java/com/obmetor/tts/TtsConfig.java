/*
 * Holds the credentials and endpoints used to get a token and to call synthesis. It is
 * serializable so it can travel as an intent extra, and its package-private fields are read
 * directly by the manager and the synthesizer.
 */
package com.obmetor.tts;

import java.io.Serializable;

public class TtsConfig implements Serializable {
    String appId;
    String apiKey;
    String apiSecret;
    /**
     * The manager uses authServer and authPort to build the login address only when authURL is
     * empty.
     */
    String authServer = "https://speech-service.example";
    int authPort = 88;
    /**
     * When non-empty, this is posted to with client-credential fields instead of using authServer
     * and authPort.
     */
    String authURL;
    String platform;
    String ttsUrl = "https://speech-service.example:20045/api/tts";

    protected TtsConfig() {
    }

    public TtsConfig(String appId, String apiKey, String apiSecret) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }

    public void setTtsUrl(String ttsUrl) {
        if (!ttsUrl.equals("https://speech-service.example:20045/api/tts")) {
            String[] params = ttsUrl.split(":");
            if (params.length == 3) {
                authServer = params[0] + ":" + params[1];
            }
        }
        this.ttsUrl = ttsUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public void setAuthServer(String authServer) {
        this.authServer = authServer;
    }

    public void setAuthPort(int authPort) {
        this.authPort = authPort;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAuthURL() {
        return authURL;
    }

    public void setAuthURL(String authURL) {
        this.authURL = authURL;
    }
}
