/*
 * Parses a single works query. After fillResponse fills the result and its body, the body's works
 * object is wrapped in one Works and stored on the result.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.WorksQryResult;

import java.io.IOException;

public class WorksQryParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		WorksQryResult data_in_body = new WorksQryResult();
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			// Here works is a single object, not an array as in the list parsers. Without the key,
			// the field stays unset.
			if(root.containsKey("works")){
				JSONObject works_json = root.getJSONObject("works");
				Works works = new Works(works_json);
				data_in_body.works = works;
			}
		}
		return data_in_body;
	}

}
