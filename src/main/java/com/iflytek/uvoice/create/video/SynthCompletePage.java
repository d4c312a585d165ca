/*
 * Shows the freshly synthesized video and turns a tap on the preview button into a submitted work.
 * The tap checks login, then the price list, which is fetched through PriceListRequest if absent,
 * and takes a free or a paid path. Both paths build a VideoWorksSubmitter, which reports back
 * through onVideoUploaded, onWorksSaved and onPayOrderCreated. A paid order with a nonzero amount
 * opens a PayTypeDialog, and the PayOrderHelper created in markActive checks the order and calls
 * onPaySuccess. Each successful path ends in openWorksDetail, which opens the detail page, hands
 * the upload path and URL back as the activity result and finishes.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.The.voice.of.God.R;
import com.iflytek.common.util.FileUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.config.UserManager;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.helper.pay.PayOrderHelper;
import com.iflytek.uvoice.http.request.PriceListRequest;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.VideoPlayPage;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.uvoice.user.RechargeDialog;

import java.util.HashMap;

/**
 * 视频合成后的播放页
 *
 */
public class SynthCompletePage extends VideoPlayPage implements HttpResponseListener, 
	VideoWorksSubmitter.SubmitCallback,PayOrderHelper.OrderCallback,RechargeDialog.PlatformListener {
	private Prog prog;// 当前使用的章节
	private VideoTemplate template;// 当前使用的视频模版
	private String uploadPath;// 上传后的本地路径
	private String uploadUrl;// 上传后的网络路径
	/**
	 * Filled by onWorksSaved and passed back into start3, so a later submit reuses the same id;
	 * null until the first save.
	 */
	private String worksId;// 生成的作品id
	private String localPath;// 合成的本地路径
	private Video_price_listResult priceList;// 付费请求返回值
	private PriceListRequest priceRequest;// 获取定价请求
	private boolean isFree = true;// 是否是付费(false：付费，true：免费)
	@SuppressWarnings("unused")
	private boolean useDiscount = false;// 是否使用优惠价
	private String payType;// 支付方式
	private PayTypeDialog payDialog;// 充值对话框
	private VideoPrice videoPrice;// 默认定价
	private RelativeLayout playerLayout;// 视频播放布局	
	private View previewBtn;// 预览按钮	
	private PayOrderHelper orderHelper;
	/**
	 * Set only when a non-free order is created; read by checkPayOrder, showPayDialog and the
	 * price lookup in openWorksDetail.
	 */
	private Pay_order_genResult payOrder;
	/**
	 * Login state captured at the preview tap, before any login screen opens, and reported as
	 * has_pre_login.
	 */
	private boolean loggedIn;

	public SynthCompletePage(Context context, Application application, AnimationActivity activity, Prog prog,
			VideoTemplate template, String localFile, Video_price_listResult priceList,
			String next, String uploadUrl) {
		super(context, application, activity);
		this.prog = prog;
		this.template = template;
		this.localPath = localFile;
		this.priceList = priceList;
		// An earlier upload is reused only while this path equals localPath; see isUploadNeeded.
		this.uploadPath = next;
		this.uploadUrl = uploadUrl;
	}
	
	@Override
	public Intent getStartIntent() {
		Intent intent = null;
		// The upload extras are returned only when both values are set; otherwise the parent's
		// intent is used unchanged.
		if(StringUtils.isNotEmpty(uploadPath) && StringUtils.isNotEmpty(uploadUrl)){
			intent = new Intent();
			intent.putExtra("name_upload_video_path", uploadPath);
			intent.putExtra("name_upload_video_url", uploadUrl);
		}else{
			intent = super.getStartIntent();
		}
		return intent;
	}
	
	@Override
	public void onWorksSaved(String worksId) {
		this.worksId = worksId;
	}
	
	@Override
	public void onVideoUploaded(String uploadPath, String uploadUrl) {
		this.uploadPath = uploadPath;
		this.uploadUrl = uploadUrl;
		
		// Request code 5 marks the submit wait; onPayOrderCreated, onFailed or onDismissRequested
		// close it.
		showLoadingDialog(-1, false, 5);
	}
	
	@Override
	public void onPayOrderCreated(Pay_order_genResult result) {
		dismissDialog();
		// Free works skip the amount check and go straight to the detail page.
		if(isFree) {
			openWorksDetail();
		} else {
			payOrder = result;
			if(videoPrice != null) {
				// The amount checked depends on useDiscount: discount_amount when true,
				// real_amount otherwise. With real_amount 0 and useDiscount false, no payment is
				// needed and the detail page opens. With a null videoPrice, only the dialog is
				// closed.
				if(useDiscount && videoPrice.discount_amount == 0 || !useDiscount && videoPrice.real_amount == 0) {
					openWorksDetail();
				} else {
					showPayDialog();
				}
			}
		}
	}
	
	@Override
	public void onPlatformSelected(String type) {
		payType = type;
		// Does nothing until markActive has created orderHelper.
		checkPayOrder();
		
		EventTracker.reportEventWithParams(context,"0604002_01",buildPayParams());
	}
	
	@Override
	public void onPaySuccess(String result) {
		openWorksDetail();
	}
	
	@Override
	protected View createView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.synth_complete_layout, null);
		playerLayout = (RelativeLayout) view.findViewById(R.id.player_layout);
		previewBtn = view.findViewById(R.id.preview_btn);
		previewBtn.setOnClickListener(this);
		playerLayout.addView(inflateView(inflater));
		showCover(FileUtils.getVideoThumbnail(context, localPath));
		playUrl(localPath);
		hideDescLayout();
		
		return view;
	}
	
	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		if(payDialog != null) {
			payDialog.onRechargeResult(requestCode, resultCode, data);
		}
		
		// Request code 2 is the login launch in onPreviewClicked, so a successful login retries
		// the preview.
		if(Activity.RESULT_OK == resultCode && requestCode == 2) {
			onPreviewClicked();
		}
	}
	
	public void onOrientationChanged(Configuration newConfig, View coverLayout) {
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			coverLayout.setVisibility(View.GONE);
			previewBtn.setVisibility(View.GONE);
		} else {
			coverLayout.setVisibility(View.VISIBLE);
			previewBtn.setVisibility(View.VISIBLE);
		}
		super.applyOrientation(newConfig);
	}

	@Override
	public void onHttpResult(HttpResponse2 data, int id) {
		// Matching by identity with the current priceRequest drops late replies from requests that
		// were cancelled or replaced.
		if(data != null && data.getHttpRequest() == priceRequest) {
			onVideoPriceLoaded((Video_price_listResult) data, id);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onDismissRequested() {
		dismissDialog();
	}
	
	@Override
	public void onFailed() {
		dismissDialog();
	}
	
	@Override
	public void onCancelled() {
		notifyActivityMessage(context.getResources().getString(R.string.video_upload_failed));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v == previewBtn) {
			// Read before onPreviewClicked can send the user to the login screen.
			loggedIn = UserManager.getInstance().isLoggedIn();
			onPreviewClicked();
			
			HashMap<String, String> eventParams = new HashMap<String,String>();
			if(prog != null){//专辑相关参数
				eventParams.put("c_n", prog.getProg_name());
				eventParams.put("c_id", prog.prog_id);
			}
			if(template != null){//模版相关参数
				eventParams.put("vd_tp_n", template.name);
				eventParams.put("vd_tp_id", template.id);
			}
			
			EventTracker.reportEventWithParams(context,"0602005_01",eventParams);
		}
	}
	
	/**
	 * 视频播放的下载请求
	 */
	@Override
	public void onPlayRequested() {
	}

	/**
	 * 支付取消
	 */
	@Override
	public void onPayCancelled() {
		dismissDialog();
		
		EventTracker.reportEventWithParams(context,"0604004_04",buildPayParams());
	}

	/**
	 * 支付对话框取消(取消支付)
	 */
	@Override
	public void onPayDialogCancelled() {
		dismissDialog();
	}
	
	@Override
	public void onDestroy2() {
		super.onDestroy2();
		if(orderHelper != null){
			orderHelper.destroy();
		}
	}
	
	@Override
	public void onResume2() {
		super.onResume2();
		if(orderHelper != null){
			orderHelper.resume();
		}
	}

	/**
	 * 预览
	 */
	private void onPreviewClicked() {
		syncPlayerState();
	
		if(!UserManager.getInstance().isLoggedIn()) {
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("fromtype", 6);
			activity.startWithAnim(intent, 2, R.anim.push_left_in, R.anim.push_right_out);
		} else {
			// A missing list is fetched with a loading dialog and onVideoPriceLoaded resumes the
			// flow. A non-free list with no prices shows the server message instead.
			if(priceList == null) {
				requestVideoPrice(true);
			} else if(priceList.isFree()) {
				startFreeSubmit();
			} else if(priceList.size() > 0) {
				startPaidSubmit();
			} else {
				notifyActivityMessage(priceList.getMessage());
			}
		}
	}
	
	/**
	 * 开启作品详情页
	 */
	private void openWorksDetail() {
		Intent intent = new Intent(activity, VideoWorksDetailActivity.class);
		VideoWorks works = new VideoWorks();
		works.id = worksId;
		if(template != null) {
			works.name = template.name;
			works.thumb_url = template.thumb_url;
			works.mLocalPath = localPath;
		}
		intent.putExtra("vodeo_works_detail", works);
		activity.startWithAnim(intent);
		// The result must be set before finish() so that the calling page receives the upload
		// extras.
		setResultIntent();
		activity.finish();
		
		//记录支付统计
		if(!isFree){
			HashMap<String, String> eventParams = buildPayParams();
			String priceAmount = null;//订单价格
			//获取真实价格参数
			if("1".equals(payType)) {
				if(payOrder.getShengbiDiscount() != null 
						 && StringUtils.isNotEmpty(payOrder.getShengbiDiscount().getPay_amount())){
					 priceAmount = payOrder.getShengbiDiscount().getPay_amount();
				 }
			} else if("3".equals(payType)) {
				if(payOrder.getWxDiscount() != null 
						 && StringUtils.isNotEmpty(payOrder.getWxDiscount().getPay_amount())){
					 priceAmount = payOrder.getWxDiscount().getPay_amount();
				 }
			} else if("2".equals(payType)) {
				 if(payOrder.getAlipayDiscount() != null 
						 && StringUtils.isNotEmpty(payOrder.getAlipayDiscount().getPay_amount())){
					 priceAmount = payOrder.getAlipayDiscount().getPay_amount();
				 }
			}
			eventParams.put("pri", priceAmount);
			//记录统计
			EventTracker.reportEventWithParams(context,"0604004_03",eventParams);
		}
		
		//记录播放视频作品统计
		HashMap<String,String> eventParams = new HashMap<String,String>();
		if(prog != null){//专辑相关参数
			eventParams.put("c_n", prog.getProg_name());
			eventParams.put("c_id", prog.prog_id);
		}
		if(template != null){//模版相关参数
			eventParams.put("vd_tp_n", template.name);
			eventParams.put("vd_tp_id", template.id);
		}
		
		EventTracker.reportEventWithParams(context,"0602009_08",eventParams);
	}

	private boolean isUploadNeeded() {
		// True unless both upload values are set and uploadPath equals localPath. For example,
		// uploadPath "/a.mp4" with localPath "/b.mp4" needs a new upload.
		return !StringUtils.isNotEmpty(uploadPath) || !StringUtils.isNotEmpty(uploadUrl) || !uploadPath.equals(localPath);
	}

	/**
	 * 获取付费模版列表
	 */
	private void requestVideoPrice(boolean showLoading) {
		// Without a template, no request is sent and no dialog is shown.
		if(template != null) {
			// Cancelling first keeps a single request in flight, so the identity check in
			// onHttpResult matches only the newest one.
			cancelPriceRequest();
			priceRequest = new PriceListRequest(this, template.id);
			priceRequest.start(context);
			if(showLoading)
				showLoadingDialog(-1, true, 4);
		}
	}

	private void cancelPriceRequest() {
		if (priceRequest != null) {
			priceRequest.cancel();
			priceRequest = null;
		}
	}

	private void onVideoPriceLoaded(Video_price_listResult data, int id) {
		dismissDialog();

		// Ids 1 and 2 are network failures and leave data unread; the cached priceList is kept.
		if(id == 1) {
			notifyActivity(R.string.network_exception_retry_later);
		} else if(id == 2){
			notifyActivity(R.string.network_timeout);
		} else if(data.requestSuccess()) {
			// Cached, so the next preview tap skips the request.
			priceList = data;
			if(priceList.isFree()) {
				startFreeSubmit();
			} else {
				startPaidSubmit();
			}
		} else{
			notifyActivityMessage(data.getMessage());
		}
	}
	
	private void addProgParams(HashMap<String,String> eventParams){
		if(eventParams == null){
			return;
		}
		if(prog != null){
			eventParams.put("c_n", prog.getProg_name());
        	eventParams.put("c_id", prog.prog_id);
		}
		if(template != null){
			eventParams.put("vd_tp_n", template.name);
			eventParams.put("vd_tp_id", template.id);
		}
		eventParams.put("vd_ty", "1");
	}
	
	/**
	 * Builds params from the template id, the current price and payType; idle mirrors useDiscount.
	 */
	private void onEvent(String eventId) {
		HashMap<String,String> eventParams = new HashMap<String,String>();
		eventParams.put("id", template != null ? template.id : "");
		if(videoPrice != null){
			eventParams.put("real_amount", String.valueOf(videoPrice.real_amount));
			eventParams.put("discount_amount", String.valueOf(videoPrice.discount_amount));
			eventParams.put("level_name", String.valueOf(videoPrice.level_name));
			eventParams.put("idle", useDiscount?"1":"0");
		}
		if(payType != null){
			eventParams.put("paytype", payType);
		}
		EventTracker.reportEventWithParams(activity,eventId,eventParams);
	}

	/**
	 * 提交免费作品
	 */
	private void startFreeSubmit() {
		isFree = true;
		
		// The free path uses the first price and no payType.
		VideoWorksSubmitter using = new VideoWorksSubmitter(context, template, priceList.videoPrices.get(0), false, null,this);
		
		// An empty URL makes the submitter upload, and the wait dialog appears later in
		// onVideoUploaded. Passing the existing uploadUrl skips the upload, so the dialog is shown
		// here.
		if(isUploadNeeded())
			using.start3(worksId, localPath, "");
		else {
			using.start3(worksId, localPath, uploadUrl);
			showLoadingDialog(-1, false, 5);
		}
	}
	
	/**
	 * 提交付费作品
	 */
	private void startPaidSubmit() {
		isFree = false;
		//只显示一种定价
		if(priceList != null && !priceList.videoPrices.isEmpty()){
			videoPrice = priceList.videoPrices.get(0);
			if(videoPrice.real_amount > 0 && videoPrice.discount_amount >= 0){
				useDiscount = false;
				submitWorks();
			}else if(videoPrice.real_amount <= 0){//也可能是免费的
				useDiscount = false;
				submitWorks();
			}else{
				useDiscount = false;
				submitWorks();
			}
		}
	}
	
	/**
	 * 提交作品，并生成预订单
	 */
	private void submitWorks() {
		// payType is whatever was chosen earlier, and null before any platform selection.
		VideoWorksSubmitter using = new VideoWorksSubmitter(context, template, videoPrice, false, payType,this);
	
		if(isUploadNeeded()){
			using.start3(worksId, localPath, "");
		}else {
			using.start3(worksId, localPath, uploadUrl);
			showLoadingDialog(-1, false, 5);
		}
	}
	
	/**
	 * 显示付费模版对话框
	 */
	private void showPayDialog(){
		// A new dialog is made each time and stored so that onActivityResult2 can forward recharge
		// results to it.
		payDialog = new PayTypeDialog(context,payOrder,this);
		payDialog.show();
	}
	
	//检查支付结果，刷新显示结果
	private void checkPayOrder(){
		if(orderHelper != null){
			orderHelper.checkOrder(payType, payOrder,false);
		}
	}
	
	/**
	 * 返回结果（创建视频页面）
	 */
	private void setResultIntent() {
		Intent intent = getStartIntent();
		if(intent != null)
			activity.setResult(Activity.RESULT_OK, intent);
	}
	
	@Override
	protected boolean onBackPressed() {
		setResultIntent();
		return super.onBackPressed();
	}

	@Override
	public CharSequence getLoadingText() {
		return null;
	}
	
	/**
	 * 创建支付下单助手
	 */
	@Override
	protected void markActive() {
		super.markActive();
		
		// Created on activation; onResume2 and onDestroy2 forward to this helper when it exists.
		orderHelper = new PayOrderHelper(context,this);
		orderHelper.init();
	}
	
	/**
	 * 构建参数
	 */
	private HashMap<String, String> buildPayParams() {
		HashMap<String,String> eventParams = new HashMap<String,String>();
		addProgParams(eventParams);
		//定价相关
		if(videoPrice != null){
			eventParams.put("vd_pri_id", videoPrice.id);
			eventParams.put("vd_lev_n", videoPrice.level_name);
		}
		//支付方式
		String payTypeTag = null;
		// pa_ty maps payType 1→1, 2→3 and 3→2; any other value, including null, gives null.
		if("1".equals(payType)) {
			payTypeTag = "1";
		}else if("2".equals(payType)) {
			payTypeTag = "3";
		}else if("3".equals(payType)) {
			payTypeTag = "2";
		}
		eventParams.put("pa_ty", payTypeTag);
		//是否已登录
		eventParams.put("has_pre_login", loggedIn?"1":"0");
		
		return eventParams;
	}
}
