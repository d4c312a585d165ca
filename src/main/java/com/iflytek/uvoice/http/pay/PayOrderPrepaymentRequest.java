/*
 * Sends "pay_order_prepayment" with the target, pay type and pay source from the constructor, plus
 * a fixed trade_type of "2". Its response is a plain BaseResponse read by the generic
 * ResponseParser rather than a dedicated result type, so the listener gets only what those base
 * types expose.
 */
package com.iflytek.uvoice.http.pay;

import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.domain.net.SignedMultipartRequest;

/** 
 * 订单预支付
 */
public class PayOrderPrepaymentRequest extends SignedMultipartRequest{
	
	public PayOrderPrepaymentRequest(
			HttpResponseListener listener, String target, int pay_type, int pay_source) {
		super(listener, "pay_order_prepayment");
		this.target = target;
		this.payType = pay_type;
		this.paySource = pay_source;
	}
	
	public String target;
	public int payType;
	public int paySource;
	
	@Override
	public String buildBodyData() {
		FormParams p = new FormParams();
		p.add("target", target);
		// Both ints are sent as decimal Strings; for example, a payType of 3 becomes "3".
		p.add("pay_type", payType + "");
		p.add("pay_source", paySource + "");
		p.add("trade_type", "2");
		
		return new JsonBuilder().toJson(p);
	}

	@Override
	public HttpResponse2 createResponse() {		
		return new BaseResponse();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new ResponseParser();
	}
	
	
}
