/*
 * Holds recharge recommendations gathered across pages, plus a total user count and a total coin
 * amount.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.RechargeRecommend;
import com.iflytek.domain.net.PagedResponse;

import java.util.ArrayList;
import java.util.List;

public class Recharge_recommend_listResult extends PagedResponse
{
	public ArrayList<RechargeRecommend> rechargeRecommends;

	public int total_user_count;
	public int total_coin_amount;

	public String getCoinAmount()
	{
		// Formats total_coin_amount through PayOrder.getYuan.
		return PayOrder.getYuan(total_coin_amount);
	}
	
	public void add(List<RechargeRecommend> rechargeRecommends)
	{
		if (this.rechargeRecommends == null)
			this.rechargeRecommends = new ArrayList<RechargeRecommend>();

		// The argument must not be null, since addAll throws on null. The this prefix separates
		// the field from the parameter of the same name.
		this.rechargeRecommends.addAll(rechargeRecommends);
	}

	@Override
	public int size()
	{
		return rechargeRecommends != null ? rechargeRecommends.size() : 0;
	}
}
