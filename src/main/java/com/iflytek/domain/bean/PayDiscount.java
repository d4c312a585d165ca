/*
 * Recharge discount read from a JSON object. Each field is copied only when its key is present, so
 * absent keys leave fields null or zero. The money string is in cents, and getPay_amount turns it
 * into yuan text through PayOrder.getYuan.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

/**
 * 充值优惠活动
 */
public class PayDiscount implements Serializable {
    public String discount;//折扣
    public String start_at;
    public String end_at;
    public String amount;//优惠满金额
    public String desc_info;//折扣活动描述
    
    public static final int SOURCE_ALIPAY = 1;
    public static final int SOURCE_WEIXIN = 2;
    public static final int SOURCE_SHENGBI = 3;
    /**
     * Compared against the SOURCE_ constants. It stays 0 when the key is missing, which matches
     * none of them.
     */
    public int discount_source;
    
    public String discount_type;// discount :折扣 amount: 优惠满金额
    public String pay_amount;//充值金额
    
    /**
     * Converts the stored cent string to yuan: "1500" gives "15" and "1550" gives "15.5". Null
     * stays null.
     */
    public String getPay_amount() {
        return PayOrder.getYuan(pay_amount);
    }
    
    public PayDiscount(JSONObject jsonObject) {
        if (jsonObject.containsKey("discount"))
            discount = jsonObject.getString("discount");
        if (jsonObject.containsKey("start_at"))
            start_at = jsonObject.getString("start_at");
        if (jsonObject.containsKey("end_at"))
            end_at = jsonObject.getString("end_at");
        if (jsonObject.containsKey("amount"))
            amount = jsonObject.getString("amount");
        if (jsonObject.containsKey("desc_info"))
            desc_info = jsonObject.getString("desc_info");
        if (jsonObject.containsKey("discount_source"))
            discount_source = (NumberUtils.parseInt(jsonObject.getString("discount_source")));
        if (jsonObject.containsKey("discount_type"))
            discount_type = jsonObject.getString("discount_type");
        if (jsonObject.containsKey("pay_amount"))
            pay_amount = jsonObject.getString("pay_amount");
    }
}
