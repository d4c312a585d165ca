/*
 * Builds the "pay_order_gen" request that creates a payment order. The constructor stores the
 * work, serial number, type and speaker list, while payType, sourceType, level and videoTplId are
 * public fields that the caller sets afterwards. buildBodyData reads all of them at call time, so
 * any assignment must happen before the body is built. It serializes them together with the
 * speakers list as an array.
 */
package com.iflytek.uvoice.http.pay;

import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.uvoice.http.parser.pay.PayOrderGenParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

import java.util.ArrayList;

/** 
 * 生成支付订单
 */
public class PayOrderGenRequest extends SignedMultipartRequest{
	
	public PayOrderGenRequest(
			HttpResponseListener listener, String order_name, String works_id, String sn,
			int works_type, ArrayList<PayOrderSpeaker> speakers, int genType) {
		super(listener, "pay_order_gen");
		this.order_name = order_name;
		this.works_id = works_id;
		this.sn = sn;
		this.works_type = works_type;
		// The list reference is kept, not copied, so later edits to the caller's list appear in
		// the body.
		this.speakers = speakers;
		this.genType = genType;
	}
	
	public String order_name;
	public String works_id;
	public String sn;
	public int works_type;
	/**
	 * The constructor does not set this field, so it is sent as "0" unless it is assigned before
	 * buildBodyData runs.
	 */
	public int payType;
	/**
	 * The initializer of 1 is replaced by the constructor's genType argument.
	 */
	public int genType = 1;
	public int sourceType = 2;
	
	/**
	 * 视频相关字段
	 */
	public int level;
	public String videoTplId;
	

	public ArrayList<PayOrderSpeaker> speakers;

	@Override
	public String buildBodyData() {
		FormParams p = new FormParams();
		p.add("order_name", order_name);
		p.add("works_id", works_id);
		p.add("works_type", works_type + "");
		p.add("gen_type", genType + "");
		p.add("pay_type", payType + "");
		p.add("sn", sn);
		p.add("source_type", sourceType + "");
		
		p.add("level", level);
		p.add("video_tpl_id", videoTplId);
		
		return new JsonBuilder().toJsonWithArray(p, speakers, "pay_order_speakers");
	}

	@Override
	public HttpResponse2 createResponse() {		
		return new Pay_order_genResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new PayOrderGenParser();
	}
	
	
}
