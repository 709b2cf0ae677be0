/*
 * Turns the result of one synthesis request into listener events. It reads the owning
 * synthesizer's listener on each callback, and nothing is reported while that listener is null.
 */
package com.obmetor.tts;

import com.obmetor.tts.logging.TtsLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class SynthesisCallback implements Callback {
    final TtsSynthesizer speaker;

    SynthesisCallback(TtsSynthesizer speaker) {
        this.speaker = speaker;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Transport errors, including a call cancelled by interrupt, end up here and are reported
        // with a fixed code and the exception message.
        TtsLogger.exception(speaker.tag, e);
        if (speaker.listener != null) {
            speaker.listener.onTaskFailed(50001, e.getMessage(), "");
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (speaker.listener != null) {
            if (!response.isSuccessful()) {
                // A non-2xx status reports the HTTP code with the body text as the message, and
                // returns so no audio or completion event follows.
                speaker.listener.onTaskFailed(response.code(), response.body().string(), "");
                return;
            }
            // The whole body arrives as one buffer marked last, so completion is signalled
            // straight after it.
            speaker.listener.onBinaryReceived(response.body().bytes(), "pcm", "", true);
            speaker.listener.onSynthesisCompleted();
        }
    }
}
