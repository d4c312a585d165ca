package com.iflytek.network.http;

import java.util.Map;

public interface HttpResponseParser<T> {

    /**
     * Turns the reply to one request, including its body bytes and headers, into a T.
     */
    T parse(HttpRequest request, int errorType, long time, byte[] data, Map<String, String> headers);
}
