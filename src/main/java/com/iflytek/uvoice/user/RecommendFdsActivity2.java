package com.iflytek.uvoice.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.ClipboardUtils;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.SharingContent;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.UserManager;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.request.BannersQryRequest;
import com.iflytek.uvoice.http.request.user.RechargeRecommendListRequest;
import com.iflytek.uvoice.http.request.user.UserDetailRequest;
import com.iflytek.uvoice.http.request.config.SharingConfigRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;

/**
 * Screen controller for the recommend-friends page: banner, recommend code, QR code and
 * recommended-user and coin totals. Cached values are shown first and then refreshed over HTTP.
 * Each request field is non-null only while its request is outstanding, and onHttpResult matches a
 * response to its request by identity.
 */
public class RecommendFdsActivity2 extends BaseUiController implements View.OnClickListener, HttpResponseListener {
    private SimpleDraweeView bannerImage;
    private ScrollView textScroll;
    private TextView bannerText;

    private TextView recommendCodeText;
    private View copyCodeTips;

    private SimpleDraweeView qrCodeImage;

    private View recommendCountLayout;
    private TextView recommendCountText;

    private BannersQryRequest bannersRequest;
    private UserDetailRequest userDetailRequest;
    private RechargeRecommendListRequest rechargeRequest;
    private SharingConfigRequest sharingRequest;

    private Banners_qryResult banners;
    private Recharge_recommend_listResult rechargeRecommend;
    private App_cfg_sharingResult sharingConfig;

    public RecommendFdsActivity2(Context context, Application application, AnimationActivity activity) {
        super(context, application, activity);
    }

    /**
     * Any outstanding banner request is cancelled first, so only the newest one can match
     * bannersRequest when a response comes back.
     */
    private void requestBanners(boolean showLoadingDialog) {
        cancelBannersRequest();
        bannersRequest = new BannersQryRequest(this, 200026);
        bannersRequest.send(context);
        if (showLoadingDialog)
            showLoadingDialog(-1, true, 0);
    }

    /**
     * Null or empty text falls back to the built-in template, filled with app name, recommend code
     * and app name. The text is put on the clipboard and also offered through an ACTION_SEND
     * chooser.
     */
    private void shareText(String sharingContent) {
        if (StringUtils.isEmpty(sharingContent)) {
            sharingContent = String.format(context.getString(R.string.recommendfds_share_text),
                    context.getString(R.string.app_name), UserManager.getInstance().getRecommendCode(), context.getString(R.string.app_name));
        }

        ClipboardUtils.copyText(context, sharingContent);
        notifyActivity(R.string.recommendfds_copycode_success);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, sharingContent);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, "选择发送途径"));
    }

    /**
     * Shares the first sharing entry whose text is not empty. A "%s" in it is replaced by the
     * recommend code, so "code %s" becomes "code 8842". If no entry has text, content stays "" and
     * shareText uses the built-in template.
     */
    private void loadSharingContent(boolean requestSharingConfig) {
        String content;
        if (sharingConfig == null || sharingConfig.size() < 0) {
            sharingConfig = AppCache.getSharingConfig(5);
        }
        // With no config there is nothing to share yet. The share then happens in the
        // sharing-config response, through loadSharingContent(false) or shareText(null).
        if (sharingConfig == null || sharingConfig.size() <= 0) {
            requestSharingConfig();
            return;
        }
        content = "";
        for (SharingContent item : sharingConfig.sharingContents) {
            if (item == null || !StringUtils.isNotEmpty(item.text)) {
                continue;
            }
            content = item.text;
            if (content.contains("%s")) {
                content = String.format(content, UserManager.getInstance().getRecommendCode());
            }
            break;
        }
        shareText(content);
        // This refresh runs after sharing, with sharingConfig already non-empty. So it shows no
        // dialog, and its response only updates the field and the cache without sharing a second
        // time.
        if (requestSharingConfig) {
            requestSharingConfig();
        }
    }


    /**
     * Only the first banner is used. The title is refreshed because getLoadingText takes it from
     * this banner's name. The host activity is assumed to be a BaseTitleActivity.
     */
    private void showBanner() {
        if (banners == null || banners.size() <= 0) {
            return;
        }
        Banner banner = banners.banners.get(0);
        if (banner == null)
            return;
        ImageLoader.loadImage(bannerImage, banner.img_url);
        bannerText.setText(banner.banner_text);
        ((BaseTitleActivity) activity).refreshTitle();
    }

    private void showUserInfo() {
        UserInfo userInfo = UserManager.getInstance().userInfo;
        if (userInfo == null) {
            return;
        }
        recommendCodeText.setText(userInfo.recommend_code);
        ImageLoader.loadImage(qrCodeImage, userInfo.recommend_qrcode_url);
    }

    /**
     * Both numbers read "0" until a result arrives. Only the two numbers get the price colour.
     */
    private void showRechargeCount() {
        String userCount = "0";
        String coinCount = "0";
        if (rechargeRecommend != null) {
            userCount = String.valueOf(rechargeRecommend.total_user_count);
            coinCount = rechargeRecommend.getCoinAmount();
        }
        String text = String.format(context.getString(R.string.recommend_count_tips), userCount, coinCount);
        SpannableString spannableString = new SpannableString(text);
        int userStart = text.indexOf(userCount);
        int userEnd = userStart + userCount.length();
        // The coin search starts after the user number. With both equal to "5", the second span
        // then falls on the second "5" and not on the first.
        int coinStart = text.indexOf(coinCount, userEnd);
        int coinEnd = coinStart + coinCount.length();

        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.price_color)),
                userStart, userEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.price_color)),
                coinStart, coinEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        recommendCountText.setText(spannableString);
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one passed to startWithAnim in onClick. The list comes back as the
        // serializable "result" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            Recharge_recommend_listResult result = (Recharge_recommend_listResult) data.getSerializableExtra("result");
            if (result != null) {
                rechargeRecommend = result;
                showRechargeCount();
            }
        }
    }

    @Override
    protected void onTimerMessage(Message msg) {
        switch (msg.what) {
            // Posted by onDelayedInit once the cache has been read. Cached data is drawn first,
            // then everything is re-requested. The banner loading dialog appears only when no
            // cached banner exists.
            case 1510:
                showBanner();
                showUserInfo();
                showRechargeCount();
                requestBanners(!hasBanners());
                requestUserInfo();
                requestRechargeRecommend();
                break;
        }
    }

    private void cancelBannersRequest() {
        if (bannersRequest != null) {
            bannersRequest.cancel();
            bannersRequest = null;
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        cancelBannersRequest();
        cancelUserInfoRequest();
        cancelRechargeRequest();
        cancelSharingRequest();
    }

    @Override
    public void onHttpResult(HttpResponse2 response, int errorCode) {
        // errorCode 1 and 2 are reported as network error and timeout. Any other code means the
        // response body is inspected. Banner errors are shown only when there is no banner left on
        // screen.
        if (response.getHttpRequest() == bannersRequest) {
            cancelBannersRequest();
            dismissDialog();
            if (errorCode == 1) {
                if (!hasBanners())
                    notifyActivity(R.string.network_exception_retry_later);
            } else if (errorCode == 2) {
                if (!hasBanners())
                    notifyActivity(R.string.network_timeout);
            } else {
                Banners_qryResult result = (Banners_qryResult) response;
                if (result.requestSuccess()) {
                    banners = result;
                    showBanner();
                    AppCache.saveBanners(result, 200026);
                } else {
                    if (!hasBanners())
                        notifyActivityMessage(result.getMessage());
                }
            }
            return;
        }
        if (response.getHttpRequest() == userDetailRequest) {
            cancelUserInfoRequest();
            if (errorCode == 0) {
                User_detail_qryResult result = (User_detail_qryResult) response;
                if (result.requestSuccess() && result.isValid()) {
                    UserManager.getInstance().saveUserInfo(context, result.userInfo);
                    showUserInfo();
                }
            }
            return;
        }
        // Only the two totals are copied into an existing cached result, so the rest of that
        // cached entry is kept.
        if (response.getHttpRequest() == rechargeRequest) {
            cancelRechargeRequest();
            if (errorCode == 0) {
                Recharge_recommend_listResult result = (Recharge_recommend_listResult) response;
                if (result.requestSuccess()) {
                    rechargeRecommend = result;
                    showRechargeCount();
                    String userId = UserManager.getInstance().getUserId();
                    Recharge_recommend_listResult cache = AppCache.getRechargeRecommend(userId);
                    if (cache != null) {
                        cache.total_user_count = rechargeRecommend.total_user_count;
                        cache.total_coin_amount = rechargeRecommend.total_coin_amount;
                        AppCache.saveRechargeRecommend(cache, userId);
                    } else {
                        AppCache.saveRechargeRecommend(result, userId);
                    }
                }
            }
            return;
        }
        // If no config existed before, this response finishes the share the user asked for. If the
        // config still stays empty after a failure, the built-in text is shared, so a tap on the
        // code always ends in a share.
        if (response.getHttpRequest() == sharingRequest) {
            cancelSharingRequest();
            dismissDialog();
            if (errorCode == 0) {
                App_cfg_sharingResult result = (App_cfg_sharingResult) response;
                if (result.requestSuccess() && result.size() > 0) {
                    // Only when no config was held before does the code go on to share. When one
                    // was held, the click has already shared from it.
                    if (sharingConfig != null && sharingConfig.size() > 0) {
                        sharingConfig = result;
                    } else {
                        sharingConfig = result;
                        loadSharingContent(false);
                    }
                    AppCache.saveSharingConfig(sharingConfig, 5);
                } else {
                    if (sharingConfig == null || sharingConfig.size() <= 0)
                        shareText(null);
                }
            } else if (sharingConfig == null || sharingConfig.size() <= 0) {
                shareText(null);
            }
            return;
        }
    }

    @Override
    public void onTimeout(LoadingDialog loadingDialog, int status) {
    }

    private boolean hasBanners() {
        return banners != null && banners.size() > 0;
    }

    private void cancelUserInfoRequest() {
        if (userDetailRequest != null) {
            userDetailRequest.cancel();
            userDetailRequest = null;
        }
    }

    private void requestUserInfo() {
        cancelUserInfoRequest();
        userDetailRequest = new UserDetailRequest(this);
        userDetailRequest.send(context);
    }

    private void cancelRechargeRequest() {
        if (rechargeRequest != null) {
            rechargeRequest.cancel();
            rechargeRequest = null;
        }
    }

    private void requestRechargeRecommend() {
        cancelRechargeRequest();
        rechargeRequest = new RechargeRecommendListRequest(this, 0, 0, UserManager.getInstance().getUserId(), 1);
        rechargeRequest.send(context);
    }

    private void cancelSharingRequest() {
        if (sharingRequest != null) {
            sharingRequest.cancel();
            sharingRequest = null;
        }
    }

    /**
     * Five-second timeout. The dialog is shown only when a share is waiting for this response.
     */
    private void requestSharingConfig() {
        cancelSharingRequest();
        sharingRequest = new SharingConfigRequest(this, 5);
        sharingRequest.sendWithTimeout(context, 5000);
        if (sharingConfig == null || sharingConfig.size() <= 0)
            showLoadingDialog(-1, true, 0);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(UVoiceApplication.getInstance()).inflate(R.layout.recommendfds_layout, null);
        bannerImage = (SimpleDraweeView) view.findViewById(R.id.banner);
        textScroll = (ScrollView) view.findViewById(R.id.text_scroll);
        bannerText = (TextView) view.findViewById(R.id.banner_text);

        recommendCodeText = (TextView) view.findViewById(R.id.code);
        copyCodeTips = view.findViewById(R.id.copycode_tips);
        recommendCodeText.setOnClickListener(this);
        copyCodeTips.setOnClickListener(this);

        qrCodeImage = (SimpleDraweeView) view.findViewById(R.id.qrcode);

        recommendCountLayout = view.findViewById(R.id.recommend_count_layout);
        recommendCountLayout.setOnClickListener(this);

        recommendCountText = (TextView) view.findViewById(R.id.recommend_count);

        // Make the QR code as wide as it is tall
        qrCodeImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                qrCodeImage.getDrawingRect(rect);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) qrCodeImage.getLayoutParams();
                // Returning when the width already matches stops an endless loop: each
                // setLayoutParams triggers another layout and another call of this listener.
                if (params.width == rect.bottom - rect.top) return;
                params.width = rect.bottom - rect.top;
                qrCodeImage.setLayoutParams(params);
            }
        });
        // Banner text longer than three lines is held in a 55dp scroll area; shorter text wraps.
        // Params are reset only on change, for the same layout-loop reason as above.
        bannerText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lines = bannerText.getLineCount();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textScroll.getLayoutParams();
                int height = params.height;
                if (lines > 3) {
                    params.height = DensityUtils.dip2px(55.0F, context);
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                if (params.height != height) textScroll.setLayoutParams(params);
            }
        });
        return view;
    }

    @Override
    protected void onDelayedInit() {
        // The cache is read inside AppCache.post. The results reach the UI through message 1510 on
        // uiHandler.
        AppCache.post(new Runnable() {
            @Override
            public void run() {
                banners = AppCache.getBanners(200026);
                rechargeRecommend = AppCache.getRechargeRecommend(UserManager.getInstance().getUserId());
                uiHandler.obtainMessage(1510).sendToTarget();
            }
        });
    }

    @Override
    public CharSequence getLoadingText() {
        // The string resource is the fallback title when there is no banner or its name is empty.
        String title = context.getString(R.string.recommendfds_title);
        if (banners != null && banners.size() > 0) {
            Banner banner = banners.banners.get(0);
            if (banner != null && StringUtils.isNotEmpty(banner.banner_name)) {
                title = banner.banner_name;
            }
        }
        return title;
    }

    @Override
    public Intent getStartIntent() {
        return new Intent();
    }

    @Override
    public void onClick(View v) {
        if (v == recommendCodeText || v == copyCodeTips) {
            loadSharingContent(true);
        } else if (v == recommendCountLayout) {
            Intent intent = new Intent(activity, RecommendRewardActivity.class);
            // Request code 1 is read back in onActivityResult2.
            activity.startWithAnim(intent,1, R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }
}
