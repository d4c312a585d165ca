/*
 * Asks the signed works_synth_sign call for a signature tied to a synthesis text's hash code. The
 * hash is sent as synth_text_hash_code in a JSON body. Replies become a Works_synth_signResult
 * parsed by WorksSynthSignParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parse.WorksSynthSignParser;
import com.iflytek.uvoice.http.result.Works_synth_signResult;

/**
 * 获取作品合成的签名
 */
public class WorksSynthSignRequest extends SignedMultipartRequest {
	/**
	 * The hash arrives already computed; this class neither computes nor checks it.
	 */
	private String synthTextHashCode = null;

	public WorksSynthSignRequest(HttpResponseListener listener,
			String synthTextHashCode) {
		super(listener, "works_synth_sign");
		this.synthTextHashCode = synthTextHashCode;
	}

	@Override
	public String buildBodyData() {
		FormParams pairs = new FormParams();
		pairs.add("synth_text_hash_code", synthTextHashCode);
		return new JsonBuilder().toJson(pairs);
	}

	@Override
	public HttpResponse2 createResponse() {
		return new Works_synth_signResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new WorksSynthSignParser();
	}
}
