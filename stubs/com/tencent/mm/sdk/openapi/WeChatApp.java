/*
 * Stand-in for the WeChat app on the device, behind the WeChat SDK stand-in (com.tencent.mm.sdk, not served here).
 * WeChat is not installed, so the SDK reports it missing and the app shows its install prompt. Only a test's own
 * call installs it, and only a test's own call answers the request the app last sent; the answer then goes where
 * the app's wxapi entry activities (not written) would send it: the login code as the global broadcast
 * "wx_authorize" (extra "wx_code"), a payment result as the local broadcast WeChatPay.RESULT_SUCCESS / _FAIL /
 * _CANCEL (the consume_wxpay* or recharge_wxpay* names the paying screen set), a share result as the local
 * broadcast sharewxsuccess / sharewxcancel / sharewxerror.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.pay.WeChatPay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

public final class WeChatApp {
    /** The SDK level a current WeChat reports. */
    public static final int CURRENT_API = 0x27000D00;
    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;

    private static int supportApi;
    private static BaseReq lastRequest;
    private static Context requestContext;

    private WeChatApp() {
    }

    static synchronized boolean isInstalled() {
        return supportApi > 0;
    }

    static synchronized int supportApi() {
        return supportApi;
    }

    static synchronized boolean receive(Context context, BaseReq req) {
        if (supportApi <= 0 || req == null) {
            return false;
        }
        lastRequest = req;
        requestContext = context;
        return true;
    }

    /** Test hook: install a current WeChat. */
    public static void install() {
        install(CURRENT_API);
    }

    /** Test hook: install a WeChat that reports this SDK level (an old one fails the app's version checks). */
    public static synchronized void install(int api) {
        supportApi = api;
    }

    /** Test hook: uninstall WeChat and drop the request it holds. */
    public static synchronized void reset() {
        supportApi = 0;
        lastRequest = null;
        requestContext = null;
    }

    /** Test hook: the request the app last handed to WeChat and that is not answered yet, or null. */
    public static synchronized BaseReq lastRequest() {
        return lastRequest;
    }

    /** Test hook: the user approves the pending login request; WeChat returns this auth code. */
    public static void approveLogin(String code) {
        Context context = take(SendAuth.Req.class);
        context.sendBroadcast(new Intent("wx_authorize").putExtra("wx_code", code));
    }

    /** Test hook: WeChat answers the pending payment with ERR_OK, ERR_COMM or ERR_USER_CANCEL. */
    public static void answerPay(int errCode) {
        Context context = take(PayReq.class);
        String action = errCode == ERR_OK ? WeChatPay.RESULT_SUCCESS
                : errCode == ERR_USER_CANCEL ? WeChatPay.RESULT_CANCEL : WeChatPay.RESULT_FAIL;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    /** Test hook: WeChat answers the pending share with ERR_OK, ERR_COMM or ERR_USER_CANCEL. */
    public static void answerShare(int errCode) {
        Context context = take(SendMessageToWX.Req.class);
        String action = errCode == ERR_OK ? "sharewxsuccess"
                : errCode == ERR_USER_CANCEL ? "sharewxcancel" : "sharewxerror";
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    private static synchronized Context take(Class<? extends BaseReq> type) {
        if (!type.isInstance(lastRequest)) {
            throw new IllegalStateException("WeChat holds no " + type.getSimpleName() + " to answer: " + lastRequest);
        }
        Context context = requestContext;
        lastRequest = null;
        requestContext = null;
        return context;
    }
}
