/*
 * Merges pages of pay orders into one list for a paged response. addList appends each page and
 * ignores null or empty pages. size counts the merged orders.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.net.PagedResponse;

import java.util.ArrayList;

public class Pay_order_listResult extends PagedResponse
{
    public ArrayList<PayOrder> payOrders;

    public void addList(ArrayList<PayOrder> workses)
    {
        if(workses != null && !workses.isEmpty())
        {
            if(payOrders == null)
            {
                payOrders = new ArrayList<PayOrder>();
            }

            payOrders.addAll(workses);
        }
    }

    @Override
    public int size()
    {
        return payOrders != null ? payOrders.size() : 0;
    }
}
