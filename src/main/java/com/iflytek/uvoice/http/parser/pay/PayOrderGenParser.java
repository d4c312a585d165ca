package com.iflytek.uvoice.http.parser.pay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

import java.io.IOException;
import java.util.ArrayList;

public class PayOrderGenParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		Pay_order_genResult data_in_body = new Pay_order_genResult();
		this.fillResponse(data_in_body, json);
		// payOrder, payOrderSpeakers and payDiscounts are read independently, and any of them may
		// be absent.
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			if(root.getJSONObject("payOrder") != null){
				data_in_body.payOrder = new PayOrder(root.getJSONObject("payOrder"));
			}
			JSONArray speakers = root.getJSONArray("payOrderSpeakers");
			// A missing array leaves the list null, while an empty array gives an empty list.
			if(speakers != null){
				data_in_body.payOrderSpeakers = new ArrayList<PayOrderSpeaker>();
				for(Object obj:speakers){
					// Every element must be a JSON object, or the cast throws.
					data_in_body.payOrderSpeakers.add(new PayOrderSpeaker((JSONObject)obj));
				}
			}
			JSONArray discounts = root.getJSONArray("payDiscounts");
			// A missing array leaves the list null, while an empty array gives an empty list.
			if(discounts != null){
				data_in_body.payDiscounts = new ArrayList<PayDiscount>();
				for(Object obj:discounts){
					data_in_body.payDiscounts.add(new PayDiscount((JSONObject)obj));
				}
			}
		}
		return data_in_body;
	}

}
