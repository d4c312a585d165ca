package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;

import java.io.IOException;

public class RechargeOrderTotalCoinsParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		Recharge_order_total_coinsResult data_in_body;
		try {
			// If reflection cannot build the bean, an empty result is returned instead of an
			// error, so failures still reach the caller as a result object. IOException still
			// propagates.
			data_in_body = (Recharge_order_total_coinsResult) this.parseToBean(json,Recharge_order_total_coinsResult.class);
		} catch (IllegalAccessException e) {
			data_in_body = new Recharge_order_total_coinsResult();
		} catch (InstantiationException e) {
			data_in_body = new Recharge_order_total_coinsResult();
		}
		return data_in_body;
	}

}
