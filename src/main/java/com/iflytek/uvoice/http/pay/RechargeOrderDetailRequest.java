/*
 * Fetches the "recharge_order_detail" of one recharge order. The id passed to the constructor is
 * the only field buildBodyData writes, and the reply goes into a Recharge_order_detailResult
 * through RechargeOrderDetailParser.
 */
package com.iflytek.uvoice.http.pay;

import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderDetailParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_detailResult;

/** 
 * 充值订单详情
 */
public class RechargeOrderDetailRequest extends SignedMultipartRequest{
	
	public RechargeOrderDetailRequest(
			HttpResponseListener listener, String recharge_order_id) {
		super(listener, "recharge_order_detail");
		// The JSON key stays recharge_order_id while the field uses camel case, so renaming one
		// does not rename the other.
		this.rechargeOrderId = recharge_order_id;
	}
	
	private String rechargeOrderId;

	@Override
	public String buildBodyData() {
		FormParams p = new FormParams();
		p.add("recharge_order_id", rechargeOrderId);
		
		return new JsonBuilder().toJson(p);
	}

	@Override
	public HttpResponse2 createResponse() {		
		return new Recharge_order_detailResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new RechargeOrderDetailParser();
	}
	
}
