package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;

import java.io.IOException;

public class AppAlipayNoParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		App_alipay_noResult data_in_body;
		try {
			// If reflection cannot build the bean, an empty result is returned instead of an
			// error. IOException still propagates.
			data_in_body = (App_alipay_noResult) this.parseToBean(json,App_alipay_noResult.class);
		} catch (IllegalAccessException e) {
			data_in_body = new App_alipay_noResult();
		} catch (InstantiationException e) {
			data_in_body = new App_alipay_noResult();
		}
		return data_in_body;
	}

}
