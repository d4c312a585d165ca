package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;

/**
 * 横向画廊：选中项居中，拖动后停在离中心最近的一项
 */
public class MyGallery extends SelectableListView<Adapter> {
    private int spacing;

    /**
     * Drag distance not yet turned into a selection. onLayout adds it, so a layout pass during a
     * drag keeps children where the finger left them.
     */
    private float scrollOffset;

    private float lastX;

    private boolean dragging;

    private final int touchSlop;

    private OnScrollFinishedListener scrollFinishedListener;

    public MyGallery(Context context) {
        this(context, null);
    }

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        requestLayout();
    }

    public void setOnMyGalleryScrollFinishedListener(OnScrollFinishedListener listener) {
        scrollFinishedListener = listener;
    }

    /**
     * A child's index equals its adapter position, which onDataChanged keeps true.
     */
    @Override
    protected View viewAt(int position) {
        return position >= 0 && position < getChildCount() ? getChildAt(position) : null;
    }

    /**
     * The child at each index is passed to the adapter for reuse. A different returned view
     * replaces it at the same index. Children past the adapter's count are removed.
     */
    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = viewAt(i);
            View child = adapter.getView(i, old, this);
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                addViewInLayout(child, i, child.getLayoutParams() != null ? child.getLayoutParams()
                        : generateDefaultLayoutParams(), true);
            }
        }
        if (getChildCount() > count) {
            removeViewsInLayout(count, getChildCount() - count);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is unspecified so each child takes its own width. The gallery's height is the
            // tallest child plus padding.
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * Nothing is laid out without a selection. The selected child is centred and shifted by
     * scrollOffset, earlier children go to its left, and each child is centred vertically. E.g.
     * width 500 and a selected child 100 wide start it at 200.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (selectedPosition < 0 || getChildCount() == 0) {
            return;
        }
        View selected = getChildAt(selectedPosition);
        int left = (r - l - selected.getMeasuredWidth()) / 2 + (int) scrollOffset;
        for (int i = selectedPosition - 1; i >= 0; i--) {
            left -= getChildAt(i).getMeasuredWidth() + spacing;
        }
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = (height - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + spacing;
        }
    }

    /**
     * Index of the child under the point, or -1.
     */
    private int positionAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Child whose centre is nearest the view's centre. Ties keep the lower index, and it returns
     * -1 with no children.
     */
    private int centerPosition() {
        int center = getWidth() / 2;
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                // A move becomes a drag only past the touch slop. From then on the parent may not
                // intercept, so the drag stays here inside scrolling containers.
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    lastX = event.getX();
                    // Children are shifted directly rather than laid out again. scrollOffset keeps
                    // the same shift for any layout pass during the drag.
                    scrollOffset += dx;
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).offsetLeftAndRight((int) dx);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Ending a drag selects the child nearest the centre and lays out again with no
                // offset. The scroll listener hears the position even when setSelection ignores it
                // as unchanged.
                if (dragging) {
                    int position = centerPosition();
                    scrollOffset = 0;
                    setSelection(position);
                    requestLayout();
                    if (scrollFinishedListener != null) {
                        scrollFinishedListener.onScrollFinished(position);
                    }
                } else {
                    // A tap without a drag picks the child under the finger.
                    int position = positionAt(event.getX(), event.getY());
                    if (position >= 0) {
                        performItemPick(getChildAt(position), position);
                    }
                }
                return true;
            // Cancel drops the drag offset and lays out around the unchanged selection.
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                dragging = false;
                requestLayout();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
