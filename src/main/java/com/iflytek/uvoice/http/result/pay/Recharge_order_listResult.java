/*
 * Merges recharge orders across pages. addList creates the list on first use and appends each
 * page. size returns 0 before any page arrives.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.net.PagedResponse;

import java.util.ArrayList;

public class Recharge_order_listResult extends PagedResponse
{
	public ArrayList<RechargeOrder> rechargeOrders;

	public void addList(ArrayList<RechargeOrder> workses)
	{
		if (rechargeOrders == null)
		{
			rechargeOrders = new ArrayList<RechargeOrder>();
		}

		// workses must not be null, since addAll throws on a null collection.
		rechargeOrders.addAll(workses);
	}

	@Override
	public int size()
	{
		return rechargeOrders != null ? rechargeOrders.size() : 0;
	}
}
