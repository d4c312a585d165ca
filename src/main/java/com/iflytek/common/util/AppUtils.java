package com.iflytek.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * Installed means the package manager knows the name; flags 0 asks for no extra package
     * details.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQqInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }
}
