package com.iflytek.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    private static ClipboardManager manager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void copy(Context context, CharSequence text) {
        // Null label: the clip carries only the text.
        manager(context).setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void copyText(Context context, CharSequence text) {
        copy(context, text);
    }

    public static String getClipboardText(Context context) {
        ClipData clip = manager(context).getPrimaryClip();
        // No clip or an empty clip reads as null, the same as an item without text.
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns a URI or intent item into text, so non-text clips still give a
        // string.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }

    public static boolean hasClipboardText(Context context) {
        // Empty text counts as no text.
        return StringUtils.isNotEmpty(getClipboardText(context));
    }
}
