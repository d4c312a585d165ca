/*
 * Parses a paged video price list by binding the whole json to Video_price_listResult with the
 * inherited parseToBean.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.PageInfoParser;
import com.iflytek.uvoice.http.result.Video_price_listResult;

import java.io.IOException;

public class VideoPriceListParser extends PageInfoParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		Video_price_listResult data_in_body;
		try {
			data_in_body = (Video_price_listResult) this.parseToBean(json,Video_price_listResult.class);
		} catch (InstantiationException e) {
			data_in_body = new Video_price_listResult();
		} catch (IllegalAccessException e) {
			data_in_body = new Video_price_listResult();
		}
		return data_in_body;
	}

}
