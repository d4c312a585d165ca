/*
 * Builds the prog_qry URL request for a program type. It pairs the request with ProgQryResult and
 * ProgQryParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.UrlRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.ProgQryParser;
import com.iflytek.uvoice.http.result.ProgQryResult;

/**
 * 获取应用的信息
 */
public class ProgQryRequest extends UrlRequest {
	/**
	 * Public copy of the requested type; the parameters are built from the constructor argument,
	 * not from this field.
	 */
	public int progType;

	public ProgQryRequest(HttpResponseListener listener, int progType) {
		super(listener, "prog_qry", progTypeParams(progType));
		this.progType = progType;
	}

	private static FormParams progTypeParams(int progType) {
		FormParams pairs = new FormParams();
		// The type is converted to its decimal string before it is added, so 3 is sent as "3".
		pairs.add("prog_type", String.valueOf(progType));
		return pairs;
	}

	@Override
	public HttpResponse2 createResponse() {
		return new ProgQryResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new ProgQryParser();
	}
}
