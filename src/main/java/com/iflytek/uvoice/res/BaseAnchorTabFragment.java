/*
 * Shows a two-column, pull-to-refresh, paged grid of speakers for one category; subclasses supply
 * the category id, the adapter and the cached first page. On first visibility, loadData runs on a
 * background thread and message 100001 brings the result back to draw; a refresh is then triggered
 * 300 ms later. That refresh fetches page one through a SpeakersLoader, and onSpeakersLoaded
 * replaces pageResult with the answer. Scrolling to the end requests the page after
 * pageResult.mCurPageIndex, appends it in onHttpResult and stores the merged result in AppCache.
 * Playback hooks from the base class rebind the rows, and onPlayClick starts or stops a speaker's
 * audio sample.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.divider.HorizontalDividerItemDecoration;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.helper.SpeakersLoader;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主播的基类
 */
public abstract class BaseAnchorTabFragment extends BaseBusinessFragment implements View.OnClickListener, HttpResponseListener,
        SpeakersLoader.SpeakersCallback, VirtualAnchorAdapter.VirtualAnchorItemListener,
        XRecyclerView.LoadingListener,in.srain.cube.views.ptr.PtrHandler {
    /**
     * Kept so that showSpeakers can remove the previous divider before adding a new one, instead
     * of stacking them.
     */
    private RecyclerView.ItemDecoration dividerDecoration;
    private GridLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    /**
     * Built on the first showSpeakers call from the list passed in; later data goes through
     * setSpeakers on this same instance.
     */
    protected VirtualAnchorAdapter adapter;
    private PtrClassicFrameLayout refreshFrame;
    private ViewStub failedViewStub;
    private TextView emptyText;
    private View emptyView;
    protected TextView tipsView;

    /**
     * 数据结果
     */
    protected SpeakersQryByCategResult pageResult;
    /**
     * The single first-page loader; each refresh cancels and drops the previous one before
     * creating a new one.
     */
    private SpeakersLoader speakerLoader;
    /**
     * The pending next-page request. onHttpResult compares responses against it by identity, so a
     * response to a replaced request is ignored.
     */
    private SpeakersQryByCategRequest pageRequest;


    /**
     * Posts refreshFrame.autoRefresh() 300 ms later; that leads to onRefreshBegin and a new
     * first-page load. Before the view exists, refreshFrame is null and nothing is scheduled.
     */
    private void stopRefreshDelayed() {
        if (refreshFrame != null) {
            refreshFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshFrame.autoRefresh();
                }
            }, 300);
        }
    }

    /**
     * Every pull-to-refresh restarts from page one rather than continuing the paging.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        loadFirstPage();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Refresh is allowed only when recyclerView cannot scroll further up; the content view
        // passed in is not used.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }


    /**
     * 获取当前的tab的ID
     *
     * @return
     */
    public abstract String getCategory();

    /**
     * Swaps between the list and the lazily inflated failure view. With shown true, isError picks
     * the network-failure text over the "no resource, click again" text; if the view could not be
     * inflated, the list is left as it is. With shown false, isError is ignored.
     */
    private void showEmptyOrError(boolean shown, boolean isError) {
        if (shown) {
            ensureEmptyView();

            if (emptyText != null && emptyView != null) {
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
     * The first call creates the adapter through the subclass, attaches a fresh divider and sets
     * the adapter on the list. Every later call only hands the new list to the existing adapter.
     */
    private void showSpeakers(ArrayList<Speaker> lists) {
        if (adapter == null) {
            adapter = createAdapter(lists);
            // Removes the previous divider first, so that an adapter rebuilt after a reset does
            // not get two dividers.
            if (dividerDecoration != null) {
                recyclerView.removeItemDecoration(dividerDecoration);
            }
            dividerDecoration = new HorizontalDividerItemDecoration.Builder(activity)
                    .a(adapter)
                    .build();
            recyclerView.addItemDecoration(dividerDecoration);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setSpeakers(lists);
        }
    }

    public abstract VirtualAnchorAdapter createAdapter(ArrayList<Speaker> speakers);


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view once: a two-column grid with load-more enabled and this fragment as the
        // loading listener, plus the refresh frame with this fragment as its handler. The failure
        // view is only a stub here and is inflated on demand.
        View rootView = inflater.inflate(R.layout.virtualanchor_tab_layout, null);
        tipsView = (TextView) rootView.findViewById(R.id.anchortab_tips);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.virtualanchor_tab_rv);
        layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);


        // When scrolling comes to rest, reports a category-specific event for categories "2" and
        // "1"; any other category reports nothing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getCategory().equals("2")) {
                        EventTracker.reportEvent(getContext(), "0702001_02");
                    } else if(getCategory().equals("1")) {
                        EventTracker.reportEvent(getContext(), "0701001_02");
                    }
                }
            }
        });


        refreshFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_web_view_frame);
        refreshFrame.disableWhenHorizontalMove(true);
        refreshFrame.setLastUpdateTimeRelateObject(this);
        refreshFrame.setKeepHeaderWhenRefresh(true);
        refreshFrame.setPtrHandler(this);
        // Held uninflated until showEmptyOrError needs it, so the failure layout costs nothing
        // while data loads normally.
        failedViewStub = (ViewStub) rootView.findViewById(R.id.query_failed_view_stub);
        return rootView;
    }

    /**
     * Inflates at most once: a ViewStub is removed from its parent when inflated and cannot be
     * inflated again, so the stub reference is cleared. A click on the inflated view reaches
     * onClick as a retry.
     */
    private void ensureEmptyView() {
        if (emptyView == null && failedViewStub != null) {
            emptyView = failedViewStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            failedViewStub = null;
        }
    }

    /**
     * Hides any failure view, cancels the previous loader and starts a new one for the current
     * category; its answer comes back through onSpeakersLoaded.
     */
    private void loadFirstPage() {
        showEmptyOrError(false, false);
        cancelSpeakerLoad();
        speakerLoader = new SpeakersLoader(this);
        speakerLoader.loadSpeakers(activity, getCategory(), null);
    }

    private void cancelSpeakerLoad() {
        if (speakerLoader != null) {
            speakerLoader.cancel();
            speakerLoader = null;
        }
    }

    /**
     * 开始下一页的加载
     *
     * @return
     */
    private boolean loadNextPage() {
        if (pageResult != null && pageResult.hasMore()) {
            cancelPageRequest();
            pageRequest = new SpeakersQryByCategRequest(this,
                    getCategory(), null,
                    pageResult.mCurPageIndex + 1,
                    20, false);
            pageRequest.execute(activity);
            return true;
        }
        return false;
    }

    private void cancelPageRequest() {
        if (pageRequest != null) {
            pageRequest.cancel();
            pageRequest = null;
        }
    }

    @Override
    protected void handleCustomMessage(Message msg) {
        switch (msg.what) {
        // Posted by onFirstVisible once loadData has finished. Cached speakers, if any, are drawn
        // at once, and a network refresh is triggered in every case so that fresh data replaces
        // the cache.
        case 100001:
            if (pageResult != null && pageResult.size() > 0) {
                showSpeakers(pageResult.speakers);
            }
            stopRefreshDelayed();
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
        // Only the current next-page request is handled here; first-page results arrive through
        // onSpeakersLoaded instead.
        if (httpRequest.getHttpRequest() == pageRequest) {
            // Status 1 shows the network-exception toast and status 2 the timeout toast; any other
            // status is treated as a completed response.
            if (status == 1) {
                showToast(R.string.network_exception_retry_later);
                recyclerView.a(-1);
            } else if (status == 2) {
                showToast(R.string.network_timeout);
                recyclerView.a(-1);
            } else {
                // For a completed response, the response object itself is the typed result.
                SpeakersQryByCategResult result = (SpeakersQryByCategResult) httpRequest;
                if (result.requestSuccess()) {
                    if (result.size() > 0) {
                        // pageResult is non-null here because loadNextPage only sends a request
                        // once it exists. The page index is taken from the request, so a request
                        // for page 4 sets mCurPageIndex to 4 and the next load asks for page 5. If
                        // the request reference is gone, the index falls back to 0.
                        pageResult.addList(result.speakers);
                        pageResult.mCurPageIndex = (pageRequest != null) ? pageRequest.pageIndex : 0;
                        adapter.notifyDataSetChanged();
                        // 判断是否还有分页
                        if (!pageResult.hasMore()) {
                            recyclerView.b();
                        } else {
                            recyclerView.a(1);
                        }
                        // Saves the whole merged result, not just the new page, under the
                        // category's own cache entry.
                        if ("1".equals(getCategory())) {
                            //虚拟主播
                          AppCache.saveVirtualAnchors(pageResult);
                        } else if ("2".equals(getCategory())){
                            //真人主播
                          AppCache.saveRealAnchors(pageResult);
                        }

                    } else {
                        recyclerView.b();
                    }
                    
                } else {
                    // The server rejected the request: its message is shown and the existing list
                    // is kept.
                    showToast(result.getMessage());
                    recyclerView.a(0);
                }
            }
        }
    }

    /**
     * 主播的点击事件
     * @param speaker 主播
     * @param index 所在的位置
     */
    @Override
    public void onItemClick(Speaker speaker, int index) {
        if (speaker != null) {
            Intent intent = new Intent(activity,VirtualAnchorDetailActivity.class);
            intent.putExtra("speakers", pageResult.speakers);
            intent.putExtra("index", index);
            startWithAnim(intent, R.anim.push_left_in,  R.anim.push_right_out);

            HashMap<String, String> map = new HashMap<>();
            map.put("sp_n", speaker.speaker_name);
            map.put("sp_id", speaker.speaker_no);
            map.put("i", String.valueOf(index));
            map.put("sp_n", speaker.speaker_name);
            if(2 == speaker.speaker_type){//真人主播
                EventTracker.reportEventWithParams(getContext(), "0702002_01", map);
            } else if (1 == speaker.speaker_type) {//虚拟主播
                EventTracker.reportEventWithParams(getContext(), "0701002_01", map);
            }
        }
    }

    /**
     * The refresh animation ends first in every case. Statuses 1 and 2 show the error view only
     * when nothing is on screen, so a stale list survives a failed refresh. Status 0 with data
     * replaces pageResult entirely and redraws. Status 0 with no items shows the empty view even
     * over old data. A rejected request shows the empty view only when nothing is loaded.
     */
    @Override
    public void onSpeakersLoaded(SpeakersQryByCategResult result, int status) {
        refreshFrame.refreshComplete();
        if (status == 1) {
            if (this.pageResult == null || this.pageResult.size() <= 0) {
                showEmptyOrError(true, true);
            }
        } else if (status == 2){
            if (this.pageResult == null || this.pageResult.size() <= 0) {
                showEmptyOrError(true, true);
            }
        } else if (status == 0) {
            if (result.requestSuccess()) {
                if (result.size() > 0) {
                    // Passing false hides the failure view; the isError flag has no effect in that
                    // case.
                    showEmptyOrError(false, true);
                    this.pageResult = result;
                    showSpeakers(this.pageResult.speakers);
                    if (!this.pageResult.hasMore()) {
                        recyclerView.b();
                    } else {
                        // Called before the page-state call, and only on this first-page path.
                        recyclerView.a();
                        recyclerView.a(1);
                    }
                } else {
                    showEmptyOrError(true, false);
                }
            } else {
                if (this.pageResult == null || this.pageResult.size() <=0 ) {
                    showEmptyOrError(true, false);
                }
            }
        }
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
    }

    /**
     * loadData runs on the AppCache thread and writes pageResult there. The UI reads it only after
     * handler message 100001 arrives, so all drawing stays on the main thread.
     */
    @Override
    protected void onFirstVisible() {
        AppCache.post(new Runnable() {
            @Override
            public void run() {
                pageResult = loadData();
                handler.sendEmptyMessage(100001);
            }
        });
        onUserShow();
    }


    /**
     * 后台加载缓存中的数据
     */
    public abstract SpeakersQryByCategResult loadData();

    /**
     * If no next page can be requested, it makes the same recyclerView.b() call used when the
     * server reports no more pages.
     */
    @Override
    public void onLoadMore() {
        if (!loadNextPage()) {
            recyclerView.b();
        }
    }


    /**
     * Rebinds every row so they show the new player state.
     */
    @Override
    protected void onPlaying() {
        super.onPlaying();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A tap on the failure view retries by triggering a first-page refresh 300 ms later.
     */
    @Override
    public void onClick(View v) {
        if (v == emptyView) {
            stopRefreshDelayed();

        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageResult != null) {
            if (pageResult.size() > 0) {
            } else {

            }
        }
    }


    /**
     * 播放完毕的回调
     */
    @Override
    protected void onPlaybackComplete() {
        super.onPlaybackComplete();

        if (adapter != null) {
            adapter.setPlayer((PlayableItem) null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Calling super keeps the base class's error toast; the rows are then reset as on completion.
     */
    @Override
    protected void onPlaybackError() {
        super.onPlaybackError();
        if (adapter != null) {
            adapter.setPlayer((PlayableItem) null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayOpening() {
        super.onPlayOpening();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayPaused() {
        super.onPlayPaused();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the row index as playAudio's source argument and 0 as its index, so a second tap on
     * the same row while it plays stops it. Result 1 marks the row selected and gives the new
     * media item to the adapter; result 0 means playback stopped. Result -1 (no player service)
     * reports nothing.
     */
    @Override
    public void onPlayClick(Speaker speaker, int index) {
        if (speaker != null && StringUtils.isNotEmpty(speaker.audio_url)) {
            int result = playAudio(speaker.audio_url, index, 0);
            HashMap<String, String> map = new HashMap<>();
            map.put("sp_n", speaker.speaker_name);
            map.put("sp_id", speaker.speaker_no);
            map.put("i", String.valueOf(index));
            if(result == 1){
                adapter.setSelectedPosition(index);
                adapter.setPlayer(currentMedia);
                EventTracker.reportEventWithParams(getContext(), "0701005_03", map);
            }else if(result == 0){
                EventTracker.reportEventWithParams(getContext(), "0701005_04", map);
            }
        }
    }

}
