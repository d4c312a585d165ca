/*
 * Base for requests whose parameters travel in the URL: the constructor builds the full address
 * before the request is created. buildUrl() appends the api name to ApiConstants.apiKey plus "c/"
 * and adds a "version" query parameter from ApiConstants.baseUrl. It then packs every form param,
 * together with fixed "os" and "channel" entries, into one JSON string sent as the "data"
 * parameter.
 */
package com.iflytek.domain.net;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.domain.config.ApiConstants;
import com.iflytek.network.http.BaseHttpRequest;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.UrlBuilder;

import java.util.ArrayList;

/**
 * 将参数拼接到请求地址中的请求基类
 */

public abstract class UrlRequest extends BaseHttpRequest {

    public UrlRequest(HttpResponseListener listener, String apiName, FormParams params) {
        super(UrlRequest.buildUrl(apiName, params), listener, apiName);
    }
    private static String buildUrl(String apiName, FormParams params) {
        UrlBuilder builder = new UrlBuilder();
        builder.setBase(ApiConstants.apiKey + "c/").appendPath(apiName);
        builder.addParam("version", ApiConstants.baseUrl);
        JSONObject jsonObject = new JSONObject();
        if (params != null) {
            ArrayList<FormParams.Param> plist = params.getParams();
            for (int i = 0; i < plist.size(); i++) {
                String value = plist.get(i).value;

                // Later params with the same name overwrite earlier ones in the JSON object; "os"
                // and "channel" are put last, so they override any caller value with those names.
                jsonObject.put(plist.get(i).name, value);
            }
        }
        jsonObject.put("os", "android");
        jsonObject.put("channel", ApiConstants.redirectUrl);
        builder.addParam("data", jsonObject.toJSONString());
        return builder.build();
    }

}
