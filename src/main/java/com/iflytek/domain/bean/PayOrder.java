/*
 * Purchase order built from a server JSON object, with status and pay type held as ints and the
 * three amounts kept as cent strings. The constructor copies each key only when it is present. The
 * amount getters turn cents into yuan text through the static getYuan pair, which other beans in
 * this package also call for their own cent and coin values. paySuccess is the one status check
 * the class offers.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

/**
 * 支付购买订单
 */
public class PayOrder implements Serializable {
    public String id;
    public String sn;
    public String order_name;
    public String user_id;
    public String works_id;
    /**
     * In cents, as are real_amount and pay_amount. The getters with matching names return yuan
     * text instead of the raw value.
     */
    public String source_amount;//分
    public String real_amount;//分
    public String pay_amount;//分
    public String total_words;
    public String order_no;
    public String pay_no;
    
    public static final int PAYTYPE_ALIPAY = 1;
    public static final int PAYTYPE_WXPAY = 2;
    public static final int PAYTYPE_SHENGBI = 3;
    public static final int PAYTYPE_FREE = 4;  // 免费
    /**
     * Holds one of the PAYTYPE_ values, and is 0 when the key is absent.
     */
    public int pay_type;
    
    public static final int ORDERSTATUS_ORDER = 0;// 下单未支付
    public static final int ORDERSTATUS_SUCCESS = 1;//支付成功
    public static final int ORDERSTATUS_CANCEL = 2;//撤单
    public static final int ORDERSTATUS_LOCK = 3;//锁定
    /**
     * Holds one of the ORDERSTATUS_ values. It defaults to 0, which equals ORDERSTATUS_ORDER, so a
     * missing key reads as placed but unpaid.
     */
    public int order_status;
    
    public String works_type;
    public String gen_type;
    public String source_type;
    /**
     * Parsed as a long, unlike create_at, which stays the raw string.
     */
    public long pay_time;
    public String create_at;
    
    /**
     * True only for status 1. Unpaid, cancelled and locked orders all give false.
     */
    public boolean paySuccess() {
        return ORDERSTATUS_SUCCESS == order_status;
    }
    
    public String getPay_amount() {
        return getYuan(pay_amount);
    }
    
    public String getReal_amount() {
        return getYuan(real_amount);
    }
    
    public String getSource_amount() {
        return getYuan(source_amount);
    }
    
    /**
     * Divides by 100.0 and drops a trailing ".0": 1990 gives "19.9", 2000 gives "20" and 5 gives
     * "0.05". The decimals come from Double.toString, so 1910 gives "19.1", not "19.10".
     */
    public static String getYuan(int cent) {
        String yuan = String.valueOf(cent / 100.0);
        if (yuan.endsWith(".0")) {
            yuan = yuan.substring(0, yuan.length() - 2);
        }
        return yuan;
    }
    
    /**
     * Null in gives null out. Otherwise the text is parsed with NumberUtils.parseInt and formatted
     * through the int overload, so "250" gives "2.5".
     */
    public static String getYuan(String cent_) {
        if (cent_ != null) {
            int cent = NumberUtils.parseInt(cent_);
            return getYuan(cent);
        }
        
        return null;
    }
    
    /**
     * Missing keys leave strings null and numbers 0. Numeric fields go through getString first, so
     * both 1 and "1" parse.
     */
    public PayOrder(JSONObject jsonObject) {
        if (jsonObject.containsKey("id"))
            this.id = jsonObject.getString("id");
        if (jsonObject.containsKey("sn"))
            this.sn = jsonObject.getString("sn");
        if (jsonObject.containsKey("order_name"))
            this.order_name = jsonObject.getString("order_name");
        if (jsonObject.containsKey("user_id"))
            this.user_id = jsonObject.getString("user_id");
        if (jsonObject.containsKey("works_id"))
            this.works_id = jsonObject.getString("works_id");
        if (jsonObject.containsKey("real_amount"))
            this.real_amount = jsonObject.getString("real_amount");
        if (jsonObject.containsKey("source_amount"))
            this.source_amount = jsonObject.getString("source_amount");
        if (jsonObject.containsKey("pay_amount"))
            this.pay_amount = jsonObject.getString("pay_amount");
        if (jsonObject.containsKey("total_words"))
            this.total_words = jsonObject.getString("total_words");
        if (jsonObject.containsKey("order_no"))
            this.order_no = jsonObject.getString("order_no");
        if (jsonObject.containsKey("order_status"))
            this.order_status = (NumberUtils.parseInt(jsonObject.getString("order_status")));
        if (jsonObject.containsKey("pay_type"))
            this.pay_type = (NumberUtils.parseInt(jsonObject.getString("pay_type")));
        if (jsonObject.containsKey("works_type"))
            this.works_type = jsonObject.getString("works_type");
        if (jsonObject.containsKey("gen_type"))
            this.gen_type = jsonObject.getString("gen_type");
        if (jsonObject.containsKey("pay_no"))
            this.pay_no = jsonObject.getString("pay_no");
        if (jsonObject.containsKey("source_type"))
            this.source_type = jsonObject.getString("source_type");
        if (jsonObject.containsKey("create_at"))
            this.create_at = jsonObject.getString("create_at");
        if (jsonObject.containsKey("pay_time"))
            this.pay_time = (NumberUtils.parseLong(jsonObject.getString("pay_time")));
    }
}
