/*
 * Shows the works of one category as a pull-to-refresh, paged list and plays their audio through
 * BasePlayerController. On delayed init it reads the cached works for the category, shows them,
 * then auto-refreshes after 600 ms. A refresh fetches page 0 with 20 items, replaces worksResult
 * and caches it. A load-more asks for page mCurIndex + 1 and appends. The player hooks redraw the
 * adapter, and stop or error also clear the adapter's playing item. Tapping a row opens
 * WorksPlayActivity with the works and a Prog built from the category.
 */
package com.iflytek.uvoice.res;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.request.WorksQryByCategoryRequest;
import com.iflytek.uvoice.http.result.WorksQryByCategoryResult;
import com.iflytek.uvoice.res.adapter.SampleAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class CategoryWorksFragment extends BasePlayerController implements View.OnClickListener, HttpResponseListener,
        SampleAdapter.SampleItemListener, XRecyclerView.LoadingListener, PtrHandler {

    private XRecyclerView worksList;
    private PtrClassicFrameLayout refreshLayout;
    private ViewStub emptyViewStub;
    private View emptyView;
    private TextView emptyText;
    /**
     * The request in flight for each path, or null after cancellation. onHttpResult only handles
     * replies whose request is one of these two.
     */
    private WorksQryByCategoryRequest refreshRequest;
    private WorksQryByCategoryRequest loadMoreRequest;
    /**
     * Either null, the cached result, or the latest refreshed result plus appended pages. Its
     * mCurIndex records the last page loaded.
     */
    private WorksQryByCategoryResult worksResult;
    private SampleAdapter adapter;
    private Category category;
    /**
     * Built once from the category. Its id is passed to playUrl as sourceSubId and is sent along
     * to WorksPlayActivity.
     */
    private Prog prog;

    public CategoryWorksFragment(Context context, Application application, AnimationActivity activity, Category category) {
        super(context, application, activity);

        this.category = category;
        prog = new Prog();
        prog.prog_id = String.valueOf(category.prog_no);
        prog.prog_name = category.prog_name;
    }

    protected void inflateEmptyView() {

        // Inflates at most once. The stub reference is cleared because a ViewStub cannot be
        // inflated twice.
        if (emptyView == null && emptyViewStub != null) {
            emptyView = emptyViewStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            emptyViewStub = null;
        }
    }

    /**
     * When show is true, the text is chosen by isNetFailed and the empty view replaces worksList.
     * When false, worksList is shown and the empty view is hidden if it was inflated.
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

                worksList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

        } else {
            worksList.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }

    }

    private void finishRefreshDelayed() {
        if(refreshLayout != null) {
            // Hides any failure view, then after 600 ms autoRefresh starts the pull, which leads
            // to onRefreshBegin and startRefresh.
            showEmptyState(false, false);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 600);
        }
    }

    // errorCode: 1-网络异常 2-超时
    private void handleLoadMoreResponse(HttpResponse2 response, int errorCode) {
        // On a network error or timeout, a toast is shown and a(-1) is called. Pages already
        // loaded stay.
        if(errorCode == 1) {
            notifyActivity(R.string.network_exception_retry_later);
            worksList.a(-1);

        } else if(errorCode == 2) {
            notifyActivity(R.string.network_timeout);
            worksList.a(-1);
        } else {
            WorksQryByCategoryResult result = (WorksQryByCategoryResult)response;
            if(result.requestSuccess()) {
                if(result.worksSize() > 0) {
                    // Appends the page and records its index. For example, after a page-0 refresh,
                    // the next load-more asks for page 1 and success sets mCurIndex to 1, so the
                    // one after asks for page 2. The value falls back to 0 only if loadMoreRequest
                    // has been cleared.
                    worksResult.addWorksList(result.works);
                    //记录当前页索引
                    worksResult.mCurIndex = loadMoreRequest != null ? loadMoreRequest.pageIndex : 0;

                    adapter.notifyDataSetChanged();

                    if(!worksResult.hasMore()) {
                        worksList.b();
                    } else {
                        worksList.a(1);
                    }

                } else {
                    // An empty page ends paging, and b() is called on the list.
                    worksList.b();
                }

            } else {
                // The server's failure message is shown and a(0) is called, keeping current rows.
                notifyActivityMessage(result.getMessage());
                worksList.a(0);
            }
        }
    }

    private void handleRefreshResponse(HttpResponse2 response, int errorCode) {
        // The header is released before any branch, so it closes on every outcome.
        refreshLayout.refreshComplete();

        if(errorCode == 1) {
            // Failures show the empty view only when no rows, cached or fetched, are on screen.
            if (worksResult == null || worksResult.isEmpty()) {
                showEmptyState(true,true);
            }
        } else if(errorCode == 2) {
            if (worksResult == null || worksResult.isEmpty()) {
                showEmptyState(true,true);
            }
        } else {
            WorksQryByCategoryResult result = (WorksQryByCategoryResult)response;
            if(result.requestSuccess()) {
                if(!result.isEmpty()) {
                    // Replaces the whole result, including pages appended earlier, so paging
                    // restarts from this refresh.
                    worksResult = result;

                    // An earlier failure may have shown the empty view, so it is hidden again
                    // here.
                    showEmptyState(false, false);

                    worksList.a();

                    updateAdapter();

                    if(!worksResult.hasMore()) {
                        worksList.b();
                    } else {
                        worksList.a(1);
                    }
                    
                    // 缓存该分类的数据
                    AppCache.saveSampleByCategory(result, category.category_id);

                } else {
                    //显示空列表
                    showEmptyState(true, false);
                }
            } else {
                // A failed request leaves existing rows in place.
                if (worksResult == null || worksResult.isEmpty()) {
                    showEmptyState(true,false);
                }
            }
        }
    }

    private void updateAdapter() {
        // A null or empty result leaves the adapter as it is. The first non-empty result creates
        // the adapter with this object as listener; later results are handed over through
        // setWorks.
        if(worksResult != null && !worksResult.isEmpty()) {
            if(adapter == null) {
                adapter = new SampleAdapter(context, worksResult.works);
                adapter.setListener(this);
                worksList.setAdapter(adapter);

            } else {
                adapter.setWorks(worksResult.works);
            }
        }
    }

    private boolean loadMore() {
        // Needs a category, a loaded result, and a page that reported more to come.
        if(category != null && worksResult != null && worksResult.hasMore()) {
            cancelLoadMore();
            // Page size is 20. Example: with mCurIndex 2, this requests page 3.
            loadMoreRequest = new WorksQryByCategoryRequest(this, NumberUtils.toInt(category.category_id), worksResult.mCurIndex + 1, 20, false);
            loadMoreRequest.send(activity);
            return true;
        }
        return false;
    }

    private void cancelLoadMore() {
        if(loadMoreRequest != null) {
            loadMoreRequest.cancel();
            loadMoreRequest = null;
        }
    }

    private void startRefresh() {
        cancelRefresh();
        // A refresh always asks for page 0 with 20 items, whatever has been appended.
        refreshRequest = new WorksQryByCategoryRequest(this, NumberUtils.toInt(category.category_id), 0, 20, true);
        refreshRequest.send(context);
    }

    private void cancelRefresh() {
        if(refreshRequest != null) {
            refreshRequest.cancel();
            refreshRequest = null;
        }
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onFirstLayout(View view) {
    }

    @Override
    protected void onDelayedInit() {
        super.onDelayedInit();
        AppCache.post(new Runnable() {
            @Override
            public void run() {
                // The cached result may be null. The adapter is only touched after message 1510
                // returns through uiHandler.
                worksResult = AppCache.getSampleByCategory(category.category_id);
                uiHandler.sendEmptyMessage(1510);
            }
        });
    }

    @Override
    protected void onTimerMessage(Message msg) {
        super.onTimerMessage(msg);
        switch(msg.what) {
            // 缓存数据读取完成
            case 1510:
                // Shows cached rows first. The network refresh then starts 600 ms later.
                updateAdapter();
                finishRefreshDelayed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpResult(HttpResponse2 response, int errorCode) {
        // A null response is ignored. Matching is by reference, so replies to cancelled requests
        // fall through both branches.
        if(response != null) {
            if(response.getHttpRequest() == refreshRequest) {
                handleRefreshResponse(response, errorCode);
            } else if(response.getHttpRequest() == loadMoreRequest) {
                handleLoadMoreResponse(response, errorCode);
            }
        }
    }

    @Override
    public void onTimeout(LoadingDialog loadingDialog, int requestCode) {
    }

    @Override
    public void onItemClick(Works works, int position) {
        if(works != null) {
            Intent intent = new Intent(activity, WorksPlayActivity.class);
            intent.putExtra("works", works);
            intent.putExtra("prog", prog);
            activity.startWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    @Override
    protected void onPlayerStart() {
        super.onPlayerStart();
        if(adapter != null) {
            // The adapter is redrawn so its rows can reflect the new play state.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayerPause() {
        super.onPlayerPause();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayerBuffering() {
        super.onPlayerBuffering();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayerStop() {
        super.onPlayerStop();
        if(adapter != null) {
            // The playing item is cleared so that no row stays marked as playing after playback
            // stops.
            adapter.setPlayerItem((PlayableItem)null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayerError() {
        super.onPlayerError();
        if(adapter != null) {
            adapter.setPlayerItem((PlayableItem)null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayClick(Works works, int position) {
        if(works != null && StringUtils.isNotEmpty(works.audio_url)) {
            // Row position becomes sourceId and prog id becomes sourceSubId. Tapping row 2 gives
            // 1, and the adapter marks row 2 with the new currentSource. Tapping row 2 again while
            // it plays gives 0 and stops playback, leaving the adapter selection unchanged.
            int result = playUrl(works.audio_url, position, NumberUtils.toInt(prog.prog_id));
            if(result == 1 && adapter != null) {
                adapter.setSelectedPosition(position);
                adapter.setPlayerItem(currentSource);
            }
        }
    }

    @Override
    public void onCategoryClick(Works works, Category category, int position) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    protected View createView() {
        View contentView = View.inflate(context, R.layout.refreshlistview_layout, null);
        worksList = (XRecyclerView) contentView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        worksList.setHasFixedSize(false);
        worksList.setLayoutManager(layoutManager);
        worksList.setLoadingMoreEnabled(true);
        worksList.setLoadingListener(this);
        refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.rotate_header_web_view_frame);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(this);
        
        emptyViewStub = (ViewStub) contentView.findViewById(R.id.query_failed_view_stub);
        return contentView;
    }

    @Override
    public CharSequence getLoadingText() {
        // The category name is used as the loading text.
        return category.getCategory_name();
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        startRefresh();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View view2) {
        // A pull starts only when worksList cannot scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, worksList, view2);
    }

    @Override
    public void onLoadMore() {
        if(!loadMore()) {
            // When loadMore sends nothing, b() is called on the list.
            worksList.b();
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the empty view hides it and schedules another refresh.
        if(view == emptyView) {
            //处理无数据显示区域点击事件
            finishRefreshDelayed();
        }
    }
}
