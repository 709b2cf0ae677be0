/*
 * Logging helpers that print nothing unless the manager's debug flag is on, and that prefix each
 * message with the calling class and method.
 */
package com.obmetor.tts.logging;

import android.util.Log;

import com.obmetor.tts.TtsManager;

public class TtsLogger {
    public static void debug(String tag, String message) {
        if (TtsManager.debug) {
            Log.d(tag, buildMessage(message));
        }
    }

    public static void exception(String tag, Throwable throwable) {
        if (TtsManager.debug) {
            // Here the tag becomes the message text and a fixed tag is used, so the caller's tag
            // shows after the caller prefix.
            Log.e("TtsSDK", buildMessage(tag), throwable);
        }
    }

    public static void error(String tag, String message) {
        if (TtsManager.debug) {
            Log.e(tag, buildMessage(message));
        }
    }

    // Prefixes the message with the class and method that called the public logging method
    protected static String buildMessage(String message) {
        // Frame 0 is buildMessage, frame 1 is the public logging method, and frame 2 is its
        // caller. The helper must therefore be called directly from those methods for the prefix
        // to be correct.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];

        return caller.getClassName() + "." + caller.getMethodName() + "(): " + message;
    }
}
