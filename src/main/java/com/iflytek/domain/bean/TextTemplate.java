/*
 * Plain template record with id, name, categories, labels and body text; fastjson skips the two UI
 * flags when deserializing, so they start false.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TextTemplate implements Serializable{
    public String id;
    public String name;
    public String categories;
    public String lables;
    public String text;//模板正文

    @JSONField(deserialize = false)
    public boolean isSelect = false;
    @JSONField(deserialize = false)
    public boolean isOpen = false;
}
