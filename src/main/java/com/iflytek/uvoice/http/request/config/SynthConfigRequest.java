package com.iflytek.uvoice.http.request.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SynthServer;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;

import java.util.ArrayList;

/**
 * 获取合成服务器的配置
 */
public class SynthConfigRequest extends SignedMultipartRequest {
	private String province;

	public SynthConfigRequest(HttpResponseListener listener, String province) {
		super(listener, "app_cfg_synth_server");
		this.province = province;
	}

	@Override
	public String buildBodyData() {
		FormParams pairs = new FormParams();
		pairs.add("province", province);
		return new JsonBuilder().toJson(pairs);
	}

	@Override
	public HttpResponse2 createResponse() {
		return new App_cfg_synth_serverResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new ResponseParser() {
			@Override
			public App_cfg_synth_serverResult parseString(String json) {
				// Parsed by hand: fillResponse fills the common fields, then synth_servers is
				// built from the "synth_servers" array in the body.
				App_cfg_synth_serverResult result = new App_cfg_synth_serverResult();
				fillResponse(result, json);
				// With an empty body or no such array, synth_servers keeps the value the result
				// class starts with.
				if (StringUtils.isNotEmpty(result.body)) {
					JSONArray servers = JSONObject.parseObject(result.body).getJSONArray("synth_servers");
					if (servers != null) {
						result.synth_servers = new ArrayList<SynthServer>();
						// Each element is cast to JSONObject, so an element that is not an object
						// throws ClassCastException.
						for (Object obj : servers) {
							result.synth_servers.add(new SynthServer((JSONObject) obj));
						}
					}
				}
				return result;
			}
		};
	}
}
