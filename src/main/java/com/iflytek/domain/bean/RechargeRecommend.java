/*
 * Referral reward record read from JSON. It names the recommending and the recommended user with
 * their phones and awards. Each key is copied only when present, and missing numeric keys leave 0.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

/**
 * 好友推荐奖励记录
 */
public class RechargeRecommend implements Serializable {
    public String recommending_user_id;
    public String recommending_user_phone;
    /**
     * Parsed to an int of cents, while the recommended user's award below stays a raw string.
     * PayOrder.getYuan has an overload for each form.
     */
    public int recommending_user_award_amount;//分
    public String recommended_user_id;
    public String recommended_user_phone;
    public String recommended_user_award_amount;
    /**
     * Parsed with NumberUtils.parseLong from the string form of the JSON value.
     */
    public long recommended_time;
    
    /**
     * Numbers are read with getString and then parsed, so quoted and plain JSON numbers both work.
     */
    public RechargeRecommend(JSONObject jsonObject) {
        if (jsonObject.containsKey("recommending_user_id"))
            this.recommending_user_id = jsonObject.getString("recommending_user_id");
        if (jsonObject.containsKey("recommending_user_phone"))
            this.recommending_user_phone = jsonObject.getString("recommending_user_phone");
        if (jsonObject.containsKey("recommending_user_award_amount"))
            this.recommending_user_award_amount = (NumberUtils.parseInt(jsonObject.getString("recommending_user_award_amount")));
        if (jsonObject.containsKey("recommended_user_id"))
            this.recommended_user_id = jsonObject.getString("recommended_user_id");
        if (jsonObject.containsKey("recommended_user_phone"))
            this.recommended_user_phone = jsonObject.getString("recommended_user_phone");
        if (jsonObject.containsKey("recommended_user_award_amount"))
            this.recommended_user_award_amount = jsonObject.getString("recommended_user_award_amount");
        if (jsonObject.containsKey("recommended_time"))
            this.recommended_time = (NumberUtils.parseLong(jsonObject.getString("recommended_time")));
    }
}
