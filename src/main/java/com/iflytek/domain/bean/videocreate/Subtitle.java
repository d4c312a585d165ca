/*
 * Wraps one subtitle line that may hold a "${id:text}" placeholder, splitting it into a leading
 * frame part up to the first ']', the placeholder, its id and a copy of the line with the default
 * text in place. getLine() then picks the replacement, that default line or the untouched line.
 */
package com.iflytek.domain.bean.videocreate;

import com.iflytek.common.util.StringUtils;

import java.io.Serializable;

public class Subtitle implements Serializable {
    public String targetStr;
    public String frame = "";
    public String original;
    public String replaceStr;
    public String id;
    public String trimRStr;

    /**
     * Example: "[00:01]${t1:Hello}" gives frame "[00:01]", replaceStr "${t1:Hello}", id "t1" and
     * trimRStr "[00:01]Hello". The last ':' before '}' ends the id; without one inside the braces
     * end falls back to bracketR, so the id is all the brace text and the default text is empty.
     */
    public Subtitle(String srcLine) {
        if (StringUtils.isNotEmpty (srcLine)) {
            this.original = srcLine;
            if (srcLine.contains("${")) {
                int start = srcLine.indexOf ("$");
                this.frame = srcLine.substring (0, srcLine.indexOf("]") + 1);
                int bracketR = srcLine.lastIndexOf("}");
                if (start < 0 || start >= srcLine.length()
                        || bracketR < 0 || bracketR >= srcLine.length()) {
                    return;
                }
                this.replaceStr = srcLine.substring (start, bracketR + 1);
                int end   = srcLine.lastIndexOf (":", bracketR);
                if (end < start) {
                    end = bracketR;
                }
                if (end > start + 2) {
                    this.id = srcLine.substring (start + 2, end);
                }
                this.trimRStr = this.original.replace(this.replaceStr , srcLine.substring (Math.min(end + 1, bracketR), bracketR));
            }
        }
    }
    /**
     * Priority: a non-empty targetStr appended to frame, else the default-text line, else the
     * original; a line built from an empty source returns null.
     */
    public String getLine() {
        if (StringUtils.isNotEmpty (targetStr)) {
            return frame + targetStr;
        } else if (StringUtils.isNotEmpty (trimRStr)) {
            return trimRStr;
        }
        return original;
    }
}
