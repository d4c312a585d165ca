/*
 * Parses a video works save response in two passes. First fillResponse fills a plain BaseResponse.
 * Then its body is bound directly to Video_works_saveResult with fastjson and merged with that
 * base response.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.Video_works_saveResult;

import java.io.IOException;

public class VideoWorksSaveParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		BaseResponse data_in_body_base = new BaseResponse();
		this.fillResponse(data_in_body_base, json);
		Video_works_saveResult data_in_body = new Video_works_saveResult();
		if(StringUtils.isNotEmpty(data_in_body_base.body)){
			data_in_body = JSON.parseObject(data_in_body_base.body,Video_works_saveResult.class);
			data_in_body.merge(data_in_body_base);
		}
		
		// The final check guards against a null data_in_body by handing back a fresh empty result.
		return data_in_body==null?new Video_works_saveResult():data_in_body;
	}

}
