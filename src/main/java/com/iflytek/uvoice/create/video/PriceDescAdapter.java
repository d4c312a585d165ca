/*
 * Renders each VideoPrice's desc_info as a gray 14sp left-aligned TextView row, tinting the
 * leading characters in the title color when the description contains level_name. The row count
 * follows the list passed to the constructor, and a null list gives zero rows.
 */
package com.iflytek.uvoice.create.video;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.VideoPrice;

import java.util.List;

public class PriceDescAdapter extends BaseAdapter {
	private List<VideoPrice> prices;
	private Context context;
	
	public PriceDescAdapter(Context c, List<VideoPrice> p){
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
		// convertView is reused when given, so every style property is set again on each call
		// rather than only when the view is created.
		TextView v;
		if (convertView==null){
			v = new TextView(context);
		}else{
			v = (TextView) convertView;
		}
		
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		v.setTextColor(context.getResources().getColor(R.color.sgray));
		v.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		v.setLineSpacing(DensityUtils.dp2px(2.0F, context), 1);
		
		VideoPrice price = prices.get(position);
		if (StringUtils.isNotEmpty(price.desc_info)){
			// The tint always covers the first level_name.length() characters of desc_info. For
			// example, level_name "HD" with desc_info "HD 720p" tints characters 0 to 1.
			if (StringUtils.isNotEmpty(price.level_name) && price.desc_info.contains(price.level_name)){
				SpannableString ss = new SpannableString(price.desc_info);
				int len = price.level_name.length();
				if (len>0){
					ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.client_title_color)), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				v.setText(ss);
			}else{
				v.setText(price.desc_info);
			}
		}
		
		return v;
	}

}
