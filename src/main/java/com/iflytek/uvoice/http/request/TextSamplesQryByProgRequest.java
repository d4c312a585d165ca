/*
 * Requests a page of sample texts for a program via text_samples_qry_by_prog. It hands the paging
 * values and a prog_no form to PagedRequest. Replies use TextSamplesQryByProgResult and
 * TextSamplesQryByProgParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.PagedRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.TextSamplesQryByProgParser;
import com.iflytek.uvoice.http.result.TextSamplesQryByProgResult;

/**
 * 查询语音合成样本文本信息
 */
public class TextSamplesQryByProgRequest extends PagedRequest {
	/**
	 * progNo is a String here, while the other requests in this package pass prog_no as an int; it
	 * is added to the form as given.
	 */
	public TextSamplesQryByProgRequest(HttpResponseListener listener, String progNo, int pageIndex, int pageSize, boolean needTotalCount) {
		super(listener, "text_samples_qry_by_prog", pageIndex, pageSize, needTotalCount, textSamplesProgParams(progNo));
	}
	
	private static FormParams textSamplesProgParams(String progNo) {
		FormParams pairs = new FormParams();
		pairs.add("prog_no", progNo);
		return pairs;
	}

	@Override
	public HttpResponse2 createResponse() {
		return new TextSamplesQryByProgResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new TextSamplesQryByProgParser();
	}
}
