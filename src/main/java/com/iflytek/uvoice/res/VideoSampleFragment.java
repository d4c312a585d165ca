/*
 * Shows one program's video templates in a two-column pull-to-refresh grid, with a banner flipper
 * added as a list header. On first visibility it reads cached templates and banners off the
 * handler thread and hands them back through message 100010. It renders them, requests fresh
 * banners, and starts an automatic refresh 600 ms later. The refresh sends a banner request and a
 * first-page template request, and scrolling sends further page requests. onHttpResult routes each
 * reply by matching its request against the three request fields. Successful replies are rendered
 * and written back to AppCache. templateList and bannerResult are shared by the empty-state,
 * paging and dot logic.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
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
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.OnFlipListener;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.http.request.BannersQryRequest;
import com.iflytek.uvoice.http.request.VideoTemplateListRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;
import com.iflytek.uvoice.res.adapter.VideoSampleAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoSampleFragment extends BaseFragment implements
        View.OnClickListener, HttpResponseListener, OnFlipListener,
        VideoSampleAdapter.VideoSampleItemListener, XRecyclerView.a_2, PtrHandler
{

    /**
     * Read from the "prog" argument; its prog_id is parsed to a number for requests and is also
     * the cache key. Most loaders do nothing while it is null.
     */
    private Prog prog;
    /**
     * Each request field holds only the latest request of its kind; onHttpResult matches replies
     * by identity against these fields, so a reply to a cancelled or replaced request no longer
     * matches.
     */
    private VideoTemplateListRequest templatesRequest;
    private VideoTemplateListRequest moreTemplatesRequest;
    private BannersQryRequest bannersRequest;
    private XRecyclerView recyclerView;
    private VideoSampleAdapter adapter;
    /**
     * Last successful first-page result, extended in place by later pages; its mCurIndex is the
     * last page index loaded.
     */
    private VideoTemplateListResult templateList;
    /**
     * Assigned on every banner reply, including failed ones, and also from the cache. While it
     * holds at least one banner, showEmptyState keeps the list visible.
     */
    private Banners_qryResult bannerResult;
    private ViewStub emptyViewStub;
    private View emptyView;
    private TextView emptyText;
    private View rootView2;
    private View bannerView;
    private View bannerLayout;
    private EnViewFlipper bannerFlipper;
    private LinearLayout dotsLayout;
    /**
     * Indicator dots, one per banner up to MAX_BANNER_DOT_COUNT, or null when one or no banner is
     * shown.
     */
    private ImageView[] dots;

    private PtrClassicFrameLayout refreshLayout;
    private int bannerHeight = 0;

    private void onBannerClick(Banner banner, int i)
    {
        if (banner != null && StringUtils.isNotEmpty(banner.link_url))
        {
            if (banner.link_url.startsWith("http://") || banner.link_url.startsWith("https://"))
            {
                Intent intent = new Intent(activity, CommonH5Activity.class);
                intent.putExtra("link_url", banner.link_url);
                intent.putExtra("title", banner.banner_title);
                startWithAnim(intent);
            }
            else
            {
                Intent intent = new Intent(activity, StartUpClientTransitActivity.class);
                intent.setData(Uri.parse(banner.link_url));
                startWithAnim(intent);
            }

            //统计数据
            HashMap<String, String> params = new HashMap<String, String>();
            if (prog != null)
            {
                params.put("c_n", prog.getProg_name());
                params.put("c_id", prog.prog_id);
            }
            params.put("ba_id", banner.banner_id);
            params.put("ba_n", banner.banner_name);
            params.put("ba_ty", banner.banner_type);
            params.put("i", String.valueOf(i));
            EventTracker.reportEventWithParams(getContext(), "0601001_01", params);
        }
    }

    /**
     * Builds the banner views on first use and fills them. It passes bannerView to recyclerView.a
     * only when recyclerView.b returns false for it, so the header is not added twice. It then
     * re-sets the adapter with the current templates, or null when none have loaded yet. An empty
     * result passes bannerView to recyclerView.c instead.
     */
    private void handleBanners(Banners_qryResult result)
    {
        initBannerView();
        if(result.size() > 0)
        {
            showBanners(result.banners);
            if(!recyclerView.b(bannerView))
            {
                recyclerView.a(bannerView);
            }

            updateAdapter(templateList == null ? null : templateList.templates);
        }
        else
        {
            recyclerView.c(bannerView);
        }
    }

    /**
     * Renders and caches only when both the transport (errorType 0) and the server reply succeed.
     * prog is non-null here because loadBanners sends only when prog is set.
     */
    private void onBannersLoaded(Banners_qryResult result, int errorType)
    {
        bannerResult = result;

        if (errorType == 0)
        {
            if (result.requestSuccess())
            {
                handleBanners(result);
                AppCache.saveBanners(result, NumberUtils.parse(prog.prog_id));
            }
        }
    }

    private void handleTemplates(VideoTemplateListResult result)
    {
        updateAdapter(result.templates);
    }

    /**
     * Ends the refresh animation first, whatever the outcome. On a network error (1 or 2) or a
     * failed reply, the error state shows only if nothing is displayed yet, so an earlier list
     * stays on screen. A successful reply replaces templateList and is cached even when empty. An
     * empty success shows the "try again" text rather than the network-failure text.
     */
    private void onTemplatesLoaded(VideoTemplateListResult result, int errorType)
    {
        refreshLayout.refreshComplete();
        if (errorType == 1)
        {
            if (templateList == null || templateList.isEmpty())
            {
                showEmptyState(true, true);
            }
        }
        else if (errorType == 2)
        {
            if (templateList == null || templateList.isEmpty())
            {
                showEmptyState(true, true);
            }
        }
        else if(result.requestSuccess())
        {
            templateList = result;
            if (!templateList.isEmpty())
            {
                showEmptyState(false, true);
                recyclerView.a();
                handleTemplates(result);
                if (!templateList.hasMore())
                {
                    recyclerView.b();
                }
                else
                {
                    recyclerView.a(1);
                }
            }
            else
            {
                showEmptyState(true, false);
            }

            AppCache.saveVideoSamples(result, prog.prog_id);
        }
        else
        {
            if (templateList == null || templateList.isEmpty())
            {
                showEmptyState(true, true);
            }
        }
    }

    /**
     * The first call creates the adapter and attaches it to the list; later calls only swap the
     * data, so the adapter is never recreated. videos may be null when banners arrive before any
     * templates.
     */
    private void updateAdapter(ArrayList<VideoTemplate> videos)
    {
        if (adapter == null)
        {
            adapter = new VideoSampleAdapter(activity, videos, this);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            adapter.setVideos(videos);
        }
    }

    /**
     * The empty view is shown only when show is true and no banner is loaded; with banners present
     * the list stays visible so the banner header remains. error picks the network-failure text,
     * otherwise the retry text is used. Does nothing once the fragment has no activity.
     */
    private void showEmptyState(boolean show, boolean error)
    {
        if (activity != null)
        {
            if((bannerResult == null || bannerResult.size() <= 0) && show)
            {
                inflateEmptyView();
                if (emptyText != null && emptyView != null)
                {
                    if (error)
                    {
                        emptyText.setText(activity.getString(R.string.net_fail_tip));
                    }
                    else
                    {
                        emptyText.setText(activity
                                .getString(R.string.no_resource_try_click_again));
                    }
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                recyclerView.setVisibility(View.VISIBLE);
                if(emptyView != null)
                {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Appends a further page. On success mCurIndex becomes the page index of the request just
     * answered. For example, after the first page (0) the request asks for page 1, mCurIndex
     * becomes 1, and the next call asks for page 2. Transport errors and failed replies show a
     * toast and pass -1 or 0 to recyclerView.a.
     */
    private void onMoreTemplatesLoaded(VideoTemplateListResult result, int errorType)
    {
        if (errorType == 1)
        {
            showToast(R.string.network_exception_retry_later);
            recyclerView.a(-1);
        }
        else if (errorType == 2)
        {
            showToast(R.string.network_timeout);
            recyclerView.a(-1);
        }
        else if (result.requestSuccess())
        {
            // A successful but empty page leads to the same recyclerView.b call as a list with
            // nothing more to fetch.
            if (result.templateSize() > 0)
            {
                templateList.addWorksList(result.templates);
                templateList.mCurIndex = moreTemplatesRequest == null ? 0
                        : moreTemplatesRequest.pageIndex;
                adapter.notifyDataSetChanged();
                if (!templateList.hasMore())
                {
                    recyclerView.b();
                }
                else
                {
                    recyclerView.a(1);
                }
            }
            else
            {
                recyclerView.b();
            }
        }
        else
        {
            showToast(result.getMessage());
            recyclerView.a(0);
        }
    }

    /**
     * Resizes the flipper's children to the banner count, then binds each child to its banner.
     * Surplus children are removed from index count1 each time. For example, with 5 children and 3
     * banners, index 3 is removed twice. With 2 children and 4 banners, two new image views are
     * inflated. A null list hides the banner area instead.
     */
    private void showBanners(ArrayList<Banner> datas)
    {
        if (datas != null)
        {
            bannerLayout.setVisibility(View.VISIBLE);
            int count1 = datas.size();
            int count2 = bannerFlipper.getChildCount();
            if (count2 > count1)
            {
                for (int i = count2 - 1; i >= count1; i--)
                {
                    bannerFlipper.removeViewAt(count1);
                }
            }
            else if (count2 < count1)
            {
                for (int i = count2; i < count1; i++)
                {
                    SimpleDraweeView draweeView = (SimpleDraweeView) LayoutInflater.from(activity).
                            inflate(R.layout.simple_drawee_view, null);
                    bannerFlipper.addView(draweeView);
                }
            }

            count2 = bannerFlipper.getChildCount();
            for (int i = 0; i < count2; i++)
            {
                Banner banner = datas.get(i);
                SimpleDraweeView draweeView = (SimpleDraweeView) bannerFlipper
                        .getChildAt(i);
                // The tag lets onFlipViewClick recover the Banner for a tapped child.
                draweeView.setTag(R.id.banner_colres_tag, banner);
                ImageLoader.load(draweeView, banner.img_url);
            }

            bannerFlipper.setFlipInterval(5000);
            createBannerDots(datas);
            // Auto flipping is scheduled through message 100020 after 5 s, and only when there is
            // more than one banner to flip between.
            if (datas.size() > 1)
            {
                handler.sendEmptyMessageDelayed(100020, 5000L);
            }

        }
        else
        {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Upper bound on indicator dots; banners beyond this share dots through the modulo in
     * updateBannerDots.
     */
    private static final int MAX_BANNER_DOT_COUNT = 10;

    /**
     * Highlights the dot for a flip index, wrapped by the dot count derived from bannerResult. For
     * example, with 12 banners there are 10 dots, and flip index 11 selects dot 1. The index <
     * dots.length check skips highlighting when the dot array was built for a different count.
     */
    private void updateBannerDots(int index)
    {
        if (dots != null && dotsLayout != null && dots.length != 0)
        {
            int size = bannerResult == null ? 0 : bannerResult.size();
            if (size <= 0)
            {
                dotsLayout.setVisibility(View.GONE);
            }
            else
            {
                int maxCount = size <= MAX_BANNER_DOT_COUNT ? size
                        : MAX_BANNER_DOT_COUNT;
                index = index % maxCount;
                if (index < dots.length)
                {
                    for (int i = 0; i < dots.length; i++)
                    {
                        if (i == index)
                        {
                            dots[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
                        }
                        else
                        {
                            dots[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
                        }
                    }
                }
            }
        }
    }

    /**
     * With one banner the dots are hidden and discarded. With more, they are rebuilt only when the
     * required count differs from the current array. Each dot is 6 dp square with half that as
     * left and right margin, and the first dot starts selected. A null or empty list leaves
     * existing dots untouched.
     */
    private void createBannerDots(ArrayList<Banner> banners)
    {
        if (banners != null && !banners.isEmpty())
        {
            int size = banners.size();
            if (size <= 1)
            {
                dotsLayout.setVisibility(View.GONE);
                if (dots != null)
                {
                    dotsLayout.removeAllViews();
                    dots = null;
                }
            }
            else
            {
                int maxCount = size <= MAX_BANNER_DOT_COUNT ? size
                        : MAX_BANNER_DOT_COUNT;
                dotsLayout.setVisibility(View.VISIBLE);
                if (dots == null || dots.length != maxCount)
                {
                    dotsLayout.removeAllViews();
                    dots = new ImageView[maxCount];
                    int dotSize = DensityUtils.dipToPx(6.0f, activity);
                    for (int i = 0; i < maxCount; i++)
                    {
                        ImageView dot = new ImageView(activity);
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                                dotSize, dotSize);
                        // LayoutParams.setMargins(a, b, c, d)是4个参数的 （左，上，右，下）
                        linearParams.setMargins(dotSize / 2, 0, dotSize / 2, 0);
                        dot.setLayoutParams(linearParams);
                        dots[i] = dot;
                        dotsLayout.addView(dots[i]);
                        if (i == 0)
                        {
                            dots[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
                        }
                        else
                        {
                            dots[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels any pending banner request first, so only the newest reply matches bannersRequest in
     * onHttpResult.
     */
    private void loadBanners()
    {
        if (prog != null)
        {
            cancelBannersRequest();
            bannersRequest = new BannersQryRequest(this,
                    NumberUtils.parse(prog.prog_id));
            bannersRequest.send(activity);
        }
    }

    private void cancelBannersRequest()
    {
        if(bannersRequest != null)
        {
            bannersRequest.cancel();
            bannersRequest = null;
        }
    }

    /**
     * Returns false without sending when there is no program, no first page yet, or the last reply
     * reported no more pages. Otherwise it asks for page mCurIndex + 1 with 20 items.
     */
    private boolean loadMoreTemplates()
    {
        boolean result = false;
        if (prog != null && templateList != null && templateList.hasMore())
        {
            cancelMoreTemplatesRequest();
            moreTemplatesRequest = new VideoTemplateListRequest(this,
                    templateList.mCurIndex + 1, 20,
                    NumberUtils.parse(prog.prog_id), getRequestMode());
            moreTemplatesRequest.send(activity);
            result = true;
        }

        return result;
    }

    private void cancelMoreTemplatesRequest()
    {
        if (moreTemplatesRequest != null)
        {
            moreTemplatesRequest.cancel();
            moreTemplatesRequest = null;
        }
    }

    /**
     * A ViewStub can be inflated only once, so the stub reference is cleared afterwards and later
     * calls reuse emptyView. Tapping the inflated view reaches onClick, which retries.
     */
    private void inflateEmptyView()
    {
        if(emptyView == null && emptyViewStub != null)
        {
            emptyView = emptyViewStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            emptyViewStub = null;
        }
    }

    /**
     * Hides the empty view, then enters the refresh state after 600 ms. Because this fragment is
     * the PtrHandler set in createContentView, that leads to onRefreshBegin and fresh requests.
     */
    private void refreshWithDelay()
    {
        if(refreshLayout != null)
        {
            showEmptyState(false, false);
            //手动进入刷新状态
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 600L);
        }
    }

    /**
     * Always asks for page 0 with 20 items, replacing any pending first-page request. It requires
     * refreshLayout because the reply handler calls refreshComplete on it.
     */
    private void loadTemplates()
    {
        if(prog != null && refreshLayout != null)
        {
            cancelTemplatesRequest();
            templatesRequest = new VideoTemplateListRequest(this, 0,
                    20, NumberUtils.parse(prog.prog_id), getRequestMode());
            templatesRequest.send(activity);
        }
    }

    /**
     * Returns 1000 on API level 19 and above, otherwise 0; first and further pages use the same
     * value.
     */
    private int getRequestMode()
    {
        int mode = Build.VERSION.SDK_INT >= 19 ? 1000
                : 0;
        return mode;
    }

    private void cancelTemplatesRequest()
    {
        if(templatesRequest != null)
        {
            templatesRequest.cancel();
            templatesRequest = null;
        }
    }

    /**
     * Builds the two-column grid and pull-to-refresh container, with this fragment as loading
     * listener and PtrHandler. bannerView is inflated here but joins the list only in
     * handleBanners. prog is read from the arguments last, and loaders check for null before using
     * it.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent,
                                     Bundle savedInstanceState)
    {
        rootView2 = inflater.inflate(R.layout.fragment_videosample, null);
        recyclerView = (XRecyclerView) rootView2.findViewById(R.id.xrecyclerview);
        GridLayoutManager manager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);

        refreshLayout = (PtrClassicFrameLayout)rootView2.findViewById(R.id.rotate_header_web_view_frame);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(this);

        emptyViewStub = (ViewStub) rootView2.findViewById(R.id.query_failed_view_stub);
        bannerView = inflater.inflate(R.layout.video_sample_banner_layout, null);
        // The tag marks this header view with a fixed string under banner_view_tag.
        bannerView.setTag(R.id.banner_view_tag, "video_banner_view_tag");

        Bundle bundle = getArguments();
        if(bundle != null)
        {
            prog = (Prog) bundle.getSerializable("prog");
        }

        return rootView2;
    }

    /**
     * Keeps the dot highlight in step with the flipper's current index.
     */
    @Override
    public void onFlipped(int count, boolean isAutoScroll)
    {
        updateBannerDots(count);
    }

    /**
     * Message 100010 arrives after onFirstVisible reads the cache. Cached templates and banners
     * are rendered if present, then fresh banners are requested and a delayed refresh is started.
     * Message 100020 comes from showBanners and starts auto flipping.
     */
    @Override
    protected void handleCustomMessage(Message msg)
    {
        super.handleCustomMessage(msg);
        switch (msg.what)
        {
            case 100010:
            {
                if(templateList != null && !templateList.isEmpty())
                {
                    handleTemplates(templateList);
                }

                if(bannerResult != null && bannerResult.size() > 0)
                {
                    handleBanners(bannerResult);
                }
                loadBanners();
                refreshWithDelay();
            }
            break;
            case 100020:
            {
                startBannerFlip();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Routes by request identity; replies whose request matches none of the three current fields,
     * and null replies, are ignored.
     */
    @Override
    public void onHttpResult(HttpResponse2 result, int errorType)
    {
        if (result != null)
        {
            if (result.getHttpRequest() == templatesRequest)
            {
                onTemplatesLoaded((VideoTemplateListResult) result, errorType);
            }
            else if (result.getHttpRequest() == moreTemplatesRequest)
            {
                onMoreTemplatesLoaded((VideoTemplateListResult) result, errorType);
            }
            else if (result.getHttpRequest() == bannersRequest)
            {
                onBannersLoaded((Banners_qryResult) result, errorType);
            }
        }
    }

    /**
     * Opens VideoDetailActivity with the tapped template and, when known, the program, then
     * reports the click with template fields and position i.
     */
    @Override
    public void onItemClick(VideoTemplate template, int i)
    {
        if(template != null)
        {
            Intent intent = new Intent(activity, VideoDetailActivity.class);
            intent.putExtra("video_template", template);
            if(this.prog != null)
            {
                intent.putExtra("video_prog", this.prog);
            }

            startWithAnim(intent);

            //统计数据
            HashMap<String, String> params = new HashMap<String, String>();
            if (prog != null)
            {
                params.put("c_n", prog.getProg_name());
                params.put("c_id", prog.prog_id);
            }
            params.put("vd_tp_n", template.name);
            params.put("vd_tp_id", template.id);
            params.put("pri_des", template.price_desc);
            params.put("i", String.valueOf(i));
            EventTracker.reportEventWithParams(getContext(), "0601002_01", params);
        }
    }

    /**
     * A pull-to-refresh reloads both banners and the first template page, each cancelling its own
     * earlier request.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrame)
    {
        loadBanners();
        loadTemplates();
    }

    /**
     * Shown and hidden states bracket a timed event; the ending call carries the program id and
     * name when known.
     */
    @Override
    protected void onVisibleChanged(boolean isVisible)
    {
        super.onVisibleChanged(isVisible);
        if (isVisible)
        {
            onUserShow();
            EventTracker.beginEvent(activity, "0601000_06");
        }
        else
        {
            onUserHide();
            HashMap<String, String> params = new HashMap<String, String>();
            if (prog != null)
            {
                params.put("c_id", prog.prog_id);
                params.put("c_n", prog.getProg_name());
            }
            EventTracker.endEventWithParams(activity, "0601000_07", "0601000_06", params);
        }
    }

    /**
     * Returns true only for a child tagged with a Banner in showBanners; other views are reported
     * as not handled.
     */
    @Override
    public boolean onFlipViewClick(View view, int index)
    {
        if (view != null)
        {
            Object tag = view.getTag(R.id.banner_colres_tag);
            if (tag != null && tag instanceof Banner)
            {
                Banner banner = (Banner) tag;
                onBannerClick(banner, index);
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the recycler view rather than the content view passed in, so a pull starts a refresh
     * only when the grid can be pulled down.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
    {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    /**
     * The cache read is posted to AppCache, and the results come back through message 100010 to be
     * rendered. Nothing is posted while prog is null, so then neither cache nor network loading
     * starts here.
     */
    @Override
    protected void onFirstVisible()
    {
        super.onFirstVisible();

        AppCache.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(prog != null)
                {
                    templateList = AppCache.getVideoSamples(prog.prog_id);
                    bannerResult = AppCache.getBanners(NumberUtils.parse(prog.prog_id));
                    handler.sendEmptyMessage(100010);
                }
            }
        });

        onUserShow();
        EventTracker.beginEvent(activity, "0601000_06");
    }

    /**
     * Runs once, guarded by bannerLayout being null. The flipper height keeps a 45:108 ratio to
     * the screen width, so a 1080 px wide screen gives 450 px.
     */
    private void initBannerView()
    {
        if(activity != null && bannerLayout == null)
        {
            bannerLayout = bannerView.findViewById(R.id.banner_layout);
            bannerFlipper = (EnViewFlipper) bannerLayout.findViewById(R.id.banner_flipper);
            bannerHeight = ScreenUtils.getScreenWidth(activity) * 45 / 108;
            bannerFlipper.getLayoutParams().height = bannerHeight;
            bannerFlipper.setOnFlipListener(this);
            bannerFlipper.setInAnimations(activity, R.anim.push_left_in,
                    R.anim.push_right_in);
            bannerFlipper.setOutAnimations(activity, R.anim.push_left_out,
                    R.anim.push_right_out);

            dotsLayout = (LinearLayout)bannerLayout.findViewById(R.id.banner_dots);
        }
    }

    /**
     * The isAutoFlipping checks make repeated start or stop calls harmless.
     */
    private void startBannerFlip()
    {
        if(bannerFlipper != null && !bannerFlipper.isAutoFlipping())
        {
            bannerFlipper.startAutoFlip();
        }
    }

    private void stopBannerFlip()
    {
        if(bannerFlipper != null && bannerFlipper.isAutoFlipping())
        {
            bannerFlipper.stopAutoFlip();
        }
    }

    /**
     * Asks for the next template page; when loadMoreTemplates sends nothing, it calls
     * recyclerView.b instead.
     */
    @Override
    public void n_()
    {
        if (!(loadMoreTemplates()))
        {
            recyclerView.b();
        }
    }

    /**
     * Only the empty view is handled; a tap on it hides it and retries loading.
     */
    @Override
    public void onClick(View view)
    {
        if(view == emptyView)
        {
            refreshWithDelay();
        }
    }

    /**
     * Auto flipping stopped here is started again only by a new 100020 message, which showBanners
     * schedules.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        stopBannerFlip();
    }
}
