package net.fendalix;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

final class NetworkInfo {
    /**
     * null when the application is not created yet or no network is active.
     */
    private static android.net.NetworkInfo active() {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    static String getApnName() {
        android.net.NetworkInfo info = active();
        String name = info == null ? null : info.getExtraInfo();
        // No active network or no extra info reads as "unknown".
        return name == null ? "unknown" : name;
    }

    static int getNetworkType() {
        android.net.NetworkInfo info = active();
        // -1 means no active network; otherwise a ConnectivityManager type constant.
        return info == null ? -1 : info.getType();
    }

    static String getOperator() {
        Context context = ActivityThread.currentApplication();
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // "" when there is no application or no telephony service.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    static boolean isRoaming() {
        android.net.NetworkInfo info = active();
        return info != null && info.isRoaming();
    }
}
