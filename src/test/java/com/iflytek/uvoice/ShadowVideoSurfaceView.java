package com.iflytek.uvoice;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric's SurfaceView holder answers a null Surface, where a device's SurfaceView always has one (the video
 * pages release it when they close): this holder has one, backed by a SurfaceTexture as a device's would be.
 */
@Implements(SurfaceView.class)
public class ShadowVideoSurfaceView extends ShadowSurfaceView {
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        // One Surface is made with the holder, so every getSurface call answers the same one, and
        // a page releasing it releases that one.
        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        // The same holder on every call, so the Surface a page got stays the one it later sees.
        return holder;
    }
}
