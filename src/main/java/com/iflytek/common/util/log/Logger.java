package com.iflytek.common.util.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "UVoice";

    private static boolean enabled = true;

    public static void init() {
        // Info and debug logs stay on until init; after it, only when the UVoice tag is loggable
        // at DEBUG.
        enabled = Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.i(TAG, tag + ": " + msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(TAG, tag + ": " + msg);
        }
    }

    public static void error(String tag, String msg) {
        // Errors are logged even when the switch is off.
        Log.e(TAG, tag + ": " + msg);
    }
}
