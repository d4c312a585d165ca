/*
 * Builds the category_qry URL request from a category type and a parent category id. It pairs the
 * request with CategoryQryResult and CategoryQryParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.UrlRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.CategoryQryParser;
import com.iflytek.uvoice.http.result.CategoryQryResult;

/**
 * 获取分类信息
 */
public class CategoryQryRequest extends UrlRequest {
	public CategoryQryRequest(HttpResponseListener listener, String type, String id) {
		super(listener, "category_qry", categoryParams(type, id));
	}

    /**
     * Static because it runs inside the super call; the id argument goes out under the key
     * parent_category_id, and type under category_type.
     */
    private static FormParams categoryParams(String type, String id) {
		FormParams pairs = new FormParams();
		pairs.add("category_type", type);
		pairs.add("parent_category_id", id);
		return pairs;
	}

	@Override
	public HttpResponse2 createResponse() {
		return new CategoryQryResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new CategoryQryParser();
	}

}
