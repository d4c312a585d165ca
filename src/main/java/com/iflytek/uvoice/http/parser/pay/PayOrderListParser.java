package com.iflytek.uvoice.http.parser.pay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.PageInfoParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;

import java.io.IOException;
import java.util.ArrayList;

public class PayOrderListParser extends PageInfoParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		Pay_order_listResult data_in_body = new Pay_order_listResult();
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			// Paging fields come from the same body root before the list is read.
			parsePageInfo(data_in_body, root);
			JSONArray array = root.getJSONArray("payOrders");
			// A missing payOrders array leaves payOrders null, while an empty array gives an empty
			// list. Every element must be a JSON object.
			if(array != null){
				data_in_body.payOrders = new ArrayList<PayOrder>();
				for(Object obj:array){
					data_in_body.payOrders.add(new PayOrder((JSONObject)obj));
				}
			}
		}
		return data_in_body;
	}

}
