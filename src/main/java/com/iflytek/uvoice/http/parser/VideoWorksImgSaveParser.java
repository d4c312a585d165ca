/*
 * Parses the response to a video works image save by binding the whole json to
 * Video_works_img_saveResult with parseToBean.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.Video_works_img_saveResult;

import java.io.IOException;

public class VideoWorksImgSaveParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		Video_works_img_saveResult data_in_body;
		try {
			data_in_body = (Video_works_img_saveResult) this.parseToBean(json,Video_works_img_saveResult.class);
		} catch (InstantiationException e) {
			data_in_body = new Video_works_img_saveResult();
		} catch (IllegalAccessException e) {
			data_in_body = new Video_works_img_saveResult();
		}
		return data_in_body;
	}

}
