package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

/**
 * 上传本地合成的作品音频，应答body里的 audio_url 为音频地址
 */
public class WorksAudioUploadRequest extends SignedMultipartRequest {
	private final String audioPath;

	public WorksAudioUploadRequest(HttpResponseListener listener, String audioPath) {
		super(listener, "user_works_audio_upload");
		this.audioPath = audioPath;
	}

	@Override
	public String buildBodyData() {
		// The JSON body carries no parameters. The audio is sent as a multipart part instead.
		return new JsonBuilder().toJson(null);
	}

	@Override
	public void onPrepareParts() {
		// The file at audioPath is attached under the part name "audio".
		entityBuilder.addPart("audio", new FileBody(new File(audioPath)));
	}

	@Override
	public HttpResponse2 createResponse() {
		// No typed result exists for this request; only the base response is built.
		return new BaseResponse();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new ResponseParser();
	}
}
