/*
 * Runs the coin recharge screen. It loads recharge templates into a grid, lets the user pick one
 * and a pay method, creates an order on the server, and then drives one of two payment flows. Pay
 * type 1 goes through ExportTaskStarter and then a server status query. Pay type 2 goes through
 * PayTask to fetch WeChat pay parameters, hands them to WeChatPay, and learns the outcome from
 * local broadcasts caught by the inner receiver. Every HTTP reply arrives in onHttpResult and is
 * routed by comparing its request with the stored request fields. A confirmed order runs an
 * OrderTask whose success adds the template's coins to the cached balance.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.RandomUtil;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.domain.config.UserManager;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.pay.WeChatPay;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.helper.task.ExportCallbacks;
import com.iflytek.uvoice.helper.task.ExportTask;
import com.iflytek.uvoice.helper.task.ExportTaskStarter;
import com.iflytek.uvoice.helper.task.OrderTask;
import com.iflytek.uvoice.helper.task.PayTask;
import com.iflytek.uvoice.http.pay.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.pay.RechargeOrderGenRequest;
import com.iflytek.uvoice.http.pay.RechargeTemplateListRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;
import com.iflytek.uvoice.http.result.pay.Recharge_template_listResult;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.adapter.RechargeTemplateAdapter;

import java.util.HashMap;

/**
 * Acts as the listener for its own views, requests, tasks and pay method dialog, so each callback
 * first checks which view, request or task it belongs to.
 */
public class RechargePage extends BaseUiController implements View.OnClickListener, AdapterView.OnItemClickListener, HttpResponseListener, ExportTask.ExportTaskListener, PayTask.PayTaskListener, RechargeDialog.PlatformListener{
	private View shengbiLayout;
	private TextView shengbiText;
	private GridView templateGrid;
	private ViewStub emptyStub;
	private View emptyView;
	private TextView emptyText;
	private View rechargeButton;
	private View rechargeTips;
	/**
	 * Last successful non-empty template result; later failed loads keep it, so a filled grid is
	 * not replaced by the error view.
	 */
	private Recharge_template_listResult templateList;
	private RechargeTemplateAdapter templateAdapter;
	private RechargeDialog payMethodDialog;
	/**
	 * Set only by a grid tap and null until then; choosePayMethod, requestOrder and the success
	 * credit all depend on it.
	 */
	private RechargeTemplate selectedTemplate;
	private RechargeTemplateListRequest templateRequest;
	private RechargeOrderGenRequest orderRequest;
	/**
	 * Last successful order; its id feeds PayTask, ExportTaskStarter and OrderTask, and its
	 * recharge_no feeds payment and the status query.
	 */
	private Recharge_order_genResult orderResult;
	private PayTask wxPayTask;
	private OrderTask orderTask;
	private PayOrderQryMessageRequest queryRequest;
	/**
	 * Pay type of the latest status query, reused by the retry dialog and the success event.
	 */
	private int payType;
	private RechargeResultReceiver payResultReceiver;
	private ConfirmDialog payResultDialog;
	/**
	 * When true, the balance and tips are hidden and the activity finishes with RESULT_OK after a
	 * confirmed recharge.
	 */
	private boolean finishAfterPay;
	
	public RechargePage(Context context, Application app, AnimationActivity activity, boolean finishAfterPay) {
		super(context, app, activity);
		this.finishAfterPay = finishAfterPay;
		// These static result names equal the actions registered by registerPayReceiver, so WeChat
		// pay outcomes come back to this page as local broadcasts.
		WeChatPay.RESULT_SUCCESS = "recharge_wxpay0";
		WeChatPay.RESULT_FAIL = "recharge_wxpay-1";
		WeChatPay.RESULT_CANCEL = "recharge_wxpay-2";
		// Registered for the page's whole life and removed in onDestroy2.
		registerPayReceiver();
		EventTracker.reportEvent(context, "recharge_enter");
	}
	
	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		// Code 3 is the one onClick uses when the recharge button starts LoginActivity, so a
		// successful login goes straight on to the pay method dialog.
		case 3: // 登录请求
			if(resultCode == Activity.RESULT_OK) {
				choosePayMethod();
			}
			break;
		}
	}
	
	@Override
	protected void onTimerMessage(Message msg) {
		switch (msg.what) {
		// Sent by onSuccess one second after a confirmed recharge.
		case 1510: // 刷新声币余额
			UVoiceService.requestUserExtInfo(context);
			break;
		}
	}
	
	@Override
	protected void onDelayedInit() {
		// Loads only when no templates are held, so a filled grid is not fetched again.
		if(templateList == null || templateList.size() <= 0) {
			loadTemplates(false);
		}
	}
	
	@Override
	public void onHttpResult(HttpResponse2 rsp, int error) {
		// A reply is handled only if its request is still the one stored in the matching field; a
		// cancelled and cleared template request no longer matches.
		if(rsp.getHttpRequest() == templateRequest) {
			dismissDialog();
			// On error 1, error 2 or a failed reply, the error view appears only if nothing was
			// loaded before; an earlier list stays visible.
			if(error == 1) {
				if(templateList == null || templateList.size() <= 0) {
					updateEmptyState(true, true);
				}
			} else if(error == 2) {
				if(templateList == null || templateList.size() <= 0) {
					updateEmptyState(true, true);
				}
			} else {
				Recharge_template_listResult result = (Recharge_template_listResult)rsp;
				if(result.requestSuccess()) {
					// A successful but empty list shows the no-resource text instead of the
					// network failure text.
					if(result.size() > 0) {
						updateEmptyState(false, false);
						templateList = result;
						bindTemplateAdapter();
					} else {
						updateEmptyState(true, false);
					}
				} else {
					if(templateList == null || templateList.size() <= 0) {
						updateEmptyState(true, true);
					}
				}
			}
		} else if (rsp.getHttpRequest() == orderRequest) {
			if(error == 1) {
				dismissDialog(); 
				notifyActivity(R.string.network_exception_retry_later);
			} else if(error == 2) {
				dismissDialog(); 
				notifyActivity(R.string.network_timeout);
			} else {
				Recharge_order_genResult result = (Recharge_order_genResult)rsp;
				if(result.requestSuccess() && result.rechargeOrder != null) {
					orderResult = result;
					// Pay type 1 closes the loading dialog here. Pay type 2 leaves it open while
					// PayTask fetches parameters, and onWeixinInfoResult closes it.
					if(orderRequest.payType == 1) {
						dismissDialog();
						startPayment(orderResult.rechargeOrder.recharge_no);
					} else if(orderRequest.payType == 2) {
						startWxPayTask(2);
					}
				} else {
					dismissDialog();
					notifyActivityMessage(result.getMessage());
				}
			}
		} else if (rsp.getHttpRequest() == queryRequest) {
			handleRequestResult(rsp, error);
		}
	}
	
	/**
	 * Error 1, error 2 and an unsuccessful reply all lead to the retry dialog with retry true,
	 * which sends the status query again. A successful query starts OrderTask and keeps the
	 * loading dialog open until a task callback closes it.
	 */
	private void handleRequestResult(HttpResponse2 response, int error) {
		if (error == 1) {
			dismissDialog();
			showRetryDialog(true);
		} else if (error == 2) {
			dismissDialog();
			showRetryDialog(true);
		} else {
			BaseResponse rsp = (BaseResponse) response;
			if (rsp.requestSuccess()) {
				startOrderTask();
			} else {
				dismissDialog();
				showRetryDialog(true);
			}
		}
	}
	
	/**
	 * A null or invalid result does nothing. A return code of 0 shows the install prompt, and 1
	 * opens the waiting dialog. Any other code shows nothing here, so the outcome arrives only
	 * through the broadcasts.
	 */
	private void startWeixinPay(App_weixin_pry_infoResult result) {
		if (result != null && result.isValid()) {
			AppWeiXinPayInfo info = result.appWeiXinPayInfo;
			WeChatPay pay = new WeChatPay();
			int rc = pay.pay(activity, info.app_id, info.partner_id, info.prepay_id, info.nonce, info.timestamp, info.package_string, info.signature);
			if (rc == 0) { // 未安装微信
				PayOrderPlatformFragment.showInstallWeixinPrompt(
						activity, activity.getString(R.string.share_weixin_uninstall));
			} else if (rc == 1) {
				showPayResultDialog(2);
			}
		}
	}
	
	/**
	 * With retry true, the confirm button re-sends the status query with the stored payType. With
	 * retry false, it restarts only OrderTask and skips the query. Cancel just closes the dialog.
	 */
	private void showRetryDialog(final boolean retry) {
		ConfirmDialog dlg = new ConfirmDialog(activity, context.getString(R.string.query_orderstatus_failed_tips), null, false);
		dlg.setListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				if (retry) {
					queryOrderStatus(payType);
				} else {
					startOrderTask();
					showLoadingDialog(-1, false, 1);
				}
			}

			@Override
			public void onCancel() {
			}
		});
		dlg.show();
	}
	
	@Override
	public void onTimeout(LoadingDialog dlg, int requestCode) {
	}
	
	@Override
	public void onClick(View v) {
		// If the user is not logged in, login starts with request code 3 so onActivityResult2 can
		// resume. A tap on the balance area starts login without a code, so nothing resumes after
		// it.
		if(v == rechargeButton) {
			if(UserManager.getInstance().isLoggedIn()) {
				choosePayMethod();
			} else {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startWithAnim(intent, 3, R.anim.push_left_in,R.anim.push_right_out);
			}
		} else if(v == shengbiLayout) {
			if(!UserManager.getInstance().isLoggedIn()) {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startWithAnim(intent);
			}
		} else if(v == emptyView) {
			loadTemplates(true);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The bounds check keeps the adapter highlight and selectedTemplate in step; out-of-range
		// positions change neither.
		if(templateList != null && position >= 0 && position < templateList.size()) {
			templateAdapter.setSelectedIndex(position);
			selectedTemplate = templateList.rechargeTemplates.get(position);
		}
	}

	@Override
	public void onPayTaskFailed(int reason, String result, BaseResponse rsp, String error) {
		dismissDialog();
		notifyActivityMessage(error);
	}
	@Override
	public void onProgress(int totalTime, int requestCost, ExportTask task) {}
	@Override
	public void onStatusChanged(int time, long fileSize, ExportTask task) {}
	
	@Override
	public void onFailure(BaseResponse rsp, ExportTask task) {
		// An OrderTask failure and an OrderTask timeout both cancel the task and offer the
		// retry-false dialog, which restarts OrderTask without querying again.
		if (task == orderTask) {
			dismissDialog();
			cancelOrderTask();
			showRetryDialog(false);
		}
	}

	@Override
	public void onTimeout(ExportTask task) {
		if (task == orderTask) {
			dismissDialog();
			cancelOrderTask();
			showRetryDialog(false);
		}
	}

	@Override
	public void onSuccess(BaseResponse response, ExportTask task) {
		if (task == orderTask) {
			reportRechargeEvent("recharge_success", payType);
			dismissDialog();
			cancelOrderTask();
			// A negative priceCents hides the balance in refreshCoinsText, so it is reset to 0
			// before adding. For example, -1 plus a 100-coin template gives 100 rather than 99.
			if(UserManager.getInstance().priceCents < 0) {
				UserManager.getInstance().priceCents = 0;
			}
			UserManager.getInstance().priceCents += NumberUtils.toInt(selectedTemplate.coins);
			refreshCoinsText();
			if(finishAfterPay) {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
			// 向UVoiceService请求刷新用户余额信息
			uiHandler.sendEmptyMessageDelayed(1510, 1000);
		}
	}
	
	@Override
	public void onWeixinInfoResult(App_weixin_pry_infoResult result) {
		dismissDialog();
		startWeixinPay(result);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Only request code 0 has an action here: it cancels and clears the template request, so a
		// late reply no longer matches.
		LoadingDialog loadingDialog = (LoadingDialog)dialog;
		int requestCode = loadingDialog.getRequestCode();
		switch(requestCode) {
		case 0:
			cancelTemplateRequest(); 
			break;
		}
	}
	
	@Override
	public void onDestroy2() {
		super.onDestroy2();
		// Removes the receiver so LocalBroadcastManager no longer holds this page after destroy.
		unregisterPayReceiver();
	}
	
	@Override
	public void onPlatformSelected(String platform) {
		// Platform "2" from the dialog maps to pay type 1 and "3" to pay type 2. Any other value
		// does nothing.
		if("2".equals(platform)) {
			requestOrder(1);
			reportRechargeEvent("recharge_confirm", 1);
		} else if("3".equals(platform)) {
			requestOrder(2);
			reportRechargeEvent("recharge_confirm", 2);
		}
	}
	
	private void reportRechargeEvent(String eventName, int payType) {
		if(selectedTemplate != null) {
			HashMap<String, String> params = new HashMap<String,String>();
			// Any pay type other than 1 gets the WeChat label. Nothing is reported without a
			// selected template.
			params.put("type", payType == 1 ? "支付宝支付" : "微信支付");
			params.put("coins", selectedTemplate.getCoins() + "声币");
			params.put("amount", selectedTemplate.getReal_amount() + "元");
			EventTracker.reportEventWithParams(activity, eventName, params);
		}
	}

	@Override
	protected View createView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.recharge_layout, null);
		shengbiLayout = contentView.findViewById(R.id.shengbi_layout);
		shengbiText = (TextView)contentView.findViewById(R.id.shengbi);
		rechargeButton = contentView.findViewById(R.id.rechargebtn);
		rechargeTips = contentView.findViewById(R.id.rechargetips);
		templateGrid = (GridView)contentView.findViewById(R.id.gridview);
		emptyStub = (ViewStub)contentView.findViewById(R.id.query_failed_view_stub);
		templateGrid.setOnItemClickListener(this);
		rechargeButton.setOnClickListener(this);
		shengbiLayout.setOnClickListener(this);
		// With finishAfterPay, the balance area and tips are hidden and no balance is fetched.
		// Otherwise the page asks the service for fresh data and shows the cached value meanwhile.
		if(finishAfterPay) {
			shengbiLayout.setVisibility(View.GONE);
			rechargeTips.setVisibility(View.GONE);
		} else {
			UVoiceService.requestUserExtInfo(context);
			refreshCoinsText();
		}
		return contentView;
	}
	
	/**
	 * When refresh is true, any error view is hidden first so the grid shows during the reload.
	 * Loading uses request code 0, so cancelling the dialog cancels this request.
	 */
	private void loadTemplates(boolean refresh) {
		if(refresh) {
			updateEmptyState(false, false);
		}
		templateRequest = new RechargeTemplateListRequest(this, 0, 50);
		templateRequest.send(context);
		showLoadingDialog(-1, false, 0);
	}
	
	// 刷新声币文本
	private void refreshCoinsText() {
		if(UserManager.getInstance().isLoggedIn()) {
			if(UserManager.getInstance().priceCents < 0){
				shengbiText.setVisibility(View.GONE);
			} else {
				// 刷新声币余额
				String priceYuan = UserManager.getInstance().getPriceYuan();
				// The whole text is first sized 55dp, then the unit suffix from priceYuan.length()
				// is resized to 16dp. For example, "12.5" gives four large number characters
				// followed by the small two-character unit.
				String str = String.format("%s声币", priceYuan);
				SpannableString s = new SpannableString(str);
				s.setSpan(new AbsoluteSizeSpan(55, true), 0, str.length(), 
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				s.setSpan(new AbsoluteSizeSpan(16, true), priceYuan.length(), str.length(), 
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				shengbiText.setText(s);
				shengbiText.setVisibility(View.VISIBLE);
			}
		} else {
			// A logged-out user sees a 24sp not-logged-in label instead of a balance.
			shengbiText.setVisibility(View.VISIBLE);
			shengbiText.setText("未登录");
			shengbiText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		}
	}
	
	@Override
	public CharSequence getLoadingText() {
		return context.getString(R.string.minetab_recharge);
	}
	
	/**
	 * The error view appears only when showEmpty is true and no templates are held; otherwise the
	 * grid is shown. showError chooses the network failure text over the no-resource text. If the
	 * view could not be inflated, nothing changes.
	 */
	private void updateEmptyState(boolean showEmpty, boolean showError) {
		if((templateList == null || templateList.size() <= 0) && showEmpty) {
			inflateEmptyView();
			if(emptyText != null && emptyView != null) {
				if(showError) {
					emptyText.setText(activity.getString(R.string.net_fail_tip));
				} else {
					emptyText.setText(activity.getString(R.string.no_resource_try_click_again));
				}
				templateGrid.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			templateGrid.setVisibility(View.VISIBLE);
			if(emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}
	
	private void cancelTemplateRequest() {
		if(templateRequest != null) {
			templateRequest.cancel();
			templateRequest = null;
		}
	}
	
	private void bindTemplateAdapter() {
		templateAdapter = new RechargeTemplateAdapter(context, templateList.rechargeTemplates);
		templateGrid.setAdapter(templateAdapter);
	}

	/**
	 * A ViewStub inflates only once, so the stub reference is cleared and later calls reuse
	 * emptyView. Tapping that view reloads the templates through onClick.
	 */
	private void inflateEmptyView() {
		if(emptyView == null && emptyStub != null) {
			emptyView = emptyStub.inflate();
			emptyText = (TextView)emptyView.findViewById(R.id.empty_image);
			emptyView.setOnClickListener(this);
			emptyStub = null;
		}
	}
	
	private void choosePayMethod() {
		if(selectedTemplate == null) {
			notifyActivity(R.string.recharge_selet_one);
		} else {
			payMethodDialog = new RechargeDialog(context, this);
			payMethodDialog.show();
			EventTracker.reportEvent(context, "recharge_click");
		}
	}
	
	private void requestOrder(int payType) {
		if(selectedTemplate != null) {
			orderRequest = new RechargeOrderGenRequest(this, selectedTemplate.id, RandomUtil.randomString(), payType);
			orderRequest.send(context);
			showLoadingDialog(-1, false, 0);
		}
	}
	
	/**
	 * The selected template's coin text is passed twice along with recharge_no and the order id.
	 * onSuccess switches to the UI thread before querying because the query shows a loading
	 * dialog.
	 */
	private void startPayment(String orderNo) {
		String coinsString = String.format("%s声币", selectedTemplate.getCoins());
		// 下单成功后的订单id
		String sid = orderResult.rechargeOrder.id;
		ExportTaskStarter generator = new ExportTaskStarter();
		generator.start(activity, coinsString, coinsString, orderNo, 1, sid, new ExportCallbacks.ExportCallbackListener() {
			@Override
			public void onSuccess() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						retryPayResult(1);
					}
				});
			}

			@Override
			public void onCancel() {
				notifyActivity(R.string.pay_cancel);
			}

			@Override
			public void onError(int error, BaseResponse rsp) {
				notifyActivity(R.string.pay_error);
			}

			@Override
			public void onClose() {
			}
		}, true);
	}
	
	/**
	 * Results come back through onWeixinInfoResult or onPayTaskFailed.
	 */
	private void startWxPayTask(int payType) {
		if(orderResult != null && orderResult.rechargeOrder != null) {
			wxPayTask = new PayTask();
			wxPayTask.start(activity, orderResult.rechargeOrder.id, payType, 1, this);
		}
	}
	
	/**
	 * Closes the pay method dialog first so it does not stay over the loading dialog, then
	 * queries.
	 */
	private void retryPayResult(int payType) {
		if(payMethodDialog != null) {
			payMethodDialog.dismiss();
			payMethodDialog = null;
		}
		queryOrderStatus(payType);
	}

	/**
	 * Stores payType for the retry dialog and the success event. orderResult must already hold an
	 * order.
	 */
	private void queryOrderStatus(int payType) {
		this.payType = payType;
		queryRequest = new PayOrderQryMessageRequest(this, orderResult.rechargeOrder.recharge_no, payType, 1);
		queryRequest.send(activity);
		showLoadingDialog(-1, false, 1);
	}

	/**
	 * 显示等待支付结果的弹窗
	 */
	private void showPayResultDialog(int payType) {
		// The completed button queries the order, and the not-completed button only closes. A pay
		// broadcast also closes this dialog.
		payResultDialog = new ConfirmDialog(activity,
				 "系统正在耐心等待您的支付结果...", null, "已完成支付", "未完成", false);
		payResultDialog.setListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				retryPayResult(payType);
			}
			@Override
			public void onCancel() {
			}
		});
		payResultDialog.show();
	}

	private void dismissResultDialog() {
		if (payResultDialog != null) {
			payResultDialog.dismiss();
			payResultDialog = null;
		}
	}
	
	/**
	 * Any earlier OrderTask is cancelled first, so only the newest task matches orderTask in the
	 * callbacks.
	 */
	private void startOrderTask() {
		if(orderResult != null) {
			cancelOrderTask();
			orderTask = new OrderTask();
			orderTask.orderId = orderResult.rechargeOrder.id;
			orderTask.start(activity, this);
		}
	}
	
	private void cancelOrderTask() {
		if (orderTask != null) {
			orderTask.cancel();
			orderTask = null;
		}
	}
	
	private void registerPayReceiver() {
		if (payResultReceiver == null) {
			payResultReceiver = new RechargeResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("recharge_wxpay0");
			filter.addAction("recharge_wxpay-1");
			filter.addAction("recharge_wxpay-2");
			filter.addAction("reqcoins_success");
			LocalBroadcastManager.getInstance(activity).registerReceiver(payResultReceiver, filter);
		}
	}
	
	private void unregisterPayReceiver() {
		if (payResultReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(payResultReceiver);
			payResultReceiver = null;
		}
	}
	
	/**
	 * A success broadcast queries the order with pay type 2, failure and cancel show notices, and
	 * reqcoins_success redraws the balance text.
	 */
	private class RechargeResultReceiver extends BroadcastReceiver { 
		@Override  
		public void onReceive(Context context, Intent intent) {  
			if (intent != null) {
				String action = intent.getAction(); 
				if("recharge_wxpay0".equals(action)) {
					dismissResultDialog();
					retryPayResult(2);
				} else if("recharge_wxpay-1".equals(action)) {
					dismissResultDialog();
					notifyActivity(R.string.pay_error);
				} else if("recharge_wxpay-2".equals(action)) {
					dismissResultDialog();
					notifyActivity(R.string.pay_cancel);
				} else if("reqcoins_success".equals(action)) {
					refreshCoinsText();
				}
			}
		}
	}
}
