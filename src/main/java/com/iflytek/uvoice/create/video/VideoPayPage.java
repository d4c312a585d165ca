/*
 * Drives the paid video-creation step: it shows price tiers in two lists, turns a tapped tier into
 * an order through VideoWorksSubmitter, and then either finishes at once or runs payment.
 * Submitter callbacks feed back orderId, localPath and extraInfo, which later createOrder calls
 * reuse. onPayOrderCreated stores the order, goes straight to completeVideoAction when the chosen
 * mode costs nothing, and otherwise opens PayTypeDialog, whose platform choice starts
 * PayHelper.pay. createView must run before onDelayedInit because populatePriceLists uses its
 * views, and markActive creates the PayHelper that onResume2, startPayment and onDestroy2 rely on.
 */
package com.iflytek.uvoice.create.video;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.The.voice.of.God.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.helper.pay.PayHelper;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MyWorksActivity;
import com.iflytek.uvoice.user.RechargeDialog;

import java.util.HashMap;

public class VideoPayPage extends BaseUiController implements AdapterView.OnItemClickListener, VideoWorksSubmitter.SubmitCallback, VideoTimeSelectDialog.VideoTimeSelectListener, PayHelper.PayListener, RechargeDialog.PlatformListener {

	/**
	 * Set true only by onIdlePay, and each other order path resets it. It decides whether
	 * onPayOrderCreated checks discount_amount or real_amount.
	 */
	private boolean isIdlePay = false;
	private VideoTemplate template;
	private Prog prog;
	private Video_price_listResult priceList;
	private View payIconLayout;
	private ImageView payIcon;
	private ListView qualityList;
	private ListView qualityDescList;
	private PriceListAdapter priceAdapter;
	private VideoPrice selectedPrice;
	private String orderId;
	private PayHelper payHelper;
	private String payType;
	private Pay_order_genResult payOrder;
	private PriceDescAdapter descAdapter;
	private PayTypeDialog payResultDialog;
	/**
	 * True when the template's template_type is "1". Single templates skip the now/idle dialog and
	 * go through start3 instead of submit.
	 */
	private boolean isSingleTemplate;
	private String localPath;
	private String extraInfo;
	private boolean hasPreLogin;
	/**
	 * Cleared by onVideoUploaded. Until then, single-template orders pass an empty extra and show
	 * no loading dialog.
	 */
	private boolean isFirstAttempt = true;

	public VideoPayPage(Context c, Application app, AnimationActivity aa, VideoTemplate t, Prog p, 
			Video_price_listResult r, String path, boolean hasPreLogin) {
		super(c, app, aa);
		template = t;
		prog = p;
		priceList = r;
		// t is dereferenced here, so the constructor needs a non-null template even though later
		// methods guard template against null.
		isSingleTemplate = "1".equals(t.template_type);
		localPath = path;
		this.hasPreLogin = hasPreLogin;
	}
	
	/**
	 * Adds the fields shared by page events; vd_ty is "1" for single templates and "2" for the
	 * others.
	 */
	private void addPageParams(HashMap<String, String> params){
		if (params!=null){
			if (prog!=null){
				params.put("c_n", prog.getProg_name());
				params.put("c_id", prog.prog_id);
			}
			
			if (template!=null){
				params.put("vd_tp_n", template.name);
				params.put("vd_tp_id", template.id);
			}
			
			params.put("vd_ty", isSingleTemplate?"1":"2");
		}
	}
	
	/**
	 * Price fields, including the idle flag, are added only once a tier has been chosen, and
	 * paytype only once a platform has been chosen.
	 */
	private void onEvent(String event){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", template!=null?template.id:"");
		if (selectedPrice!=null){
			params.put("real_amount", String.valueOf(selectedPrice.real_amount));
			params.put("discount_amount", String.valueOf(selectedPrice.discount_amount));
			params.put("level_name", String.valueOf(selectedPrice.level_name));
			params.put("idle", isIdlePay?"1":"0");
		}
		
		if (payType!=null){
			params.put("paytype", payType);
		}
		
		EventTracker.reportEventWithParams(activity, event, params);
	}
	
	private void populatePriceLists(){
		if (priceList!=null){
			priceAdapter = new PriceListAdapter(context, priceList.videoPrices);
			qualityList.setAdapter(priceAdapter);
			// Three or more tiers shrink the icon and its margins, and more than three also fix
			// the list height at 185dp. For example, 3 tiers resize only the icon, while 4 also
			// cap the list. The icon size is set in raw pixels, unlike the dp-converted margins
			// and height.
			if (priceList.size()>=3){
				if (priceList.size()>3){
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) qualityList.getLayoutParams();
					param.height = DensityUtils.dp2px(185.0F, context);
					qualityList.setLayoutParams(param);
				}
				LinearLayout.LayoutParams psp = (LinearLayout.LayoutParams) payIcon.getLayoutParams();
				psp.width = 185;
				psp.height = 200;
				payIcon.setLayoutParams(psp);
				RelativeLayout.LayoutParams prp = (RelativeLayout.LayoutParams) payIconLayout.getLayoutParams();
				int margin = DensityUtils.dp2px(25.0F, context);
				prp.topMargin = margin;
				prp.bottomMargin = margin;
				payIconLayout.setLayoutParams(prp);
			}
			// Both lists are built on the same videoPrices list, so their rows line up by
			// position.
			descAdapter = new PriceDescAdapter(context, priceList.videoPrices);
			qualityDescList.setAdapter(descAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (priceList!=null && position>=0 && position<priceList.size()){
			selectedPrice = priceList.videoPrices.get(position);
			// Paid tiers on non-single templates go through VideoTimeSelectDialog, which calls
			// back onPayNow or onIdlePay. Every other case creates a non-idle order immediately.
			if (selectedPrice.real_amount>0 && selectedPrice.discount_amount>=0){
				if (isSingleTemplate){
					isIdlePay = false;
					createOrder();
				}else{
					VideoTimeSelectDialog td = new VideoTimeSelectDialog(context, selectedPrice, this);
					td.show();
				}
			}else if (selectedPrice.real_amount<=0){
				isIdlePay = false;
				createOrder();
			}else{
				isIdlePay = false;
				createOrder();
			}
			
			HashMap<String, String> params = new HashMap<String, String>();
			addPageParams(params);
			params.put("vd_pri_id", selectedPrice.id);
			params.put("vd_lev_n", selectedPrice.level_name);
			
			// The click is reported even when the time dialog is shown and later cancelled.
			EventTracker.reportEventWithParams(context, "0604001_01", params);
		}
	}

	@Override
	public void onFailed() {
		dismissDialog();
	}
	
	/**
	 * Non-single templates submit with orderId, which stays null until onWorksSaved fires. They
	 * also show the loading dialog that a later callback dismisses.
	 */
	private void createOrder(){
		if (!isSingleTemplate){
			VideoWorksSubmitter submitter = new VideoWorksSubmitter(context, template, selectedPrice, isIdlePay, payType, this);
			submitter.submit(orderId);
			showLoadingDialog(-1, false, 1);
		}else{
			VideoWorksSubmitter submitter = new VideoWorksSubmitter(context, template, selectedPrice, false, payType, this);
			// Single templates always pass false for idle. The first attempt sends an empty extra
			// and leaves showing the loading dialog to onVideoUploaded.
			if (isFirstAttempt){
				submitter.start3(orderId, localPath, "");
			}else{
				submitter.start3(orderId, localPath, extraInfo);
				showLoadingDialog(-1, false, 1);
			}
		}
	}

	@Override
	public void onCancelled() {
		dismissDialog();
		notifyActivityMessage(context.getResources().getString(R.string.video_upload_failed));
	}

	@Override
	public void onPayOrderCreated(Pay_order_genResult result) {
		dismissDialog();
		payOrder = result;
		if (selectedPrice!=null){
			// Zero cost for the chosen mode skips payment: idle orders test discount_amount and
			// immediate ones test real_amount. For example, an idle order with discount_amount 0
			// goes straight to completeVideoAction.
			if ((isIdlePay && selectedPrice.discount_amount==0) || (!isIdlePay && selectedPrice.real_amount==0)){
				completeVideoAction();
			}else{
				showPayResultDialog();
			}
		}
	}

	/**
	 * Records the upload result so that a retry through createOrder passes this localPath and
	 * extraInfo to start3.
	 */
	@Override
	public void onVideoUploaded(String local, String extra) {
		isFirstAttempt = false;
		localPath = local;
		extraInfo = extra;
		showLoadingDialog(-1, false, 1);
	}

	@Override
	public void onWorksSaved(String id) {
		orderId = id;
	}

	@Override
	public void onIdlePay() {
		isIdlePay = true;
		if (selectedPrice.discount_amount==0){
			createOrder();
		}else{
			createOrder();
		}
		onEvent("video_template_create_pay_selidle");
	}

	@Override
	public void onPayNow() {
		isIdlePay = false;
		createOrder();
		onEvent("video_template_create_pay_selnow");
	}

	/**
	 * startPayment does nothing until markActive has created payHelper.
	 */
	@Override
	public void onPlatformSelected(String typeId) {
		payType = typeId;
		startPayment();
		EventTracker.reportEventWithParams(context, "0604002_01", buildPayEventParams());
	}

	@Override
	public void onPaySuccess(String typeId) {
		completeVideoAction();
	}

	@Override
	public void onPayFailed() {
		dismissDialog();
		EventTracker.reportEventWithParams(context, "0604004_04", buildPayEventParams());
	}

	@Override
	public void onPayClosed() {
		dismissDialog();
	}
	
	private void startPayment(){
		if (payHelper!=null){
			payHelper.pay(payType, payOrder, false);
		}
	}
	
	private HashMap<String, String> buildPayEventParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		addPageParams(params);
		if (selectedPrice!=null){
			params.put("vd_pri_id", selectedPrice.id);
			params.put("vd_lev_n", selectedPrice.level_name);
		}
		
		// the report code swaps pay types 2 and 3
		String pt = null;
		if ("1".equals(payType)){
			pt = "1";
		}else if ("2".equals(payType)){
			pt = "3";
		}else if ("3".equals(payType)){
			pt = "2";
		}
		
		// Any payType other than 1, 2 or 3, including null, reports pa_ty as null.
		params.put("pa_ty", pt);
		
		params.put("has_pre_login", hasPreLogin?"1":"0");
		return params;
	}

	@Override
	protected void onDelayedInit() {
		populatePriceLists();
	}

	@Override
	protected View createView() {
		View v = LayoutInflater.from(context).inflate(R.layout.videocreate_pay_layout, null);
		payIconLayout = v.findViewById(R.id.pay_icon_layout);
		payIcon = (ImageView) v.findViewById(R.id.pay_icon);
		qualityList = (ListView) v.findViewById(R.id.quality_list);
		qualityDescList = (ListView) v.findViewById(R.id.quality_desc_list);
		qualityList.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onResume2() {
		super.onResume2();
		
		if (payHelper!=null){
			payHelper.onResume();
		}
	}

	@Override
	protected void markActive() {
		super.markActive();
		// A new PayHelper is created on every activation and released in onDestroy2, and onResume2
		// forwards resume to it.
		payHelper = new PayHelper(context, this);
		payHelper.init();
		
		EventTracker.beginEvent(context, "0604000_06");
	}

	@Override
	public void onDestroy2() {
		super.onDestroy2();
		
		if (payHelper!=null){
			payHelper.release();
		}
		EventTracker.endEvent(context, "0604000_07", "0604000_06");
	}

	@Override
	public CharSequence getLoadingText() {
		return context.getString(R.string.videocreate_title);
	}

	@Override
	public void onDialogDismissed() {
		dismissDialog();
	}

	@Override
	public void onCancel(DialogInterface dialog) {}

	@Override
	public void onTimeout(LoadingDialog dialog, int seq) {}
	
	private void showPayResultDialog(){
		payResultDialog = new PayTypeDialog(context, payOrder, this);
		payResultDialog.show();
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		// Recharge results are forwarded to the pay dialog only once that dialog has been shown.
		if (payResultDialog!=null){
			payResultDialog.onRechargeResult(requestCode, resultCode, data);
		}
	}
	
	private void completeVideoAction(){
		Intent intent = null;
		// Non-single templates open HometabActivity with key_switch_tab_mine set, then start
		// MyWorksActivity on top of it. Single templates open the detail screen for orderId with
		// the template's name, thumbnail and local path.
		if (!isSingleTemplate){
			Intent i = new Intent(activity, HometabActivity.class);
			i.putExtra("key_switch_tab_mine", true);
			activity.startActivity(i);
			
			intent = new Intent(activity, MyWorksActivity.class);
			intent.putExtra("loc_video", 1);
		}else{
			intent = new Intent(activity, VideoWorksDetailActivity.class);
			VideoWorks works = new VideoWorks();
			works.id = orderId;
			if (template!=null){
				works.name = template.name;
				works.thumb_url = template.thumb_url;
				works.mLocalPath = localPath;
			}
			intent.putExtra("vodeo_works_detail", works);
		}
		activity.startWithAnim(intent);
		// The activity finishes before the report below, which still reads payOrder and the page
		// fields.
		activity.finish();
		
		HashMap<String, String> payparams = buildPayEventParams();
		String pri = null;
		// pri comes from the discount that matches payType's raw value: 1, 3 and 2 map to
		// getShengbiDiscount, getWxDiscount and getAlipayDiscount. With no platform, as on the
		// free path, pri stays null and payOrder is never touched.
		if ("1".equals(payType)){
			if (payOrder.getShengbiDiscount()!=null && StringUtils.isNotEmpty(payOrder.getShengbiDiscount().getPay_amount())){
				pri = payOrder.getShengbiDiscount().getPay_amount();
			}
		}else if ("3".equals(payType)){
			if (payOrder.getWxDiscount()!=null && StringUtils.isNotEmpty(payOrder.getWxDiscount().getPay_amount())){
				pri = payOrder.getWxDiscount().getPay_amount();
			}
		}else if ("2".equals(payType)){
			if (payOrder.getAlipayDiscount()!=null && StringUtils.isNotEmpty(payOrder.getAlipayDiscount().getPay_amount())){
				pri = payOrder.getAlipayDiscount().getPay_amount();
			}
		}
			
		payparams.put("pri", pri);
		EventTracker.reportEventWithParams(context, "0604004_03", payparams);
	}
}
