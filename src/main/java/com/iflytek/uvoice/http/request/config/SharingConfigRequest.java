package com.iflytek.uvoice.http.request.config;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;

/**
 * 获取分享内容的配置
 */
public class SharingConfigRequest extends SignedMultipartRequest {
	private int contentType;

	public SharingConfigRequest(HttpResponseListener listener, int contentType) {
		// "app_cfg_sharing" is the method name handed to the signed request base class.
		super(listener, "app_cfg_sharing");
		this.contentType = contentType;
	}

	@Override
	public String buildBodyData() {
		FormParams pairs = new FormParams();
		// contentType is sent unchanged under "content_type".
		pairs.add("content_type", contentType);
		return new JsonBuilder().toJson(pairs);
	}

	@Override
	public HttpResponse2 createResponse() {
		return new App_cfg_sharingResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new ResponseParser() {
			@Override
			public App_cfg_sharingResult parseString(String json) {
				// A reflection failure gives an empty App_cfg_sharingResult instead of an
				// exception.
				try {
					return (App_cfg_sharingResult) parseToBean(json, App_cfg_sharingResult.class);
				} catch (IllegalAccessException | InstantiationException e) {
					return new App_cfg_sharingResult();
				}
			}
		};
	}
}
