package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.result.Video_works_uploadResult;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.io.IOException;

/**
 * 上传本地生成的视频，返回视频地址
 */
public class VideoWorksUploadRequest extends SignedMultipartRequest {
	private String videoPath;

	public VideoWorksUploadRequest(HttpResponseListener listener, String videoPath) {
		super(listener, "video_works_upload");
		this.videoPath = videoPath;
	}

	@Override
	public String buildBodyData() {
		// The JSON body carries no parameters. The video is sent as a multipart part instead.
		return new JsonBuilder().toJson(null);
	}

	@Override
	public void onPrepareParts() {
		// The file at videoPath is attached under the part name "video" when the parts are
		// prepared.
		entityBuilder.addPart("video", new FileBody(new File(videoPath)));
	}

	@Override
	public HttpResponse2 createResponse() {
		return new Video_works_uploadResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		// Reflection failures surface as IOException, unlike the parsers that fall back to an
		// empty result.
		return new ResponseParser() {
			@Override
			public BaseResponse parseString(String value) throws IOException {
				try {
					return parseToBean(value, Video_works_uploadResult.class);
				} catch (ReflectiveOperationException e) {
					throw new IOException(e);
				}
			}
		};
	}
}
