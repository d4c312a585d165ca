/*
 * Builds the category_qry_by_prog URL request, with or without a prog_no parameter. It pairs the
 * request with CategoryQryByProgResult and CategoryQryByProgParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.UrlRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.CategoryQryByProgParser;
import com.iflytek.uvoice.http.result.CategoryQryByProgResult;

/**
 * 根据应用获取分类信息
 */
public class CategoryQryByProgRequest extends UrlRequest {
	/**
	 * This constructor sends no prog_no at all, passing an empty FormParams rather than null.
	 */
	public CategoryQryByProgRequest(HttpResponseListener listener) {
		super(listener, "category_qry_by_prog", new FormParams());
	}

	public CategoryQryByProgRequest(HttpResponseListener listener, int progNo) {
		super(listener, "category_qry_by_prog", progNoParams(progNo));
	}

	/**
	 * Static so that it can build the parameters inside the super call.
	 */
	private static FormParams progNoParams(int progNo) {
		FormParams pairs = new FormParams();
		pairs.add("prog_no", progNo);
		return pairs;
	}

	@Override
	public HttpResponse2 createResponse() {
		return new CategoryQryByProgResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new CategoryQryByProgParser();
	}
}
