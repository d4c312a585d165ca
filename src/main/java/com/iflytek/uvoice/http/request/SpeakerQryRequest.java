/*
 * Builds the speaker_qry URL request for one speaker. It pairs the request with SpeakerQryResult
 * and SpeakerQryParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.UrlRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.SpeakerQryParser;
import com.iflytek.uvoice.http.result.SpeakerQryResult;

/**
 * 获取播主详情的信息
 */
public class SpeakerQryRequest extends UrlRequest {
	public SpeakerQryRequest(HttpResponseListener listener, String personNo) {
		super(listener, "speaker_qry", speakerNoParams(personNo));
	}

	/**
	 * The personNo argument is sent under the key speaker_no; the method is static because it runs
	 * inside the super call.
	 */
	private static FormParams speakerNoParams(String personNo) {
		FormParams pairs = new FormParams();
		pairs.add("speaker_no", personNo);
		return pairs;
	}

	@Override
	public HttpResponse2 createResponse() {
		return new SpeakerQryResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new SpeakerQryParser();
	}
}
