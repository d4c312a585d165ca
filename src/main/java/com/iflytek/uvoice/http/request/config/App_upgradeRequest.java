package com.iflytek.uvoice.http.request.config;

import android.content.Context;

import com.iflytek.common.util.PackageUtil;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;

/**
 * 检查应用升级
 */
public class App_upgradeRequest extends SignedMultipartRequest {
	/**
	 * Stays 0 until execute() fills it from the installed package.
	 */
	private int versionCode;

	public App_upgradeRequest(HttpResponseListener listener) {
		super(listener, "app_upgrade");
	}

	@Override
	public void execute(Context context, int requestCode) {
		// Read before super.execute() so the version code is already set when the request goes
		// out.
		versionCode = PackageUtil.getVersion(context, context.getPackageName());
		super.execute(context, requestCode);
	}

	@Override
	public String buildBodyData() {
		FormParams pairs = new FormParams();
		pairs.add("version_code", versionCode);
		return new JsonBuilder().toJson(pairs);
	}

	@Override
	public HttpResponse2 createResponse() {
		return new App_upgradeResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new ResponseParser() {
			@Override
			public App_upgradeResult parseString(String json) {
				// A reflection failure gives an empty App_upgradeResult instead of an exception.
				try {
					return (App_upgradeResult) parseToBean(json, App_upgradeResult.class);
				} catch (IllegalAccessException | InstantiationException e) {
					return new App_upgradeResult();
				}
			}
		};
	}
}
