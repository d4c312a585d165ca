package com.iflytek.uvoice.http.parser.pay;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;

import java.io.IOException;

public class AppWeixinPryInfoParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		App_weixin_pry_infoResult data_in_body = new App_weixin_pry_infoResult();
		// Common fields and the raw body are filled first. The pay info is then read from body.
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			// An empty body, or a body without an appWeiXinPayInfo object, leaves appWeiXinPayInfo
			// null.
			if(root != null && root.getJSONObject("appWeiXinPayInfo") != null){
				data_in_body.appWeiXinPayInfo = new AppWeiXinPayInfo(root.getJSONObject("appWeiXinPayInfo"));
			}
		}
		return data_in_body;
	}

}
