/*
 * Response holding two strings, prepay_id and code_url.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.net.BaseResponse;

public class Pay_order_prepayment_getResult extends BaseResponse
{
	public String prepay_id;
	public String code_url;

}
