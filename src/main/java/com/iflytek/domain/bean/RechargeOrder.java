/*
 * Recharge order read from JSON, with pay type and status as ints, times as longs and cent amounts
 * as strings, each copied only when its key is present. paySuccess and getRechargeStatus both test
 * recharge_status against RECHARGESTATUS_SUCCESS. getPayAmount and getCoins format their values
 * through PayOrder.getYuan.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

/**
 * 充值订单
 */
public class RechargeOrder implements Serializable {
    public String id;
    public String recharge_no;
    public String user_id;//充值人员ID
    
    public static final int PAYTYPE_ALIPAY = 1;//支付宝
    public static final int PAYTYPE_WXPAY = 2;//微信
    public static final int PAYTYPE_TASK = 3;//任务
    public static final int PAYTYPE_PRESENT = 4;//赠送
    public static final int PAYTYPE_INVITEFRIENDS = 5;//邀请好友
    public static final int PAYTYPE_FDSRECOMMEND = 6;//好友推荐
    /**
     * Holds one of the PAYTYPE_ values. Unlike in PayOrder, 3 and 4 here mean task and gift rather
     * than coin payment and free.
     */
    public int pay_type;//充值方式
    
    public String source_amount;//原价(原充值人民币)
    public String real_amount;//实付金额(实付人民币)
    public String pay_amount;//支付金额
    /**
     * Parsed to an int, unlike the amounts, which stay strings. getCoins divides it by 100 for
     * display.
     */
    public int coins;//充值声币
    public String surplus_coins;//剩余声币
    
    public static final int RECHARGESTATUS_ORDER = 0;// 下单未支付
    public static final int RECHARGESTATUS_SUCCESS = 1;//支付成功
    public static final int RECHARGESTATUS_CANCEL = 2;//撤单
    public static final int RECHARGESTATUS_LOCK = 3;//锁定
    /**
     * Defaults to 0, which equals RECHARGESTATUS_ORDER, when the key is missing.
     */
    public int recharge_status;// 充值状态
    
    public String sn;//唯一标识
    public String source_type;
    public String pay_no;
    public long pay_time;
    /**
     * A long here, whereas PayOrder keeps create_at as a string.
     */
    public long create_at;
    
    public RechargeOrder(JSONObject jsonObject) {
        if (jsonObject.containsKey("id"))
            this.id = jsonObject.getString("id");
        if (jsonObject.containsKey("recharge_no"))
            this.recharge_no = jsonObject.getString("recharge_no");
        if (jsonObject.containsKey("user_id"))
            this.user_id = jsonObject.getString("user_id");
        if (jsonObject.containsKey("pay_type"))
            this.pay_type = (NumberUtils.parseInt(jsonObject.getString("pay_type")));
        if (jsonObject.containsKey("source_amount"))
            this.source_amount = jsonObject.getString("source_amount");
        if (jsonObject.containsKey("real_amount"))
            this.real_amount = jsonObject.getString("real_amount");
        if (jsonObject.containsKey("pay_amount"))
            this.pay_amount = jsonObject.getString("pay_amount");
        if (jsonObject.containsKey("coins"))
            this.coins = (NumberUtils.parseInt(jsonObject.getString("coins")));
        if (jsonObject.containsKey("surplus_coins"))
            this.surplus_coins = jsonObject.getString("surplus_coins");
        if (jsonObject.containsKey("recharge_status"))
            this.recharge_status = (NumberUtils.parseInt(jsonObject.getString("recharge_status")));
        if (jsonObject.containsKey("sn"))
            this.sn = jsonObject.getString("sn");
        if (jsonObject.containsKey("source_type"))
            this.source_type = jsonObject.getString("source_type");
        if (jsonObject.containsKey("pay_no"))
            this.pay_no = jsonObject.getString("pay_no");
        if (jsonObject.containsKey("pay_time"))
            this.pay_time = (NumberUtils.parseLong(jsonObject.getString("pay_time")));
        if (jsonObject.containsKey("create_at"))
            this.create_at = (NumberUtils.parseLong(jsonObject.getString("create_at")));
    }
    
    /**
     * True only for status 1.
     */
    public boolean paySuccess() {
        return RECHARGESTATUS_SUCCESS == recharge_status;
    }
    
    /**
     * Turns the cent string into yuan text, so "600" gives "6". Null stays null.
     */
    public String getPayAmount() {
        return PayOrder.getYuan(pay_amount);
    }
    
    /**
     * Uses the int overload, so 1000 coins show as "10" and 150 as "1.5". It returns a String
     * although the field is an int.
     */
    public String getCoins() {
        return PayOrder.getYuan(coins);
    }
    
    /**
     * Only status 1 gives the success text. Order, cancel, lock and any unknown value all give the
     * failure text.
     */
    public String getRechargeStatus() {
        String rechargeStatus;
        switch (recharge_status) {
            case RECHARGESTATUS_SUCCESS: {
                rechargeStatus = "充值成功";
                break;
            }
            default: {
                rechargeStatus = "充值失败";
                break;
            }
        }
        return rechargeStatus;
    }
}
