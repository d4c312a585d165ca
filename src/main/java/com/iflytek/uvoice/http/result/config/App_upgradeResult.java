/*
 * Carries the server's upgrade verdict, with a target version, url, tips and QR code;
 * is_need_upgrade matches one of the three constants: 0 none, 1 forced, 2 advised.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.domain.net.BaseResponse;

public class App_upgradeResult extends BaseResponse
{
    public int is_need_upgrade;
    public String target_version_no;
    public String url;
    public String tips;
    public String qr_code;

    public final static int UPGRADE_UNNEED = 0;
    public final static int UPGRADE_FORCE = 1;
    public final static int UPGRADE_ADVICE = 2;
}
