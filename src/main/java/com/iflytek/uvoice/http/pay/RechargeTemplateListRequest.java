/*
 * Lists a page of "recharge_template_list" entries. Like RechargeOrderListRequest, it keeps only
 * the inherited pageIndex and pageSize and lets toParamString build the body, pairing the call
 * with Recharge_template_listResult and RechargeTemplateListParser.
 */
package com.iflytek.uvoice.http.pay;

import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.domain.net.PageableRequest;
import com.iflytek.uvoice.http.parser.pay.RechargeTemplateListParser;
import com.iflytek.uvoice.http.result.pay.Recharge_template_listResult;

public class RechargeTemplateListRequest extends PageableRequest{
	
	public RechargeTemplateListRequest(HttpResponseListener listener, int pageIndex, int pageSize) {
		super(listener, "recharge_template_list");
		// Both values are assigned after the super call, so while the base constructor runs they
		// still hold their earlier values.
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String buildBodyData() {
		return toParamString();
	}

	@Override
	public HttpResponse2 createResponse() {		
		return new Recharge_template_listResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new RechargeTemplateListParser();
	}
	
	
}
