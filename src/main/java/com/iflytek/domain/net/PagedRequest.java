/*
 * Builds a paged URL request by adding page index, page size and a total-count flag to the form
 * parameters before they reach the superclass, and also keeps those three values as public fields.
 */
package com.iflytek.domain.net;

import com.iflytek.network.http.HttpResponseListener;

/**
 * 分页参数
 */

public abstract class PagedRequest extends UrlRequest {

    public int pageIndex;
    public int pageSize;
    public boolean needTotalCount;

    public PagedRequest(HttpResponseListener listener, String apiName,
                        int pageIndex, int pageSize, boolean needTotalCount, FormParams params) {
        // The helper is static because the super call must come first, so the parameters are
        // filled in as an argument expression.
        super(listener, apiName, addPageParams(params, pageIndex, pageSize,
                needTotalCount));
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.needTotalCount = needTotalCount;
    }
    private static FormParams addPageParams(FormParams params, int pageIndex, int pageSize, boolean needTotalCount) {
        // A null parameter set still gets the paging fields, in a new FormParams.
        if (params == null) {
            params = new FormParams();
        }
        params.add("page_index", String.valueOf(pageIndex));
        params.add("page_size", String.valueOf(pageSize));
        // The flag is sent as text, so true becomes "1" and false becomes "0".
        params.add("need_total_count", needTotalCount ? "1" : "0");
        return params;
    }
}
