/*
 * Holds one category's id, name, image and channel number and name, built either empty or from a
 * fastjson object.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

public class Category implements Serializable {
    /**
     * Id that Location.containAllCategory looks for among a location's categories.
     */
    public static final String MORE_ID = "1";
    public String category_id;
    public String category_name = "";
    public String img_url;
    public int prog_no; // 频道号
    public String prog_name; // 频道名

    public Category() {

    }

    /**
     * Falls back to "" when category_name is null, which the constructor can set when the JSON
     * value is null.
     */
    public String getCategory_name() {
        return category_name == null ? "" : category_name;
    }

    public Category(JSONObject root){
        if(root.containsKey("category_id")) {
            category_id = root.getString("category_id");
        }

        if(root.containsKey("category_name")) {
            category_name = root.getString("category_name");
        }

        if(root.containsKey("img_url")) {
            img_url = root.getString("img_url");
        }

        // prog_no arrives as a string and is converted through NumberUtils; when the key is absent
        // it stays 0.
        if(root.containsKey("prog_no")) {
            prog_no = NumberUtils.parseInt(root.getString("prog_no"));
        }

        if(root.containsKey("prog_name")) {
            prog_name = root.getString("prog_name");
        }
    }
}
