/*
 * Sends a payment request through the SDK's IWXAPI created for appId, copying each supplied order
 * field into a PayReq. pay returns 0 when isWXAppInstalled reports false and 1 otherwise. Any
 * exception thrown while building or sending the request is swallowed, so pay still returns 1 in
 * that case.
 */
package com.iflytek.pay;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatPay {
    public static String RESULT_SUCCESS = "0";
    public static String RESULT_FAIL = "-1";
    public static String RESULT_CANCEL = "-2";

    public int pay(Context context, String appId, String partnerId, String prepayId,
                   String nonceStr, String timeStamp, String packageValue, String sign) {
        int r = 0;
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
        if (api.isWXAppInstalled()) {
            r = 1;
        } else {
            return r;
        }

        try {
            PayReq request = new PayReq();
            request.appId = appId;
            request.partnerId = partnerId;
            request.prepayId = prepayId;
            request.nonceStr = nonceStr;
            request.packageValue = packageValue;
            request.timeStamp = timeStamp;
            request.sign = sign;
            api.sendReq(request);
        } catch (Exception e) {

        }
        return r;
    }
}
