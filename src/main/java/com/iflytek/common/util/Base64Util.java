package com.iflytek.common.util;

import android.util.Base64;

public class Base64Util {

    /**
     * NO_WRAP keeps the output on one line; decode also accepts wrapped input.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
