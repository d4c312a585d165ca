/*
 * Supplies a RecyclerView with payment orders, one row per order showing its name, order number,
 * pay time and an amount with a platform icon. onCreateViewHolder and onBindViewHolder only
 * delegate to createHolder and bindHolder. bindHolder picks the price text and icon from pay_type.
 * setOrders replaces the list and redraws every row. A null list shows no rows.
 */
package com.iflytek.uvoice.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.DateUtils;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.uvoice.UVoiceApplication;

import java.util.ArrayList;

public class ConsumptionAdapter extends RecyclerView.Adapter {

    /**
     * May be null; getItemCount then returns 0.
     */
    private ArrayList<PayOrder> orders;
    /**
     * Inflater from the application context, created once per adapter.
     */
    private LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());

    public ConsumptionAdapter(ArrayList<PayOrder> orders) {
        this.orders = orders;
    }

    public ConsumptionHolder createHolder(ViewGroup parent, int type) {
        // Passing the parent with attach false gives the row layout params from the list without
        // adding it twice.
        View v = inflater.inflate(R.layout.consumption_item_layout, parent, false);
        ConsumptionHolder holder = new ConsumptionHolder(v);
        return holder;
    }

    public void bindHolder(ConsumptionHolder holder, int pos) {
        // A null entry is skipped, so that row's views keep whatever they held before.
        final PayOrder order = orders.get(pos);
        if (order != null) {
            holder.nameText.setText(order.order_name);
            holder.orderIdText.setText(String.format("订单号：%s", order.order_no));
            // pay_time is formatted with minute precision, e.g. a value rendered as "2020-01-31
            // 14:05".
            holder.timeText.setText(DateUtils.format("yyyy-MM-dd HH:mm", order.pay_time));
            // pay_type 3 shows the amount plus "声币" with the coin icon, 1 and 2 show the amount
            // plus "元" with different platform icons, 4 shows "免费" with the coin icon, and any
            // other value hides both views. For example, pay_type 1 with amount 9.9 gives "9.9元".
            if (order.pay_type == 3) { //声币付款
                holder.priceText.setText(String.format("%s声币", order.getPay_amount()));
                holder.platformIcon.setImageResource(R.drawable.shengbi_icon);
                // Visibility is set again in each branch because recycled holders may have been
                // hidden by the fallback case.
                holder.priceText.setVisibility(View.VISIBLE);
                holder.platformIcon.setVisibility(View.VISIBLE);
            }
            else if (order.pay_type == 1) {
                holder.priceText.setText(String.format("%s元", order.getPay_amount()));
                holder.platformIcon.setImageResource(R.drawable.pay_order_alipay);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.platformIcon.setVisibility(View.VISIBLE);
            }
            else if (order.pay_type == 2) {
                holder.priceText.setText(String.format("%s元", order.getPay_amount()));
                holder.platformIcon.setImageResource(R.drawable.pay_order_wexin);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.platformIcon.setVisibility(View.VISIBLE);
            }
            else if (order.pay_type == 4) { //免费支付
                holder.priceText.setText("免费");
                holder.platformIcon.setImageResource(R.drawable.shengbi_icon);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.platformIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.priceText.setVisibility(View.GONE);
                holder.platformIcon.setVisibility(View.GONE);
            }
        }
    }

    public void setOrders(ArrayList<PayOrder> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return orders != null ? orders.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ConsumptionHolder instances.
        bindHolder((ConsumptionHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Caches the row's child views once, so binding does no view lookups.
     */
    public class ConsumptionHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView orderIdText;
        public TextView timeText;
        public TextView priceText;
        public ImageView platformIcon;

        public ConsumptionHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.name);
            orderIdText = (TextView) v.findViewById(R.id.orderid);
            timeText = (TextView) v.findViewById(R.id.createtime);
            priceText = (TextView) v.findViewById(R.id.price);
            platformIcon = (ImageView) v.findViewById(R.id.platicon);
        }
    }
}
