/*
 * Parses a batch speaker price response. After fillResponse fills the result and its body, each
 * element of the body's speakerPrices array is turned into a SpeakerPrice and added, in array
 * order, to the result's list.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.Speaker_price_batch_calcResult;

import java.io.IOException;
import java.util.ArrayList;

public class SpeakerPriceBatchCalcParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		Speaker_price_batch_calcResult data_in_body = new Speaker_price_batch_calcResult();
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			// The key must match speakerPrices exactly. If it is absent or null, the list stays
			// unset, while an empty array yields an empty list.
			if(root.containsKey("speakerPrices")){
				JSONArray spArray = root.getJSONArray("speakerPrices");
				if(spArray != null){
					data_in_body.speakerPrices = new ArrayList<SpeakerPrice>();
					for(Object obj:spArray){
						JSONObject sp_json = (JSONObject)obj;
						SpeakerPrice price = new SpeakerPrice(sp_json);
						data_in_body.speakerPrices.add(price);
					}
				}
			}
		}
		return data_in_body;
	}

}
