/*
 * Holds a generated pay order with its speakers and discounts, and gives null-safe access to them.
 * Each discount getter scans payDiscounts for its source code: 1 for Alipay, 2 for WeChat, 3 for
 * Shengbi. free() checks the order's real amount.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.common.util.NumberUtils;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class Pay_order_genResult extends BaseResponse
{
    public ArrayList<PayOrderSpeaker> payOrderSpeakers;
    public ArrayList<PayDiscount> payDiscounts;
     public PayOrder payOrder;

    public int discountSize()
    {
        return payDiscounts != null ? payDiscounts.size() : 0;
    }

    public PayDiscount getWxDiscount()
    {
        return getDiscount(2);
    }

    public PayDiscount getAlipayDiscount()
    {
        return getDiscount(1);
    }

    public PayDiscount getShengbiDiscount()
    {
        return getDiscount(3);
    }

    /**
     * Scans the list and returns the first match. Returns null when the list is null or empty, or
     * when no entry has this source.
     */
    private PayDiscount getDiscount(int source)
    {
        if(discountSize() > 0)
        {
            for(PayDiscount discount : payDiscounts)
            {
                if(source == discount.discount_source)
                {
                    return discount;
                }
            }
        }

        return null;
    }

    public boolean free()
    {
        // real_amount is converted with NumberUtils.toInt. A result of 0 or less counts as free,
        // and a missing order never does.
        return payOrder != null && NumberUtils.toInt(payOrder.real_amount) <= 0;
    }

    public int speakersSize()
    {
        return payOrderSpeakers != null ? payOrderSpeakers.size() : 0;
    }

    public PayOrderSpeaker getSpeaker(int position)
    {
        // Returns null for an out-of-range position instead of throwing; for example, position 2
        // with two speakers gives null.
        return speakersSize() > 0 && position >= 0 && position < speakersSize() ? payOrderSpeakers.get(position) : null;
    }
}
