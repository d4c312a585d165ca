package com.iflytek.uvoice.http.parser.pay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.PageInfoParser;
import com.iflytek.uvoice.http.result.pay.Recharge_template_listResult;

import java.io.IOException;
import java.util.ArrayList;

public class RechargeTemplateListParser extends PageInfoParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		Recharge_template_listResult data_in_body = new Recharge_template_listResult();
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			// Paging fields come from the same body root before the list is read.
			parsePageInfo(data_in_body, root);
			JSONArray array = root.getJSONArray("rechargeTemplates");
			// A missing rechargeTemplates array leaves the list null, while an empty array gives
			// an empty list. Every element must be a JSON object.
			if(array != null){
				data_in_body.rechargeTemplates = new ArrayList<RechargeTemplate>();
				for(Object obj:array){
					data_in_body.rechargeTemplates.add(new RechargeTemplate((JSONObject)obj));
				}
			}
		}
		return data_in_body;
	}

}
