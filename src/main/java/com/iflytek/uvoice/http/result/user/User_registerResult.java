/*
 * Response wrapper holding one UserInfo in userInfo.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.net.BaseResponse;

public class User_registerResult extends BaseResponse
{
	public UserInfo userInfo;
}
