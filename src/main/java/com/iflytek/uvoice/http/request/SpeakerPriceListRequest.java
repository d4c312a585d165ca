/*
 * Requests one page of prices for a single speaker through speaker_price_list. Replies use
 * Speaker_price_listResult and SpeakerPriceListParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.PageableRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.SpeakerPriceListParser;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;

/**
 * 获取发音人的价格列表
 */
public class SpeakerPriceListRequest extends PageableRequest {

    private String speakerId;

    /**
     * The arguments come in the order pageSize then pageIndex, unlike the PagedRequest subclasses,
     * which take index first. Both values are stored in inherited fields after the super call.
     */
    public SpeakerPriceListRequest(HttpResponseListener listener, String speakerId, int pageSize, int pageIndex) {
        super(listener, "speaker_price_list");
        this.speakerId = speakerId;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
    }

    @Override
    public String buildBodyData() {
        FormParams pairs = new FormParams();
        pairs.add("speaker_id", speakerId);
        // speaker_id is added first, then the inherited fillParams adds its entries to the same
        // form, so the JSON body holds both.
        fillParams(pairs);
        return new JsonBuilder().toJson(pairs);
    }

    @Override
    public HttpResponse2 createResponse() {
        return new Speaker_price_listResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new SpeakerPriceListParser();
    }
}
