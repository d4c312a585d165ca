/*
 * Turns raw HTTP reply bytes into response objects. parse() delegates to parseResponse(), which
 * decodes the bytes as UTF-8 and hands the text to parseString(); fillResponse() reads the status,
 * message, salt and body keys. When signing is enabled and the stored request has encryption type
 * 1, it Base64-decodes and AES-decrypts the body. parseToBean() parses the body into a
 * caller-chosen subclass and copies the envelope onto it. The request field is set by
 * parseResponse() and read by fillResponse(), so decryption depends on the request parsed last.
 */
package com.iflytek.domain.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.Base64Util;
import com.iflytek.common.util.FileUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.Logger;
import com.iflytek.domain.config.ExpiringValue;
import com.iflytek.domain.crypto.Crypto;
import com.iflytek.network.http.HttpRequest;
import com.iflytek.network.http.HttpResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 解析数据的基类
 */

public class ResponseParser implements HttpResponseParser {

    protected HttpRequest request;

    /**
     * Null bytes or a decoding failure yield an empty BaseResponse whose status is null, so
     * requestSuccess() is false.
     */
    public BaseResponse parseResponse(HttpRequest request,
                                      int status, long time, byte[] bytes, Map<String, String> headers) {
        this.request = request;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (null != bytes) {
            try {
                out.write(bytes);
                String msg = out.toString("utf-8");
                return parseString(msg);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.close(out);
            }
        }
        return new BaseResponse();
    }
    public BaseResponse parseString(String value) throws IOException {
        BaseResponse response = new BaseResponse();
        fillResponse(response, value);
        return response;
    }

    /**
     * clazz needs an accessible no-arg constructor because an instance is created up front. With
     * an empty body that blank instance is returned without the envelope fields, and the null
     * check covers JSON.parseObject returning null.
     */
    public BaseResponse parseToBean(String value, Class clazz) throws IllegalAccessException, InstantiationException {
        BaseResponse base = new BaseResponse();
        //父类的基本信息实体
        fillResponse(base, value);
        BaseResponse response = (BaseResponse) clazz.newInstance();
        if (StringUtils.isNotEmpty(base.body)) {
            //解析到具体的实体
            response = (BaseResponse) JSON.parseObject(base.body, clazz);
            //将父类中的基本信息实体给子类
            response.merge(base);
        }
        if (null == response) {
            response = (BaseResponse) clazz.newInstance();
        }
        return response;
    }

    /**
     * A null dest or content does nothing, and keys absent from the content leave dest's fields as
     * they were.
     */
    public void fillResponse(BaseResponse dest, String content) {
        if (dest == null || content == null) {
            return;
        }

        //整条jason解析
        JSONObject j = JSONObject.parseObject(content);
        if (j.containsKey("status")) {
            dest.status = j.getString("status");
        }
        if (j.containsKey("message")) {
            dest.message = j.getString("message");
        }
        if (j.containsKey("salt")) {
            dest.salt = j.getString("salt");
        }
        //请求体包含body的值
        if (j.containsKey("body")) {
            String body = j.getString("body");
            //判断是否需要解密
            if (SignedMultipartRequest.signEnabled && null != request
                    //是否需要加密
                    && request.getEncryptType() == 1) {
                // The key comes from ExpiringValue's name field, and the plaintext is decoded with
                // the platform default charset. On failure the exception is printed and dest.body
                // keeps its previous value.
                try {
                    //先对服务器返回的字符串进行base64解码
                    byte[] first = Base64Util.decode(body.getBytes("utf-8"));
                    //解密从服务器返回的数据
                    byte[] second = Crypto.decryptAes(ExpiringValue.getInstance().name, first);
                    dest.body = new String(second);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            } else {
                dest.body = body;
            }

            // Logs 0 when the body ended up null.
            if(request != null){
                // 只记录长度，返回包中可能含有授权信息
                Logger.log("response", request.getName() + " 返回包长度 = " + (dest.body != null ? dest.body.length() : 0));
            }
        }

    }

    @Override
    public Object parse(HttpRequest request, int errorType, long time, byte[] data, Map map) {
        return parseResponse(request, errorType, time, data, map);
    }
}
