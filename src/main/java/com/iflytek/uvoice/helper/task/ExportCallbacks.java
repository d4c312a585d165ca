package com.iflytek.uvoice.helper.task;

import com.iflytek.uvoice.helper.pay.ThirdPartyPay;

/**
 * 充值页的支付宝支付回调，即 ThirdPartyPay.AlipayListener；onClose 是“支付结果确认中”。
 */
public final class ExportCallbacks {

	public interface ExportCallbackListener extends ThirdPartyPay.AlipayListener {
		void onClose();

		/**
		 * Implementers only write onClose, which receives the "payment confirming" state.
		 */
		@Override
		default void onProcessing() {
			onClose();
		}
	}

	private ExportCallbacks() {
	}
}
