package com.iflytek.controlview.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView分割线：每一项后面画一条由DrawableProvider按位置给出的分割线
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    public interface DrawableProvider {
        Drawable getDividerDrawable(int position, RecyclerView parent);
    }

    protected final DrawableProvider drawableProvider;

    /**
     * Reused for every child so onDraw doesn't allocate.
     */
    private final Rect bounds = new Rect();

    protected FlexibleDividerDecoration(DrawableProvider drawableProvider) {
        this.drawableProvider = drawableProvider;
    }

    /**
     * A null provider or null drawable means no divider at that position, and no offset for it.
     */
    protected Drawable dividerAt(int position, RecyclerView parent) {
        return drawableProvider == null ? null : drawableProvider.getDividerDrawable(position, parent);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Children without an adapter position, such as ones being removed, are skipped.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Drawable divider = dividerAt(position, parent);
            if (divider != null) {
                getDividerBound(divider, parent, child, bounds);
                divider.setBounds(bounds);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        Drawable divider = position == RecyclerView.NO_POSITION ? null : dividerAt(position, parent);
        // Cleared first because the Rect may be reused. Items without a divider get no extra
        // space.
        outRect.set(0, 0, 0, 0);
        if (divider != null) {
            setItemOffsets(outRect, divider);
        }
    }

    /**
     * Fills out with where the divider below child goes.
     */
    protected abstract void getDividerBound(Drawable divider, RecyclerView parent, View child, Rect out);

    /**
     * Reserves the divider's space in outRect.
     */
    protected abstract void setItemOffsets(Rect outRect, Drawable divider);
}
