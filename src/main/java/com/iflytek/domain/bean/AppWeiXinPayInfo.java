/*
 * Builds a serializable set of payment fields from a fastjson object, copying each of eight string
 * keys into the public field of the same name.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class AppWeiXinPayInfo implements Serializable {

    public String prepay_id;
    public String code_url;
    public String app_id;
    public String partner_id;
    public String signature;
    public String nonce;
    public String timestamp;
    public String package_string;

    /**
     * Each key is copied only when present, so an absent key leaves its field null rather than
     * failing; root itself must be non-null because containsKey is called on it directly.
     */
    public AppWeiXinPayInfo(JSONObject root) {
        if (root.containsKey("prepay_id")) {
            prepay_id = root.getString("prepay_id");
        }
        if (root.containsKey("code_url")) {
            code_url = root.getString("code_url");
        }
        if (root.containsKey("app_id")) {
            app_id = root.getString("app_id");
        }
        if (root.containsKey("partner_id")) {
            partner_id = root.getString("partner_id");
        }
        if (root.containsKey("signature")) {
            signature = root.getString("signature");
        }
        if (root.containsKey("nonce")) {
            nonce = root.getString("nonce");
        }
        if (root.containsKey("timestamp")) {
            timestamp = root.getString("timestamp");
        }
        if (root.containsKey("package_string")) {
            package_string = root.getString("package_string");
        }
    }
}
