package com.iflytek.uvoice.http.request;

import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.result.Works_synth_addResult;

import java.util.ArrayList;

/**
 * 提交合成作品，得到临时作品id
 */
public class WorksSynthAddRequest extends SignedMultipartRequest {
	private ArrayList<SynthInfo> synthInfos;
	private int textType;
	private String uuid;
	private String sampleId;

	/**
	 * The list is kept as given, not copied, so changes made to it before the body is built are
	 * sent.
	 */
	public WorksSynthAddRequest(HttpResponseListener listener, ArrayList<SynthInfo> synthInfos, int textType, String uuid, String sampleId) {
		super(listener, "works_synth_add");
		this.synthInfos = synthInfos;
		this.textType = textType;
		this.uuid = uuid;
		this.sampleId = sampleId;
	}

	@Override
	public String buildBodyData() {
		FormParams pairs = new FormParams();
		pairs.add("text_type", textType);
		pairs.add("uuid", uuid);
		pairs.add("sample_id", sampleId);
		// The three scalar fields go in as plain pairs, and the list goes beside them as a JSON
		// array named "synth_infos".
		return new JsonBuilder().toJsonWithArray(pairs, synthInfos, "synth_infos");
	}

	@Override
	public HttpResponse2 createResponse() {
		return new Works_synth_addResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new ResponseParser() {
			@Override
			public Works_synth_addResult parseString(String json) {
				// If reflection cannot create the bean, an empty result is returned instead of
				// throwing, so the listener still gets a response object.
				try {
					return (Works_synth_addResult) parseToBean(json, Works_synth_addResult.class);
				} catch (IllegalAccessException | InstantiationException e) {
					return new Works_synth_addResult();
				}
			}
		};
	}
}
