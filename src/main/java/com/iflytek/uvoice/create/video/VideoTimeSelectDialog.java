/*
 * Dialog asking whether to run a paid video order now or in idle time. Each choice dismisses the
 * dialog before notifying the listener, and cancel only dismisses it. The idle label and the
 * discount line are filled from the VideoPrice given at construction.
 */
package com.iflytek.uvoice.create.video;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.VideoPrice;

public class VideoTimeSelectDialog extends BaseDialog implements View.OnClickListener {
	private View nowButton;
	private TextView idleDescView;
	private TextView discountView;
	private View idleButton;
	private View cancelButton;
	private VideoPrice price;
	/**
	 * A null listener is allowed; clicks then only dismiss the dialog.
	 */
	private VideoTimeSelectListener listener;
	
	public interface VideoTimeSelectListener{
		public void onPayNow();
		public void onIdlePay();
	}
	
	public VideoTimeSelectDialog(Context context, VideoPrice p, VideoTimeSelectListener l) {
		super(context);
		price = p;
		listener = l;
	}

	@Override
	public void onClick(View v) {
		// Views are bound in onCreate, so these comparisons can only match after the dialog has
		// been shown.
		if (v==nowButton){
			dismiss();
			if (listener!=null)listener.onPayNow();
		}else if (v==idleButton){
			dismiss();
			if (listener!=null)listener.onIdlePay();
		}else if (v==cancelButton){
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videocreate_timeselect_dialog);
		nowButton = findViewById(R.id.now);
		idleButton = findViewById(R.id.idle_layout);
		discountView = (TextView) findViewById(R.id.discount_desc);
		idleDescView = (TextView) findViewById(R.id.idle);
		cancelButton = findViewById(R.id.cancel);
		nowButton.setOnClickListener(this);
		idleButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// The spans start at index 4, the length of the fixed four-character heading, so the
		// newline, the parentheses and idle_desc become gray at 13dp. For example, a 5-character
		// idle_desc gives a 12-character string with characters 4 to 11 styled.
		if (price!=null && StringUtils.isNotEmpty(price.idle_desc)){
			String wrapped = "闲时合成\n(" + price.idle_desc + ")";
			SpannableString ss = new SpannableString(wrapped);
			ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.sgray)), 4, wrapped.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(13, true), 4, wrapped.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			idleDescView.setText(ss);
		}
		
		// Without a discount_desc, the line is hidden entirely rather than left empty.
		if (price!=null && StringUtils.isNotEmpty(price.discount_desc)){
			discountView.setVisibility(View.VISIBLE);
			discountView.setText(price.discount_desc);
		}else{
			discountView.setVisibility(View.GONE);
		}
	}
	
	
}
