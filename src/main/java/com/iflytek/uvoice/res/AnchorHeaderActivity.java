/*
 * Shows a gallery of speakers taken from the intent's "speakers" extra, with position 1 selected
 * at the start. When an item is selected, the new position is stored and applied to the adapter
 * 200 ms later on the activity's handler.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.view.View;

import com.The.voice.of.God.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.SelectableListView;
import com.iflytek.controlview.ViewPager;
import com.iflytek.uvoice.res.adapter.GalleryAdapter;

import java.util.ArrayList;

/**
 * 主播界面头部的GalleryView
 */
public class AnchorHeaderActivity extends AnimationActivity implements
		SelectableListView.OnItemClickListener {

	private ViewPager viewPager;
	private GalleryAdapter adapter;

	private int selectedPosition;

	@Override
	public void onNothingSelected(SelectableListView<?> parent) {
		
	}

	@Override
	public void onItemSelected(SelectableListView<?> parent, View view,
			int position, long id) {
		// Kept in a field rather than captured by the task, so each delayed task applies the most
		// recent selection at the moment it runs. Two quick selections therefore both end on the
		// second position.
		selectedPosition = position;
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				adapter.setSelectedPosition(selectedPosition);				
			}
		}, 200L);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anchorheader_layout);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The starting selection of 1 is passed to the adapter's constructor and is overwritten by
		// onItemSelected.
		selectedPosition = 1;
		ArrayList speakers = (ArrayList) getIntent().getSerializableExtra("speakers");
		adapter = new GalleryAdapter(this, speakers, selectedPosition);
	}
}
