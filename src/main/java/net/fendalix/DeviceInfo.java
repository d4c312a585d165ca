package net.fendalix;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

final class DeviceInfo {
    static String getDeviceId() {
        // Returns "" before the application exists; otherwise whatever Settings returns.
        Context context = ActivityThread.currentApplication();
        return context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getModel() {
        return Build.MODEL;
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getAppVersion() {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return "";
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    static String getSdkVersion() {
        // API level as a decimal string, for example "28".
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
