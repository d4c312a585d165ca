package com.iflytek.controlview.divider;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 纵向列表的横向分割线，画在每一项下方
 */
public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    protected HorizontalDividerItemDecoration(Builder builder) {
        super(builder.drawableProvider);
    }

    /**
     * A drawable with no intrinsic height (a ColorDrawable reports -1) still gets a 1 px line.
     */
    private static int thickness(Drawable divider) {
        return Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    protected void getDividerBound(Drawable divider, RecyclerView parent, View child, Rect out) {
        // Spans the parent's width inside its padding, right below the child. setItemOffsets
        // leaves that much room under each item.
        int top = child.getBottom();
        out.set(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + thickness(divider));
    }

    @Override
    protected void setItemOffsets(Rect outRect, Drawable divider) {
        outRect.bottom = thickness(divider);
    }

    public static class Builder {
        private DrawableProvider drawableProvider;

        public Builder(Context context) {
        }

        /**
         * Sets the provider. Without it, build() gives a decoration that draws nothing.
         */
        public Builder a(DrawableProvider provider) {
            this.drawableProvider = provider;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
