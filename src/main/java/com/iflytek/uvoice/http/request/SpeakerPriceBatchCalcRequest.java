/*
 * Asks the signed speker_price_batch_calc call to price one content text for many speakers at
 * once. The JSON body holds the content and fixed paging values. JsonBuilder.toJsonWithArray
 * attaches the speaker id list as a speaker_ids array. Replies become a
 * Speaker_price_batch_calcResult parsed by SpeakerPriceBatchCalcParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.SpeakerPriceBatchCalcParser;
import com.iflytek.uvoice.http.result.Speaker_price_batch_calcResult;

import java.util.ArrayList;

/**
 * 批量计算发音人的价格
 */
public class SpeakerPriceBatchCalcRequest extends SignedMultipartRequest {

    /**
     * Stored by reference, so changes the caller makes to the list before the body is built appear
     * in the request.
     */
    private ArrayList<String> speakerIds;
    private String content;

    public SpeakerPriceBatchCalcRequest(HttpResponseListener listener, ArrayList<String> speakerIds, String content) {
        super(listener, "speker_price_batch_calc");
        this.speakerIds = speakerIds;
        this.content = content;
    }

    @Override
    public String buildBodyData() {
        FormParams pairs = new FormParams();
        pairs.add("content", content);
        // Paging is fixed to page index 0 with size 50, whatever the number of speaker ids passed.
        pairs.add("page_size", "50");
        pairs.add("page_index", "0");
        return new JsonBuilder().toJsonWithArray(pairs, speakerIds,"speaker_ids");
    }

    @Override
    public HttpResponse2 createResponse() {
        return new Speaker_price_batch_calcResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new SpeakerPriceBatchCalcParser();
    }
}
