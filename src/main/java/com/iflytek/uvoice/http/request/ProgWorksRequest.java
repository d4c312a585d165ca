package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.PagedRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.WorksQryByProgParser;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;

/**
 * 根据应用查询样音作品，首页同时取横幅
 */
public class ProgWorksRequest extends PagedRequest {
	public ProgWorksRequest(HttpResponseListener listener, String progNo, boolean needBanners, int pageIndex, int pageSize, boolean needTotalCount) {
		// progParams() runs as a super() argument, so it has to be static. Paging arguments are
		// passed on to PagedRequest.
		super(listener, "works_qry_by_prog", pageIndex, pageSize, needTotalCount, progParams(progNo, needBanners));
	}

	private static FormParams progParams(String progNo, boolean needBanners) {
		FormParams pairs = new FormParams();
		pairs.add("prog_no", progNo);
		// The flag is sent as the string "1" or "0".
		pairs.add("need_banners", needBanners ? "1" : "0");
		return pairs;
	}

	@Override
	public HttpResponse2 createResponse() {
		return new WorksQryByProgResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new WorksQryByProgParser();
	}
}
