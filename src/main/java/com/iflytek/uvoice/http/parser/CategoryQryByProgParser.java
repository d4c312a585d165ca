/*
 * Parses a categories-by-program response. After fillResponse fills the result and its body, each
 * element of the body's categories array is wrapped in a Category and collected into the result's
 * list.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.CategoryQryByProgResult;

import java.io.IOException;
import java.util.ArrayList;

public class CategoryQryByProgParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {

		CategoryQryByProgResult data_in_body = new CategoryQryByProgResult();
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			// Without a categories key, or with a null array, categories stays unset; an empty
			// array gives an empty list.
			if(root.containsKey("categories")){
				JSONArray catArray = root.getJSONArray("categories");
				if(catArray != null){
					data_in_body.categories = new ArrayList<Category>();
					for(Object obj:catArray){
						Category category = new Category((JSONObject)obj);
						data_in_body.categories.add(category);
					}
				}
			}
			
		}

		return data_in_body;
	}

}
