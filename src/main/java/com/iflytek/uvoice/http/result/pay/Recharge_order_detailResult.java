/*
 * Response wrapper holding one RechargeOrder in rechargeOrder.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.net.BaseResponse;

public class Recharge_order_detailResult extends BaseResponse
{
	public RechargeOrder rechargeOrder;
}
