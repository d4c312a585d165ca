package com.iflytek.uvoice.http.parser.pay;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;

import java.io.IOException;

public class RechargeOrderGenParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		Recharge_order_genResult data_in_body = new Recharge_order_genResult();
		// Common fields and the raw body are filled first. The order is then read from body.
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			// An empty body, or a body without a rechargeOrder object, leaves rechargeOrder null.
			if(root != null && root.getJSONObject("rechargeOrder") != null){
				data_in_body.rechargeOrder = new RechargeOrder(root.getJSONObject("rechargeOrder"));
			}
		}
		return data_in_body;
	}

}
