package com.iflytek.uvoice.helper.pay;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.helper.task.ExportTask;
import com.iflytek.uvoice.http.pay.PayOrderDetailRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;

/**
 * 查询消费订单详情，直到订单已支付。
 */
public class DetailQueryTask extends ExportTask {

	public String orderId;

	@Override
	public SignedMultipartRequest createRequest() {
		return new PayOrderDetailRequest(this, orderId);
	}

	@Override
	public boolean handleResult(BaseResponse response) {
		Pay_order_detailResult result = (Pay_order_detailResult) response;
		boolean paid = result.payOrder != null && result.payOrder.paySuccess();
		if (paid && listener != null) {
			listener.onSuccess(result, this);
		}
		return paid;
	}
}
