/*
 * Parses a category query response. fillResponse fills the result and its body, then every element
 * of the body's categories array is mapped to a Category in the result's list.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.CategoryQryResult;

import java.io.IOException;
import java.util.ArrayList;

public class CategoryQryParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		CategoryQryResult data_in_body = new CategoryQryResult();
		this.fillResponse(data_in_body, json);
		// An empty body skips all parsing, so the caller gets only what fillResponse set and
		// categories remains unset. The same holds when the key is absent or its array is null.
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			if(root.containsKey("categories")){
				JSONArray array = root.getJSONArray("categories");
				if(array != null){
					data_in_body.categories = new ArrayList<Category>();
					for(Object obj:array){
						JSONObject cat_obj = (JSONObject)obj;
						Category category = new Category(cat_obj);
						data_in_body.categories.add(category);
					}
				}
			}
		}
		return data_in_body;
	}

}
