/*
 * Converts density-independent pixels to pixels by reading the display density from the window
 * manager of the given context and rounding the scaled result to the nearest integer.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtil {

    private static float getDensity(Context context) {
        DisplayMetrics dm = null;
        if (context == null) {
            dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
        } else {
            dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
        }

        return dm.density;

    }

    /**
     * Adding 0.5 before the int cast rounds half up for positive values: 10 dp at density 1.5
     * gives 15.0 + 0.5 = 15.5, cast to 15, while 11 dp gives 16.5 + 0.5 = 17.0, cast to 17.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) (dp * getDensity(context) + 0.5f);
    }

}
