package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;

/**
 * 上报本地合成作品的音频地址
 */
public class OfflineQueryRequest extends SignedMultipartRequest {
	/**
	 * Protected so that CacheTask can read the values back.
	 */
	protected String worksId;
	protected String audioUrl;
	protected String audioDuration;

	public OfflineQueryRequest(HttpResponseListener listener, String worksId, String audioUrl, String audioDuration) {
		super(listener, "user_works_offline_save");
		this.worksId = worksId;
		this.audioUrl = audioUrl;
		this.audioDuration = audioDuration;
	}

	@Override
	public String buildBodyData() {
		FormParams pairs = new FormParams();
		pairs.add("works_id", worksId);
		pairs.add("audio_url", audioUrl);
		pairs.add("audio_duration", audioDuration);
		// The body is JSON of the three pairs. audio_duration carries whatever string the caller
		// passed.
		return new JsonBuilder().toJson(pairs);
	}

	@Override
	public HttpResponse2 createResponse() {
		// Only the common response fields are built, because no typed payload is expected.
		return new BaseResponse();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new ResponseParser();
	}
}
