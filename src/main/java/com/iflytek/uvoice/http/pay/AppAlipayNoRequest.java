/*
 * Builds the "app_alipay_no" request. The constructor stores the caller's five order values.
 * buildBodyData packs them into a FormParams and serializes it with JsonBuilder, and the other two
 * overrides return a fresh App_alipay_noResult and AppAlipayNoParser. The body is built from the
 * fields only when buildBodyData is called, not in the constructor.
 */
package com.iflytek.uvoice.http.pay;

import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.http.parser.pay.AppAlipayNoParser;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;

public class AppAlipayNoRequest extends SignedMultipartRequest{
	
	public AppAlipayNoRequest(
			HttpResponseListener listener, String out_trade_no, String subject, String body, int order_type, String target_id) {
		super(listener, "app_alipay_no");
		this.out_trade_no = out_trade_no;
		this.subject = subject;
		this.body = body;
		this.order_type = order_type;
		this.target_id = target_id;
	}
	
	private String out_trade_no;
	private String subject;
	private String body;
	private int order_type;
	private String target_id;

	@Override
	public String buildBodyData() {
		FormParams p = new FormParams();
		p.add("out_trade_no", out_trade_no);
		p.add("subject", subject);
		p.add("body", body);
		// order_type is added as an int, while the other four keys carry Strings; a null String is
		// handed to FormParams as it is.
		p.add("order_type", order_type);
		p.add("target_id", target_id);
		return new JsonBuilder().toJson(p);
	}

	@Override
	public HttpResponse2 createResponse() {		
		return new App_alipay_noResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new AppAlipayNoParser();
	}
	
	
}
