/*
 * Fetches the detail of one video work through the signed video_works_detail call. The works id
 * from the constructor becomes works_id in a JSON body. Replies become a VideoWorksDetailResult
 * parsed by VideoWorksDetailParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.SignedMultipartRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.uvoice.http.parser.VideoWorksDetailParser;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;

/**
 * 获取视频作品
 */
public class VideoWorksDetailRequest extends SignedMultipartRequest {
    private String worksId = null;

    public VideoWorksDetailRequest(HttpResponseListener listener,
                              String worksId) {
        super(listener, "video_works_detail");
        this.worksId = worksId;
    }

    @Override
    public String buildBodyData() {
        // worksId starts as null and is set only by the constructor, so whatever the caller
        // passed, including null, is what gets added.
        FormParams pairs = new FormParams();
        pairs.add("works_id", worksId);
        return new JsonBuilder().toJson(pairs);
    }

    @Override
    public HttpResponse2 createResponse() {
        return new VideoWorksDetailResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new VideoWorksDetailParser();
    }
}
