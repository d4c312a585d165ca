package com.iflytek.uvoice.helper.task;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.http.pay.RechargeOrderDetailRequest;
import com.iflytek.uvoice.http.result.pay.Recharge_order_detailResult;

/**
 * 查询充值订单详情，直到订单已支付。
 */
public class OrderTask extends ExportTask {

	/**
	 * Must be set before start(). Every query reads it again.
	 */
	public String orderId;

	@Override
	public SignedMultipartRequest createRequest() {
		return new RechargeOrderDetailRequest(this, orderId);
	}

	@Override
	public boolean handleResult(BaseResponse response) {
		Recharge_order_detailResult result = (Recharge_order_detailResult) response;
		// Counts as paid only when the detail holds a recharge order that reports pay success.
		// Otherwise polling continues.
		boolean paid = result.rechargeOrder != null && result.rechargeOrder.paySuccess();
		if (paid && listener != null) {
			listener.onSuccess(result, this);
		}
		return paid;
	}
}
