package com.iflytek.common.util;

public class NumberUtils {

    /**
     * Null, blank, non-numeric or out-of-range text gives def; surrounding spaces are trimmed.
     */
    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int parseInt(String s) {
        return parseInt(s, 0);
    }

    public static int parse(String s) {
        return parseInt(s, 0);
    }

    public static int toInt(String s) {
        return parseInt(s, 0);
    }

    /**
     * Same rules as parseInt, with 0 on failure.
     */
    public static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String s) {
        return parseLong(s);
    }

    /**
     * Also accepts forms like "1e3" and "NaN"; failure gives 0.
     */
    public static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double parseNumber(String s) {
        return toDouble(s);
    }

    public static int sign(String s) {
        // Gives -1, 0 or 1; NaN casts to 0.
        return (int) Math.signum(toDouble(s));
    }
}
