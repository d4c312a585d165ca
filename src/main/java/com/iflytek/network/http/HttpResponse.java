package com.iflytek.network.http;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class HttpResponse implements Serializable {

    /**
     * Transient and excluded from JSON both ways, so the request never travels with a serialized
     * or parsed response.
     */
    private transient HttpRequest httpRequest;

    @JSONField(serialize = false, deserialize = false)
    public HttpRequest getHttpRequest() {
        return httpRequest;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setHttpRequest(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }
}
