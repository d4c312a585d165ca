/*
 * Plain holder for one saved material: an int type and three public strings that callers set
 * directly.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 保存的素材
 */
public class SaveMaterial implements Serializable{
    public int  type;//素材类型
    public String source;
    public String replaced_img;//视频替换图片
    public String destinate;
}
