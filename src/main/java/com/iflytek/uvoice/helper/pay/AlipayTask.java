package com.iflytek.uvoice.helper.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.pay.core.TaskResult;
import com.iflytek.pay.executor.TaskRunner;
import com.iflytek.pay.task.request.PayRequest;
import com.iflytek.uvoice.http.pay.AppAlipayNoRequest;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;

/**
 * 支付宝支付：先向服务端取签好名的订单串（app_alipay_no），再交给支付宝 SDK 付款。
 */
public class AlipayTask implements HttpResponseListener {

	private Activity activity;
	private ThirdPartyPay.AlipayListener listener;
	private boolean callbackOnUiThread;
	private AppAlipayNoRequest request;

	/**
	 * @param orderType 1 充值订单，2 消费订单
	 * @param callbackOnUiThread 回调在主线程执行
	 */
	public void start(Activity activity, String subject, String body, String orderNo, int orderType, String targetId,
			ThirdPartyPay.AlipayListener listener, boolean callbackOnUiThread) {
		this.activity = activity;
		this.listener = listener;
		this.callbackOnUiThread = callbackOnUiThread;
		// Activity may be null when the caller has no Activity to pass.
		request = new AppAlipayNoRequest(this, orderNo, subject, body, orderType, targetId);
		request.send(activity);
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int errorType) {
		// Only the response to the current request is handled. Clearing it makes any repeat
		// delivery a no-op.
		if (response.getHttpRequest() != request) {
			return;
		}
		request = null;
		if (errorType != 0) {
			// Network errors pass errorType with no result, and server rejections pass 0 with the
			// result.
			listener.onError(errorType, null);
			return;
		}
		App_alipay_noResult result = (App_alipay_noResult) response;
		if (!result.requestSuccess() || StringUtils.isEmpty(result.app_alipay_no)) {
			listener.onError(0, result);
			return;
		}
		final PayRequest payRequest = new PayRequest();
		payRequest.setOrderInfo(result.app_alipay_no);
		new TaskRunner<PayRequest>().runTask(new TaskRunner.Callback<PayRequest>() {
			@Override
			public void call() {
				// The SDK call runs inside TaskRunner. Without callbackOnUiThread, the listener
				// runs on whatever thread call() runs on.
				deliver(new com.iflytek.pay.task.AlipayTask(activity).execute(payRequest).getStatus());
			}
		});
	}

	private void deliver(final TaskResult.Status status) {
		Runnable callback = new Runnable() {
			@Override
			public void run() {
				switch (status) {
					case SUCCESS:
						listener.onSuccess();
						break;
					case HANDLING:
						listener.onProcessing();
						break;
					case CANCEl:
						listener.onCancel();
						break;
					// Any status other than success, handling or cancel is reported as onError(-1,
					// null).
					default:
						listener.onError(-1, null);
						break;
				}
			}
		};
		if (callbackOnUiThread) {
			new Handler(Looper.getMainLooper()).post(callback);
		} else {
			callback.run();
		}
	}
}
