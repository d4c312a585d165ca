package com.iflytek.controlview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从assets解码图片
 */
public class BitmapDecoder {

    public enum Format {
        RGB_565(Bitmap.Config.RGB_565);

        final Bitmap.Config config;

        Format(Bitmap.Config config) {
            this.config = config;
        }
    }

    /**
     * Returns null when the asset can't be opened or decoding runs out of memory. A sampleSize
     * below 1 counts as 1, and 2 halves each side.
     */
    public static Bitmap decode(Context context, String assetPath, Format format, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = format.config;
        options.inSampleSize = Math.max(1, sampleSize);
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | OutOfMemoryError e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
