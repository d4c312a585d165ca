/*
 * Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview, the app's obfuscated build), which is not served here.
 * A RecyclerView with header views above the items and a load-more footer below them: when the list stops at its
 * end and loading more is enabled, it asks the listener for the next page. Pull-to-refresh is left to the
 * PtrFrameLayout around it, so the listeners have no onRefresh.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends android.support.v7.widget.RecyclerView {
    private static final int TYPE_FOOTER = -1;

    private final List<View> headers = new ArrayList<>();
    private final List<Integer> headerTypes = new ArrayList<>();
    private int nextHeaderType = -1000;
    private final TextView footer;
    private final WrapAdapter wrap = new WrapAdapter();
    private Adapter inner;
    private a_2 listener;
    private boolean loadingMoreEnabled = true;
    private boolean loading;
    private boolean noMore;

    /**
     * Only full and range-changed notices reach the wrapper here, while inserts, removes and moves
     * are dropped, unlike XRecyclerView, which forwards every change to its wrapping adapter.
     */
    private final AdapterDataObserver innerObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrap.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrap.notifyItemRangeChanged(positionStart, itemCount);
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(0, pad, 0, pad);
        footer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setFooter(null);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (inner != null) {
            inner.unregisterAdapterDataObserver(innerObserver);
        }
        inner = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(innerObserver);
        }
        super.setAdapter(wrap);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return wrap.getItemViewType(position) < 0 ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            setFooter(null);
        }
    }

    public void setLoadingListener(a_2 listener) {
        this.listener = listener;
    }

    public int getHeadersCount() {
        return headers.size();
    }

    public void a(View header) {
        headers.add(header);
        headerTypes.add(nextHeaderType--);
        wrap.notifyDataSetChanged();
    }

    public boolean b(View header) {
        return headers.contains(header);
    }

    public void c(View header) {
        int i = headers.indexOf(header);
        if (i >= 0) {
            headers.remove(i);
            headerTypes.remove(i);
            wrap.notifyDataSetChanged();
        }
    }

    public void a() {
        loading = false;
        noMore = false;
        setFooter(null);
    }

    public void a(int state) {
        loading = false;
        setFooter(state == 0 ? "加载失败，上拉重试" : state < 0 ? "网络异常，上拉重试" : null);
    }

    public void b() {
        loading = false;
        noMore = true;
        setFooter("没有更多了");
    }

    public void c() {
        a();
    }

    public void refresh() {
        a();
    }

    private void setFooter(String text) {
        footer.setVisibility(text != null && loadingMoreEnabled ? View.VISIBLE : View.GONE);
        footer.setText(text);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || listener == null || loading || noMore || !loadingMoreEnabled
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        boolean scrolled = canScrollVertically(-1) || canScrollHorizontally(-1);
        if (scrolled && last >= wrap.getItemCount() - 1) {
            loading = true;
            setFooter("正在加载...");
            listener.n_();
        }
    }

    public interface a_2 {
        void n_();
    }

    public interface LoadingListener extends a_2 {
        @Override
        default void n_() {
            onLoadMore();
        }

        default void onLoadMore() {
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return headers.size() + (inner == null ? 0 : inner.getItemCount()) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                return headerTypes.get(position);
            }
            int p = position - headers.size();
            return inner != null && p < inner.getItemCount() ? inner.getItemViewType(p) : TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int h = headerTypes.indexOf(viewType);
            if (h >= 0) {
                return new ViewHolder(headers.get(h)) {
                };
            }
            if (viewType == TYPE_FOOTER) {
                return new ViewHolder(footer) {
                };
            }
            return inner.createViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int p = position - headers.size();
            if (p >= 0 && inner != null && p < inner.getItemCount()) {
                inner.bindViewHolder(holder, p);
            }
        }
    }
}
