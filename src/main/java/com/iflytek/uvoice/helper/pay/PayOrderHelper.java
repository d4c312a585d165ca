package com.iflytek.uvoice.helper.pay;

import android.content.Context;

import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

/**
 * 视频合成完成页的订单支付，即 PayHelper，回调名不同。
 */
public class PayOrderHelper extends PayHelper {

	/**
	 * The mapping is onPayFailed to onPayCancelled, onPayClosed to onPayDialogCancelled, and
	 * onDialogDismissed to onDismissRequested.
	 */
	public interface OrderCallback {
		void onPaySuccess(String payType);

		/** 支付失败 */
		void onPayCancelled();

		/** 用户取消了支付 */
		void onPayDialogCancelled();

		/** 用户关闭了等待支付结果的对话框 */
		void onDismissRequested();
	}

	public PayOrderHelper(Context context, final OrderCallback callback) {
		super(context, new PayListener() {
			@Override
			public void onPaySuccess(String payType) {
				callback.onPaySuccess(payType);
			}

			@Override
			public void onPayFailed() {
				callback.onPayCancelled();
			}

			@Override
			public void onPayClosed() {
				callback.onPayDialogCancelled();
			}

			@Override
			public void onDialogDismissed() {
				callback.onDismissRequested();
			}
		});
	}

	/**
	 * Call from the screen's onResume to restore the WeChat result actions.
	 */
	public void resume() {
		onResume();
	}

	public void destroy() {
		release();
	}

	public void checkOrder(String payType, Pay_order_genResult order, boolean paid) {
		pay(payType, order, paid);
	}
}
