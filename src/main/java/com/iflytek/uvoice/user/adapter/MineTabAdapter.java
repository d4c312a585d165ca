/*
 * Feeds a list of FilterParams into the rows of a BaseAdapter-driven list, one row per element of
 * the list given to the constructor. getView inflates minetab_item_layout only for a fresh row and
 * stores the looked-up child views in a MineTabViewHolder kept as the row's tag. It then fills the
 * icon and title and shows or hides the tip badge and the divider from flags on the element.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.uvoice.user.FilterParams;

import java.util.ArrayList;

public class MineTabAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private ArrayList<FilterParams> items;

	private Context context;

	public MineTabAdapter(Context context, ArrayList<FilterParams> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view rather than an error.
		return items != null ? items.size() : 0;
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
		MineTabViewHolder viewHolder = null;
		// Only a fresh row is inflated and searched. A recycled convertView already carries its
		// holder in the tag set below, which avoids repeated findViewById calls while scrolling.
		if (convertView == null) {
			viewHolder = new MineTabViewHolder();
			convertView = inflater.inflate(R.layout.minetab_item_layout, null);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.redPointView = (ImageView) convertView.findViewById(R.id.redpoint);
			viewHolder.dividerView = convertView.findViewById(R.id.divider_layout);
            viewHolder.tipLayout = convertView.findViewById(R.id.rl_tip);
            viewHolder.tipView = (TextView) convertView.findViewById(R.id.tv_tip);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MineTabViewHolder) convertView.getTag();
		}

		FilterParams item = items.get(position);

		// The element's total field is used directly as a drawable resource id, and title is used
		// as the label.
		viewHolder.iconView.setImageResource(item.total);
		viewHolder.nameView.setText(item.title);

		// selected controls the whole tip area. When true the tip layout is shown and position
		// picks the badge image; when false the area is gone, whatever position holds.
		if (item.selected) {
			// 1: new message, 5: reward
			if(1 == item.position){
				viewHolder.redPointView.setImageResource(R.drawable.menu_title_newmsg_point);
			}else if(5 == item.position){
				viewHolder.redPointView.setImageResource(R.drawable.reword_tip);
                viewHolder.tipView.setText("new");
			}
            viewHolder.tipLayout.setVisibility(View.VISIBLE);
		}else{
            viewHolder.tipLayout.setVisibility(View.GONE);
        }

		// enabled governs only the divider below the row, not whether the row reacts to taps.
		if (item.enabled) {
			viewHolder.dividerView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.dividerView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the row's child views so getView can rebind a recycled row without searching the view
	 * tree again.
	 */
	private class MineTabViewHolder {

		public TextView nameView;

		public ImageView iconView;

		public ImageView redPointView;

		public View dividerView;

        public View tipLayout;

        public TextView tipView;

	}
}
