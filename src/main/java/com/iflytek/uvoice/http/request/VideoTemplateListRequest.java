/*
 * Requests a page of video templates via video_template_list. prog_no and version are sent
 * alongside the paging values through PagedRequest. Replies use VideoTemplateListResult and
 * VideoTemplateListParser.
 */
package com.iflytek.uvoice.http.request;

import android.os.Build;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.PagedRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.VideoTemplateListParser;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;

/**
 * 获取视频模板
 */
public class VideoTemplateListRequest extends PagedRequest {
	public VideoTemplateListRequest(HttpResponseListener listener, int pageIndex, int pageSize, int progNo, int version) {
		// needTotalCount is fixed to false, so callers cannot ask for a total count through this
		// class.
		super(listener,"video_template_list", pageIndex, pageSize, false, versionParams(progNo, version));
	}

	/**
	 * Returns 1000 when the device's API level is 19 or higher and 0 otherwise; for example, API
	 * 18 gives 0 and API 21 gives 1000.
	 */
	public static int getSdkPageLimit() {
		return Build.VERSION.SDK_INT >= 19 ? 1000 : 0;
	}

	private static FormParams versionParams(int progNo, int version) {
		FormParams pairs = new FormParams();
		pairs.add("prog_no", progNo);
		pairs.add("version", version);
		return pairs;
	}

	@Override
	public HttpResponse2 createResponse() {
		return new VideoTemplateListResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new VideoTemplateListParser();
	}

}
