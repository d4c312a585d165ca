/*
 * Queries "pay_order_qry_message" for one order number, sending order_no along with pay_type and
 * pay_source converted to Strings. The fields are private, so their values are fixed at
 * construction. The reply is parsed into a generic BaseResponse by ResponseParser rather than into
 * a dedicated result type.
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
 * 查询支付订单消息
 */
public class PayOrderQryMessageRequest extends SignedMultipartRequest{
	
	public PayOrderQryMessageRequest(
			HttpResponseListener listener, String order_no, int pay_type, int pay_source) {
		super(listener, "pay_order_qry_message");
		this.orderNo = order_no;
		this.payType = pay_type;
		this.paySource = pay_source;
	}
	
	private String orderNo;
	private int payType;
	private int paySource;

	@Override
	public String buildBodyData() {
		FormParams p = new FormParams();
		p.add("order_no", orderNo);
		// String concatenation turns an int such as 2 into "2" before it reaches FormParams.
		p.add("pay_type", payType + "");
		p.add("pay_source", paySource + "");
		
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
