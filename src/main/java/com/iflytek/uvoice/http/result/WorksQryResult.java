/*
 * Carries one works object from a works query.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Works;
import com.iflytek.domain.net.BaseResponse;

public class WorksQryResult extends BaseResponse {
    public Works works;
}
