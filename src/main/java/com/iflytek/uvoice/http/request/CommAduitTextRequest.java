/*
 * Sends text to the signed comm_aduit_text call. The text and the ignore_punctuation value stored
 * by the constructor are written to a JSON body. The reply becomes a CommAduitTextResult parsed by
 * CommAduitTextParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.CommAduitTextParser;
import com.iflytek.uvoice.http.result.CommAduitTextResult;

/**
 * 检测文本的信息
 */
public class CommAduitTextRequest extends SignedMultipartRequest {
	private String text;
	/**
	 * Sent unchanged as ignore_punctuation; this class puts no range on it.
	 */
	private int ignorePunctuation;

	public CommAduitTextRequest(HttpResponseListener listener, String text, int ignorePunctuation) {
		super(listener, "comm_aduit_text");
		this.text = text;
		this.ignorePunctuation = ignorePunctuation;
	}

	@Override
	public String buildBodyData() {
        // A fresh form is built on each call, so repeated calls produce the same body from the
        // stored fields.
        FormParams pairs = new FormParams();
		pairs.add("text", text);
        pairs.add("ignore_punctuation", ignorePunctuation);
		return new JsonBuilder().toJson(pairs);
	}

	@Override
	public HttpResponse2 createResponse() {
		return new CommAduitTextResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new CommAduitTextParser();
	}
}
