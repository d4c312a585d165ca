/*
 * Stand-in for LrcView of the LrcView library (com.lg.lrcview_master), which is not served. Draws rows of lyrics
 * centred on the row playing at the given time, that row in the highlight colour and size, the others in theirs;
 * moving to another row scrolls over the set duration.
 */
package com.lg.lrcview_master;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LrcView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<d_2> rows = new ArrayList<>();
    private int current;
    private float position;
    private float dragOffset;
    private float lastY;
    private int scrollDuration = 500;
    private boolean touchable = true;
    private boolean sizeChangeSmooth = true;
    private float highlightSize = sp(18);
    private float otherSize = sp(16);
    private int highlightColor = Color.YELLOW;
    private int otherColor = Color.WHITE;
    private ValueAnimator animator;

    public LrcView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    public void setDurationForLRCScroll(int duration) {
        scrollDuration = duration;
    }

    public void setTouchAble(boolean touchable) {
        this.touchable = touchable;
    }

    public void setTextSizeChangeSmooth(boolean smooth) {
        sizeChangeSmooth = smooth;
    }

    public void setTextSizeForHightLightLrc(float size) {
        highlightSize = sp(size);
        invalidate();
    }

    public void setTextSizeForOtherLrc(float size) {
        otherSize = sp(size);
        invalidate();
    }

    public void setTextColorForHightLightLrc(int color) {
        highlightColor = color;
        invalidate();
    }

    public void setTextColorForOtherLrc(int color) {
        otherColor = color;
        invalidate();
    }

    public void setLrcRows(List<d_2> rows) {
        this.rows = rows == null ? new ArrayList<d_2>() : rows;
        stopScroll();
        current = 0;
        position = 0;
        invalidate();
    }

    public void a(int time, boolean fromSeekBar, boolean byUser) {
        int row = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).time <= time) {
                row = i;
            }
        }
        if (row == current) {
            return;
        }
        current = row;
        stopScroll();
        if (fromSeekBar || byUser || scrollDuration <= 0) {
            position = row;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(position, row);
        animator.setDuration(scrollDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                position = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopScroll() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!touchable) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset += e.getY() - lastY;
                lastY = e.getY();
                invalidate();
                break;
            default:
                dragOffset = 0;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lineHeight = highlightSize * 1.8f;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f + dragOffset;
        for (int i = 0; i < rows.size(); i++) {
            float y = centerY + (i - position) * lineHeight;
            if (y < -lineHeight || y > getHeight() + lineHeight) {
                continue;
            }
            float near = Math.max(0f, 1f - Math.abs(i - position));
            boolean highlight = i == current;
            float size = sizeChangeSmooth ? otherSize + (highlightSize - otherSize) * near
                    : highlight ? highlightSize : otherSize;
            paint.setTextSize(size);
            paint.setColor(highlight ? highlightColor : otherColor);
            canvas.drawText(rows.get(i).content, centerX, y + size / 3f, paint);
        }
    }
}
