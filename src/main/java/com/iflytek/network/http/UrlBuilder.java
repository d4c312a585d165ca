package com.iflytek.network.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlBuilder {

    private String url = "";
    private final StringBuilder query = new StringBuilder();

    /**
     * Replaces any earlier host and path. Query parameters already added are kept.
     */
    public UrlBuilder setHost(String host) {
        url = host;
        return this;
    }

    public UrlBuilder setBase(String base) {
        return setHost(base);
    }

    public UrlBuilder setResource(String resource) {
        return appendPath(resource);
    }

    public UrlBuilder setEndpoint(String endpoint) {
        return appendPath(endpoint);
    }

    public UrlBuilder appendPath(String path) {
        // Adds one slash unless url already ends with one: "a" + "b" and "a/" + "b" both give
        // "a/b". A leading slash on path is kept as is.
        url = url.endsWith("/") ? url + path : url + "/" + path;
        return this;
    }

    public UrlBuilder addParam(String name, String value) {
        try {
            // Name and value are form-encoded as UTF-8, so "a b" becomes "a+b". A null value is
            // sent as "name=".
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return this;
    }

    public String build() {
        // No "?" is added when there are no parameters.
        return query.length() == 0 ? url : url + "?" + query;
    }
}
