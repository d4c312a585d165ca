/*
 * Response wrapper holding one PayOrder in its payOrder field.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.net.BaseResponse;

public class Pay_order_detailResult extends BaseResponse
{
    public PayOrder payOrder;
}
