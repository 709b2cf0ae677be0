/*
 * Minimal synthesis API: start a request for a text, or cancel the current one.
 */
package com.obmetor.tts.interfaces;

public interface ITtsManager {

    /**
     * 合成PCM音频
     */
    void toSpeech(String text);

    /**
     * 取消合成
     */
    void interrupt();


}
