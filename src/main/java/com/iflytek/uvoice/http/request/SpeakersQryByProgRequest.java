/*
 * Builds the speakers_qry_by_prog URL request for one program number. It pairs the request with
 * SpeakersQryByProgResult and SpeakersQryByProgParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.UrlRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.SpeakersQryByProgParser;
import com.iflytek.uvoice.http.result.SpeakersQryByProgResult;

/**
 * 根据应用ID查询发音人
 */
public class SpeakersQryByProgRequest extends UrlRequest {
	public SpeakersQryByProgRequest(HttpResponseListener listener, int progNo) {
		super(listener, "speakers_qry_by_prog", speakersProgParams(progNo));
	}

	private static FormParams speakersProgParams(int progNo) {
		FormParams pairs = new FormParams();
		pairs.add("prog_no", progNo);
		// Like the category query, this always sends qry_offline_speaker as 1, fixed in code.
		pairs.add("qry_offline_speaker", 1);
		return pairs;
	}

	@Override
	public HttpResponse2 createResponse() {
		return new SpeakersQryByProgResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new SpeakersQryByProgParser();
	}
}
