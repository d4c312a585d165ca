/*
 * Turns a banner query response into a Banners_qryResult. fillResponse fills the result from the
 * raw json, including its body. The body is then parsed as a JSON object, and each element of its
 * banners array is wrapped in a Banner and added, in array order, to the result's list.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.Banners_qryResult;

import java.io.IOException;
import java.util.ArrayList;

public class BannersQryParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		Banners_qryResult data_in_body = new Banners_qryResult();
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			// A missing banners key or a null array leaves banners unset, not empty, so callers
			// must check for null.
			if(root.containsKey("banners")){
				JSONArray banners = root.getJSONArray("banners");
				if(banners != null){
					data_in_body.banners = new ArrayList<Banner>();
					for(Object obj : banners){
						JSONObject banners_json = (JSONObject)obj;
						Banner banner = new Banner(banners_json);
						data_in_body.banners.add(banner);
					}
				}
			}
		}
		return data_in_body;
	}

}
