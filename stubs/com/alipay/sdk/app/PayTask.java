/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk, not served here). There is no Alipay app or server, so an
 * order comes back unpaid, as when the user leaves the cashier: resultStatus={6001}. Only a test's own call
 * (payNext) makes the next order come back paid: resultStatus={9000} with the signed order echoed in result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean payNext;
    private static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        boolean paid;
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            paid = payNext;
            payNext = false;
        }
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={操作已经取消。};result={}";
    }

    /** Test hook: the user will pay the next order. */
    public static synchronized void payNext() {
        payNext = true;
    }

    /** Test hook: the order string of the last pay(), or null. */
    public static synchronized String lastOrderInfo() {
        return lastOrderInfo;
    }

    /** Test hook: forget the order and any payNext. */
    public static synchronized void reset() {
        payNext = false;
        lastOrderInfo = null;
    }
}
