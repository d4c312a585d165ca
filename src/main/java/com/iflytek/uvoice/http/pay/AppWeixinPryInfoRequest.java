/*
 * Builds the "app_weixin_pry_info" request from a target string and an int pay source.
 * buildBodyData turns the two stored values into a JSON body through FormParams and JsonBuilder,
 * and the remaining overrides create an App_weixin_pry_infoResult and an AppWeixinPryInfoParser
 * for it.
 */
package com.iflytek.uvoice.http.pay;

import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.http.parser.pay.AppWeixinPryInfoParser;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;

public class AppWeixinPryInfoRequest extends SignedMultipartRequest{
	
	public AppWeixinPryInfoRequest(
			HttpResponseListener listener, String target, int pay_source) {
		super(listener, "app_weixin_pry_info");
		this.target = target;
		this.pay_source = pay_source;
	}
	
	private String target;
	private int pay_source;

	@Override
	public String buildBodyData() {
		FormParams p = new FormParams();
		p.add("target", target);
		// pay_source is added as an int here, unlike PayOrderPrepaymentRequest, which converts it
		// to a String first.
		p.add("pay_source", pay_source);
		return new JsonBuilder().toJson(p);
	}

	@Override
	public HttpResponse2 createResponse() {		
		return new App_weixin_pry_infoResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new AppWeixinPryInfoParser();
	}
	
	
}
