package com.iflytek.uvoice.helper.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.The.voice.of.God.R;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.pay.WeChatPay;
import com.iflytek.uvoice.helper.task.ExportTask;
import com.iflytek.uvoice.http.pay.PayOrderCoinsConfirmRequest;
import com.iflytek.uvoice.http.pay.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

/**
 * 支付一个消费订单：payType "1" 声币，"2" 支付宝，"3" 微信；付款后查询订单（pay_order_qry_message、pay_order_detail）直到已支付。
 */
public class PayHelper implements HttpResponseListener, ThirdPartyPay.AlipayListener, PayQueryTask.PayQueryListener,
		ExportTask.ExportTaskListener {

	public interface PayListener {
		void onPaySuccess(String payType);

		void onPayFailed();

		/** 用户取消了支付 */
		void onPayClosed();

		/** 用户关闭了等待支付结果的对话框 */
		void onDialogDismissed();
	}

	private final Context context;
	private final PayListener listener;
	private String payType;
	private Pay_order_genResult order;
	private PayOrderCoinsConfirmRequest coinsRequest;
	private PayOrderQryMessageRequest queryRequest;
	private PayQueryTask weixinInfoTask;
	private DetailQueryTask detailTask;
	private LoadingDialog loadingDialog;
	private ConfirmDialog pendingDialog;
	private BroadcastReceiver weixinReceiver;

	public PayHelper(Context context, PayListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The receiver is registered once, and init() may be called again safely. It must be paired
	 * with release().
	 */
	public void init() {
		if (weixinReceiver == null) {
			weixinReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					onWeixinPayResult(intent.getAction());
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("consume_wxpay0");
			filter.addAction("consume_wxpay-1");
			filter.addAction("consume_wxpay-2");
			LocalBroadcastManager.getInstance(context).registerReceiver(weixinReceiver, filter);
		}
		onResume();
	}

	/**
	 * WeChatPay's result actions are static and shared, so another screen may overwrite them. This
	 * must run again on every resume so results arrive as the actions the receiver listens for.
	 */
	public void onResume() {
		WeChatPay.RESULT_SUCCESS = "consume_wxpay0";
		WeChatPay.RESULT_FAIL = "consume_wxpay-1";
		WeChatPay.RESULT_CANCEL = "consume_wxpay-2";
	}

	public void release() {
		if (weixinReceiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(weixinReceiver);
			weixinReceiver = null;
		}
		cancelRequests();
		dismissLoading();
		if (pendingDialog != null) {
			pendingDialog.dismiss();
			pendingDialog = null;
		}
	}

	/**
	 * @param paid true 用户已付款，只查询订单结果
	 */
	public void pay(String payType, Pay_order_genResult order, boolean paid) {
		if (order == null || order.payOrder == null) {
			return;
		}
		this.payType = payType;
		this.order = order;
		// Any earlier flow is cancelled first, so its responses no longer match a current request
		// and are ignored.
		cancelRequests();
		// With paid true, no payment is started and only the order status is checked.
		if (paid) {
			queryPayResult();
		} else if ("1".equals(payType)) {
			coinsRequest = new PayOrderCoinsConfirmRequest(this, order.payOrder.id);
			coinsRequest.send(context);
			showLoading();
		} else if ("2".equals(payType)) {
			// Alipay gets the order name as both subject and body and a consumption order type.
			// Its callbacks come on the UI thread, and no loading dialog is shown for it.
			new AlipayTask().start(context instanceof Activity ? (Activity) context : null, order.payOrder.order_name,
					order.payOrder.order_name, order.payOrder.order_no, 2, order.payOrder.id, this, true);
		} else if ("3".equals(payType)) {
			weixinInfoTask = new PayQueryTask();
			weixinInfoTask.start(context, order.payOrder.id, 2, 2, this);
			showLoading();
		}
	}

	/**
	 * Coins go straight to the detail poll. Alipay and WeChat first send pay_order_qry_message
	 * with 1 or 2 respectively, and poll only if that succeeds.
	 */
	private void queryPayResult() {
		if ("1".equals(payType)) {
			startDetailQuery();
		} else {
			queryRequest = new PayOrderQryMessageRequest(this, order.payOrder.order_no, "2".equals(payType) ? 1 : 2, 2);
			queryRequest.send(context);
		}
		showLoading();
	}

	private void startDetailQuery() {
		detailTask = new DetailQueryTask();
		detailTask.orderId = order.payOrder.id;
		detailTask.start(context, this);
	}

	private void cancelRequests() {
		if (coinsRequest != null) {
			coinsRequest.cancel();
			coinsRequest = null;
		}
		if (queryRequest != null) {
			queryRequest.cancel();
			queryRequest = null;
		}
		if (weixinInfoTask != null) {
			weixinInfoTask.cancel();
			weixinInfoTask = null;
		}
		if (detailTask != null) {
			detailTask.cancel();
			detailTask = null;
		}
	}

	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, -1);
			// The dialog is not cancelable, so the user cannot dismiss it while a request runs.
			// Only one is ever shown.
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void fail(String message) {
		dismissLoading();
		ToastUtils.show(context, message);
		listener.onPayFailed();
	}

	private void showPendingDialog() {
		// Confirming re-queries the order, and cancelling reports onDialogDismissed without a
		// result.
		pendingDialog = new ConfirmDialog(context, "系统正在耐心等待您的支付结果...", null, "已完成支付", "未完成", false);
		pendingDialog.setListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				pendingDialog = null;
				queryPayResult();
			}

			@Override
			public void onCancel() {
				pendingDialog = null;
				listener.onDialogDismissed();
			}
		});
		pendingDialog.show();
	}

	/**
	 * Confirm retries the query, and cancel reports the payment as failed.
	 */
	private void showQueryFailed() {
		dismissLoading();
		ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.query_orderstatus_failed_tips), null, false);
		dialog.setListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				queryPayResult();
			}

			@Override
			public void onCancel() {
				listener.onPayFailed();
			}
		});
		dialog.show();
	}

	private void onWeixinPayResult(String action) {
		// Broadcasts are ignored unless a WeChat payment is in progress.
		if (order == null || !"3".equals(payType)) {
			return;
		}
		// A result closes the waiting dialog so it does not linger.
		if (pendingDialog != null) {
			pendingDialog.dismiss();
			pendingDialog = null;
		}
		if ("consume_wxpay0".equals(action)) {
			queryPayResult();
		} else if ("consume_wxpay-1".equals(action)) {
			fail(context.getString(R.string.pay_error));
		} else {
			// Everything other than success or failure, including the cancel action, is treated as
			// a cancel.
			onCancel();
		}
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int errorType) {
		// errorType 1 means a network error and 2 a timeout. Otherwise success needs both a
		// successful request and a paid order in the reply.
		if (response.getHttpRequest() == coinsRequest) {
			coinsRequest = null;
			if (errorType == 1) {
				fail(context.getString(R.string.network_exception_retry_later));
			} else if (errorType == 2) {
				fail(context.getString(R.string.network_timeout));
			} else {
				Pay_order_coins_confirmResult result = (Pay_order_coins_confirmResult) response;
				if (result.requestSuccess() && result.payOrder != null && result.payOrder.paySuccess()) {
					dismissLoading();
					listener.onPaySuccess(payType);
				} else {
					fail(result.getMessage());
				}
			}
		} else if (response.getHttpRequest() == queryRequest) {
			queryRequest = null;
			if (errorType == 0 && ((BaseResponse) response).requestSuccess()) {
				startDetailQuery();
			} else {
				showQueryFailed();
			}
		}
	}

	@Override
	public void onSuccess() {
		queryPayResult();
	}

	@Override
	public void onError(int errorReason, BaseResponse result) {
		fail(context.getString(R.string.pay_error));
	}

	@Override
	public void onProcessing() {
		showPendingDialog();
	}

	@Override
	public void onCancel() {
		dismissLoading();
		ToastUtils.show(context, context.getString(R.string.pay_cancel));
		listener.onPayClosed();
	}

	@Override
	public void onPayTaskFailed(int reason, String req_name, BaseResponse result, String desc) {
		weixinInfoTask = null;
		fail(desc);
	}

	@Override
	public void onWeixinInfoResult(App_weixin_pry_infoResult result) {
		weixinInfoTask = null;
		dismissLoading();
		AppWeiXinPayInfo info = result.appWeiXinPayInfo;
		// A return of 0 is treated as WeChat not being installed. Anything else waits for the
		// result broadcast.
		int rc = new WeChatPay().pay(context, info.app_id, info.partner_id, info.prepay_id, info.nonce, info.timestamp,
				info.package_string, info.signature);
		if (rc == 0) {
			fail(context.getString(R.string.share_weixin_uninstall));
		} else {
			showPendingDialog();
		}
	}

	@Override
	public void onProgress(int percent, int remaining, ExportTask task) {
	}

	@Override
	public void onStatusChanged(int status, long remaining, ExportTask task) {
	}

	@Override
	public void onSuccess(BaseResponse response, ExportTask task) {
		detailTask = null;
		dismissLoading();
		listener.onPaySuccess(payType);
	}

	@Override
	public void onFailure(BaseResponse response, ExportTask task) {
		// Cancels the task before offering a retry, so it stops polling.
		task.cancel();
		detailTask = null;
		showQueryFailed();
	}

	@Override
	public void onTimeout(ExportTask task) {
		detailTask = null;
		showQueryFailed();
	}
}
