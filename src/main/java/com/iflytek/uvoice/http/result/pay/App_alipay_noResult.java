/*
 * Response wrapper for one string field, app_alipay_no.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.net.BaseResponse;

public class App_alipay_noResult extends BaseResponse
{
	public String app_alipay_no;
}
