package com.iflytek.uvoice.http.request.config;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

/**
 * 获取应用的基础配置
 */
public class AppConfigRequest extends SignedMultipartRequest {
	private String channel;

	public AppConfigRequest(HttpResponseListener listener, String channel) {
		// "app_base_config" is the method name handed to the signed request base class.
		super(listener, "app_base_config");
		this.channel = channel;
	}

	@Override
	public String buildBodyData() {
		FormParams pairs = new FormParams();
		pairs.add("channel", channel);
		return new JsonBuilder().toJson(pairs);
	}

	@Override
	public HttpResponse2 createResponse() {
		return new AppBaseConfigResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new ResponseParser() {
			@Override
			public AppBaseConfigResult parseString(String json) {
				// A reflection failure while building the bean yields an empty AppBaseConfigResult
				// instead of an exception.
				try {
					return (AppBaseConfigResult) parseToBean(json, AppBaseConfigResult.class);
				} catch (IllegalAccessException | InstantiationException e) {
					return new AppBaseConfigResult();
				}
			}
		};
	}
}
