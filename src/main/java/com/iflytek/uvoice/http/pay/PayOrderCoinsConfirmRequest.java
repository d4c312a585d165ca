/*
 * Sends "pay_order_coins_confirm" with a single pay_order_id, which the constructor stores and
 * buildBodyData writes as the only FormParams entry before serializing the body to JSON. The
 * response is a Pay_order_coins_confirmResult read by PayOrderCoinsConfirmParser.
 */
package com.iflytek.uvoice.http.pay;

import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.http.parser.pay.PayOrderCoinsConfirmParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;

public class PayOrderCoinsConfirmRequest extends SignedMultipartRequest{
	
	public PayOrderCoinsConfirmRequest(
			HttpResponseListener listener, String pay_order_id) {
		super(listener, "pay_order_coins_confirm");
		this.pay_order_id = pay_order_id;
	}
	
	private String pay_order_id;

	@Override
	public String buildBodyData() {
		FormParams p = new FormParams();
		// The id is sent exactly as given, with no check for null or empty text.
		p.add("pay_order_id", pay_order_id);
		return new JsonBuilder().toJson(p);
	}

	@Override
	public HttpResponse2 createResponse() {		
		return new Pay_order_coins_confirmResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new PayOrderCoinsConfirmParser();
	}
	
	
}
