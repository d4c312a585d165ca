/*
 * Wraps queried user info. isValid needs the info to be present and to have a non-empty id.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.net.BaseResponse;

public class User_detail_qryResult extends BaseResponse
{
	public UserInfo userInfo;

	public boolean isValid()
	{
		return userInfo != null && StringUtils.isNotEmpty(userInfo.id);
	}
}
