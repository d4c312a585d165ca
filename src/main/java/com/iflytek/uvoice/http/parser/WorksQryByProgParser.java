/*
 * Parses a works-by-program response. fillResponse fills the result and its body, then three
 * independent sections are read from the body: total_works_count, the works array as Works, and
 * the banners array as Banner.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;

import java.io.IOException;
import java.util.ArrayList;

public class WorksQryByProgParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		WorksQryByProgResult data_in_body = new WorksQryByProgResult();
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			// Each section checks its own key, so any of them may be absent without affecting the
			// others. An absent section leaves its field at its default.
			if(root.containsKey("total_works_count")){
				data_in_body.total_works_count = NumberUtils.toInt(root.getString("total_works_count"));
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
			// Banners arrive in the same response as works. A null or missing banners array leaves
			// banners unset.
			if(root.containsKey("banners")){
				JSONArray bannerArray = root.getJSONArray("banners");
				if(bannerArray != null){
					data_in_body.banners = new ArrayList<Banner>();
					for(Object obj:bannerArray){
						JSONObject banner_obj = (JSONObject)obj;
						Banner banner = new Banner(banner_obj);
						data_in_body.banners.add(banner);
					}
				}
			}
		}
		return data_in_body;
	}

}
