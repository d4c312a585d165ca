package com.iflytek.uvoice.helper.pay;

import android.content.Context;

import com.The.voice.of.God.R;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.http.pay.AppWeixinPryInfoRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;

/**
 * 向服务端请求微信支付参数（app_weixin_pry_info）。
 */
public class PayQueryTask implements HttpResponseListener {

	public interface PayQueryListener {
		/** reason: 0 服务端返回失败（result），1 网络异常，2 网络超时 */
		void onPayTaskFailed(int reason, String req_name, BaseResponse result, String desc);

		void onWeixinInfoResult(App_weixin_pry_infoResult result);
	}

	private Context context;
	private PayQueryListener listener;
	private AppWeixinPryInfoRequest request;

	/**
	 * @param payType 支付方式，2 微信
	 * @param paySource 1 充值订单，2 消费订单
	 */
	public void start(Context context, String orderId, int payType, int paySource, PayQueryListener listener) {
		// Only one request is live at a time. Starting again cancels the previous one, so a late
		// reply to it is ignored at the identity check below.
		cancel();
		this.context = context;
		this.listener = listener;
		request = new AppWeixinPryInfoRequest(this, orderId, paySource);
		request.send(context);
	}

	public void cancel() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int errorType) {
		// Replies from cancelled or replaced requests are dropped here.
		if (response.getHttpRequest() != request) {
			return;
		}
		// Cleared before the callbacks run, so a cancel() or start() made from inside them has no
		// finished request to abort.
		request = null;
		if (errorType == 1) {
			listener.onPayTaskFailed(1, "app_weixin_pry_info", null, context.getString(R.string.network_exception_retry_later));
		} else if (errorType == 2) {
			listener.onPayTaskFailed(2, "app_weixin_pry_info", null, context.getString(R.string.network_timeout));
		} else {
			App_weixin_pry_infoResult result = (App_weixin_pry_infoResult) response;
			// Server success alone is not enough. The pay info must also be valid, or the listener
			// gets reason 0 with the server message.
			if (result.requestSuccess() && result.isValid()) {
				listener.onWeixinInfoResult(result);
			} else {
				listener.onPayTaskFailed(0, "app_weixin_pry_info", result, result.getMessage());
			}
		}
	}
}
