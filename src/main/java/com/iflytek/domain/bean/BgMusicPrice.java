/*
 * Holds one background music price record as package-visible strings, with no parsing or logic.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class BgMusicPrice implements Serializable {

    String id;
    String bgmusic_id;
    String amount;

    String desc_info;
    String start_at;
    String end_at;

}
