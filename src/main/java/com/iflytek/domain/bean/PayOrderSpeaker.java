/*
 * One speaker line of an order, filled from JSON with every field kept as a string and each field
 * set only when its key is present. pay_order_id ties it to its parent order. The no-argument
 * constructor lets callers fill the public fields directly.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 选择主播后订单
 */
public class PayOrderSpeaker implements Serializable {
    public String id;
    public String pay_order_id;
    public String speaker_name;
    public String speaker_id;
    public String speaker_poster;
    public String content;
    /**
     * Kept raw. Unlike PayOrder, this class has no yuan getter, so callers convert with
     * PayOrder.getYuan where needed.
     */
    public String real_amount;
    public String source_amount;
    public String speed;
    public String sound;
    public String sort;
    public String bg_music_id;
    public String total_words;
    /**
     * The JSON constructor never sets this field, so it stays null unless a caller assigns it.
     */
    public String order_name;
    
    /**
     * No numeric parsing happens here, so a numeric JSON value is stored in its string form: 3
     * becomes "3".
     */
    public PayOrderSpeaker(JSONObject jsonObject) {
        if (jsonObject.containsKey("id"))
            this.id = jsonObject.getString("id");
        if (jsonObject.containsKey("pay_order_id"))
            this.pay_order_id = jsonObject.getString("pay_order_id");
        if (jsonObject.containsKey("speaker_name"))
            this.speaker_name = jsonObject.getString("speaker_name");
        if (jsonObject.containsKey("speaker_id"))
            this.speaker_id = jsonObject.getString("speaker_id");
        if (jsonObject.containsKey("speaker_poster"))
            this.speaker_poster = jsonObject.getString("speaker_poster");
        if (jsonObject.containsKey("content"))
            this.content = jsonObject.getString("content");
        if (jsonObject.containsKey("real_amount"))
            this.real_amount = jsonObject.getString("real_amount");
        if (jsonObject.containsKey("source_amount"))
            this.source_amount = jsonObject.getString("source_amount");
        if (jsonObject.containsKey("speed"))
            this.speed = jsonObject.getString("speed");
        if (jsonObject.containsKey("sound"))
            this.sound = jsonObject.getString("sound");
        if (jsonObject.containsKey("sort"))
            this.sort = jsonObject.getString("sort");
        if (jsonObject.containsKey("bg_music_id"))
            this.bg_music_id = jsonObject.getString("bg_music_id");
        if (jsonObject.containsKey("total_words"))
            this.total_words = jsonObject.getString("total_words");
    }
    
    public PayOrderSpeaker(){
        
    }
}
