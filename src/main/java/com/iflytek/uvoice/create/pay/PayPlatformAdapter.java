/*
 * List adapter for payment options. Each row shows the option's icon and title. A type "1" row
 * shows a recharge button while recharge is enabled; every other row shows a selection mark and an
 * optional discount line. selectedIndex marks the chosen row and triggers a redraw when it
 * changes. fixedSelection pins the selection to 0 and greys out every row that is not type "1".
 * Recharge taps go to the listener given at construction.
 */
package com.iflytek.uvoice.create.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;

import java.util.ArrayList;

public class PayPlatformAdapter extends BaseAdapter {

	public interface RechargeClickListener {
		public void onRechargeClick();
	}
	private LayoutInflater inflater;
	private ArrayList<PayOption> platforms;
	private Context context;
	/**
	 * -1 means no row is selected, so every selectable row shows the unselected image.
	 */
	private int selectedIndex = -1;
	private RechargeClickListener rechargeListener;
	private boolean rechargeEnabled;
	private boolean fixedSelection;
	public PayPlatformAdapter(Context context, ArrayList<PayOption> platforms, RechargeClickListener listener) {
		this.context = context;
		this.platforms = platforms;
		this.inflater = LayoutInflater.from(context);
		this.rechargeListener = listener;
	}
	
	public void setSelectedIndex(int index) {
		// With fixed selection on, any requested index becomes 0, so only the first row can carry
		// the selected image.
		if (fixedSelection)
			index = 0;
		// The list redraws only on a real change. For example, calling with 2 twice notifies once.
		if (this.selectedIndex != index) {
			this.selectedIndex = index;
			this.notifyDataSetChanged();
		}
	}
	
	public void setRechargeEnabled(boolean enabled) {
		// Neither this nor setFixedSelection redraws by itself. The new value shows when getView
		// next runs, such as after setSelectedIndex notifies.
		this.rechargeEnabled = enabled;
	}
	
	public void setFixedSelection(boolean fixed) {
		this.fixedSelection = fixed;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (platforms != null ? platforms.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Rows read the option list directly in getView, so getItem and getItemId are not used to
		// fetch them.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class PlatformViewHolder {
		public ImageView icon;
		public TextView name;
		public ImageView selectedIcon;
		public View rechargeButton;
		public View preferentialLayout;
		public TextView  preferentialText;
		public TextView rechargeTips;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlatformViewHolder holder;
		// The first use of a row inflates it and caches its child views in the tag, and recycled
		// rows reuse them. Because of this, every branch below sets each visibility, image and
		// listener explicitly.
		if(convertView == null){  
	           convertView = inflater.inflate(R.layout.payorder_platform_item, null);
	           holder = new PlatformViewHolder();
	           holder.icon = (ImageView)convertView.findViewById(R.id.icon);
	           holder.name = (TextView)convertView.findViewById(R.id.name);
	           holder.selectedIcon = (ImageView)convertView.findViewById(R.id.selectedimg);
	           holder.rechargeButton = convertView.findViewById(R.id.rechargebtn);
	           holder.preferentialLayout = convertView.findViewById(R.id.preferential_layout);
	           holder.preferentialText = (TextView)convertView.findViewById(R.id.preferential);
	           holder.rechargeTips = (TextView)convertView.findViewById(R.id.rechargetips);
	           convertView.setTag(holder);  
	    }else{  
           holder = (PlatformViewHolder)convertView.getTag();  
	    }
		PayOption option = platforms.get(position);
		if (option != null) {
			holder.icon.setImageResource(option.value);
			holder.name.setText(option.title);
			// Only type "1" with recharge enabled shows the recharge button and tips, and it hides
			// the selection mark and discount line.
			if ("1".equals(option.type) && rechargeEnabled) {
				holder.rechargeButton.setVisibility(View.VISIBLE);
				holder.rechargeButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (rechargeListener != null) {
							rechargeListener.onRechargeClick();
						}
					}
				});
				holder.rechargeTips.setVisibility(View.VISIBLE);
				holder.selectedIcon.setVisibility(View.GONE);
				holder.preferentialLayout.setVisibility(View.GONE);
			}
			else {
				holder.rechargeButton.setVisibility(View.GONE);
				// The listener is cleared because this row view may be recycled from a recharge
				// row.
				holder.rechargeButton.setOnClickListener(null);
				holder.rechargeTips.setVisibility(View.GONE);
				holder.selectedIcon.setVisibility(View.VISIBLE);
				if (this.selectedIndex == position)
					holder.selectedIcon.setImageResource(R.drawable.pay_platform_sel);
				else
					holder.selectedIcon.setImageResource(R.drawable.pay_platform_unsel);
				
				// The discount line appears only when a discount exists and its desc_info is
				// non-empty.
				if (option.discount != null && StringUtils.isNotEmpty(option.discount.desc_info)) {
					//显示付费优惠信息
					holder.preferentialLayout.setVisibility(View.VISIBLE);
					holder.preferentialText.setText(option.discount.desc_info);
				} else {
					holder.preferentialLayout.setVisibility(View.GONE);
				}
			}
			// Under fixed selection, every row except type "1" is greyed out. Types "2" and "3"
			// swap to their unselected icons, other types keep option.value, the name turns gray
			// and the mark is hidden, even on row 0.
			if (fixedSelection && !"1".equals(option.type)) {
				if ("2".equals(option.type))
					holder.icon.setImageResource(R.drawable.pay_order_alipay_unsel);
				else if ("3".equals(option.type)) 
					holder.icon.setImageResource(R.drawable.pay_order_wexin_unsel);
				holder.name.setTextColor(context.getResources().getColor(R.color.sgray));
				holder.selectedIcon.setVisibility(View.GONE);
			}
			else {
				// In the other case the normal icon and colour are restored for recycled rows. The
				// mark is shown again except on a type "1" row with recharge enabled, where it
				// stays hidden.
				holder.icon.setImageResource(option.value);
				holder.name.setTextColor(context.getResources().getColor(R.color.dark_gray));
				if (!("1".equals(option.type) && rechargeEnabled))
					holder.selectedIcon.setVisibility(View.VISIBLE);
			}
			
		}
		return convertView;
	}

}
