package com.obmetor.tts.logging;

import android.util.Log;

import com.obmetor.tts.TtsManager;

public class TtsLogger {
    public static void debug(String Tag, String message) {
        if (TtsManager.debug) {
            Log.d(Tag, buildMessage(message));
        }
    }

    public static void exception(String Tag, Throwable throwable) {
        if (TtsManager.debug) {
            Log.e("TtsSDK", buildMessage(Tag), throwable);
        }
    }

    public static void error(String Tag, String message) {
        if (TtsManager.debug) {
            Log.e(Tag, buildMessage(message));
        }
    }

    // Prefixes the message with the class and method that called the public logging method
    protected static String buildMessage(String message) {
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];

        return caller.getClassName() + "." + caller.getMethodName() + "(): " + message;
    }
}
