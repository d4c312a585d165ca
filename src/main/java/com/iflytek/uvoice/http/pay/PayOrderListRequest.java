/*
 * Requests one page of "pay_order_list". The constructor sets the inherited pageIndex and
 * pageSize, and buildBodyData lets PageableRequest's fillParams write its entries into the
 * FormParams. It then adds a fixed order_status of "1" and serializes the result to JSON.
 */
package com.iflytek.uvoice.http.pay;

import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.PageableRequest;
import com.iflytek.uvoice.http.parser.pay.PayOrderListParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;

public class PayOrderListRequest extends PageableRequest{
	
	public PayOrderListRequest(
			HttpResponseListener listener, int pageIndex, int pageSize) {
		super(listener, "pay_order_list");
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}
	
	@Override
	public String buildBodyData() {
		FormParams p = new FormParams();
		fillParams(p);
		// The status is hard-coded, so callers cannot ask for any other status through this class.
		p.add("order_status", "1");
		return new JsonBuilder().toJson(p);
	}

	@Override
	public HttpResponse2 createResponse() {		
		return new Pay_order_listResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new PayOrderListParser();
	}
	
	
}
