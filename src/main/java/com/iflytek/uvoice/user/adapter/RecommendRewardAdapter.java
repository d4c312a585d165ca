/*
 * Lists the coin rewards earned for recommending other users, one RechargeRecommend per
 * RecyclerView row. Each row shows the award amount passed through PayOrder.getYuan, the
 * recommended user's phone with its middle digits masked, and the recommendation date.
 * setRecommends replaces the list and redraws every row.
 */
package com.iflytek.uvoice.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.DateUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.RechargeRecommend;
import com.iflytek.uvoice.UVoiceApplication;

import java.util.List;

public class RecommendRewardAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());

    private List<RechargeRecommend> recommends;

    public RecommendRewardAdapter(List<RechargeRecommend> items) {
        recommends = items;
    }

    public class RewardHolder extends RecyclerView.ViewHolder {
        public TextView coinsView;

        public TextView callerView;

        public TextView timeView;

        public RewardHolder(View itemView) {
            super(itemView);
            coinsView = (TextView) itemView.findViewById(R.id.shengbi);
            callerView = (TextView) itemView.findViewById(R.id.caller);
            timeView = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * Keeps the first three and last four characters and puts four asterisks between them, so
     * 12345678901 becomes 123****8901. An empty string, or one shorter than 11 characters, comes
     * back unchanged.
     */
    private String maskPhone(String phone) {
        if (StringUtils.isNotEmpty(phone) && phone.length() >= 11) {
            phone = String.format("%1$s****%2$s", phone.substring(0, 3), phone.substring(phone.length() - 4));
        }
        return phone;
    }

    /**
     * attachToRoot is false, so RecyclerView adds the row itself while the row still gets the
     * parent's layout params.
     */
    public RewardHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recommendreward_item_layout, parent, false);
        RewardHolder holder = new RewardHolder(view);
        return holder;
    }

    public void bindViewHolder(RewardHolder holder, int position) {
        RechargeRecommend recommend = recommends.get(position);
        // A null element skips all three setters.
        if (holder != null && recommend != null) {
            holder.coinsView.setText(String.format("+%s声币", PayOrder.getYuan(recommend.recommending_user_award_amount)));
            holder.callerView.setText(maskPhone(recommend.recommended_user_phone));
            // Only the date is shown here, not the time of day.
            holder.timeView.setText(DateUtils.format("yyyy-MM-dd", recommend.recommended_time));
        }
    }

    /**
     * Swaps the list reference and rebinds every row. A null list gives zero rows.
     */
    public void setRecommends(List<RechargeRecommend> items) {
        recommends = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return recommends != null ? recommends.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        // The cast holds because onCreateViewHolder only builds RewardHolder instances.
        bindViewHolder((RewardHolder) viewholder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }
}
