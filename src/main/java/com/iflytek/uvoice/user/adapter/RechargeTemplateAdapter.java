/*
 * Renders the recharge price options through a BaseAdapter and highlights the one chosen option.
 * setSelectedIndex sets selectedIndex, which getView compares with each position to pick the
 * selected or normal background and text color. Each row shows the real amount in yuan and the
 * coin count. It can also show a label from desc_info, which changes how the content block is
 * centered.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.uvoice.UVoiceApplication;

import java.util.ArrayList;

public class RechargeTemplateAdapter extends BaseAdapter {

    private ArrayList<RechargeTemplate> templates;

    private LayoutInflater inflater;

    /**
     * -1 matches no position, so every option draws in the normal style until setSelectedIndex is
     * called.
     */
    private int selectedIndex = -1;

    private Context context;

    public RechargeTemplateAdapter(Context context, ArrayList<RechargeTemplate> items) {
        // Views are inflated through the application instance, while colors are read from the
        // constructor's context.
        inflater = LayoutInflater.from(UVoiceApplication.getInstance());
        this.templates = items;
        this.context = context;
    }

    private class TemplateViewHolder {
        public TextView moneyView;

        public TextView coinsView;

        public TextView labelView;

        public View contentView;

        public View layoutView;
    }

    /**
     * Redraws only when the index actually changes; passing the current index again does nothing.
     * An index outside the list leaves every row unselected.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return templates != null ? templates.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TemplateViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new TemplateViewHolder();
            convertView = inflater.inflate(R.layout.recharge_item_layout, null);
            viewHolder.contentView = convertView.findViewById(R.id.content);
            viewHolder.layoutView = convertView.findViewById(R.id.itemlayout);
            viewHolder.coinsView = (TextView) convertView.findViewById(R.id.shengbi);
            viewHolder.moneyView = (TextView) convertView.findViewById(R.id.money);
            viewHolder.labelView=(TextView) convertView.findViewById(R.id.label);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TemplateViewHolder) convertView.getTag();
        }
        RechargeTemplate template = templates.get(position);
        if (template != null) {
            // For example, a template with a real amount of 6 and 60 coins shows 6元 and 60声币.
            viewHolder.moneyView.setText(String.format("%s元", template.getReal_amount()));
            viewHolder.coinsView.setText(String.format("%s声币", template.getCoins()));
        }
        int color = 0;

        // The selected row gets the client color and the selected background. Every other row gets
        // the title color and the normal background, so recycled rows lose an old highlight.
        if (position == selectedIndex) {
            color = context.getResources().getColor(R.color.client_color);
            viewHolder.layoutView.setBackgroundResource(R.drawable.recharge_item_bg_sel);
        } else {
            color = context.getResources().getColor(R.color.client_title_color);
            viewHolder.layoutView.setBackgroundResource(R.drawable.recharge_item_bg_nor);
        }

        viewHolder.moneyView.setTextColor(color);
        viewHolder.coinsView.setTextColor(color);

        // The content view's params are cast to RelativeLayout params, so the content view must
        // sit directly inside a RelativeLayout in recharge_item_layout.
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)viewHolder.contentView.getLayoutParams();

        // With a label shown, the content is centered only horizontally. Without a label it is
        // centered on both axes.
        if(StringUtils.isNotEmpty(template.desc_info)){
            viewHolder.labelView.setText(template.desc_info);
            viewHolder.labelView.setVisibility(View.VISIBLE);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }else{
            viewHolder.labelView.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        viewHolder.contentView.setLayoutParams(layoutParams);
        return convertView;
    }
}
