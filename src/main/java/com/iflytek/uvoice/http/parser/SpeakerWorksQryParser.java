/*
 * Parses a speaker's works query. After fillResponse fills the result and its body, total_count is
 * read from the body, and each element of its works array becomes a Works in the result's list.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.SpeakerWorksQryResult;

import java.io.IOException;
import java.util.ArrayList;

public class SpeakerWorksQryParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		SpeakerWorksQryResult data_in_body = new SpeakerWorksQryResult();
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			if(root.containsKey("total_count")){
				// The count is read as a string and converted with NumberUtils.toInt. It is set
				// only when the key exists and does not depend on the works array.
				data_in_body.total_count = NumberUtils.toInt(root.getString("total_count"));
			}
			if(root.containsKey("works")){
				JSONArray worksArray = root.getJSONArray("works");
				if(worksArray != null){
					data_in_body.works = new ArrayList<Works>();
					for(Object obj:worksArray){
						JSONObject works_obj = (JSONObject)obj;
						Works works = new Works(works_obj);
						data_in_body.works.add(works);
					}
				}
			}
		}
		return data_in_body;
	}

}
