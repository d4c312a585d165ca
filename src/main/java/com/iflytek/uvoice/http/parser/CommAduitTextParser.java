/*
 * Parses a text audit response. The whole json is bound to CommAduitTextResult through
 * parseToBean, then its senstive_words_detail string is decoded as a JSON array of SensitiveWord
 * into mSenstiveWordList.
 */
package com.iflytek.uvoice.http.parser;

import android.annotation.TargetApi;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.iflytek.domain.bean.SensitiveWord;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.CommAduitTextResult;

import java.io.IOException;

public class CommAduitTextParser extends ResponseParser {

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public BaseResponse parseString(String json) throws IOException {

		// This empty instance is returned when parseToBean throws either reflection exception, and
		// mSenstiveWordList then stays unset.
		CommAduitTextResult data_in_body = new CommAduitTextResult();
		try {
			data_in_body = (CommAduitTextResult) this.parseToBean(json,
					CommAduitTextResult.class);
			data_in_body.mSenstiveWordList = JSON.parseArray(data_in_body.senstive_words_detail, SensitiveWord.class);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return data_in_body;
	}

}
