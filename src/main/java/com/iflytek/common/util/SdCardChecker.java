package com.iflytek.common.util;

import android.os.Environment;

public class SdCardChecker {

    public static boolean isAvailable() {
        // Only MEDIA_MOUNTED counts; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
