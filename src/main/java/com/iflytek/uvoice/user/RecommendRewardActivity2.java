/*
 * Shows the current user's recharge-recommend rewards: a header with total coins and total users,
 * a paged list of records, and fallback views for empty or failed loads. On delayed init the
 * cached list for the user is read inside a Runnable handed to AppCache.post, and then message
 * 1510 is sent to uiHandler. onTimerMessage draws that cache and then either requests page 0
 * directly or schedules a pull-to-refresh, which also requests page 0. Server results arrive
 * through onHttpResult, which routes them by request identity to onListResult (replaces data and
 * re-caches it) or onMoreResult (appends the next page). rewardList is the single data source
 * shared by every display method.
 */
package com.iflytek.uvoice.user;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.domain.config.UserManager;
import com.iflytek.domain.net.PagedResponse;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.request.user.RechargeRecommendListRequest;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;
import com.iflytek.uvoice.user.adapter.RecommendRewardAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class RecommendRewardActivity2 extends BaseUiController implements View.OnClickListener, HttpResponseListener,
        XRecyclerView.LoadingListener, PtrHandler {
    /**
     * Number of records asked for per page, both for the first page and for each later page.
     */
    private static final int PAGE_SIZE = 20;

    private PtrClassicFrameLayout refreshLayout;

    private XRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private View emptyView;
    private TextView emptyImageText;

    private TextView noShengbiText;

    private View shengbiLayout;
    private View userLayout;
    private TextView shengbiCountText;
    private TextView userCountText;

    /**
     * Only the latest request of each kind is kept; onHttpResult matches responses against these
     * fields by identity, so a response from a cancelled or replaced request matches neither and
     * is ignored.
     */
    private RechargeRecommendListRequest listRequest;
    private RechargeRecommendListRequest moreRequest;
    /**
     * Either the cached copy or the last server result, grown page by page by onMoreResult; null
     * until the cache read finishes or a first page arrives.
     */
    private Recharge_recommend_listResult rewardList;

    private RecommendRewardAdapter rewardAdapter;

    /**
     * Each stub is set to null after its first inflate, so every fallback view is inflated at most
     * once.
     */
    private ViewStub queryFailedStub;
    private ViewStub emptyViewStub;

    private TextView rewardTips;

    public RecommendRewardActivity2(Context context, Application application, AnimationActivity activity) {
        super(context, application, activity);
    }

    /**
     * The cache is looked up by user ID, so another user's stored list is never shown; the UI work
     * is left to the 1510 message.
     */
    @Override
    protected void onDelayedInit() {
        AppCache.post(new Runnable() {
            @Override
            public void run() {
                rewardList = AppCache.getRechargeRecommend(UserManager.getInstance().getUserId());
                uiHandler.obtainMessage(1510).sendToTarget();
            }
        });
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onTimerMessage(Message msg) {
        switch (msg.what) {
            case 1510:
                showRewardContent();
                // A cached list whose coin and user totals are both zero or less triggers a direct
                // request. Anything else, including no cache at all, goes through stopRefresh so
                // the header animation runs.
                if (rewardList != null && rewardList.total_count <= 0 && rewardList.total_user_count <= 0) {
                    requestRewardList();
                } else {
                    stopRefresh();
                }
                break;
        }
    }

    /**
     * Responses whose request is neither current field are dropped silently.
     */
    @Override
    public void onHttpResult(HttpResponse2 response, int errorCode) {
        if (response.getHttpRequest() == listRequest) {
            onListResult((PagedResponse) response, errorCode);
            return;
        }
        if (response.getHttpRequest() == moreRequest) {
            onMoreResult((PagedResponse) response, errorCode);
            return;
        }
    }

    @Override
    public void onTimeout(LoadingDialog loadingDialog, int status) {
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.recommendreward_layout, null);

        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);

        rewardTips = (TextView) view.findViewById(R.id.reward_tips);

        // The refresh header stays visible while loading, and horizontal drags do not start a
        // refresh.
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(this);

        View headerLayout = LayoutInflater.from(context).inflate(R.layout.recommendreward_header_layout, null);
        shengbiLayout = headerLayout.findViewById(R.id.shengbi_layout);
        userLayout = headerLayout.findViewById(R.id.user_layout);

        shengbiCountText = (TextView) headerLayout.findViewById(R.id.shengbi_count);
        userCountText = (TextView) headerLayout.findViewById(R.id.user_count);

        recyclerView.a(headerLayout);

        queryFailedStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);
        emptyViewStub = (ViewStub) view.findViewById(R.id.recommend_empty_view_stub);

        // The contact number from the app base config replaces the bundled string only when it is
        // present and non-empty.
        String qq = context.getString(R.string.peiyinge_QQ);
        AppBaseConfigResult result = AppCache.getAppBaseConfig();
        if (result != null && StringUtils.isNotEmpty(result.qq)) {
            qq = result.qq;
        }
        rewardTips.setText(String.format(context.getString(R.string.agent_tips), context.getString(R.string.app_name), qq));
        return view;
    }

    /**
     * refreshComplete runs first so the header always closes, whatever the outcome.
     */
    private void onListResult(PagedResponse response, int errorCode) {
        refreshLayout.refreshComplete();
        // Codes 1 and 2, which onMoreResult reports as a network exception and a timeout, show the
        // network-error view only when there is nothing already on screen; existing data is left
        // visible.
        if (errorCode == 1) {
            if (rewardList == null || rewardList.size() <= 0)
                showEmptyView(true, true);
        } else if (errorCode == 2) {
            if (rewardList == null || rewardList.size() <= 0)
                showEmptyView(true, true);
        } else {
            // A successful first page replaces rewardList outright rather than merging into it, so
            // a refresh discards earlier pages.
            if (response.requestSuccess()) {
                rewardList = (Recharge_recommend_listResult) response;
                recyclerView.a();
                showRewardContent();
                // The fresh page is stored under the user ID, and onDelayedInit reads it back on
                // the next visit.
                AppCache.saveRechargeRecommend(rewardList, UserManager.getInstance().getUserId());
                if (!rewardList.hasMore()) {
                    recyclerView.b();
                } else {
                    recyclerView.a(1);
                }
            } else {
                if (rewardList == null || rewardList.size() <= 0)
                    showEmptyView(true, false);
            }
        }
    }

    /**
     * Network failures leave the current list in place and only show a toast.
     */
    private void onMoreResult(PagedResponse response, int errorCode) {
        if (errorCode == 1) {
            notifyActivity(R.string.network_exception_retry_later);
            recyclerView.a(-1);
        } else if (errorCode == 2) {
            notifyActivity(R.string.network_timeout);
            recyclerView.a(-1);
        } else {
            // A successful but empty page ends paging even if the previous page claimed more
            // remained.
            if (response.requestSuccess()) {
                if (response.size() > 0) {
                    // merge and then add combine the new page with rewardList before the adapter
                    // bound in bindRewardAdapter is notified.
                    rewardList.merge(response);
                    rewardList.add(((Recharge_recommend_listResult) response).rechargeRecommends);
                    rewardAdapter.notifyDataSetChanged();
                    if (!rewardList.hasMore()) {
                        recyclerView.b();
                    } else {
                        recyclerView.a(1);
                    }
                } else {
                    recyclerView.b();
                }
            } else {
                notifyActivityMessage(response.getMessage());
                recyclerView.a(0);
            }
        }
    }

    /**
     * Toggles between the list and the failure view. isNetError picks the message: true for
     * network failure, false for a server-side failure.
     */
    private void showEmptyView(boolean show, boolean isNetError) {
        if (show) {
            inflateEmptyView();
            // Guards against the stub having been null before the first inflate, which would leave
            // both fields unset.
            if (emptyImageText == null || emptyView == null)
                return;
            if (isNetError) {
                emptyImageText.setText(activity.getString(R.string.net_fail_tip));
            } else {
                emptyImageText.setText(activity.getString(R.string.no_resource_try_click_again));
            }
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Despite its parameter name, this receives the count value itself, not a digit count, and
     * shrinks the size by 6 at each power of ten from 100 up. For example, 5000 falls below 10000
     * and gives 54 - 12 = 42, while 2000000 gives the floor of 24.
     */
    private int textSizeForDigits(int digits) {
        final int defaultSize = 54;
        if (digits < 100) {
            return defaultSize;
        } else if (digits < 1000) {
            return defaultSize - 6;
        } else if (digits < 10000) {
            return defaultSize - 12;
        } else if (digits < 100000) {
            return defaultSize - 18;
        } else if (digits < 1000000) {
            return defaultSize - 24;
        } else {
            return defaultSize - 30;
        }
    }

    /**
     * Both totals being zero or less is treated as "no rewards": the zero-coin view replaces the
     * list. Otherwise the list is shown and the header and adapter are refreshed.
     */
    private void showRewardContent() {
        if (rewardList != null) {
            if (rewardList.total_count <= 0 && rewardList.total_user_count <= 0) {
                inflateNoShengbiView();
                if (noShengbiView != null) {
                    noShengbiView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                if (noShengbiView != null) {
                    noShengbiView.setVisibility(View.GONE);
                }
                showCoinAndUserCount();
                bindRewardAdapter();
            }
        }
    }

    private void showCoinAndUserCount() {
        if (rewardList != null) {
            // Both numbers share the smaller of the two computed sizes, so the larger value
            // decides the font size for both. With 150 coins and 20 users, the sizes are 48 and
            // 54, so both use 48.
            int minSize = Math.min(textSizeForDigits(NumberUtils.parseInt(rewardList.getCoinAmount())), textSizeForDigits(rewardList.total_user_count));
            String shengbiCount = rewardList.getCoinAmount();
            int lastSize = minSize;

            // The span covers only the number's characters, so the unit suffix keeps the
            // TextView's own size; true means the size is in density-independent pixels.
            SpannableString shengbiSpannableString = new SpannableString(String.format("%s声币", shengbiCount));
            shengbiSpannableString.setSpan(new AbsoluteSizeSpan(lastSize, true), 0, shengbiCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shengbiCountText.setText(shengbiSpannableString);

            String userCount = String.valueOf(rewardList.total_user_count);
            SpannableString userSpannableString = new SpannableString(String.format("%s人", userCount));
            userSpannableString.setSpan(new AbsoluteSizeSpan(lastSize, true), 0, userCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            userCountText.setText(userSpannableString);

            // Integer division of the text lengths sets the coin column's share of the width.
            // Coins "12345" against users "12" give 5 / 2 = 2, the cap, so the coin column gets
            // twice the user column's width.
            int weight = shengbiCount.length() / userCount.length();
            LinearLayout.LayoutParams shengbiParams = (LinearLayout.LayoutParams) shengbiLayout.getLayoutParams();
            LinearLayout.LayoutParams userParams = (LinearLayout.LayoutParams) userLayout.getLayoutParams();
            shengbiParams.weight = (weight > 2) ? 2 : weight;
            // Coin text shorter than three characters always gets an equal split, whatever the
            // ratio gave.
            if (shengbiCount.length() < 3) {
                shengbiParams.weight = 1;
            }
            userParams.weight = 1;
            shengbiLayout.setLayoutParams(shengbiParams);
            userLayout.setLayoutParams(userParams);
        }
    }

    /**
     * The adapter is created once and attached to the list; later calls only swap in the current
     * record list.
     */
    private void bindRewardAdapter() {
        if (rewardList != null) {
            if (rewardAdapter == null) {
                rewardAdapter = new RecommendRewardAdapter(rewardList.rechargeRecommends);
                recyclerView.setAdapter(rewardAdapter);
            } else {
                rewardAdapter.setRecommends(rewardList.rechargeRecommends);
            }
        }
    }

    /**
     * Any pending first-page request is cancelled before page 0 is requested again.
     */
    private void requestRewardList() {
        cancelListRequest();
        listRequest = new RechargeRecommendListRequest(this, PAGE_SIZE, 0, UserManager.getInstance().getUserId(), 3);
        listRequest.send(context);
    }

    private void cancelListRequest() {
        if (listRequest != null) {
            listRequest.cancel();
            listRequest = null;
        }
    }

    /**
     * Returns false without sending anything when no data is loaded or the last result reports no
     * further pages; callers rely on this to end paging.
     */
    private boolean loadMore() {
        boolean result = false;
        if (rewardList != null && rewardList.hasMore()) {
            result = true;
            cancelMoreRequest();
            // The next page number is derived from the page_number held in rewardList, so it
            // advances only after onMoreResult merges a page.
            moreRequest = new RechargeRecommendListRequest(this, PAGE_SIZE, rewardList.page_number + 1, UserManager
                    .getInstance().getUserId(), 3);
            moreRequest.send(context);
        }
        return result;
    }

    private void cancelMoreRequest() {
        if (moreRequest != null) {
            moreRequest.cancel();
            moreRequest = null;
        }
    }

    /**
     * Clicking the failure view restarts loading through onClick.
     */
    private void inflateEmptyView() {
        if (emptyView == null && queryFailedStub != null) {
            emptyView = queryFailedStub.inflate();
            emptyImageText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            queryFailedStub = null;
        }
    }

    private View noShengbiView;

    /**
     * The zero-coin placeholder enlarges only its first character, the digit, to 54 dp.
     */
    private void inflateNoShengbiView() {
        if (noShengbiView == null && emptyViewStub != null) {
            noShengbiView = emptyViewStub.inflate();
            noShengbiText = (TextView) noShengbiView.findViewById(R.id.noshengbi);
            SpannableString shengbiSpannableString = new SpannableString("0声币");
            shengbiSpannableString.setSpan(new AbsoluteSizeSpan(54, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            noShengbiText.setText(shengbiSpannableString);
            emptyViewStub = null;
        }
    }

    @Override
    public CharSequence getLoadingText() {
        return "奖励查看";
    }

    /**
     * Hands the loaded list back in the "result" extra; returns null when nothing has loaded yet.
     */
    @Override
    public Intent getStartIntent() {
        Intent intent = null;
        if (rewardList != null) {
            intent = new Intent();
            intent.putExtra("result", rewardList);
        }
        return intent;
    }

    /**
     * Falls back to b() on the list view when loadMore sends no request.
     */
    @Override
    public void n_() {
        if (!loadMore()) {
            recyclerView.b();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }

    /**
     * Clicking the failure view retries by hiding it and scheduling a refresh.
     */
    @Override
    public void onClick(View v) {
        if (v == emptyView) {
            stopRefresh();
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        requestRewardList();
    }

    /**
     * A pull starts a refresh only when the record list can be pulled down at its top.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View headerView) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, headerView);
    }

    /**
     * Hides any failure view first so the list is visible during the refresh. After a 600 ms delay
     * it triggers autoRefresh, which leads to onRefreshBegin and a new page-0 request.
     */
    private void stopRefresh() {
        if (refreshLayout != null) {
            showEmptyView(false, false);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 600);
        }
    }
}
