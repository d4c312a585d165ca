package com.iflytek.common.util;

import android.os.Build;

public class SdkCompat {

    public static boolean isKitKatOrLater() {
        // True on API 19 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
