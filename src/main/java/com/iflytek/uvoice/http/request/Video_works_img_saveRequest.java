package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.VideoWorksImgSaveParser;
import com.iflytek.uvoice.http.result.Video_works_img_saveResult;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

/**
 * 上传视频作品替换的图片
 */
public class Video_works_img_saveRequest extends SignedMultipartRequest {
	private String imgPath;

	public Video_works_img_saveRequest(HttpResponseListener listener, String imgPath) {
		super(listener, "video_works_img_save");
		this.imgPath = imgPath;
	}

	@Override
	public String buildBodyData() {
		// The JSON body carries no parameters. The image is sent as a multipart part instead.
		return new JsonBuilder().toJson(null);
	}

	@Override
	public void onPrepareParts() {
		// The file at imgPath is attached under the part name "img".
		entityBuilder.addPart("img", new FileBody(new File(imgPath)));
	}

	/**
	 * Same as cancel().
	 */
	public void abortUpload() {
		cancel();
	}

	@Override
	public HttpResponse2 createResponse() {
		return new Video_works_img_saveResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new VideoWorksImgSaveParser();
	}
}
