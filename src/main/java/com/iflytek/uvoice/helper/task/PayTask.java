package com.iflytek.uvoice.helper.task;

import com.iflytek.uvoice.helper.pay.PayQueryTask;

/**
 * 充值页的微信支付参数请求，即 PayQueryTask。
 */
public class PayTask extends PayQueryTask {

	/**
	 * Adds nothing, so recharge-page code can name the listener by this type.
	 */
	public interface PayTaskListener extends PayQueryTask.PayQueryListener {
	}
}
