package com.iflytek.network.http;

/**
 * The concrete response type that every HttpResponseListener callback receives.
 */
public class HttpResponse2 extends HttpResponse {
}
