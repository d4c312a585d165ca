/*
 * Wraps WeChat pay info. isValid is true only when the info is present and both prepay_id and
 * partner_id are non-empty.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.net.BaseResponse;

public class App_weixin_pry_infoResult extends BaseResponse
{
	public AppWeiXinPayInfo appWeiXinPayInfo;

	public boolean isValid()
	{
		return appWeiXinPayInfo != null && StringUtils.isNotEmpty(appWeiXinPayInfo.prepay_id) && StringUtils.isNotEmpty(appWeiXinPayInfo.partner_id);
	}
}
