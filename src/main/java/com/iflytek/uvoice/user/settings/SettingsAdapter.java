/*
 * Renders SettingsItem rows for the settings list. A type 5 row gets the logout layout with its
 * title, and every other type gets a name and description row recycled through a ViewHolder tag.
 */
package com.iflytek.uvoice.user.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.uvoice.UVoiceApplication;

import java.util.ArrayList;

/**
 * 用户中心设置适配器
 */
public class SettingsAdapter extends BaseAdapter {

	private ArrayList<SettingsItem> items;
	private LayoutInflater inflater;

	public SettingsAdapter(ArrayList<SettingsItem> items) {
		this.items = items;
		inflater = LayoutInflater.from(UVoiceApplication.getInstance());
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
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
		// Logout rows are inflated fresh every time and carry no ViewHolder tag, so they are never
		// reused as ordinary rows.
		if (5 == items.get(position).type) {
			convertView = inflater.inflate(R.layout.loginout_layout, null);
			((TextView) convertView.findViewById(R.id.logout)).setText(items.get(position).title);
		} else {
			ViewHolder holder;
			// A recycled view is reused only if its tag is a ViewHolder, which rules out a
			// recycled logout view.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = inflater.inflate(R.layout.settings_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.descView = (TextView) convertView.findViewById(R.id.desc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SettingsItem setting = items.get(position);
			holder.nameView.setText(setting.title);
			// An empty or null desc leaves the description view's current text untouched.
			if (StringUtils.isNotEmpty(setting.desc)) {
				holder.descView.setText(setting.desc);
			}
		}

		return convertView;
	}
	
	private class ViewHolder {
		public TextView nameView;
		public TextView descView;
	}
}
