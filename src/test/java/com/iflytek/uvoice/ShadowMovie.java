package com.iflytek.uvoice;

import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.InputStream;

/**
 * Android's GIF decoder behind Movie is native and Robolectric has no shadow for it, so decodeStream would answer
 * null: this one reads the GIF as the device does, for its length (the sum of the frames' delays).
 */
@Implements(Movie.class)
public class ShadowMovie {
    private int duration;

    @Implementation
    protected static Movie decodeStream(InputStream is) throws IOException {
        byte[] gif = is.readAllBytes();
        // Anything shorter than the 6-byte GIF header, or not starting "GIF8", gets null and no
        // Movie.
        if (gif.length < 6 || !new String(gif, 0, 4, "US-ASCII").equals("GIF8")) {
            return null;
        }
        Movie movie = Shadow.newInstanceOf(Movie.class);
        ShadowMovie shadow = Shadow.extract(movie);
        // i + 5 < length keeps both delay bytes read below in range.
        for (int i = 0; i + 5 < gif.length; i++) {
            // A graphic control extension is 0x21 0xF9 with block size 4. Its delay is
            // little-endian in hundredths of a second: bytes 0x0A 0x00 give 10 * 10 = 100 ms
            // added.
            if (gif[i] == 0x21 && (gif[i + 1] & 0xff) == 0xf9 && gif[i + 2] == 4) {
                shadow.duration += ((gif[i + 4] & 0xff) | (gif[i + 5] & 0xff) << 8) * 10;
            }
        }
        return movie;
    }

    @Implementation
    protected int duration() {
        return duration;
    }
}
