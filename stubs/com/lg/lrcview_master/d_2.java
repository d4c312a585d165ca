/*
 * Stand-in for the lyric row (LrcRow, obfuscated d_2) of the LrcView library (com.lg.lrcview_master), which is not
 * served: a row of lyrics, its start time in milliseconds and its text.
 */
package com.lg.lrcview_master;

public class d_2 {
    final long time;
    final String content;

    public d_2(long time, String content) {
        this.time = time;
        this.content = content;
    }
}
