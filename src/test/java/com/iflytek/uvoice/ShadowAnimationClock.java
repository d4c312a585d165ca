package com.iflytek.uvoice;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Lets animation time pass a frame per reading, as it does on a device between frames: under Robolectric's paused
 * clock a Scroller that re-posts itself (the pull-to-refresh layout's ScrollChecker) would otherwise never finish.
 */
@Implements(AnimationUtils.class)
public class ShadowAnimationClock {
    private static long frames;

    @Implementation
    protected static long currentAnimationTimeMillis() {
        return SystemClock.uptimeMillis() + 16 * ++frames;
    }
}
