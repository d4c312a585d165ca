package com.iflytek.common.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        // Whitespace-only text counts as blank.
        return s == null || s.toString().trim().isEmpty();
    }
}
