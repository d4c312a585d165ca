/*
 * Base for screens that show a paged list inside a pull-to-refresh frame with a load-more footer.
 * createView builds the views and makes this object both the refresh handler and the load-more
 * listener. onDelayedInit runs loadData in a posted runnable, then sends message 1510, which
 * reaches reloadList and schedules an automatic pull 600 ms later. A pull sends
 * createRefreshRequest and load-more sends createLoadMoreRequest. onHttpResult matches each
 * response to the stored request by reference, so replies to cancelled or replaced requests are
 * ignored. Subclasses supply the requests, the adapter and list visibility.
 */
package com.iflytek.uvoice.res;

import android.app.Application;
import android.content.Context;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.domain.net.PageableRequest;
import com.iflytek.domain.net.PagedResponse;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.helper.AppCache;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class BasePullRefreshList extends BaseUiController implements View.OnClickListener, HttpResponseListener, XRecyclerView.LoadingListener, PtrHandler {

    protected XRecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Never assigned here. A subclass must set it before a load-more succeeds, because
     * handleLoadMoreResult calls notifyDataSetChanged on it.
     */
    protected RecyclerView.Adapter adapter;
    protected PtrClassicFrameLayout refreshLayout;
    protected ViewStub emptyViewStub;
    protected View emptyView;
    protected TextView emptyText;
    /**
     * The request in flight for each path, or null after cancellation. Only these two objects are
     * accepted in onHttpResult.
     */
    protected PageableRequest refreshRequest;
    protected PageableRequest loadMoreRequest;
    /**
     * Stays null until the first successful non-empty refresh. A later refresh replaces it, and
     * each load-more merges its page into it.
     */
    protected PagedResponse pageData;

    public BasePullRefreshList(Context context, Application application, AnimationActivity activity) {
        super(context, application, activity);
    }

    @Override
    protected View createView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.refreshlistview_layout, null);
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.rotate_header_web_view_frame);
        // Horizontal drags do not start a pull, so horizontal gestures inside the list are not
        // taken over by the frame.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(this);
        // The stub is kept uninflated until an empty or failed state first needs it.
        emptyViewStub = (ViewStub) contentView.findViewById(R.id.query_failed_view_stub);
        return contentView;
    }

    @Override
    public void onClick(View view) {
        // Tapping the empty view hides it and schedules a fresh refresh.
        if(view == emptyView) {
            //处理无数据显示区域点击事件
            finishRefreshDelayed();
        }
    }

    public boolean loadMore() {
        // A load-more is sent only after a page has reported that more pages exist. Any earlier
        // load-more is cancelled first, so only the newest can match in onHttpResult.
        if(pageData != null && pageData.hasMore()) {
            cancelLoadMore();
            loadMoreRequest = createLoadMoreRequest();
            loadMoreRequest.send(context);
            return true;
        }
        return false;
    }

    private void startRefresh() {
        // Cancelling before replacing keeps a late reply to the old request from being handled as
        // the current one.
        cancelRefresh();
        refreshRequest = createRefreshRequest();
        refreshRequest.send(context);
    }

    protected void cancelLoadMore() {
        if(loadMoreRequest != null) {
            loadMoreRequest.cancel();
            loadMoreRequest = null;
        }
    }

    protected void cancelRefresh() {
        if(refreshRequest != null) {
            refreshRequest.cancel();
            refreshRequest = null;
        }
    }

    public void reloadList() {
        // The list is hidden only when it already shows rows. The subclass decides how through
        // setListVisible.
        if(pageData != null && pageData.size() > 0) {
            //直接设置列表不可见
            setListVisible(false);
        }
        finishRefreshDelayed();
    }

    /**
     * Shows the list and hides the empty view, then after 600 ms calls autoRefresh on the frame.
     * That starts the pull and, through onRefreshBegin, startRefresh.
     */
    protected void finishRefreshDelayed() {
        if(refreshLayout != null) {
            showEmptyState(false, false);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 600);
        }
    }

    @Override
    protected void onDelayedInit() {
        AppCache.post(new Runnable() {
            @Override
            public void run() {
                // The list is not touched in here. UI work waits until message 1510 comes back
                // through uiHandler to onTimerMessage.
                loadData();
                uiHandler.sendEmptyMessage(1510);
            }
        });
    }

    @Override
    protected void onTimerMessage(Message msg) {
        super.onTimerMessage(msg);
        // 1510: 数据加载完成后刷新列表
        if(msg.what == 1510) {
            reloadList();
        }
    }

    public abstract void setListVisible(boolean visible);

    public abstract void onDataLoaded(PagedResponse data);
    public abstract void onMoreDataLoaded(PagedResponse data);
    public abstract PageableRequest createLoadMoreRequest();
    public abstract PageableRequest createRefreshRequest();
    public abstract void loadData();

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        startRefresh();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View view2) {
        // A pull starts only when recyclerView cannot scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, view2);
    }

    @Override
    public void onLoadMore() {
        if(!loadMore()) {
            // When loadMore sends nothing, b() is called on the list.
            recyclerView.b();
        }
    }

    protected void inflateEmptyView() {

        // Inflates at most once. The stub reference is cleared because a ViewStub cannot be
        // inflated a second time.
        if (emptyView == null && emptyViewStub != null) {
            emptyView = emptyViewStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            emptyViewStub = null;
        }
    }

    /**
     * When show is true, the message is chosen by isNetFailed and the empty view replaces the
     * list. When false, the list is shown and the empty view is hidden if it was ever inflated.
     */
    protected void showEmptyState(boolean show, boolean isNetFailed) {
        if (show) {
            inflateEmptyView();
            if(emptyText != null && emptyView != null) {
                if (isNetFailed) {
                    emptyText.setText(activity.getString(R.string.net_fail_tip));
                } else {
                    emptyText.setText(activity.getString(R.string.no_resource_try_click_again));
                }

                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }

    }

    // errorCode: 1-网络异常 2-超时
    private void handleRefreshResult(PagedResponse response, int errorCode) {
        // Completing first releases the pull header on every outcome, success or failure.
        refreshLayout.refreshComplete();
        // A network error (1) or a timeout (2) keeps existing rows. The failure view appears only
        // when nothing has been loaded yet.
        if(errorCode == 1) {
            if (pageData == null || pageData.size() <= 0) {
                showEmptyState(true, true);
            }
        } else if(errorCode == 2) {
            if (pageData == null || pageData.size() <= 0) {
                showEmptyState(true, true);
            }
        } else {
            if(response.requestSuccess()) {
                if(response.size() > 0) {
                    // A non-empty success replaces pageData entirely, dropping pages merged by
                    // earlier load-mores.
                    pageData = response;
                    recyclerView.a();
                    setListVisible(true);
                    onDataLoaded(response);
                    // The footer state follows hasMore: a(1) when more pages remain, b() after the
                    // last one.
                    if(!pageData.hasMore()) {
                        recyclerView.b();
                    } else {
                        recyclerView.a(1);
                    }
                } else {
                    //显示空列表
                    showEmptyState(true, false);
                }
            } else {
                // A server-side failure leaves an already filled list as it is.
                if (pageData == null || pageData.size() <= 0) {
                    showEmptyState(true, false);
                }
            }
        }
    }

    private void handleLoadMoreResult(PagedResponse response, int errorCode) {
        if(errorCode == 1) {
            // Load-more errors show a toast and call a(-1). pageData is left unchanged.
            notifyActivity(R.string.network_exception_retry_later);
            recyclerView.a(-1);
        } else if(errorCode == 2) {
            notifyActivity(R.string.network_timeout);
            recyclerView.a(-1);
        } else if(response.requestSuccess()) {
            if(response.size() > 0) {
                // pageData is non-null here, because loadMore only sends a request when pageData
                // exists.
                pageData.merge(response);
                onMoreDataLoaded(response);
                adapter.notifyDataSetChanged();
                if(!pageData.hasMore()) {
                    recyclerView.b();
                } else {
                    recyclerView.a(1);
                }
            } else {
                // An empty page is treated as the end, so the footer gets b().
                recyclerView.b();
            }
        } else {
            // The server's failure message is shown and a(0) is called.
            notifyActivityMessage(response.getMessage());
            recyclerView.a(0);
        }
    }

    @Override
    public void onHttpResult(HttpResponse2 httpResponse, int errorCode) {
        // Both matched requests are expected to answer with a PagedResponse. A reply matching
        // neither stored request is dropped.
        if(httpResponse.getHttpRequest() == refreshRequest) {
            handleRefreshResult((PagedResponse)httpResponse, errorCode);
        } else if(httpResponse.getHttpRequest() == loadMoreRequest) {
            handleLoadMoreResult((PagedResponse)httpResponse, errorCode);
        }
    }
}
