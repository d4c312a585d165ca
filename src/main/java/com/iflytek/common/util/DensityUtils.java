package com.iflytek.common.util;

import android.content.Context;

public class DensityUtils {

    public static int dip2px(float dp, Context context) {
        // Adding 0.5 rounds to nearest for positive values, e.g. 11dp at density 1.5 is 16.5,
        // giving 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(float dp, Context context) {
        return dip2px(dp, context);
    }

    public static int dp2px(float dp, Context context) {
        return dip2px(dp, context);
    }

    public static int dpToPx(float dp, Context context) {
        return dip2px(dp, context);
    }
}
