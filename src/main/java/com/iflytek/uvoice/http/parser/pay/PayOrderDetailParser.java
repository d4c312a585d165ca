package com.iflytek.uvoice.http.parser.pay;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;

import java.io.IOException;

public class PayOrderDetailParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		Pay_order_detailResult data_in_body = new Pay_order_detailResult();
		// Common fields and the raw body are filled first. The order is then read from body.
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			// An empty body, or a body without a payOrder object, leaves payOrder null.
			if(root != null && root.getJSONObject("payOrder") != null){
				data_in_body.payOrder = new PayOrder(root.getJSONObject("payOrder"));
			}
		}
		return data_in_body;
	}

}
