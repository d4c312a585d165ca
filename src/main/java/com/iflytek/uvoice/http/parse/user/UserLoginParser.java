/*
 * Parses a login reply into a User_loginResult. fillResponse fills the shared fields, then a
 * userInfo object in the JSON body, if present, becomes a UserInfo.
 */
package com.iflytek.uvoice.http.parse.user;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.user.User_loginResult;

import java.io.IOException;

/**
 * 用户信息解析
 */
public class UserLoginParser extends ResponseParser {
	@Override
	public BaseResponse parseString(String content) throws IOException {
		User_loginResult result = new User_loginResult();
		fillResponse(result, content);
		if (StringUtils.isNotEmpty(result.body)) {
			JSONObject json = JSONObject.parseObject(result.body);
			// A body without userInfo leaves result.userInfo unset, so callers must check it for
			// null before use.
			if (json.containsKey("userInfo")) {
				JSONObject jsonUserInfo = json.getJSONObject("userInfo");
				UserInfo userInfo = new UserInfo(jsonUserInfo);
				result.userInfo = userInfo;
			}
		}
		return result;
	}
}
