/*
 * Paged response of recharge templates. size counts them and returns 0 when the list is null.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.domain.net.PagedResponse;

import java.util.ArrayList;

public class Recharge_template_listResult extends PagedResponse
{
	public ArrayList<RechargeTemplate> rechargeTemplates;

	@Override
	public int size()
	{
		return rechargeTemplates != null ? rechargeTemplates.size() : 0;
	}
}
