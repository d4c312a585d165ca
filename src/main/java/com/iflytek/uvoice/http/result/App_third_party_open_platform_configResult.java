/*
 * Holds the WeChat payment configuration from the server: app id, partner id and signing key, with
 * a check that all three are present.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.net.BaseResponse;

public class App_third_party_open_platform_configResult extends BaseResponse {
	public String weixin_app_id;//微信appid
	public String weixin_partner_id;//商户id
	public String weixin_pay_signkey;//签名key
	/**
	 * False when any one of the three values is null or empty, as StringUtils.isNotEmpty judges
	 * it.
	 */
	public boolean isValid(){
		return StringUtils.isNotEmpty(weixin_app_id)&&StringUtils.isNotEmpty(weixin_partner_id)
				&&StringUtils.isNotEmpty(weixin_pay_signkey);
	}
}
