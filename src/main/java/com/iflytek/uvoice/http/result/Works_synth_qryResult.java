/*
 * Carries synthesis progress as both text and an integer, along with the temporary works URL and
 * its text portions.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.WorksTextPortion;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class Works_synth_qryResult extends BaseResponse {
    public String synth_percent;
    public int synth_percent_int;
    public String temp_works_url;
    public ArrayList<WorksTextPortion> temp_works_text;

    /**
     * Counts the text portions, giving 0 when the list is null.
     */
    public int textSize() {
        return temp_works_text != null ? temp_works_text.size() : 0;
    }
}
