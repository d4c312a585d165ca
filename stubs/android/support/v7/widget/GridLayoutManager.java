/*
 * Stand-in for GridLayoutManager of the Android support library (recyclerview-v7), which is not served here:
 * lays a RecyclerView's items out in rows of spanCount equal cells (columns of cells when HORIZONTAL).
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;
    private SpanSizeLookup spanSizeLookup = new SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    };

    public GridLayoutManager(Context context, int spanCount) {
        this(context, spanCount, VERTICAL, false);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // A span count below 1 becomes 1 here. The library throws IllegalArgumentException
        // instead.
        this.spanCount = Math.max(1, spanCount);
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    public SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    @Override
    int spanCount() {
        return spanCount;
    }

    @Override
    int spanSize(int position) {
        return spanSizeLookup.getSpanSize(position);
    }

    public static abstract class SpanSizeLookup {
        public abstract int getSpanSize(int position);

        public int getSpanIndex(int position, int spanCount) {
            return place(position, spanCount)[0];
        }

        public int getSpanGroupIndex(int position, int spanCount) {
            return place(position, spanCount)[1];
        }

        private int[] place(int position, int spanCount) {
            int span = 0, group = 0;
            for (int i = 0; i <= position; i++) {
                int size = Math.min(spanCount, getSpanSize(i));
                if (span + size > spanCount) {
                    span = 0;
                    group++;
                }
                if (i == position) {
                    break;
                }
                span += size;
            }
            return new int[]{span, group};
        }
    }
}
