package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.UrlRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.VideoTemplateDetailParser;
import com.iflytek.uvoice.http.result.Video_template_detailResult;

/**
 * 获取视频模板详情
 */
public class TemplateDetailRequest extends UrlRequest {
	public TemplateDetailRequest(HttpResponseListener listener, String templateId) {
		// params() runs as a super() argument, so it has to be static.
		super(listener, "video_template_detail", params(templateId));
	}

	private static FormParams params(String templateId) {
		FormParams pairs = new FormParams();
		// The template id is sent as video_tpl_id.
		pairs.add("video_tpl_id", templateId);
		return pairs;
	}

	@Override
	public HttpResponse2 createResponse() {
		return new Video_template_detailResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new VideoTemplateDetailParser();
	}
}
