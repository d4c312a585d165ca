/*
 * Recharge package read from JSON, with every field kept as a raw string and each field set only
 * when its key is present. The getters for coins and the two amounts return yuan-style text
 * through PayOrder.getYuan instead of the stored value.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 充值模板
 */
public class RechargeTemplate implements Serializable {
    public String id;
    /**
     * In cents, so getReal_amount shows "1800" as "18".
     */
    public String real_amount;//分
    public String source_amount;
    /**
     * Stored raw. getCoins also divides it by 100, so "500" reads as "5".
     */
    public String coins;
    public String start_at;
    public String end_at;
    public String desc_info;
    public String recharge_coins_type;
    public String sort;
    
    /**
     * Returns null when the key was absent, since getYuan passes null through.
     */
    public String getCoins() {
        return PayOrder.getYuan(coins);
    }
    
    public String getReal_amount() {
        return PayOrder.getYuan(real_amount);
    }
    
    public String getSource_amount() {
        return PayOrder.getYuan(source_amount);
    }
    
    public RechargeTemplate(JSONObject jsonObject) {
        if (jsonObject.containsKey("id"))
            this.id = jsonObject.getString("id");
        if (jsonObject.containsKey("real_amount"))
            this.real_amount = jsonObject.getString("real_amount");
        if (jsonObject.containsKey("source_amount"))
            this.source_amount = jsonObject.getString("source_amount");
        if (jsonObject.containsKey("coins"))
            this.coins = jsonObject.getString("coins");
        if (jsonObject.containsKey("start_at"))
            this.start_at = jsonObject.getString("start_at");
        if (jsonObject.containsKey("end_at"))
            this.end_at = jsonObject.getString("end_at");
        if (jsonObject.containsKey("desc_info"))
            this.desc_info = jsonObject.getString("desc_info");
        if (jsonObject.containsKey("recharge_coins_type"))
            this.recharge_coins_type = jsonObject.getString("recharge_coins_type");
        if (jsonObject.containsKey("sort"))
            this.sort = jsonObject.getString("sort");
    }
}
