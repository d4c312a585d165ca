/*
 * Stand-in for RecyclerView of the Android support library (recyclerview-v7), which is not served here.
 * Plainest working form: the adapter creates and binds one holder per item, the layout manager lays the
 * holders' views out in order (column, row or grid), the whole list scrolls; no recycling engine.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private Adapter adapter;
    private LayoutManager layout;
    private boolean hasFixedSize;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final State state = new State();
    private int[] starts = new int[0];
    private int contentMain;
    private int scrollState = SCROLL_STATE_IDLE;
    private int pendingPosition = NO_POSITION;
    private int pendingOffset;
    private boolean binding;
    private boolean dirty;
    private float lastTouch;
    private final int touchSlop;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            rebind(positionStart, itemCount);
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        holders.clear();
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (this.layout != null) {
            this.layout.recyclerView = null;
        }
        this.layout = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        scrollTo(0, 0);
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    public void addItemDecoration(ItemDecoration decor) {
        decorations.add(decor);
        requestLayout();
        invalidate();
    }

    public void removeItemDecoration(ItemDecoration decor) {
        decorations.remove(decor);
        requestLayout();
        invalidate();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public int getScrollState() {
        return scrollState;
    }

    public int getChildAdapterPosition(View child) {
        return indexOfChild(child);
    }

    public void onScrollStateChanged(int state) {
    }

    private void rebuild() {
        if (binding) {
            dirty = true;
            return;
        }
        binding = true;
        try {
            do {
                dirty = false;
                Map<Integer, LinkedList<ViewHolder>> pool = new HashMap<>();
                for (ViewHolder h : holders) {
                    pool.computeIfAbsent(h.itemViewType, k -> new LinkedList<>()).add(h);
                }
                holders.clear();
                removeAllViews();
                int count = adapter == null ? 0 : adapter.getItemCount();
                for (int i = 0; i < count; i++) {
                    int type = adapter.getItemViewType(i);
                    LinkedList<ViewHolder> free = pool.get(type);
                    ViewHolder h = free != null && !free.isEmpty() ? free.removeFirst() : adapter.createViewHolder(this, type);
                    adapter.bindViewHolder(h, i);
                    holders.add(h);
                    addView(h.itemView);
                }
            } while (dirty);
        } finally {
            binding = false;
        }
    }

    private void rebind(int start, int count) {
        if (binding) {
            dirty = true;
            return;
        }
        for (int i = start; i < start + count; i++) {
            if (i < 0 || i >= holders.size() || i >= adapter.getItemCount()
                    || adapter.getItemViewType(i) != holders.get(i).itemViewType) {
                rebuild();
                return;
            }
            adapter.bindViewHolder(holders.get(i), i);
        }
        requestLayout();
    }

    private boolean vertical() {
        return layout == null || layout.orientation() == VERTICAL;
    }

    private Rect insets(View child) {
        Rect sum = new Rect();
        Rect r = new Rect();
        for (ItemDecoration d : decorations) {
            r.setEmpty();
            d.getItemOffsets(r, child, this, state);
            sum.left += r.left;
            sum.top += r.top;
            sum.right += r.right;
            sum.bottom += r.bottom;
        }
        return sum;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean v = vertical();
        int n = layout == null ? 0 : getChildCount();
        int spans = layout == null ? 1 : layout.spanCount();
        int crossSpec = v ? widthSpec : heightSpec;
        int mainSpec = v ? heightSpec : widthSpec;
        int crossPad = v ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int mainPad = v ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int crossMode = MeasureSpec.getMode(crossSpec);
        int cell = crossMode == MeasureSpec.UNSPECIFIED ? 0 : Math.max(0, MeasureSpec.getSize(crossSpec) - crossPad) / spans;
        starts = new int[n * 2];
        int main = 0, rowMain = 0, span = 0, rowCross = 0, maxCross = 0;
        for (int i = 0; i < n; i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) {
                starts[i * 2] = main + rowMain;
                continue;
            }
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            Rect in = insets(c);
            int size = Math.min(spans, layout.spanSize(i));
            if (span + size > spans) {
                main += rowMain;
                rowMain = 0;
                span = 0;
                rowCross = 0;
            }
            int crossLead = v ? lp.leftMargin + in.left : lp.topMargin + in.top;
            int crossUsed = crossLead + (v ? lp.rightMargin + in.right : lp.bottomMargin + in.bottom);
            int mainLead = v ? lp.topMargin + in.top : lp.leftMargin + in.left;
            int mainUsed = mainLead + (v ? lp.bottomMargin + in.bottom : lp.rightMargin + in.right);
            int cs = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cell * size,
                    crossMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY), crossUsed, v ? lp.width : lp.height);
            int ms = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), mainUsed, v ? lp.height : lp.width);
            if (v) {
                c.measure(cs, ms);
            } else {
                c.measure(ms, cs);
            }
            int cross = cell > 0 ? span * cell : rowCross;
            starts[i * 2] = main + mainLead;
            starts[i * 2 + 1] = cross + crossLead;
            rowMain = Math.max(rowMain, (v ? c.getMeasuredHeight() : c.getMeasuredWidth()) + mainUsed);
            rowCross = cross + (v ? c.getMeasuredWidth() : c.getMeasuredHeight()) + crossUsed;
            maxCross = Math.max(maxCross, rowCross);
            span += size;
        }
        contentMain = main + rowMain;
        if (layout != null && layout.reverse()) {
            for (int i = 0; i < n; i++) {
                View c = getChildAt(i);
                int size = c.getVisibility() == GONE ? 0 : v ? c.getMeasuredHeight() : c.getMeasuredWidth();
                starts[i * 2] = contentMain - starts[i * 2] - size;
            }
        }
        int mainSize = resolveSize(contentMain + mainPad, mainSpec);
        int crossSize = crossMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(crossSpec) : resolveSize(maxCross + crossPad, crossSpec);
        setMeasuredDimension(v ? crossSize : mainSize, v ? mainSize : crossSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean v = vertical();
        int n = Math.min(getChildCount(), starts.length / 2);
        for (int i = 0; i < n; i++) {
            View c = getChildAt(i);
            int left = getPaddingLeft() + starts[i * 2 + (v ? 1 : 0)];
            int top = getPaddingTop() + starts[i * 2 + (v ? 0 : 1)];
            c.layout(left, top, left + c.getMeasuredWidth(), top + c.getMeasuredHeight());
        }
        if (pendingPosition != NO_POSITION) {
            int p = pendingPosition;
            pendingPosition = NO_POSITION;
            scrollToPositionWithOffset(p, pendingOffset);
        } else {
            scrollTo(getScrollX(), getScrollY());
        }
    }

    void scrollToPositionWithOffset(int position, int offset) {
        if (isLayoutRequested() || position >= starts.length / 2) {
            pendingPosition = position;
            pendingOffset = offset;
            requestLayout();
            return;
        }
        int start = position < 0 ? 0 : starts[position * 2];
        if (vertical()) {
            scrollTo(0, start - offset);
        } else {
            scrollTo(start - offset, 0);
        }
    }

    int findLastVisiblePosition() {
        boolean v = vertical();
        int from = v ? getScrollY() : getScrollX();
        int to = from + (v ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight());
        for (int i = Math.min(getChildCount(), starts.length / 2) - 1; i >= 0; i--) {
            View c = getChildAt(i);
            int s = starts[i * 2];
            int size = c.getVisibility() == GONE ? 0 : v ? c.getMeasuredHeight() : c.getMeasuredWidth();
            if (s <= to && s + size >= from) {
                return i;
            }
        }
        return NO_POSITION;
    }

    private int maxScroll() {
        int extent = vertical() ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, contentMain - extent);
    }

    @Override
    public void scrollTo(int x, int y) {
        int max = maxScroll();
        if (vertical()) {
            super.scrollTo(0, Math.max(0, Math.min(y, max)));
        } else {
            super.scrollTo(Math.max(0, Math.min(x, max)), 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        return vertical() ? contentMain : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return vertical() ? super.computeHorizontalScrollRange() : contentMain;
    }

    private void setScrollState(int newState) {
        if (newState == scrollState) {
            return;
        }
        scrollState = newState;
        onScrollStateChanged(newState);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, newState);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return drag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        drag(e);
        return true;
    }

    private boolean drag(MotionEvent e) {
        float p = vertical() ? e.getY() : e.getX();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = p;
                return false;
            case MotionEvent.ACTION_MOVE:
                int d = (int) (lastTouch - p);
                if (scrollState != SCROLL_STATE_DRAGGING) {
                    if (Math.abs(d) <= touchSlop) {
                        return false;
                    }
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (vertical()) {
                    scrollBy(0, d);
                } else {
                    scrollBy(d, 0);
                }
                lastTouch = p;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The state goes straight back to idle. There is no fling here, so the settling
                // state of the library never occurs.
                setScrollState(SCROLL_STATE_IDLE);
                return false;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration d : decorations) {
            d.onDraw(c, this, state);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration d : decorations) {
            d.onDrawOver(c, this, state);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public static abstract class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.itemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            onBindViewHolder(holder, position);
        }

        /**
         * Repeated or null observers are accepted here. The library throws for an observer already
         * registered or a null one.
         */
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        /**
         * An observer that is not registered is ignored here. The library throws
         * IllegalStateException.
         */
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(observers)) {
                o.onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) {
                o.onItemRangeChanged(positionStart, itemCount);
            }
        }
    }

    public static abstract class LayoutManager {
        RecyclerView recyclerView;

        int orientation() {
            return VERTICAL;
        }

        int spanCount() {
            return 1;
        }

        int spanSize(int position) {
            return 1;
        }

        boolean reverse() {
            return false;
        }
    }

    /**
     * This is empty here. The library's State carries the item count and other layout data.
     */
    public static class State {
    }

    public static abstract class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public static abstract class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
