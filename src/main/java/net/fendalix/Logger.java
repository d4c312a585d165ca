package net.fendalix;

import android.util.Log;

final class Logger {
    private static final String TAG = "fendalix";

    private static String caller() {
        // Frame 2 is the method that called warn() or debug(); that frame is the whole log line.
        return String.valueOf(new Throwable().getStackTrace()[2]);
    }

    static void warn() {
        Log.w(TAG, caller());
    }

    static void debug() {
        Log.d(TAG, caller());
    }
}
