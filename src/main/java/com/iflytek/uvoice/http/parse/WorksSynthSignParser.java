package com.iflytek.uvoice.http.parse;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.Works_synth_signResult;

import java.io.IOException;

public class WorksSynthSignParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		Works_synth_signResult data_in_body;
		try {
			// If reflection cannot build the bean, an empty result is returned instead of an
			// error. IOException still propagates.
			data_in_body = (Works_synth_signResult) this.parseToBean(json,Works_synth_signResult.class);
		} catch (IllegalAccessException e) {
			data_in_body = new Works_synth_signResult();
		} catch (InstantiationException e) {
			data_in_body = new Works_synth_signResult();
		}
		return data_in_body;
	}

}
