/*
 * Parses a single-speaker query. fillResponse fills the result and its body, and the body's
 * speaker object, when present, is wrapped in a Speaker and stored on the result.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.SpeakerQryResult;

import java.io.IOException;

public class SpeakerQryParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		SpeakerQryResult data_in_body = new SpeakerQryResult();
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			if(root != null){
				// Only a present speaker key sets the field. Without it, speaker stays unset and
				// the caller sees only what fillResponse filled.
				if(root.containsKey("speaker")){
					JSONObject speaker_obj = root.getJSONObject("speaker");
					Speaker speaker = new Speaker(speaker_obj);
					data_in_body.speaker = speaker;
				}
			}
		}
		return data_in_body;
	}

}
