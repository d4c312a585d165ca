package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根布局：高度变化时推算软键盘的高度与显隐并回调
 */
public class ResizeLayout extends RelativeLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh, int keyboardHeight, boolean showSeek);
    }

    private OnSizeChangedListener listener;

    private int fullHeight;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * A width change, including the first layout, takes the new height as full height. Otherwise
     * the largest height seen is used. The keyboard counts as shown above a fifth: of 1920, more
     * than 384 px. The first layout (oldh 0) is not reported.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fullHeight = h;
        }
        fullHeight = Math.max(fullHeight, h);
        int keyboardHeight = fullHeight - h;
        if (listener != null && oldh > 0) {
            listener.onSizeChanged(w, h, oldw, oldh, keyboardHeight, keyboardHeight > fullHeight / 5);
        }
    }
}
