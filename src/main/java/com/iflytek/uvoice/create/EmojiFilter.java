/*
 * Finds emoji with a regex over surrogate-pair and symbol ranges. Only when one is found does it
 * strip each character that isEmojiChar flags. The input comes back unchanged when nothing matches
 * or nothing is removed.
 */
package com.iflytek.uvoice.create;

import com.iflytek.common.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiFilter {

    /**
     * True for any UTF-16 unit outside NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. That
     * includes every surrogate half.
     */
    private static boolean isEmojiChar(char c) {
        return c != 0x0 && c != 0x9 && c != 0xA && c != 0xD
                && (c < 0x20 || c > 0xD7FF)
                && (c < 0xE000 || c > 0xFFFD);
    }

    /**
     * 判断是否是表情
     */
    public static boolean containsEmoji(String string) {
        if (StringUtils.isNotEmpty(string)) {
            String regex = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
            Pattern p = Pattern.compile(regex, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(string);
            return m.find();
        } else {
            return false;
        }
    }

    /**
     * 去除表情
     */
    public static String removeInvalidChars(String str) {
        // Removal runs only after containsEmoji finds a match. For example, "a😀b" is four units:
        // both surrogate halves are dropped and "ab" is returned.
        if (containsEmoji(str)) {
            final int len = str.length();
            StringBuilder sb = null;
            for (int i = 0; i < len; i++) {
                final char c = str.charAt(i);
                if (!isEmojiChar(c)) {
                    if (sb == null) {
                        sb = new StringBuilder(str.length());
                    }
                    sb.append(c);
                }
            }

            // sb stays null only when every unit was removed, which gives "". If the length is
            // unchanged, nothing was dropped and the original instance is returned.
            if (sb == null) {
                return "";
            } else if (sb.length() != len) {
                return sb.toString();
            }
        }
        return str;
    }
}
