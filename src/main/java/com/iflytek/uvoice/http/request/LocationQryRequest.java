/*
 * Builds the location_qry URL request for one area id. It pairs the request with LocationQryResult
 * and LocationQryParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.UrlRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.LocationQryParser;
import com.iflytek.uvoice.http.result.LocationQryResult;

/**
 * 获取地域信息
 */
public class LocationQryRequest extends UrlRequest {
	public LocationQryRequest(HttpResponseListener listener, int areaId) {
		super(listener, "location_qry", areaIdParams(areaId));
	}

    /**
     * Static because it is called inside the super call; the area id is added as an int under
     * area_id.
     */
    private static FormParams areaIdParams(int areaId) {
        FormParams pairs = new FormParams();
		pairs.add("area_id", areaId);
        return pairs;
	}

	@Override
	public HttpResponse2 createResponse() {
		return new LocationQryResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new LocationQryParser();
	}
}
