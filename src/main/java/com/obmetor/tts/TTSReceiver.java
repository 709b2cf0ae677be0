/*
 * Reacts to two broadcast actions. One initializes the manager from a serialized config extra and
 * so starts a token request. The other changes the voice on the shared builder.
 */
package com.obmetor.tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class TTSReceiver extends BroadcastReceiver {
    public final String ACTION_INIT = "RAI_TTS_ACTION_INIT";
    public final String ACTION_CHANGE_VOICE = "RAI_TTS_ACTION_CHANGE_VOICE";

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case ACTION_INIT:
                TtsConfig ttsConfig = (TtsConfig) intent.getSerializableExtra("TtsConfig");
                if (ttsConfig != null) {
                    TtsManager.initialize(ttsConfig);
                }
                break;
            case ACTION_CHANGE_VOICE:
                String voiceName = intent.getStringExtra("voiceName");
                if (!TextUtils.isEmpty(voiceName)) {
                    // The builder's params object is the same instance every built synthesizer
                    // holds, so the new voice also applies to their next request.
                    TtsManager.Builder().voiceName(voiceName);
                }
                break;
        }
    }
}
