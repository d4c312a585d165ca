/*
 * Requests a page of "recharge_order_list" and has no fields of its own. The constructor stores
 * the paging values in the inherited fields, and buildBodyData returns whatever PageableRequest's
 * toParamString produces from them.
 */
package com.iflytek.uvoice.http.pay;

import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.domain.net.PageableRequest;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderListParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;

/** 
 * 充值订单列表
 */
public class RechargeOrderListRequest extends PageableRequest{
	
	public RechargeOrderListRequest(HttpResponseListener listener, int pageIndex, int pageSize) {
		super(listener, "recharge_order_list");
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}
	
	@Override
	public String buildBodyData() {
		// Unlike PayOrderListRequest, this uses no JsonBuilder and adds no extra filter key.
		return toParamString();
	}

	@Override
	public HttpResponse2 createResponse() {		
		return new Recharge_order_listResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new RechargeOrderListParser();
	}
}
