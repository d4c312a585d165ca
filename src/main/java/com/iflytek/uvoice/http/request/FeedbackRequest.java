/*
 * Submits feedback text and a phone number through the signed app_feedback call as a JSON body.
 * The reply uses the generic BaseResponse and ResponseParser, so only the common response fields
 * are read.
 */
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
 * 提交反馈意见
 */
public class FeedbackRequest extends SignedMultipartRequest {
	private String content = null;
	private String phone = null;

	public FeedbackRequest(HttpResponseListener listener, String content,
			String phone) {
		super(listener, "app_feedback");
		this.content = content;
		this.phone = phone;
	}

	@Override
	public String buildBodyData() {
		// Both values come straight from the constructor with no checks.
		FormParams pairs = new FormParams();
		pairs.add("phone", phone);
		pairs.add("content", content);
		return new JsonBuilder().toJson(pairs);
	}

	@Override
	public HttpResponse2 createResponse() {
		return new BaseResponse();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new ResponseParser();
	}
}
