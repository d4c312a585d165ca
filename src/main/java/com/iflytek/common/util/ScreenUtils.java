package com.iflytek.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static class Size {
        public final int width;
        public final int height;

        /**
         * Package-private, so sizes only come from the display metrics here.
         */
        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static int getScreenWidth(Context context) {
        // Follows the current orientation, so width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Size getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }
}
