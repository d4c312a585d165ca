/*
 * Plain price record for a video template level, holding amounts, start and end times, a discount
 * and display text; it has no logic and is filled field by field.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class VideoPrice implements Serializable {
    public String id;
    public String video_tpl_id;
    public int level;
    public String level_name;
    public int source_amount;
    public int real_amount;
    public long start_at;
    public long end_at;
    public int discount_amount;
    public String discount_desc;
    public String desc_info;
    public int sort;
    public String idle_desc;
}
