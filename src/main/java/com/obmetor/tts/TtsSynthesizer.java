/*
 * Runs one HTTP synthesis request per toSpeech call. It builds a GET URL from the shared config
 * and params, and hands the response to SynthesisCallback. The listener sees started and prepared,
 * then either audio and completion or a failure.
 */
package com.obmetor.tts;

import android.net.Uri;

import com.obmetor.tts.interfaces.ITtsManager;
import com.obmetor.tts.listeners.TtsListener;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class TtsSynthesizer implements ITtsManager {
    final String tag = TtsSynthesizer.class.getSimpleName();
    TtsListener listener;
    TtsParams param;
    Call call;
    OkHttpClient client = new OkHttpClient();

    public TtsSynthesizer(TtsParams param, TtsListener listener) {
        this.param = param;
        this.listener = listener;
    }

    @Override
    public void toSpeech(String text) {
        // Without a token no request is made, and only a failure event is sent.
        if (TtsManager.token.equals("")) {
            if (listener != null) {
                listener.onTaskFailed(104, "token获取失败", "token获取失败");
            }
            return;
        }
        if (listener != null) {
            listener.onSynthesisStarted();
        }
        // Only the text is URL-encoded. The voice name and numbers are appended as they are, so
        // they are read at call time from the shared params.
        String url = TtsManager.ttsConfig.ttsUrl + "?text=" + Uri.encode(text)
                + "&voice_name=" + param.voiceName + "&speed=" + param.speed + "&volume=" + param.volume
                + "&pitch=" + param.pitch + "&audiotype=" + param.audioType;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // Only the latest call is kept, so interrupt cancels that one and never any earlier call
        // still running.
        call = client.newCall(request);
        if (listener != null) {
            listener.onPrepared();
        }
        // The request runs asynchronously, so the listener's later events arrive on an OkHttp
        // thread.
        call.enqueue(new SynthesisCallback(this));
    }

    @Override
    public void interrupt() {
        if (call != null) {
            call.cancel();
        }
    }
}
