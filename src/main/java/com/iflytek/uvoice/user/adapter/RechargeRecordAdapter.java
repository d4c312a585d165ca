/*
 * Shows a user's recharge history in a RecyclerView, one row per RechargeOrder. onCreateViewHolder
 * inflates recharge_record_item_layout into a ViewHolder that caches its five child views, and
 * onBindViewHolder casts back to that holder and fills it from the order at that position. Rows
 * split on pay_type. Paid orders show a platform icon, a success or failure status, the amount
 * with coins and the recharge number. Every other type shows the coin icon, a source label and
 * only the coin count. setOrders swaps in a new list and redraws all rows.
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
import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.uvoice.UVoiceApplication;

import java.util.ArrayList;

public class RechargeRecordAdapter extends RecyclerView.Adapter {

    /**
     * The inflater is built from the application instance, so the adapter holds no Activity
     * context.
     */
    private LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());

    private ArrayList<RechargeOrder> orders;

    public RechargeRecordAdapter(ArrayList<RechargeOrder> items) {
        orders = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;

        public TextView statusView;

        public TextView descView;

        public TextView timeView;

        public TextView idView;


        public ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.platicon);
            statusView=(TextView)itemView.findViewById(R.id.status);
            descView = (TextView) itemView.findViewById(R.id.desc);
            timeView = (TextView) itemView.findViewById(R.id.createtime);
            idView=(TextView)itemView.findViewById(R.id.rechargeid);
        }
    }

    /**
     * Inflating against parent with attachToRoot false gives the row the RecyclerView's layout
     * params while leaving the attaching to RecyclerView.
     */
    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recharge_record_item_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Both branches set the visibility of the status, time and id views, so a recycled holder
     * never keeps the previous order's layout.
     */
    public void bindViewHolder(ViewHolder holder, int position) {
        RechargeOrder order = orders.get(position);
        // pay types 1 and 2 are real payments (Alipay / WeChat), the others are granted coins
        if(order.pay_type==1||order.pay_type==2) {
            // A recharge_status of 1 is shown as success and stamped with pay_time. Any other
            // status is shown as failed, in the tip color, and stamped with create_at instead.
            if (order.recharge_status == 1) {
                holder.statusView.setText("充值成功");
                holder.statusView.setTextColor(UVoiceApplication.getInstance().getResources().getColor(R.color.client_color));
                // A timestamp of zero or below counts as unknown, so the time line is hidden
                // rather than formatted.
                if (order.pay_time <= 0) {
                    holder.timeView.setVisibility(View.GONE);
                } else {
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.timeView.setText(DateUtils.format("yyyy-MM-dd HH:mm", order.pay_time));
                }
            } else {
                holder.statusView.setText("充值失败");
                holder.statusView.setTextColor(UVoiceApplication.getInstance().getResources().getColor(R.color.pay_tips_color));
                if (order.create_at <= 0) {
                    holder.timeView.setVisibility(View.GONE);
                } else {
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.timeView.setText(DateUtils.format("yyyy-MM-dd HH:mm", order.create_at));
                }
            }
            if (1 == order.pay_type) {
                holder.iconView.setImageResource(R.drawable.pay_order_alipay);
            } else if (2 == order.pay_type) {
                holder.iconView.setImageResource(R.drawable.pay_order_wexin);
            }
            // For example, an order whose getPayAmount gives 6 and getCoins gives 60 reads 6元
            // 充值60声币: the amount in yuan, then the coins credited.
            holder.descView.setText(String.format("%1$s元 充值%2$s声币", order.getPayAmount(), order.getCoins()));
            holder.idView.setText(String.format("流水号：%s",order.recharge_no));
            holder.idView.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
        }
        else{
            // Type 3 marks coins earned from a task, while 4, 5 and 6 all read as a system gift.
            // Any other value hides the status label.
            if(order.pay_type==4){
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText("系统赠送");
            }else if(order.pay_type==5){
                holder.statusView.setText("系统赠送");
                holder.statusView.setVisibility(View.VISIBLE);
            }else if(order.pay_type==6){
                holder.statusView.setText("系统赠送");
                holder.statusView.setVisibility(View.VISIBLE);
            }
            else if(order.pay_type==3){
                holder.statusView.setText("任务获取");
                holder.statusView.setVisibility(View.VISIBLE);
            }
            else {
                holder.statusView.setVisibility(View.GONE);
            }
            // The status color is reset here because a recycled holder may still carry the failure
            // color from a paid order.
            holder.statusView.setTextColor(UVoiceApplication.getInstance().getResources().getColor(R.color.client_color));
            holder.iconView.setImageResource(R.drawable.shengbi_icon);
            holder.descView.setText(String.format("%s声币",order.getCoins()));
            holder.idView.setVisibility(View.GONE);
            // Granted coins always use pay_time for the row's date, with the same zero-or-below
            // rule as paid rows.
            if (order.pay_time <= 0) {
                holder.timeView.setVisibility(View.GONE);
            } else {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(DateUtils.format("yyyy-MM-dd HH:mm", order.pay_time));
            }
        }
    }

    /**
     * Replaces the list reference, not its contents, and refreshes every row. A null list is
     * allowed and gives zero rows.
     */
    public void setOrders(ArrayList<RechargeOrder> items) {
        orders =items;
        notifyDataSetChanged();
    }



    @Override
    public int getItemCount() {
        return orders !=null?orders.size():0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        bindViewHolder((ViewHolder) viewholder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }
}
