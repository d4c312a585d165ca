package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import android.view.View;

public interface OnFlipListener {
    /**
     * Every method has a default, so implementers override only what they need.
     */
    default void onFlipped(int index, boolean isAutoScroll) {
    }

    default void onPageChanged(int index, boolean isFromManual) {
    }

    // a tap on the banner shown; SampleFragment takes it as onBannerLongClick
    default boolean onFlipViewClick(View view, int index) {
        return onBannerLongClick(view, index);
    }

    default boolean onBannerLongClick(View view, int index) {
        return false;
    }
}
