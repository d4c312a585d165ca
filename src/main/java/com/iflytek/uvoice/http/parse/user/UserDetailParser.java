/*
 * Parses a user-detail query reply into a User_detail_qryResult once fillResponse has filled the
 * shared fields. The body's userInfo object becomes a UserInfo; with an empty body or no userInfo
 * key, that field is left unset.
 */
package com.iflytek.uvoice.http.parse.user;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;

import java.io.IOException;

/**
 * 用户信息解析
 */
public class UserDetailParser extends ResponseParser {
	@Override
	public BaseResponse parseString(String content) throws IOException {
		User_detail_qryResult result = new User_detail_qryResult();
		fillResponse(result, content);
		if (StringUtils.isNotEmpty(result.body)) {
			JSONObject json = JSONObject.parseObject(result.body);
			// Only the presence of the key is checked, so a userInfo value of JSON null passes a
			// null JSONObject to the UserInfo constructor.
			if (json.containsKey("userInfo")) {
				JSONObject jsonUserInfo = json.getJSONObject("userInfo");
				UserInfo userInfo = new UserInfo(jsonUserInfo);
				result.userInfo = userInfo;
			}
		}
		return result;
	}
}
