/*
 * Requests a page of background music for one category. The constructor passes the paging values
 * and a form holding category_id to PagedRequest, which assembles the call. Replies go to a
 * Bgmusics_qry_by_categResult through BgmusicsQryByCategParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.PagedRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.BgmusicsQryByCategParser;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;

/**
 * 根据分类查询背景音乐
 */
public class BgmusicsQryByCategoryRequest extends PagedRequest {
	public BgmusicsQryByCategoryRequest(HttpResponseListener listener, String categoryId, int pageIndex, int pageSize, boolean needTotalCount) {
		// queryParams must be static because it runs inside the super call, before any instance
		// method may be used.
		super(listener, "bgmusics_qry_by_category", pageIndex, pageSize, needTotalCount, queryParams(categoryId));
	}
	
	private static FormParams queryParams(String categoryId) {
		FormParams pairs = new FormParams();
		pairs.add("category_id", categoryId);
		return pairs;
	}

	@Override
	public HttpResponse2 createResponse() {
		return new Bgmusics_qry_by_categResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new BgmusicsQryByCategParser();
	}
}
