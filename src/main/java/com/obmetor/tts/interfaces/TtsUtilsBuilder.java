/*
 * Fluent setup for synthesis parameters and the listener, ended by build.
 */
package com.obmetor.tts.interfaces;

import androidx.annotation.NonNull;

import com.obmetor.tts.listeners.TtsListener;

public interface TtsUtilsBuilder {
    /**
     * 设置监听回调
     */
    TtsUtilsBuilder listener(@NonNull TtsListener listener);

    /**
     * 语音播报语速
     */
    TtsUtilsBuilder speed(@NonNull int speed);

    /**
     * 音频音量
     */
    TtsUtilsBuilder volume(@NonNull int volume);

    /**
     * 朗读语音的高低
     */
    TtsUtilsBuilder pitch(@NonNull int pitch);

    /**
     * 音频格式的设置
     */
    TtsUtilsBuilder audioType(@NonNull int audioType);

    /**
     * 发音人
     */
    TtsUtilsBuilder voiceName(@NonNull String voiceName);

    /**
     * Returns a synthesizer that shares the builder's parameter object, not a snapshot of it.
     */
    ITtsManager build();
}
