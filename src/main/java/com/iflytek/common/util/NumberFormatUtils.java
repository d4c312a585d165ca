package com.iflytek.common.util;

public class NumberFormatUtils {

    public static String formatCount(long count) {
        // Below 10000 shown as is; negatives show 0.
        if (count < 10000) {
            return String.valueOf(Math.max(count, 0));
        }
        // Rounded to tenths of 万, e.g. 12345 gives "1.2万" and 20400 gives "2万".
        long tenths = Math.round(count / 1000.0);
        return tenths % 10 == 0 ? (tenths / 10) + "万" : (tenths / 10) + "." + (tenths % 10) + "万";
    }

    public static String formatCount(String count) {
        return formatCount(NumberUtils.parseLong(count));
    }

    public static String formatIntCount(int count) {
        return formatCount(count);
    }

    public static String format(long count) {
        return formatCount(count);
    }
}
