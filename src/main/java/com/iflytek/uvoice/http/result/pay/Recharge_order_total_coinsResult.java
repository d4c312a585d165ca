/*
 * Response carrying a coin total, which getCoins returns unchanged.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.net.BaseResponse;

public class Recharge_order_total_coinsResult extends BaseResponse
{
	public int total;

	public int getCoins()
	{
		return total;
	}
}
