/*
 * Shows one program's sample works as a pull-to-refresh list with an optional banner carousel
 * above it, and lets the user play a work, open it or browse its category. On first show it
 * renders the cached result for the program, then after a short delay starts a pull-to-refresh.
 * The network result replaces the cache and is saved back, and paging requests append works to the
 * same worksResult. refreshRequest and moreRequest hold the latest requests so that onHttpResult
 * can route each response by identity. The banner flipper starts five seconds after banners are
 * bound or the fragment resumes, stops on pause, and the dots follow its page callbacks.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.OnFlipListener;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.http.request.ProgWorksRequest;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;
import com.iflytek.uvoice.res.adapter.SampleAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the listener for its own views, HTTP responses, the banner flipper, list
 * item actions, list loading and the pull-to-refresh frame, so all those callbacks share the
 * fields below.
 */
public class SampleFragment extends BaseBusinessFragment implements View.OnClickListener,
                HttpResponseListener, OnFlipListener,
                SampleAdapter.SampleItemListener, XRecyclerView.LoadingListener, PtrHandler {

    /**
     * Codes handled in handleCustomMessage: MSG_RENDER draws worksResult and schedules a refresh,
     * and MSG_FLIP_BEGIN starts the banner flipper.
     */
    private static final int MSG_RENDER = 100001;
    private static final int MSG_FLIP_BEGIN = 100002;

    /**
     * The banner header is inflated without a parent in createContentView and tagged with
     * banner_view_tag; renderResult hands the same view to the list each time banners exist.
     */
    private View bannerView;
    private View bannerLayout;
    private EnViewFlipper bannerFlipper;
    private LinearLayout bannerDots;
    /**
     * Holds one dot per banner, up to ten; it is null when at most one banner has been set up.
     */
    private ImageView[] dotViews;
    private PtrClassicFrameLayout refreshLayout;
    private XRecyclerView recyclerView;
    /**
     * Set to null once inflated, because a ViewStub can be inflated only once.
     */
    private ViewStub failedViewStub;
    private View emptyView;
    private TextView emptyText;

    private Prog prog;

    /**
     * The current list data. It is set from the cache or from a successful refresh, then grown by
     * each page that loadMore fetches; its mCurIndex records the last page loaded.
     */
    private WorksQryByProgResult worksResult;
    private SampleAdapter adapter;

    /**
     * Computed in initBanner from the screen width.
     */
    private int bannerHeight = 0;
    private LinearLayoutManager layoutManager;

    /**
     * The latest refresh and paging requests. onHttpResult compares responses against these by
     * identity, and each one is cancelled before it is replaced.
     */
    private ProgWorksRequest refreshRequest, moreRequest;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.sample_fragment_layout, null);

        // Uses a vertical list with loading more enabled, and this fragment as its loading
        // listener.
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.sample_tab_rv);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);

        // The pull-to-refresh frame ignores horizontal drags, keeps its header visible while
        // refreshing, and consults this fragment through checkCanDoRefresh and onRefreshBegin.
        refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.
                        rotate_header_web_view_frame);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(this);

        failedViewStub = (ViewStub) contentView.findViewById(R.id.query_failed_view_stub);

        // The banner is built once here, and the same view is reused for every render.
        bannerView = inflater.inflate(R.layout.sample_banner_layout, null);
        bannerView.setTag(R.id.banner_view_tag, "banner_view_tag");
        initBanner(bannerView);
        // prog comes from the "prog" argument. When it is absent, cache loading, refresh requests
        // and paging are skipped.
        Bundle bundle = getArguments();
        if (bundle != null) {
            prog = (Prog) bundle.getSerializable("prog");
        }
        return contentView;
    }

    @Override
    protected void onFirstVisible() {
        // The cache is loaded only when nothing is shown yet. The lookup runs through
        // AppCache.post and hands back by sending MSG_RENDER, which renders the cache if it is not
        // empty and then triggers a network refresh, so a refresh follows even when the cache is
        // empty.
        if (worksResult == null || worksResult.isEmpty()) {
            AppCache.post(new Runnable() {
                @Override
                public void run() {
                    if (prog != null) {
                        worksResult = AppCache.getSampleByProg(prog.prog_id);
                        handler.sendEmptyMessage(MSG_RENDER);
                    }
                }
            });
        }
        // Starts the visible-time tracking event that onVisibleChanged ends when the fragment is
        // hidden.
        onUserShow();
        EventTracker.beginEvent(activity, "0501000_06");
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        if (isVisible) {
            onUserShow();
            EventTracker.beginEvent(activity, "0501000_06");
        } else {
            // Ends the tracking event begun on show, attaching the program id and name when prog
            // is set.
            onUserHide();
            HashMap<String, String> params = new HashMap<>();
            if (prog != null) {
                params.put("c_id", prog.prog_id);
                params.put("c_n", prog.getProg_name());
            }
            EventTracker.endEventWithParams(activity, "0501000_07", "0501000_06",
                            params);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the carousel while paused; onResume restarts it after a delay.
        stopFlipping();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flipping is worth starting only with more than one banner. The 5000 ms delay matches the
        // flip interval set in updateBanners.
        if (worksResult != null && !worksResult.isEmpty() && worksResult.bannerSize() > 1) {
            handler.sendEmptyMessageDelayed(MSG_FLIP_BEGIN, 5000);
        }
    }

    @Override
    protected void onPlaying() {
        super.onPlaying();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlaybackComplete() {
        super.onPlaybackComplete();
        if (adapter != null) {
            // Clears the adapter's player item once playback ends.
            adapter.setPlayerItem((PlayableItem) null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlaybackError() {
        super.onPlaybackError();
        if (adapter != null) {
            // Clears the player item on error, the same way as on completion.
            adapter.setPlayerItem((PlayableItem) null);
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

    @Override
    public void onFirstLayout(View view) {
    }


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks the list rather than the content argument, so a pull starts only when the list is
        // scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // 刷新
        requestRefresh();
        // Reported on every refresh, including the automatic one started by finishRefreshDelayed.
        EventTracker.reportEventWithParams(activity, "0501000_20", buildProgParams());
    }

    /**
     * Starts the next page through loadMore. When no request was started (no prog, no data or no
     * more pages), it calls recyclerView.b() instead, and the paging event is reported either way.
     */
    @Override
    public void n_() {
        if (!loadMore()) {
            recyclerView.b();
        }
        EventTracker.reportEventWithParams(activity, "0501000_19", buildProgParams());
    }

    @Override
    protected void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        switch (msg.what) {
            case MSG_RENDER:
                // Renders only non-empty data, but always schedules the refresh that fetches fresh
                // results.
                if (worksResult != null && !worksResult.isEmpty()) {
                    renderResult(worksResult);
                }
                finishRefreshDelayed();
                break;
            case MSG_FLIP_BEGIN:
                startFlipping();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpResult(HttpResponse2 response, int errorCode) {
        if (response == null) {
            return;
        }

        // A response is matched to the current refreshRequest or moreRequest by identity. A
        // response from a request that has since been replaced matches neither and is dropped.
        if (response.getHttpRequest() == refreshRequest) {
            onRefreshResult((WorksQryByProgResult) response, errorCode);
        } else if (response.getHttpRequest() == moreRequest) {
            onMoreResult((WorksQryByProgResult) response, errorCode);
        }

    }

    @Override
    public void onPageChanged(int selectId, boolean isFromManual) {
        selectDot(selectId);
    }

    @Override
    public boolean onBannerLongClick(View view, int position) {
        // Returns true and opens the banner only when the view carries a Banner under
        // banner_colres_tag, which updateBanners sets on each flipper child.
        if (view == null) {
            return false;
        }
        Object tag = view.getTag(R.id.banner_colres_tag);
        if (tag == null || !(tag instanceof Banner)) {
            return false;
        }
        Banner banner = (Banner) tag;
        handleBannerClick(banner, null, position);
        return true;
    }

    @Override
    public void onItemClick(Works works, int position) {
        if (works != null) {
            Intent intent = new Intent(activity, WorksPlayActivity.class);
            intent.putExtra("works", works);
            intent.putExtra("prog", prog);
            startWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
            HashMap<String, String> params = buildWorksParams(works, position);
            EventTracker.reportEventWithParams(activity, "0501002_01", params);
        }
    }

    @Override
    public void onPlayClick(Works works, int position) {
        // Needs a non-empty audio_url. prog.prog_id is parsed with NumberUtils.parseInt and passed
        // to playAudio along with the URL and row position.
        if (works != null && StringUtils.isNotEmpty(works.audio_url)) {
            int result = playAudio(works.audio_url, position,
                            NumberUtils.parseInt(prog.prog_id));
            // A result of 1 marks the row as selected and hands the adapter the base class's
            // currentMedia. Any other result only reports a separate event.
            if (result == 1) {
                if (adapter != null) {
                    adapter.setSelectedPosition(position);
                    adapter.setPlayerItem(currentMedia);
                }
                HashMap<String, String> params = buildWorksParams(works, position);
                EventTracker.reportEventWithParams(activity, "0501003_03", params);
            } else {
                HashMap<String, String> params = buildWorksParams(works, position);
                EventTracker.reportEventWithParams(activity, "0501003_04", params);
            }
        }
    }

    @Override
    public void onCategoryClick(Works works, Category category, int position) {
        if (category != null) {
            Intent intent = null;
            // Category id "1" opens AllCategoryActivity with no extra; any other id opens
            // CategoryDetailActivity with the category as extra_category. The event carries the
            // work, its position and the tag's id and name.
            if ("1".equals(category.category_id)) {
                intent = new Intent(activity, AllCategoryActivity.class);
            } else {
                intent = new Intent(activity, CategoryDetailActivity.class);
                intent.putExtra("extra_category", category);
            }

            if (intent != null) {
                startWithAnim(intent);
            }

            HashMap<String, String> params = buildWorksParams(works, position);
            params.put("tag_c_id", category.category_id);
            params.put("tag_c_n", category.category_name);
            EventTracker.reportEventWithParams(activity, "0501005_01", params);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking the empty view hides it and re-runs the refresh after 600 ms through
        // finishRefreshDelayed.
        if (v == emptyView) {
            finishRefreshDelayed();
        }
    }

    @Override
    protected void onViewReady() {
    }

    private void initBanner(View bannerView) {
        bannerLayout = bannerView.findViewById(R.id.banner_layout);
        bannerFlipper = (EnViewFlipper) bannerLayout.findViewById(R.id.banner_flipper);
        // The height is 45/108 of the screen width; for example, a 1080 px wide screen gives 1080
        // * 45 / 108 = 450 px.
        bannerHeight = ScreenUtils.getScreenWidth(activity) * 45 / 108;
        bannerFlipper.getLayoutParams().height = bannerHeight;
        bannerFlipper.setOnFlipListener(this);
        // Enter and exit animations are given in pairs, one for each direction of flip.
        bannerFlipper.setInAnimations(activity, R.anim.push_left_in, R.anim.push_right_in);
        bannerFlipper.setOutAnimations(activity, R.anim.push_left_out, R.anim.push_right_out);
        bannerDots = (LinearLayout) bannerLayout.findViewById(R.id.banner_dots);
    }

    /**
     * With isShow true, the list is hidden and the lazily inflated empty view is shown;
     * isForceReload picks the net_fail_tip text, otherwise no_resource_try_click_again. With
     * isShow false, the list is shown and the empty view, if it was ever inflated, is hidden.
     */
    private void setEmptyState(boolean isShow, boolean isForceReload) {
        if (isShow) {
            inflateEmptyView();
            if (emptyText != null && emptyView != null) {
                if (isForceReload) {
                    emptyText.setText(getContext().getString(R.string.net_fail_tip));
                } else {
                    emptyText.setText(getContext().getString(R.string.no_resource_try_click_again));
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

    private void inflateEmptyView() {
        // Inflates the stub only once. failedViewStub is nulled afterwards because a ViewStub
        // leaves the hierarchy after inflate and cannot be inflated again.
        if (emptyView == null && failedViewStub != null) {
            emptyView = failedViewStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            failedViewStub = null;
        }
    }

    private void startFlipping() {
        // Skips an already running flipper, since MSG_FLIP_BEGIN can be sent both by onResume and
        // by updateBanners.
        if (bannerFlipper != null && !bannerFlipper.isFlipping()) {
            bannerFlipper.startFlipping();
        }
    }

    private void stopFlipping() {
        if (bannerFlipper != null && bannerFlipper.isFlipping()) {
            bannerFlipper.stopFlipping();
        }
    }

    private void requestRefresh() {
        if (prog != null) {
            // Cancels any refresh still in flight so only the newest response is routed. The new
            // request asks for page 0 with 20 items.
            cancelRefreshRequest();
            refreshRequest = new ProgWorksRequest(this, prog.prog_id, true, 0, 20, true);
            refreshRequest.execute(activity);
        }
    }

    private void cancelRefreshRequest() {
        if (refreshRequest != null) {
            refreshRequest.cancel();
            refreshRequest = null;
        }
    }

    /**
     * Returns whether a paging request was started, which requires prog, loaded data and hasMore.
     * The page requested is mCurIndex + 1; for example, after page 0 it asks for page 1 with 20
     * items.
     */
    private boolean loadMore() {
        boolean made = false;
        if (prog != null && worksResult != null && worksResult.hasMore()) {
            cancelMoreRequest();
            moreRequest = new ProgWorksRequest(this, prog.prog_id, false, worksResult.mCurIndex + 1, 20, false);
            moreRequest.execute(activity);
            made = true;
        }
        return made;
    }

    private void cancelMoreRequest() {
        if (moreRequest != null) {
            moreRequest.cancel();
            moreRequest = null;
        }
    }

    /**
     * Does nothing without a refresh frame. Otherwise it hides any empty view, then after 600 ms
     * calls autoRefresh, which makes the frame begin a refresh and call onRefreshBegin, so it ends
     * in requestRefresh.
     */
    private void finishRefreshDelayed() {
        if (refreshLayout != null) {
            setEmptyState(false, false);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 600);
        }
    }

    private void onRefreshResult(WorksQryByProgResult result, int errorCode) {
        // The pull header is released first, whatever the outcome.
        refreshLayout.refreshComplete();
        // Error codes 1 and 2, and a failed result, all keep existing data on screen. The empty
        // view with its failure text appears only when nothing has been loaded yet.
        if (errorCode == 1) {
            if (worksResult == null || worksResult.isEmpty()) {
                setEmptyState(true, true);
            }

        } else if (errorCode == 2) {
            if (worksResult == null || worksResult.isEmpty()) {
                setEmptyState(true, true);
            }

        } else {
            if (!result.requestSuccess()) {
                if (worksResult == null || worksResult.isEmpty()) {
                    setEmptyState(true, true);
                }
                return;
            }

            // A successful result replaces all accumulated data, including pages added by paging.
            worksResult = result;
            if (!worksResult.isEmpty()) {
                setEmptyState(false, true);
                recyclerView.a();
                renderResult(result);

                if (!worksResult.hasMore()) {
                    recyclerView.b();
                } else {
                    recyclerView.a(1);
                }
            } else {
                // A successful but empty result shows the empty view with the no-resource text.
                setEmptyState(true, false);
            }

            // Saved to the cache for the program whether or not it is empty, so the next first
            // show renders this result.
            AppCache.saveSampleByProg(result, prog.prog_id);
        }
    }

    private void renderResult(WorksQryByProgResult result) {
        updateAdapter(result.works);
        // Banners are bound only when at least one exists; bannerView is passed to recyclerView.a
        // only when recyclerView.b returns false for it.
        if (result.bannerSize() > 0) {
            updateBanners(result.banners);
            if (!recyclerView.b(bannerView)) {
                recyclerView.a(bannerView);
            }
        } else {
            recyclerView.c(bannerView);
        }
    }

    private void onMoreResult(WorksQryByProgResult result, int error) {
        // Error codes 1 and 2 each show their own toast and call recyclerView.a(-1), leaving the
        // loaded works untouched.
        if (error == 1) {
            showToast(R.string.network_exception_retry_later);
            recyclerView.a(-1);
            return;
        }
        if (error == 2) {
            showToast(R.string.network_timeout);
            recyclerView.a(-1);
            return;
        }

        if (result.requestSuccess()) {
            if (result.worksSize() > 0) {
                // Appends the page to worksResult rather than replacing it, then records
                // moreRequest.pageIndex as mCurIndex so that the next loadMore asks for the page
                // after it.
                worksResult.addWorksList(result.works);
                worksResult.mCurIndex = moreRequest != null ? moreRequest.pageIndex : 0;
                adapter.notifyDataSetChanged();
                if (!worksResult.hasMore()) {
                    recyclerView.b();
                } else {
                    recyclerView.a(1);
                }
            } else {
                // A successful page with no works is handled like the last page.
                recyclerView.b();
            }
        } else {
            // A failed request shows the message from the result.
            showToast(result.getMessage());
            recyclerView.a(0);
        }
    }

    private void updateAdapter(ArrayList<Works> data) {
        // Creates and attaches the adapter on the first render only; later renders swap the works
        // list into the same adapter, which keeps its listener.
        if (adapter == null) {
            adapter = new SampleAdapter(activity, data);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setWorks(data);
        }
    }

    /**
     * Reuses flipper children. Extra ones are removed from the end and missing ones inflated, so
     * the child count equals the banner count; then each child gets its banner as a tag and its
     * image. For example, with 5 children and 3 banners, index 3 is removed twice, since each
     * removal shifts the next child into that slot.
     */
    private void updateBanners(ArrayList<Banner> banners) {
        if (banners != null) {
            bannerLayout.setVisibility(View.VISIBLE);
            int pressentBannersCount = banners.size();
            int nowCount = bannerFlipper.getChildCount();
            View view = null;
            if (nowCount > pressentBannersCount) {
                for (int i = nowCount - 1; i >= pressentBannersCount; i--) {
                    bannerFlipper.removeViewAt(pressentBannersCount);
                }
            } else if (nowCount < pressentBannersCount) {
                for (int i = nowCount; i < pressentBannersCount; i++) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.simple_drawee_view, null);
                    bannerFlipper.addView(view);
                }
            }
            nowCount = bannerFlipper.getChildCount();
            for (int i = 0; i < nowCount; i++) {
                Banner banner = banners.get(i);
                view = (SimpleDraweeView) bannerFlipper.getChildAt(i);
                view.setTag(R.id.banner_colres_tag, banner);
                ImageLoader.loadImage(((SimpleDraweeView) view), banner.img_url);
            }
            bannerFlipper.setFlipInterval(5000);
            setupDots(banners);
            // Flipping is scheduled after 5000 ms only when there is more than one banner.
            if (banners.size() > 1) {
                handler.sendEmptyMessageDelayed(MSG_FLIP_BEGIN, 5000);
            }
        } else {
            // A null list hides the whole banner layout.
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private void handleBannerClick(Banner banner, String pos, int i) {
        // http and https links open CommonH5Activity with the link and the banner title; any other
        // non-empty link is passed as a Uri to StartUpClientTransitActivity.
        if (banner != null && StringUtils.isNotEmpty(banner.link_url)) {
            if (banner.link_url.startsWith("http://") || banner.link_url
                            .startsWith("https://")) {
                Intent intent = new Intent(activity, CommonH5Activity.class);
                intent.putExtra("link_url", banner.link_url);
                intent.putExtra("title", banner.banner_title);
                startWithAnim(intent);

            } else {
                Intent intent = new Intent(activity, StartUpClientTransitActivity.class);
                intent.setData(Uri.parse(banner.link_url));
                startWithAnim(intent);
            }
        }

        // The click event is reported for any non-null banner, even one without a link.
        if (banner != null) {
            HashMap<String, String> params = buildProgParams();
            params.put("ba_n", banner.banner_name);
            params.put("ba_id", banner.banner_id);
            params.put("i", String.valueOf(i));
            EventTracker.reportEventWithParams(activity, "0501001_01", params);
        }
    }

    private void selectDot(int position) {
        // Does nothing until setupDots has built dots.
        if (dotViews == null || bannerDots == null || dotViews.length == 0) {
            return;
        }

        int dotsCount = 0;
        if (worksResult == null) {
            dotsCount = 0;
        } else {
            // The dot count comes from worksResult rather than from the dot views.
            dotsCount = worksResult.bannerSize();
        }
        if (dotsCount > 0) {
            final int MAX_DOT_COUNT = 10;
            // Wraps the page index into at most ten dots; for example, with 13 banners, page 12
            // selects dot 12 % 10 = 2. A result beyond the dot array is ignored.
            position = position % (dotsCount > MAX_DOT_COUNT ? MAX_DOT_COUNT : dotsCount);
            if (position >= dotViews.length) {
                return;
            }
            for (int i = 0; i < dotViews.length; i++) {
                if (i == position) {
                    dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
                } else {
                    dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
                }
            }
        } else {
            // With no banners, the dots are hidden.
            bannerDots.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one dot per banner, capped at ten, with the first dot drawn selected. A single banner
     * hides the dots and drops the array, and the dots are rebuilt only when the needed count
     * changes.
     */
    private void setupDots(ArrayList<Banner> banners) {
        if (banners == null || banners.isEmpty()) {
            return;
        }
        int count = banners.size();
        int dotCount = 0;
        if (count <= 1) {
            bannerDots.setVisibility(View.GONE);
            if (dotViews != null) {
                bannerDots.removeAllViews();
                dotViews = null;
            }
            return;
        } else if (count <= 10) {
            dotCount = count;
        } else {
            dotCount = 10;
        }
        bannerDots.setVisibility(View.VISIBLE);
        if (dotViews == null || dotViews.length != dotCount) {
            bannerDots.removeAllViews();
            ImageView imageView = null;
            dotViews = new ImageView[dotCount];
            // Each dot is 6 dp square, with half that size as its left and right margin.
            int dotSize = DensityUtils.dip2px(6, activity);
            for (int i = 0; i < dotViews.length; i++) {
                imageView = new ImageView(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
                lp.setMargins(dotSize / 2, 0, dotSize / 2, 0);
                imageView.setLayoutParams(lp);
                dotViews[i] = imageView;
                bannerDots.addView(imageView);
                if (i == 0) {
                    dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
                } else {
                    dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
                }
            }
        }
    }

    /**
     * Returns a new map on each call, empty when prog is unset, so callers can add their own keys
     * to it.
     */
    private HashMap<String, String> buildProgParams() {
        HashMap<String, String> params = new HashMap<>();
        if (prog != null) {
            params.put("c_id", prog.prog_id);
            params.put("c_n", prog.getProg_name());
        }
        return params;
    }

    /**
     * Adds the work id, name and list position to the program keys; with a null work, only the
     * program keys remain.
     */
    private HashMap<String, String> buildWorksParams(Works works, int position) {
        HashMap<String, String> params = buildProgParams();
        if (works != null) {
            params.put("au_tp_id", works.getWorksId());
            params.put("au_tp_n", works.getWorksName());
            params.put("i", String.valueOf(position));
        }
        return params;
    }

}
