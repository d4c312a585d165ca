package com.iflytek.controlview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形播放进度：已缓冲部分淡色，已播放部分实色
 */
public class CircleProgress extends View {
    /**
     * 200 ms between redraws while visible, so the played arc follows the provider.
     */
    private static final long REFRESH_DELAY = 200;

    public interface ProgressProvider {
        int getCurProgressInMilli();

        int getMaxProgressInMilli();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF oval = new RectF();

    private ProgressProvider provider;

    private int loadedPercent;

    private boolean running;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffff5a5f);
    }

    public void setProvider(ProgressProvider provider) {
        this.provider = provider;
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Clamped to 0..100. A value of 50 draws half the ring in the faint colour.
     */
    public void start(int loadedPercent) {
        this.loadedPercent = Math.max(0, Math.min(100, loadedPercent));
        running = true;
        invalidate();
    }

    public void reset() {
        running = false;
        loadedPercent = 0;
        invalidate();
    }

    private float playedSweep() {
        if (provider == null) {
            return 0;
        }
        int max = provider.getMaxProgressInMilli();
        int cur = provider.getCurProgressInMilli();
        // Played part in degrees. cur is capped at max, and a max of 0 draws nothing. E.g. 30000
        // of 120000 ms gives 90°.
        return max > 0 ? 360f * Math.min(cur, max) / max : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        // The stroke is a sixteenth of the smaller side, at least 2 px. The oval is inset by half
        // the stroke so the ring stays inside the view.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 16f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        int alpha = paint.getAlpha();
        // The buffered arc uses a third of the paint's alpha. Alpha is restored before the played
        // arc is drawn.
        paint.setAlpha(alpha / 3);
        canvas.drawArc(oval, -90, 3.6f * loadedPercent, false, paint);
        paint.setAlpha(alpha);
        canvas.drawArc(oval, -90, playedSweep(), false, paint);
        // The redraw loop runs only while visible. reset() stops drawing altogether.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(REFRESH_DELAY);
        }
    }
}
