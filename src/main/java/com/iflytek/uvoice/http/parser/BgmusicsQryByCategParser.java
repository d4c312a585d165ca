/*
 * Parses a background-music-by-category response in two steps. parseString lets fillResponse fill
 * the result and its body from the raw json, then hands that body to fillBgmusicsResult. That
 * method reads total_count and builds a BgMusic for each element of the bgmusics array.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;

import java.io.IOException;
import java.util.ArrayList;

public class BgmusicsQryByCategParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		Bgmusics_qry_by_categResult data_in_body = new Bgmusics_qry_by_categResult();
		this.fillResponse(data_in_body, json);
		fillBgmusicsResult(data_in_body.body, data_in_body);
		return data_in_body;
	}
	
	/**
	 * Does nothing for an empty body or a null result. Each key is checked on its own, so a
	 * missing total_count keeps its default and a missing or null bgmusics array stays unset.
	 */
	private void fillBgmusicsResult(String json,Bgmusics_qry_by_categResult result){
		if(StringUtils.isNotEmpty(json) && result != null){
			JSONObject root = JSONObject.parseObject(json);
			if(root.containsKey("total_count")){
				result.total_count = NumberUtils.toInt(root.getString("total_count"));
			}
			if(root.containsKey("bgmusics")){
				JSONArray bgmusicArray = root.getJSONArray("bgmusics");
				if(bgmusicArray != null){
					result.bgmusics = new ArrayList<BgMusic>();
					for(Object obj:bgmusicArray){
						BgMusic bgmusic = new BgMusic((JSONObject)obj);
						result.bgmusics.add(bgmusic);
					}
				}
			}
		}
	}
}
