/*
 * Stand-in for the iFlytek statistics SDK (com.iflytek.sunflower), which is not available here.
 * It keeps the settings and logs page and event calls locally; nothing is sent anywhere.
 */
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class FlowerCollector {
    private static final String TAG = "FlowerCollector";

    public interface OnlineConfigListener {
        void onDataReceived(String config);
    }

    private static String channel;
    private static long sessionContinueMillis;
    private static boolean captureUncaughtException;
    private static boolean pageMode;
    private static boolean autoLocation;

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    public static void setCaptureUncaughtException(boolean capture) {
        captureUncaughtException = capture;
    }

    public static void openPageMode(boolean open) {
        pageMode = open;
    }

    public static void setAutoLocation(boolean auto) {
        autoLocation = auto;
    }

    /**
     * Does nothing here and never calls the listener, unlike the SDK, which hands fetched online
     * config to onDataReceived.
     */
    public static void updateOnlineConfig(Context context, OnlineConfigListener listener) {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        if (pageMode) {
            Log.d(TAG, "page start " + page);
        }
    }

    public static void onPageEnd(String page) {
        if (pageMode) {
            Log.d(TAG, "page end " + page);
        }
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
        Log.d(TAG, "event " + eventId + " " + params + " channel=" + channel);
    }
}
