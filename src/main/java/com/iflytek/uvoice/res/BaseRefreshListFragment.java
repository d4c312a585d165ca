/*
 * A generic vertical list with pull-to-refresh and paging; subclasses supply the requests, the
 * cache loading and the adapter updates. On first visibility, loadData runs on a background
 * thread, and message 100010 leads to onDataLoaded. That draws any cached listResult and schedules
 * a refresh 600 ms later, which sends createRefreshRequest. onHttpResult sends each response by
 * request identity: first-page responses replace listResult in handleListResult, and next-page
 * responses are merged into it in onResponse.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.net.PageableRequest;
import com.iflytek.domain.net.PagedResponse;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.helper.AppCache;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public abstract class BaseRefreshListFragment extends BaseFragment implements View.OnClickListener, HttpResponseListener,
        XRecyclerView.LoadingListener,in.srain.cube.views.ptr.PtrHandler {
    protected RecyclerView.Adapter adapter;
    protected PtrClassicFrameLayout refreshFrame;
    protected ViewStub failedViewStub;
    protected TextView emptyText;
    protected View emptyView;
    /**
     * Replaced by a successful first page and merged with each later page; its hasMore drives
     * paging.
     */
    protected PagedResponse listResult;
    protected XRecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The in-flight next-page request; responses are matched against it by identity.
     */
    protected PageableRequest moreRequest;
    /**
     * The in-flight first-page request; responses are matched against it by identity.
     */
    protected PageableRequest refreshRequest;

    /**
     * Ends the refresh animation in every case. Statuses 1 and 2 show the error view only when
     * nothing is loaded. A successful non-empty result replaces listResult, calls
     * refreshAdapter(true) and then showList. A successful empty result shows the empty view even
     * over old data, and a rejected request shows it only when nothing is loaded.
     */
    private void handleListResult(PagedResponse result, int status) {
        refreshFrame.refreshComplete();
        if (status == 1) {
            if (this.listResult == null || this.listResult.size() <= 0) {
                showEmptyOrError(true, true);
            }
        } else if (status == 2){
            if (this.listResult == null || this.listResult.size() <= 0) {
                showEmptyOrError(true, true);
            }
        } else {
            if (result.requestSuccess()) {
                if (result.size() > 0) {
                    this.listResult = result;
                    recyclerView.a();
                    refreshAdapter(true);
                    showList(this.listResult);
                    if (!this.listResult.hasMore()) {
                        recyclerView.b();
                    } else {
                        recyclerView.a(1);
                    }
                } else {
                    showEmptyOrError(true, false);
                }
            } else {
                if (this.listResult == null || this.listResult.size() <= 0) {
                    showEmptyOrError(true, false);
                }
            }
        }
    }


    public abstract void showList(PagedResponse list);

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refreshFirstPage();
    }


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    /**
     * 刷新第一页
     */
    private void refreshFirstPage() {
        cancelRefreshRequest();
        refreshRequest = createRefreshRequest();
        if (refreshRequest != null) {
            refreshRequest.execute(activity);
        }
    }


    /**
     * 结果集为空，或者网络异常等等，让这个View给挤出来
     * @param show true为显示空视图，false为显示列表
     * @param isError 是否是网络异常
     */
    protected void showEmptyOrError(boolean show, boolean isError) {
        if (show) {
            ensureEmptyView();

            // Nothing changes when the activity is gone or the failure view could not be inflated.
            if (emptyText != null && activity != null && emptyView != null) {
                if (isError) {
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

    /**
     * listResult is non-null here because loadNextPage only sends a request once it exists. The
     * new page is merged into it, and appendList receives only the new page; hasMore is then
     * checked on the merged result. Statuses 1 and 2 show the network and timeout toasts.
     */
    private void onResponse(PagedResponse result, int status) {
            if (status == 1) {
                showToast(R.string.network_exception_retry_later);
                recyclerView.a(-1);
            } else if (status == 2) {
                showToast(R.string.network_timeout);
                recyclerView.a(-1);
            } else {
                if (result.requestSuccess()) {
                    if (result.size() > 0) {
                        listResult.merge(result);
                        appendList(result);
                        adapter.notifyDataSetChanged();
                        // 判断是否还有分页
                        if (!listResult.hasMore()) {
                            recyclerView.b();
                        } else {
                            recyclerView.a(1);
                        }
                    } else {
                        recyclerView.b();
                    }
                } else {
                    showToast(result.getMessage());
                    recyclerView.a(0);
                }
            }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same structure as the grid fragment but with a vertical linear list; the failure stub is
        // inflated only on demand.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.refreshlistview_layout, null);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);

        refreshFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_web_view_frame);
        refreshFrame.disableWhenHorizontalMove(true);
        refreshFrame.setLastUpdateTimeRelateObject(this);
        refreshFrame.setKeepHeaderWhenRefresh(true);
        refreshFrame.setPtrHandler(this);
        failedViewStub = (ViewStub) rootView.findViewById(R.id.query_failed_view_stub);
        return rootView;
    }

    @Override
    protected void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        switch (msg.what) {
            // Posted by onFirstVisible after loadData finishes, so onDataLoaded runs on the main
            // thread. Without a break, execution falls into the empty default case.
            case 100010:
                onDataLoaded();
            default:
                break;
        }
    }

    /**
     * 网络请求返回
     * @param httpRequest 请求
     * @param status 状态
     */
    @Override
    public void onHttpResult(HttpResponse2 httpRequest, int status) {
        // Responses that match neither pending request are dropped.
        if (httpRequest.getHttpRequest() == refreshRequest) {
            handleListResult((PagedResponse)httpRequest, status);
        } else if (httpRequest.getHttpRequest() == moreRequest) {
            onResponse((PagedResponse)httpRequest, status);
        }
    }
    
    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        // Turns visibility changes into onUserShow and onUserHide calls.
        if (visible) {
            onUserShow();
        } else {
            onUserHide();
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        AppCache.post(new Runnable() {
            @Override
            public void run() {
                loadData();
                handler.sendEmptyMessage(100010);
            }
        });
        onUserShow();
    }

    public abstract void loadData();


    @Override
    public void onLoadMore() {
        if (!loadNextPage()) {
            recyclerView.b();
        }
    }

    /**
     * Cached data already in listResult is drawn with isFirstLoad false. A network refresh is
     * scheduled whether or not a cache existed.
     */
    public void onDataLoaded() {
        if (this.listResult != null) {
            if (this.listResult.size() > 0) {
                this.refreshAdapter(false);
            } else {
            }
        }
        refreshList();
    }

    public abstract PageableRequest createRefreshRequest();

    @Override
    public void onClick(View v) {
        if (v == emptyView) {
            refreshList();
        }
    }

    /**
     * 加载下一页
     * @return 是否成功
     */
    public boolean loadNextPage() {
        // createMoreRequest must return a non-null request, because it is executed directly. The
        // previous next-page request is cancelled first.
        if (listResult != null && listResult.hasMore()) {
            cancelMoreRequest();
            moreRequest = createMoreRequest();
            moreRequest.execute(activity);
            return true;
        }
        return false;
    }

    public abstract PageableRequest createMoreRequest();

    protected void cancelMoreRequest() {
        if (moreRequest != null) {
            moreRequest.cancel();
            moreRequest = null;
        }
    }


    /**
     * 刷新列表
     */
    protected void refreshList() {
        if (refreshFrame != null) {
            showEmptyOrError(false, false);
            refreshFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshFrame.autoRefresh();
                }
            }, 600);
        }
    }


    protected void cancelRefreshRequest() {
        if (refreshRequest != null) {
            refreshRequest.cancel();
            refreshRequest = null;
        }
    }

    /**
     * Inflates the stub at most once, because a ViewStub cannot be inflated twice; the inflated
     * view routes clicks to onClick as a retry.
     */
    protected void ensureEmptyView() {
        if (emptyView == null && failedViewStub != null) {
            emptyView = failedViewStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            failedViewStub = null;
        }
    }


    /**
     * isFirstLoad is true when a network first page arrives and false when cached data is drawn in
     * onDataLoaded.
     */
    public abstract void refreshAdapter(boolean isFirstLoad);

    public abstract void appendList(PagedResponse result);
}
