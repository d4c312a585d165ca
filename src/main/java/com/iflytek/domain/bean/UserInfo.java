/*
 * Holds a user's profile, contact, login and referral details, filled from a fastjson object by
 * copying each key only when it is present. String keys are copied as getString returns them.
 * u_type is read as a string and parsed with NumberUtils, and USER_TYPE_NORMAL is the value 1 that
 * the u_type comment gives for an ordinary user. The no-argument constructor leaves every field at
 * its default for code that assigns fields itself.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public static final int USER_TYPE_NORMAL = 1;

    public String id;
    public String poster;           //用户头像
    public String nickname;         //用户昵称
    public String email;            //电子邮箱
    public String phone;            //手机号码
    public String pass_word;            //密码
    public String signature;       //用户个性签名
    public String birthday;         //用户出生年月日
    public String address;          //用户住址
    public String city;             //用户所在城市
    public String credit;
    public String last_login_time;  //上次登录时间
    public String token;
    /**
     * Stays 0 when the key is absent, which differs from USER_TYPE_NORMAL.
     */
    public int u_type;              //用户类型：1普通用户
    public String recommend_code;      //推荐码
    public String recommend_qrcode_url;  //推荐码二维码地址
    public String recommender_id;     //推荐人id
    public String recommender_phone;  //推荐人手机号

    public UserInfo(){

    }

    /**
     * obj must be non-null. Absent keys leave fields null, and a key present with a JSON null
     * value also stores null through getString.
     */
    public UserInfo(JSONObject obj){
        if (obj.containsKey("id")) {
            id = obj.getString("id");
        }
        if (obj.containsKey("poster")) {
            poster = obj.getString("poster");
        }
        if (obj.containsKey("nickname")) {
            nickname = obj.getString("nickname");
        }
        if (obj.containsKey("email")) {
            email = obj.getString("email");
        }
        if (obj.containsKey("phone")) {
            phone = obj.getString("phone");
        }
        if (obj.containsKey("pass_word")) {
            pass_word = obj.getString("pass_word");
        }
        if (obj.containsKey("signature")) {
            signature = obj.getString("signature");
        }
        if (obj.containsKey("birthday")) {
            birthday = obj.getString("birthday");
        }
        if (obj.containsKey("address")) {
            address = obj.getString("address");
        }
        if (obj.containsKey("city")) {
            city = obj.getString("city");
        }
        if (obj.containsKey("credit")) {
            credit = obj.getString("credit");
        }
        if (obj.containsKey("last_login_time")) {
            last_login_time = obj.getString("last_login_time");
        }
        if (obj.containsKey("token")) {
            token = obj.getString("token");
        }
        if (obj.containsKey("recommend_code")) {
            recommend_code = obj.getString("recommend_code");
        }
        if (obj.containsKey("recommend_qrcode_url")) {
            recommend_qrcode_url = obj.getString("recommend_qrcode_url");
        }
        if (obj.containsKey("recommender_id")) {
            recommender_id = obj.getString("recommender_id");
        }
        if (obj.containsKey("recommender_phone")) {
            recommender_phone = obj.getString("recommender_phone");
        }
        // getString turns a numeric JSON value into its text, so NumberUtils receives the same
        // input whether the server sends 1 or "1".
        if (obj.containsKey("u_type")) {
            u_type = NumberUtils.toInt(obj.getString("u_type"));
        }
    }
}
