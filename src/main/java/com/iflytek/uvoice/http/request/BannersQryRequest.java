/*
 * Describes the signed banners_qry call. The program number given at construction is written as
 * prog_no into a JSON body. The reply is created as a Banners_qryResult and parsed by
 * BannersQryParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.BannersQryParser;
import com.iflytek.uvoice.http.result.Banners_qryResult;

/**
 * 获取横幅信息
 */
public class BannersQryRequest extends SignedMultipartRequest {
	/**
	 * Program number sent as prog_no; it is set only by the constructor.
	 */
	private int progNo;

	public BannersQryRequest(HttpResponseListener listener, int progNo) {
		super(listener, "banners_qry");
		this.progNo = progNo;
	}

	@Override
	public String buildBodyData() {
		// A new form is built on each call, so the body always reflects the stored progNo.
		FormParams pairs = new FormParams();
		pairs.add("prog_no", progNo);
		return new JsonBuilder().toJson(pairs);
	}

	@Override
	public HttpResponse2 createResponse() {
		return new Banners_qryResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new BannersQryParser();
	}
}
