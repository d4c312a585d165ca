/*
 * Parses a video template list. After fillResponse fills the result and its body, the body's
 * total_count and templates array are read. Each array element becomes a VideoTemplate in the
 * result.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;

import java.io.IOException;
import java.util.ArrayList;

public class VideoTemplateListParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		VideoTemplateListResult data_in_body = new VideoTemplateListResult();
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			if(root.containsKey("total_count")){
				// The server key is total_count, but the value is stored in the result's
				// total_works_count field after NumberUtils.toInt converts it from its string
				// form.
				data_in_body.total_works_count = NumberUtils.toInt(root.getString("total_count"));
			}
			if(root.containsKey("templates")){
				JSONArray template_json_array = root.getJSONArray("templates");
				// A null or missing array leaves templates unset; an empty array gives an empty
				// list.
				if(template_json_array != null){
					data_in_body.templates = new ArrayList<VideoTemplate>();
					for(Object obj:template_json_array){
						JSONObject template_json = (JSONObject)obj;
						VideoTemplate template = new VideoTemplate(template_json);
						data_in_body.templates.add(template);
					}
				}
			}
		}
		return data_in_body;
	}

	
	
}
