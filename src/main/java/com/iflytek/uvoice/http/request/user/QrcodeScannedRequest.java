/*
 * Reports a scanned QR code under "comm_qrcode_scanned". The serial number, operation type and
 * resource id given to the constructor become the three body fields, and the reply is read with
 * the generic response and parser pair.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.FormParams;
import com.iflytek.domain.net.JsonBuilder;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.domain.net.SignedMultipartRequest;

/**
 * 二维码扫描上报请求
 * 
 */

public class QrcodeScannedRequest extends SignedMultipartRequest
{
    /**
     * 二维码序列号
     */
    private String qrSn;

    /**
     * 操作类型
     */
    private int opType;

    /**
     * 资源id
     */
    private String resId;

    /**
     * 构造函数
     * 
     * @param listener
     * @param qrSn
     * @param opType
     * @param resId
     */
    public QrcodeScannedRequest(HttpResponseListener listener, String qrSn, int opType, String resId)
    {
        super(listener, "comm_qrcode_scanned");
        this.qrSn = qrSn;
        this.opType = opType;
        this.resId = resId;
    }

    @Override
    public String buildBodyData()
    {
        FormParams n1 = new FormParams();
        // The serial number goes out under the short key "sn" rather than a key matching the field
        // name; op_type is added as an int and res_id as a string, and none of them is checked for
        // null or empty here.
        n1.add("sn", qrSn);
        n1.add("op_type", opType);
        n1.add("res_id", resId);
        String body = new JsonBuilder().toJson(n1);
        return body;
    }

    @Override
    public HttpResponse2 createResponse()
    {
        return new BaseResponse();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser()
    {
        return new ResponseParser();
    }

}
