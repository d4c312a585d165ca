/*
 * Supplies a Gallery with one round image per speaker, drawing the selected entry larger and fully
 * opaque and the others smaller and faded. The selected index lives in the adapter. Changing it
 * through setSelectedPosition triggers a redraw, and getView reads it for each item together with
 * two pixel sizes computed once in the constructor.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
	private ArrayList<Speaker> speakers;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Compared against each position in getView; it need not lie within the list, in which case
	 * every item is drawn small.
	 */
	private int selectedPosition;
	private int bigSize;
	private int smallSize;
	
	public GalleryAdapter(Context context, ArrayList<Speaker> speakers, int selectedPosition) {
		super();
		this.context = context;
		this.speakers = speakers;
		this.inflater = LayoutInflater.from(context);
		this.selectedPosition =selectedPosition;
		// Converted from 135 and 85 dp once, so getBigSize and getSmallSize return the same pixel
		// values used for item layout.
		bigSize = DensityUtils.dipToPx(135, context);
		smallSize = DensityUtils.dipToPx(85, context);
	}

	public int getBigSize() {
		return bigSize;
	}
	
	public void setSelectedPosition(int position) {
		// Skipping an unchanged index avoids redrawing every visible item for nothing.
		if(this.selectedPosition != position){
			this.selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	public int getSmallSize() {
		return smallSize;
	}

	@Override
	public int getCount() {
		// A null speaker list is reported as empty rather than failing.
		return speakers != null ? speakers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private class ViewHolder{
		public SimpleDraweeView img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A recycled view already carries its holder in its tag, so the image view is looked up
		// only when a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.virtualanchor_gallery_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (SimpleDraweeView) convertView.findViewById(R.id.header_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder= (ViewHolder) convertView.getTag();
		}

		Speaker speaker =  speakers.get(position);
		// A null entry leaves whatever image the recycled view last showed.
		if(speaker != null){
			if(StringUtils.isNotEmpty(speaker.img_url)){
				ImageLoader.load(viewHolder.img, speaker.img_url);
			}else{
				viewHolder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.auther_img));
			}
		}	
	
		// Layout params and alpha are set on every call, since a recycled view may come from an
		// item in the other state.
		if(selectedPosition == position){
			convertView.setLayoutParams(new Gallery.LayoutParams(bigSize, bigSize));
			viewHolder.img.setAlpha(255);
		}else{
			convertView.setLayoutParams(new Gallery.LayoutParams(smallSize, smallSize));
			viewHolder.img.setAlpha(85);
		}
	
		return convertView;
	}
}
