/*
 * Parses a video works detail response by binding the whole json to VideoWorksDetailResult through
 * the inherited parseToBean.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;

import java.io.IOException;

public class VideoWorksDetailParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		VideoWorksDetailResult data_in_body;
		try {
			data_in_body = (VideoWorksDetailResult) this.parseToBean(json,VideoWorksDetailResult.class);
		} catch (IllegalAccessException e) {
			data_in_body = new VideoWorksDetailResult();
		} catch (InstantiationException e) {
			data_in_body = new VideoWorksDetailResult();
		}
		return data_in_body;
	}

}
