/*
 * Requests a page of works for one speaker via speaker_works_qry. The paging values and a form
 * holding speaker_no go to PagedRequest. Replies use SpeakerWorksQryResult and
 * SpeakerWorksQryParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.PagedRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.SpeakerWorksQryParser;
import com.iflytek.uvoice.http.result.SpeakerWorksQryResult;

/**
 * 根据播主查询合成作品
 */
public class SpeakerWorksQryRequest extends PagedRequest {
	/**
	 * The speaker number comes last, after the paging arguments, unlike the category-based
	 * requests, which take their filter first.
	 */
	public SpeakerWorksQryRequest(HttpResponseListener listener, int pageIndex, int pageSize, boolean needTotalCount, String speakerNo) {
		super(listener,"speaker_works_qry", pageIndex, pageSize, needTotalCount, speakerWorksParams(speakerNo));
	}

	private static FormParams speakerWorksParams(String speakerNo) {
		FormParams pairs = new FormParams();
		pairs.add("speaker_no", speakerNo);
		return pairs;
	}

	@Override
	public HttpResponse2 createResponse() {
		return new SpeakerWorksQryResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new SpeakerWorksQryParser();
	}
}
