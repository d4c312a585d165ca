/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice, not served here). Nothing is remote:
 * it records the calls, so a test can see that the app started push work, with which api key.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static String apiKey;
    private static int loginType;
    private static boolean lbsEnabled;

    public static synchronized void startWork(Context context, int type, String key) {
        loginType = type;
        apiKey = key;
    }

    public static synchronized void enableLbs(Context context) {
        lbsEnabled = true;
    }

    /** Test hook: the api key of the last startWork, or null when push was never started. */
    public static synchronized String startedApiKey() {
        return apiKey;
    }

    /** Test hook: the login type of the last startWork. */
    public static synchronized int startedLoginType() {
        return loginType;
    }

    /** Test hook: whether enableLbs was called. */
    public static synchronized boolean isLbsEnabled() {
        return lbsEnabled;
    }

    /** Test hook: forget the recorded calls. */
    public static synchronized void reset() {
        apiKey = null;
        loginType = 0;
        lbsEnabled = false;
    }
}
