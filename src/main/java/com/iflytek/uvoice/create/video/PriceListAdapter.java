/*
 * Builds one centered white 16sp TextView button per VideoPrice. Each button shows the level name
 * followed by either a free label or the real_amount formatted through PayOrder.getYuan with a
 * currency suffix, and a null list yields no rows.
 */
package com.iflytek.uvoice.create.video;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.VideoPrice;

import java.util.List;

public class PriceListAdapter extends BaseAdapter {
	private List<VideoPrice> prices;
	private Context context;
	
	public PriceListAdapter(Context c, List<VideoPrice> p){
		context = c;
		prices = p;
	}

	@Override
	public int getCount() {
		return prices!=null?prices.size():0;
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
		TextView v;
		if (convertView==null){
			v = new TextView(context);
		}else{
			v = (TextView) convertView;
		}
		
		// Style is reapplied on every call because recycled views come back through convertView.
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		v.setTextColor(context.getResources().getColor(R.color.white));
		v.setGravity(Gravity.CENTER);
		v.setBackgroundResource(R.drawable.play_create_bg);
		int pad = DensityUtils.dp2px(10.0F, context);
		v.setPadding(0, pad, 0, pad);
		
		VideoPrice price = prices.get(position);
		if (price!=null){
			// A real_amount of zero or below selects the free label. Any positive amount shows
			// level_name, then the getYuan result, then the suffix.
			v.setText(price.real_amount<=0?String.format("%1$s %2$s", price.level_name, "免费"):String.format("%1$s %2$s声币", price.level_name, PayOrder.getYuan(price.real_amount)));
		}
		return v;
	}

}
