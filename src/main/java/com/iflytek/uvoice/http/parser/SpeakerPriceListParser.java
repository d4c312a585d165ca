/*
 * Parses a paged speaker price list. fillResponse fills the result and its body, and parsePageInfo
 * from PageInfoParser is given the result and the body's root object. Each element of
 * speakerPrices then becomes a SpeakerPrice in the result.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.PageInfoParser;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;

import java.io.IOException;
import java.util.ArrayList;

public class SpeakerPriceListParser extends PageInfoParser {

	@Override
	public BaseResponse parseString(String json) throws IOException {
		Speaker_price_listResult data_in_body = new Speaker_price_listResult();
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			// parsePageInfo runs before and independently of the speakerPrices check, so it is
			// reached even when that key is missing or its array is null.
			parsePageInfo(data_in_body, root);
			if(root.containsKey("speakerPrices")){
				JSONArray array = root.getJSONArray("speakerPrices");
				if(array != null){
					data_in_body.speakerPrices = new ArrayList<SpeakerPrice>();
					for(Object json_obj:array){
						JSONObject speakerPrice_json = (JSONObject)json_obj;
						SpeakerPrice speakerPrice = new SpeakerPrice(speakerPrice_json);
						data_in_body.speakerPrices.add(speakerPrice);
					}
				}
			}
		}
		return data_in_body;
	}

}
