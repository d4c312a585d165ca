/*
 * A signed multipart request base that carries page size and index and serializes them, along with
 * anything subclasses add by overriding fillParams, into one JSON string.
 */
package com.iflytek.domain.net;

import com.iflytek.network.http.HttpResponseListener;

public abstract class PageableRequest extends SignedMultipartRequest {
    public int pageSize;
    public int pageIndex;

    public PageableRequest(HttpResponseListener listener, String url) {
        super(listener, url);
    }

    public String toParamString() {
        FormParams params = new FormParams();
        fillParams(params);
        JsonBuilder builder = new JsonBuilder();
        return builder.toJson(params);
    }

    /**
     * Subclasses that override this should call it to keep the two paging fields; a null params is
     * ignored.
     */
    public void fillParams(FormParams params) {
        if (params == null) {
            return;
        }
        params.add("page_size", pageSize);
        params.add("page_index", pageIndex);
    }
}
