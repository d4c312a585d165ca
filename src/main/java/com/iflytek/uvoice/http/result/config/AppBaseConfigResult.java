/*
 * Holds the app's base configuration from the server: synthesis rates, contact and help links,
 * shop and storage settings, and a synthesis text cap. Its only logic, supportUVoice, counts a
 * missing or empty ext2_field, or the value "0", as support enabled.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.net.BaseResponse;

public class AppBaseConfigResult extends BaseResponse
{

    public int synth_fast_rate;
    public int synth_slow_rate;
    public String weixin_account;
    public String website;
    public String contact_url;
    public String qq;
    /**
     * Starts at SYNTH_DEFAULT_MAXLEN, 20000, and keeps that value unless something assigns it.
     */
    public int temp_worsk_synth_max_len = SYNTH_DEFAULT_MAXLEN;
    public String ext2_field;

    public String help_url;
    public String agreement_url;

    public String shops_url;
    public String shops_id;

    public String oss_END_POINT_INTERNET;
    public String oss_ACCESS_KEY;
    public String oss_ACCESS_SECRET;
    public String oss_BUCKET_NAME;
    public String oss_OSS_FILE_URL_PREFIX;

    public static final int SYNTH_DEFAULT_MAXLEN = 20000;

    /**
     * 如果未配置则默认支持朗读音
     */
    public boolean supportUVoice(){
        return StringUtils.isEmpty(ext2_field) || "0".equals(ext2_field);
    }


}
