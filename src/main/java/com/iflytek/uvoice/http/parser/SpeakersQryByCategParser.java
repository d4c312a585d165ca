/*
 * Parses a speakers-by-category response. fillResponse fills the result and its body, then
 * total_count is read from the body. Each element of the speakers array becomes a Speaker that is
 * kept or dropped according to its using_mode.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;

import java.io.IOException;
import java.util.ArrayList;

public class SpeakersQryByCategParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		SpeakersQryByCategResult data_in_body = new SpeakersQryByCategResult();
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			if(root.containsKey("total_count")){
				// This is the server's figure and is not reduced when speakers are filtered out
				// below, so it can exceed the list size.
				data_in_body.total_count = NumberUtils.toInt(root.getString("total_count"));
			}
			if(root.containsKey("speakers")){
				JSONArray speakerArray = root.getJSONArray("speakers");
				if(speakerArray != null){
					// The device's offline speaker list is fetched once from the application
					// instance before the loop. It is then reused for every speaker's
					// isOfflineValid check.
					String[] spIdNames = Speaker.getOffLineSpeakers(UVoiceApplication.getInstance());
					data_in_body.speakers = new ArrayList<Speaker>();
					for(Object obj:speakerArray){
						JSONObject speaker_obj = (JSONObject)obj;
						Speaker speaker = new Speaker(speaker_obj);
						// offline speakers are only listed when valid on this device
						if(1 == speaker.using_mode){
							if(speaker.isOfflineValid(spIdNames))
								data_in_body.speakers.add(speaker);
						}else{
							data_in_body.speakers.add(speaker);
						}
					}
				}
			}
		}
		return data_in_body;
	}

	
}
