package com.iflytek.lib.system;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕信息
 */
public class DeviceInfo {
    private static DeviceInfo instance;

    public int densityDpi;

    private DeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        densityDpi = dm.densityDpi;
    }

    /**
     * Built once. Later calls ignore their context, so densityDpi keeps the first value.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }
}
