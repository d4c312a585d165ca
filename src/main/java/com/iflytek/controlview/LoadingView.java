package com.iflytek.controlview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载动画：一圈小圆点，高亮点依次转动
 */
public class LoadingView extends View {
    private static final long FRAME_DELAY = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mBubleNum = 8;

    private int current = 0;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * At least one dot. The highlight restarts at dot 0.
     */
    public void setmBubleNum(int num) {
        mBubleNum = Math.max(1, num);
        current = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A dot's radius is a fifth of the half-size, and the ring is inset by that radius so dots
        // stay inside the view.
        float bubble = Math.min(cx, cy) / 5f;
        float radius = Math.min(cx, cy) - bubble;
        for (int i = 0; i < mBubleNum; i++) {
            double angle = 2 * Math.PI * i / mBubleNum;
            // step is how far this dot trails the highlighted one. Step 0 is opaque; with 8 dots,
            // step 7 gets 255 - 175 = 80.
            int step = (i - current + mBubleNum) % mBubleNum;
            paint.setColor(0xffffffff);
            paint.setAlpha(255 - 200 * step / mBubleNum);
            canvas.drawCircle(cx + (float) (radius * Math.sin(angle)), cy - (float) (radius * Math.cos(angle)),
                    bubble, paint);
        }
        // The highlight advances only while the view is visible.
        if (getVisibility() == VISIBLE) {
            current = (current + 1) % mBubleNum;
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
