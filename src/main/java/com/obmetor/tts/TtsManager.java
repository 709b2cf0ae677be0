/*
 * Provides process-wide TTS setup: a static config, an asynchronously fetched token, and one
 * builder that collects voice parameters and a listener. The required order is initialize first,
 * then build, then synthesize. build creates a synthesizer that reads the static token and config
 * on every request.
 */
package com.obmetor.tts;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.obmetor.tts.interfaces.ITtsManager;
import com.obmetor.tts.interfaces.TtsUtilsBuilder;
import com.obmetor.tts.listeners.TtsListener;
import com.obmetor.tts.logging.TtsLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TtsManager implements TtsUtilsBuilder {
    static final String TAG = "TTS";
    /**
     * The single builder, created lazily by Builder() and reused by every caller, including the
     * broadcast receiver.
     */
    static TtsManager instance;
    /**
     * Holds the most recent synthesizer from build(), and stays null until build() is first
     * called.
     */
    static ITtsManager ttsManager;
    /**
     * debug模式
     */
    public static boolean debug = false;
    /**
     * Stays empty until a login response supplies a token. The synthesizer refuses to send
     * requests while it is empty.
     */
    public static String token = "";
    static volatile TtsConfig ttsConfig;
    /**
     * This one params object is passed by reference to every synthesizer, so later setter calls
     * change requests those synthesizers make afterwards.
     */
    TtsParams ttsParam = new TtsParams();
    TtsListener ttsListener;

    public static ITtsManager getInstance() {
        return ttsManager;
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists, so concurrent
     * first callers still share one builder.
     */
    public static TtsUtilsBuilder Builder() {
        if (instance == null) {
            synchronized (TtsManager.class) {
                if (instance == null) {
                    instance = new TtsManager();
                }
            }
        }
        return instance;
    }

    /**
     * debug模式
     */
    public static void debug(boolean mode) {
        debug = mode;
    }

    /**
     * Sends one asynchronous login request and returns at once. The token field is written later
     * on an OkHttp thread, or never if the call fails.
     */
    private static void requestToken() {
        if (TextUtils.isEmpty(ttsConfig.apiKey) || TextUtils.isEmpty(ttsConfig.apiSecret)) {
            TtsLogger.debug(TAG, "apiKey or apiSecret is empty");
            return;
        }
        TtsLogger.error(TAG, "apiKey:" + ttsConfig.apiKey);
        OkHttpClient client = new OkHttpClient();
        // The choice of path depends on authURL. An OAuth-style form goes to authURL, and
        // otherwise app id, key and secret go to authServer:authPort plus a fixed login path.
        if (!TextUtils.isEmpty(ttsConfig.authURL)) {
            TtsLogger.debug(TAG, "authURL:" + ttsConfig.authURL);
            FormBody requestBody = new FormBody.Builder()
                    .add("grant_type", "client_credentials")
                    .add("client_id", ttsConfig.apiKey)
                    .add("client_secret", ttsConfig.apiSecret)
                    .build();
            Request request = new Request.Builder()
                    .url(ttsConfig.authURL)
                    .post(requestBody)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    TtsLogger.exception(TAG, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    TtsLogger.debug(TAG, "response:" + result);
                    try {
                        final JSONObject jsonObject = new JSONObject(result);
                        // optString yields an empty string when the key is absent, so a response
                        // without access_token clears any earlier token.
                        token = jsonObject.optString("access_token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            String authUrl = ttsConfig.authServer + ":" + ttsConfig.authPort + "/v3/auth/login";
            Log.e(TAG, "authUrl2:" + authUrl);
            FormBody requestBody = new FormBody.Builder()
                    .add("app_id", ttsConfig.appId)
                    .add("api_key", ttsConfig.apiKey)
                    .add("api_secret", ttsConfig.apiSecret)
                    .build();
            Request request = new Request.Builder()
                    .url(authUrl)
                    .post(requestBody)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    TtsLogger.exception(TAG, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    TtsLogger.debug(TAG, "response:" + result);
                    try {
                        final JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Only a body whose code is 200 changes the token. Any other code keeps
                        // the previous value.
                        if (code == 200) {
                            token = jsonObject.optString("token");
                            // Accepts the token either at the top level or nested under data. If
                            // both are missing, the token is left empty.
                            if (TextUtils.isEmpty(token)) {
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                if (dataObject != null) {
                                    token = dataObject.optString("token");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static TtsConfig getTtsConfig() {
        return ttsConfig;
    }

    /**
     * The config must be stored before requestToken runs, because that method reads it. Calling
     * this again replaces the config and requests a new token.
     */
    public static void initialize(@NonNull TtsConfig param) {
        ttsConfig = param;
        requestToken();
    }

    @Override
    public TtsUtilsBuilder listener(@NonNull TtsListener listener) {
        this.ttsListener = listener;
        return this;
    }

    @Override
    public TtsUtilsBuilder speed(@NonNull int speed) {
        ttsParam.speed = speed;
        return this;
    }

    @Override
    public TtsUtilsBuilder volume(@NonNull int volume) {
        ttsParam.volume = volume;
        return this;
    }

    @Override
    public TtsUtilsBuilder pitch(@NonNull int pitch) {
        ttsParam.pitch = pitch;
        return this;
    }

    @Override
    public TtsUtilsBuilder audioType(@NonNull int audioType) {
        ttsParam.audioType = audioType;
        return this;
    }

    @Override
    public TtsUtilsBuilder voiceName(@NonNull String voiceName) {
        ttsParam.voiceName = voiceName;
        return this;
    }

    @Override
    public ITtsManager build() {
        // Each call makes a new synthesizer and replaces the one returned by getInstance. Earlier
        // synthesizers keep working and still share the same params.
        ttsManager = new TtsSynthesizer(ttsParam, ttsListener);
        return ttsManager;
    }
}
