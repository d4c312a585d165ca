package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.PagedRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.WorksQryByCategoryParser;
import com.iflytek.uvoice.http.result.WorksQryByCategoryResult;

/**
 * 根据分类查询样音作品
 */
public class WorksQryByCategoryRequest extends PagedRequest {
	public WorksQryByCategoryRequest(HttpResponseListener listener, int categoryId, int pageIndex, int pageSize, boolean needTotalCount) {
		// categoryParams() runs as a super() argument, so it has to be static. Paging arguments
		// are passed on to PagedRequest.
		super(listener, "works_qry_by_category", pageIndex, pageSize, needTotalCount, categoryParams(categoryId));
	}

	private static FormParams categoryParams(int categoryId) {
		FormParams pairs = new FormParams();
		// The id is added as an int under category_id.
		pairs.add("category_id", categoryId);
		return pairs;
	}

	@Override
	public HttpResponse2 createResponse() {
		return new WorksQryByCategoryResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new WorksQryByCategoryParser();
	}
}
