/*
 * Holds a text audit response and picks out the first high-risk word from mSenstiveWordList, which
 * code fills after JSON parsing.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.SensitiveWord;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class CommAduitTextResult extends BaseResponse {
	public int audit_ret;
	public String audit_ret_desc;
	public List<String> senstive_words = new ArrayList<>();
	public String senstive_words_detail;
	public String ext_field;

	/**
	 * Excluded from deserialization, so it holds only what code adds after parsing.
	 */
	@JSONField(deserialize = false)
	public List<SensitiveWord> mSenstiveWordList = new ArrayList<>();

	/**
	 * Returns the text of the first word with level 1. It returns an empty string when audit_ret
	 * is nonzero, when the list is null or empty, or when no word qualifies.
	 */
	public String checkHighrisk() {
		if (0 != audit_ret || null == mSenstiveWordList || mSenstiveWordList.isEmpty()) {
			return "";
		}
		String findWords = "";
		for (SensitiveWord sensitiveWord : mSenstiveWordList) {
			// level 1 marks a high-risk word
			if (1 == sensitiveWord.level) {
				findWords = sensitiveWord.text;
				break;
			}
		}
		return findWords;
	}
}
