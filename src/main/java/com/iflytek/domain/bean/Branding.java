/*
 * Plain serializable holder of a branding entry's text, image, audio and video fields, with
 * durations stored as integers.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class Branding implements Serializable {

    public int id;
    public String name;
    public String title;
    public String desc;
    public String img_url;
    public String audio_url;
    public int audio_duration;
    public String video_url;
    public int video_duration;
    public String ext_field;

}
