package com.iflytek.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil {

    public static String getNetworkType(Context context) {
        NetworkInfo info = NetworkChecker.activeNetwork(context);
        if (info == null || !info.isConnected()) {
            // Connecting or disconnected counts as no network.
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Mobile networks are named by subtype, e.g. "LTE" gives "lte"; the type name is used when
        // there is none.
        String name = StringUtils.isEmpty(info.getSubtypeName()) ? info.getTypeName() : info.getSubtypeName();
        return name == null ? "mobile" : name.toLowerCase();
    }
}
