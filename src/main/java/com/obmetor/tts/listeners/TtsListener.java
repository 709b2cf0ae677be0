/*
 * Callbacks for one synthesis request, called in order: started, prepared, then audio and
 * completion, or failure.
 */
package com.obmetor.tts.listeners;

/**
 * 语音合成监听器
 */
public interface TtsListener {

    /**
     * 合成开始
     */
    void onSynthesisStarted();

    /**
     * Called after the request is built and just before it is sent.
     */
    void onPrepared();

    /**
     * 回调合成音频
     */
    void onBinaryReceived(byte[] buffer, String format, String trackId, boolean isLast);

    /**
     * 合成完成
     */
    void onSynthesisCompleted();

    /**
     * 合成失败
     */
    void onTaskFailed(int code, String message, String trackId);
}
