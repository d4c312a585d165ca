/*
 * Holds a text and rgb string pair, either empty or copied from a fastjson object where each key
 * is read only when present.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Label implements Serializable {
    public String text;
    public String rgb;

    public Label() {

    }

    public Label(JSONObject root){
        if(root.containsKey("text")) {
            this.text = root.getString("text");
        }

        if(root.containsKey("rgb")) {
            this.rgb = root.getString("rgb");
        }
    }
}
