/*
 * Parses a text-samples-by-program response by binding the whole json to
 * TextSamplesQryByProgResult with parseToBean.
 */
package com.iflytek.uvoice.http.parser;

import android.annotation.TargetApi;
import android.os.Build;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.TextSamplesQryByProgResult;

import java.io.IOException;

public class TextSamplesQryByProgParser extends ResponseParser{

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public BaseResponse parseString(String json) throws IOException {
		// Returned as is when parseToBean throws either reflection exception, so the caller then
		// receives an empty result.
		TextSamplesQryByProgResult data_in_body = new TextSamplesQryByProgResult();
		try{
			data_in_body = (TextSamplesQryByProgResult) this.parseToBean(json, TextSamplesQryByProgResult.class);
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}catch (InstantiationException e) {
			e.printStackTrace();
		}
		return data_in_body;
	}

}
