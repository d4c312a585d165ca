/*
 * Parses a video template detail response. fillResponse fills the result and its body, and the
 * body's template object, if present, is wrapped in a VideoTemplate and stored as the result's
 * template.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.Video_template_detailResult;

import java.io.IOException;

public class VideoTemplateDetailParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		Video_template_detailResult data_in_body = new Video_template_detailResult();
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			// The null check on root skips the template lookup when parseObject yields nothing,
			// and template then stays unset.
			if(root != null){
				if(root.containsKey("template")){
					JSONObject template_json = root.getJSONObject("template");
					VideoTemplate template = new VideoTemplate(template_json);
					data_in_body.template = template;
				}
			}
		}
		return data_in_body;
	}

}
