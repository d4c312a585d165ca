package com.iflytek.uvoice.helper.pay;

import com.iflytek.domain.net.BaseResponse;

/**
 * 第三方支付（支付宝）的结果回调。
 */
public final class ThirdPartyPay {

	public interface AlipayListener {
		void onSuccess();

		/** errorReason: -1 支付宝返回失败，1 网络异常，2 网络超时，0 服务端返回失败（result） */
		void onError(int errorReason, BaseResponse result);

		/** 支付结果确认中 */
		void onProcessing();

		void onCancel();
	}

	/**
	 * Only holds the listener type and is never instantiated.
	 */
	private ThirdPartyPay() {
	}
}
