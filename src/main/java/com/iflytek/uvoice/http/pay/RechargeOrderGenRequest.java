/*
 * Creates a recharge order through "recharge_order_gen" from a template id, serial number and pay
 * type. The three values sit in public fields, so a caller may change them after construction, as
 * long as it does so before buildBodyData reads them. The reply is a Recharge_order_genResult
 * parsed by RechargeOrderGenParser.
 */
package com.iflytek.uvoice.http.pay;

import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderGenParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;

/** 
 * 生成充值订单
 */
public class RechargeOrderGenRequest extends SignedMultipartRequest{
	
	public RechargeOrderGenRequest(
			HttpResponseListener listener, String recharge_template_id, String sn, int pay_type) {
		super(listener, "recharge_order_gen");
		this.rechargeTemplateId = recharge_template_id;
		this.sn = sn;
		this.payType = pay_type;
	}
	
	public String rechargeTemplateId;
	public String sn;
	public int payType;

	@Override
	public String buildBodyData() {
		FormParams p = new FormParams();
		p.add("recharge_template_id", rechargeTemplateId);
		p.add("sn", sn);
		// Only the pay type needs conversion; an int of 1 is sent as "1".
		p.add("pay_type", payType + "");
		return new JsonBuilder().toJson(p);
	}

	@Override
	public HttpResponse2 createResponse() {		
		return new Recharge_order_genResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new RechargeOrderGenParser();
	}
}
