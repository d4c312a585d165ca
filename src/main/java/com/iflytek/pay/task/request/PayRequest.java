/*
 * Carries the order string that AlipayTask hands to the payment SDK, set through setOrderInfo.
 */
package com.iflytek.pay.task.request;

import com.iflytek.pay.core.TaskParams;

public class PayRequest implements TaskParams {
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
