package com.iflytek.common.util;

public class FileNameUtils {

    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        // The query string is cut first, so "a.mp3?x=1" gives ".mp3".
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        int dot = path.lastIndexOf('.');
        // A dot counts only after the last slash, so "dir.v2/file" has no extension; the dot is
        // kept.
        return dot > path.lastIndexOf('/') && dot >= 0 ? path.substring(dot) : "";
    }

    public static String getSuffix(String path) {
        return getExtension(path);
    }

    public static String getFileSuffix(String path) {
        return getExtension(path);
    }

    public static String getNameWithoutExtension(String name) {
        String ext = getExtension(name);
        return ext.isEmpty() ? name : name.substring(0, name.lastIndexOf(ext));
    }
}
