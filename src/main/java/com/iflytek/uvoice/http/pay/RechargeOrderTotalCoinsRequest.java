/*
 * Requests "recharge_order_total_coins", which takes no input. The constructor passes only the
 * listener and the operation name, and the reply lands in a Recharge_order_total_coinsResult via
 * RechargeOrderTotalCoinsParser.
 */
package com.iflytek.uvoice.http.pay;

import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderTotalCoinsParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;

public class RechargeOrderTotalCoinsRequest extends SignedMultipartRequest{
	
	public RechargeOrderTotalCoinsRequest(HttpResponseListener listener) {
		super(listener, "recharge_order_total_coins");
	}

	@Override
	public String buildBodyData() {
		// null is passed instead of a FormParams because this request has no fields of its own to
		// send.
		return new JsonBuilder().toJson(null);
	}

	@Override
	public HttpResponse2 createResponse() {		
		return new Recharge_order_total_coinsResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new RechargeOrderTotalCoinsParser();
	}
	
	
}
