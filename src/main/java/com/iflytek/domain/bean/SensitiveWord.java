/*
 * Plain holder of a sensitive word with its level and category.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 敏感词汇
 */
public class SensitiveWord implements Serializable {
    public String text;//敏感词汇
    public int level;//级别
    public String category_name;//敏感词类型
}
