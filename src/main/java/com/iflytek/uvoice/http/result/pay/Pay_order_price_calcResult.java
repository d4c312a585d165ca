/*
 * Response with integer totals: real amount, source amount and word count.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.net.BaseResponse;

public class Pay_order_price_calcResult extends BaseResponse
{
	public int real_amount;
	public int source_amount;
	public int total_word;
}
