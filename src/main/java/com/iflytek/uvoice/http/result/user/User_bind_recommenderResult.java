/*
 * Response with two integer award amounts, recommended and recommending.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.net.BaseResponse;

public class User_bind_recommenderResult extends BaseResponse
{
	public int recommended_award_amount;
	public int recommending_award_amount;
}
