/*
 * Carries a signature text and a timestamp for synthesis.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.net.BaseResponse;

public class Works_synth_signResult extends BaseResponse {
    public String sign_text;
    public String time_stamp;

    /**
     * True only when both sign_text and time_stamp are non-empty.
     */
    public boolean valid() {
        return StringUtils.isNotEmpty(sign_text) && StringUtils.isNotEmpty(time_stamp);
    }

}
