/*
 * Carries the prog list of a prog query response.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class ProgQryResult extends BaseResponse {

    public ArrayList<Prog> progs;

    /**
     * Gives 0 when progs is null.
     */
    public int size() {
        return progs != null ? progs.size() : 0;
    }

}
