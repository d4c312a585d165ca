package com.iflytek.network.http;

/**
 * Callers tell replies apart by comparing response.getHttpRequest() with the requests they sent.
 */
public interface HttpResponseListener {

    /**
     * @param errorType 0 成功，1 网络异常，2 网络超时
     */
    void onHttpResult(HttpResponse2 response, int errorType);
}
