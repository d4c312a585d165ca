/*
 * Shows a screen for entering a recommender code, with a banner whose image, text and name come
 * from entry index 1 of a banner list. onDelayedInit reads cached banners through AppCache.post
 * and posts message 1510; its handler shows them and then requests fresh ones, which are shown and
 * written back to the cache. Submitting a non-blank code sends a bind request, and success swaps
 * the input panel for a success panel showing the award. Users whose info already has a
 * recommender phone see the success panel from the start.
 */
package com.iflytek.uvoice.user;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.UserManager;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.request.BannersQryRequest;
import com.iflytek.uvoice.http.request.user.BindRecommenderRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.user.User_bind_recommenderResult;
import com.iflytek.uvoice.service.UVoiceService;

/**
 * 填写推荐码的页面
 */
public class RecommendCodePage extends BaseUiController implements View.OnClickListener, HttpResponseListener {
	private BannersQryRequest bannerRequest;
	private Banners_qryResult bannersResult;
	private BindRecommenderRequest bindRequest;
	private EditText codeEdit;
	private View clearButton;
	private View confirmButton;
	private View recommendButton;
	private View inputLayout;
	private View successLayout;
	private View congratulationView;
	private TextView successTips;
	private SimpleDraweeView bannerImage;
	private TextView bannerText;

	public RecommendCodePage(Context context, Application app, AnimationActivity activity) {
		super(context, app, activity);
	}
	
	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	protected void onTimerMessage(Message msg) {
		switch (msg.what) {
		case 1510: // 缓存的banner已读取
			showBanner();
			requestBanners();
			break;
		}
	}
	
	@Override
	public void onHttpResult(HttpResponse2 rsp, int error) {
		// Each reply cancels and clears its own request before it is handled. Banner failures are
		// silent, so the cached banner stays.
		if(rsp.getHttpRequest() == bannerRequest) {
			cancelBannerRequest();
			dismissDialog();
			if(error == 0) {
				Banners_qryResult result = (Banners_qryResult)rsp;
				if(result.requestSuccess()) {
					bannersResult = result;
					showBanner();
					// Saving the banners lets the next opening show them right after the cache
					// read.
					AppCache.saveBanners(bannersResult, 200026);
				}
			}
		} else if (rsp.getHttpRequest() == bindRequest) {
			cancelBindRequest();
			dismissDialog();
			if(error == 1) {
				notifyActivity(R.string.network_exception_retry_later);
			} else if(error == 2) {
				notifyActivity(R.string.network_timeout);
			} else {
				User_bind_recommenderResult result = (User_bind_recommenderResult)rsp;
				if(result.requestSuccess()) {
					inputLayout.setVisibility(View.GONE);
					successLayout.setVisibility(View.VISIBLE);
					successTips.setText(String.format(context.getString(R.string.recommendcode_success_tips), PayOrder.getYuan(result.recommended_award_amount)));
					// When the award formats as "0", the award tip line is hidden.
					if (PayOrder.getYuan(result.recommended_award_amount).equals("0")) {
						successTips.setVisibility(View.GONE);
					}
					// 向UVoiceService获取用户信息
					UVoiceService.refreshUserInfo(context);
				} else {
					notifyActivityMessage(result.getMessage());
				}
			}
		}
	}
	
	@Override
	public void onTimeout(LoadingDialog dlg, int requestCode) {
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}
	
	@Override
	public void onClick(View v) {
		if(v == clearButton) {
			codeEdit.setText("");
		} else if(v == confirmButton) {
			submitRecommendCode();
		} else if(v == recommendButton) {
			openRecommendActivity();
		}
	}

	@Override
	protected void onDelayedInit() {
		AppCache.post(new Runnable() {
			@Override
			public void run() {
				// The cache is read inside the runnable given to AppCache.post, and control
				// returns through uiHandler message 1510, so showBanner runs on that handler.
				bannersResult = AppCache.getBanners(200026);
				uiHandler.obtainMessage(1510).sendToTarget();
			}
		});
	}

	@Override
	protected View createView() {
		LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());
		View contentView = inflater.inflate(R.layout.recommendcode_layout, null);
		bannerImage = (SimpleDraweeView)contentView.findViewById(R.id.banner);
		bannerText = (TextView)contentView.findViewById(R.id.banner_text);
		inputLayout = contentView.findViewById(R.id.input_layout);
		clearButton = contentView.findViewById(R.id.clear);
		clearButton.setOnClickListener(this);
		codeEdit = (EditText)contentView.findViewById(R.id.code_edit);
		confirmButton = contentView.findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
		successLayout = contentView.findViewById(R.id.success_layout);
		congratulationView = contentView.findViewById(R.id.congratulation);
		successTips = (TextView)contentView.findViewById(R.id.success_tips);
		recommendButton = contentView.findViewById(R.id.recommend);
		recommendButton.setOnClickListener(this);
		// 设置默认页面
		successLayout.setVisibility(View.GONE);
		// 若已绑定过推荐人，则切换UI
		UserInfo userInfo = UserManager.getInstance().userInfo;
		// The congratulation view is also hidden, and the tip shows the already-recommended text
		// instead of an award.
		if(userInfo != null && StringUtils.isNotEmpty(userInfo.recommender_phone)) {
			congratulationView.setVisibility(View.GONE);
			inputLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.VISIBLE);
			successTips.setText(R.string.recommendcode_recommended);
		}
		return contentView;
	}
	
	@Override
	public CharSequence getLoadingText() {
		String title = context.getString(R.string.recommendcode_title);
		// Only entry index 1 is used, so a list with one banner keeps the default title.
		if(bannersResult != null && bannersResult.size() > 1) {
			Banner banner = bannersResult.banners.get(1);
			if(banner != null && StringUtils.isNotEmpty(banner.banner_name)) {
				title = banner.banner_name;
			}
		}
		return title;
	}
	
	@Override
	public Intent getStartIntent() {
		return new Intent();
	}
	
	private void requestBanners() {
		cancelBannerRequest();
		bannerRequest = new BannersQryRequest(this, 200026);
		bannerRequest.send(context);
	}
	
	private void cancelBannerRequest() {
		if(bannerRequest != null) {
			bannerRequest.cancel();
			bannerRequest = null;
		}
	}
	
	/**
	 * 显示banner图
	 */
	private void showBanner() {
		// Fewer than two banners, or a null entry at index 1, leaves the banner views unchanged
		// and the title is not refreshed.
		if(bannersResult != null && bannersResult.size() > 1) {
			Banner banner = bannersResult.banners.get(1);
			if(banner != null) {
				ImageLoader.display(bannerImage, banner.img_url);
				bannerText.setText(banner.banner_text);
				((BaseTitleActivity) activity).refreshTitle();
			}
		}
	}
	
	/**
	 * 打开推荐好友页面并关闭当前页面
	 */
	private void openRecommendActivity() {
		// The page finishes after starting the next activity, so going back does not return here.
		Intent intent = new Intent(activity, RecommendFdsActivity.class);
		activity.startWithAnim(intent);
		activity.finish();
	}

	/**
	 * 提交推荐码
	 */
	private void submitRecommendCode() {
		// The code is trimmed, so input of only spaces shows the prompt and sends nothing.
		String code = codeEdit.getText().toString().trim();
		if(StringUtils.isEmpty(code)) {
			notifyActivityMessage("请输入推荐码");
		} else {
			// Any bind request still in flight is cancelled first, so only the newest reply
			// matches bindRequest.
			cancelBindRequest();
			bindRequest = new BindRecommenderRequest(this, 2, code,
					UserManager.getInstance().getPhone());
			bindRequest.send(context);
			showLoadingDialog(-1, false, 0);
		}
	}
	
	/**
	 * 取消绑定推荐码请求
	 */
	private void cancelBindRequest() {
		if(bindRequest != null) {
			bindRequest.cancel();
			bindRequest = null;
		}
	}
}
