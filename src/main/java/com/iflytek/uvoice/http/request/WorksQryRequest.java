package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.UrlRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.WorksQryParser;
import com.iflytek.uvoice.http.result.WorksQryResult;

/**
 * 获取样音作品详情
 */
public class WorksQryRequest extends UrlRequest {
	public WorksQryRequest(HttpResponseListener listener, String worksId) {
		// params() runs as a super() argument, so it has to be static.
		super(listener, "works_qry", params(worksId));
	}

	private static FormParams params(String worksId) {
		FormParams pairs = new FormParams();
		// The id is sent as works_id.
		pairs.add("works_id", worksId);
		return pairs;
	}

	@Override
	public HttpResponse2 createResponse() {
		return new WorksQryResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new WorksQryParser();
	}
}
