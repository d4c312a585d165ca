package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.VideoWorksSaveParser;
import com.iflytek.uvoice.http.result.Video_works_saveResult;

/**
 * 保存视频作品
 */
public class VideoWorksSaveRequest extends SignedMultipartRequest {
	private String videoTplId;
	private String name;
	private String materials;
	private int level;
	private boolean idle;
	private String videoUrl;
	private String worksId;

	/**
	 * Values are stored as given and only turned into the body in buildBodyData().
	 */
	public VideoWorksSaveRequest(HttpResponseListener listener, String videoTplId, String name, String materials,
			int level, boolean idle, String videoUrl, String worksId) {
		super(listener, "video_works_save");
		this.videoTplId = videoTplId;
		this.name = name;
		this.materials = materials;
		this.level = level;
		this.idle = idle;
		this.videoUrl = videoUrl;
		this.worksId = worksId;
	}

	@Override
	public String buildBodyData() {
		FormParams p = new FormParams();
		p.add("video_tpl_id", videoTplId);
		p.add("name", name);
		p.add("materials", materials);
		p.add("level", level);
		// The boolean is sent as idle_synth with the value 1 or 0.
		p.add("idle_synth", idle ? 1 : 0);
		p.add("video_url", videoUrl);
		p.add("works_id", worksId);
		// All seven fields go into one JSON body, with level and idle_synth as numbers.
		return new JsonBuilder().toJson(p);
	}

	@Override
	public HttpResponse2 createResponse() {
		return new Video_works_saveResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new VideoWorksSaveParser();
	}
}
