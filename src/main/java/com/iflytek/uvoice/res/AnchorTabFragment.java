/*
 * Hosts a two-page pager of virtual-anchor and real-anchor lists under two text tabs. Both pages
 * are created once, on the first visibility, and tab 0 is styled at the same time. Each later show
 * or hide begins or ends a timed tracking event. Clicking a tab moves the pager, and the pager's
 * onPageSelected callback restyles the tabs, so clicks and swipes both end in selectTab.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.uvoice.helper.EventTracker;

import java.util.ArrayList;

public class AnchorTabFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager viewPager;
	/**
	 * Index 0 is the virtual tab and 1 the real tab. The tab index doubles as the page index, so
	 * this order must match initAdapter.
	 */
	private TextView[] tabs = new TextView[2];
	private MyFragmentPagerAdapter pagerAdapter;
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
	/**
	 * -1 means nothing is styled yet, which lets the first selectTab(0) through the same-position
	 * check.
	 */
	private int currentTab = -1;

	/**
	 * Finds the clicked tab by reference, moves the pager to its index and reports a per-tab event
	 * using the fragment's context. Any view that is not a tab returns false.
	 */
	private boolean selectTabByView(View clickedTab) {
		for (int i = 0; i < 2; i++) {
			if (tabs[i] == clickedTab) {
				// Restyling is left to onPageSelected, which fires when the page actually changes.
				viewPager.setCurrentItem(i);
				if (i == 0) {
					EventTracker.reportEvent(getContext(), "0700001_01");
				} else if(1 == i){
					EventTracker.reportEvent(getContext(), "0700002_01");
				}
				
				return true;
			}
		}
		return false;
	}

	private void selectTab(int position) {
		// Skips all view work when the position is already the styled one.
		if (currentTab != position) {
			currentTab = position;
		} else {
			return;
		}

		// Any position other than 0 or 1 records currentTab but changes no styling.
		if (position == 0) {
			tabs[0].setTextColor(getResources().getColor(R.color.client_color));
			tabs[0].setBackgroundResource(R.drawable.av_tab_bg_left_sel);
			tabs[1].setTextColor(getResources().getColor(R.color.white));
			tabs[1].setBackgroundResource(R.drawable.av_tab_bg_right_nor);
		} else if (position == 1) {
			tabs[0].setTextColor(getResources().getColor(R.color.white));
			tabs[0].setBackgroundResource(R.drawable.av_tab_bg_left_nor);
			tabs[1].setTextColor(getResources().getColor(R.color.client_color));
			tabs[1].setBackgroundResource(R.drawable.av_tab_bg_right_sel);
		}
	}

	/**
	 * Reached only while fragments is empty, so the virtual and real pages are added once. They
	 * are owned by the child fragment manager.
	 */
	private void initAdapter() {
		VirtualAnchorTabFragment virtualTabFragment = new VirtualAnchorTabFragment();
		RealAnchorTabFragment realAnchorTabFragment = new RealAnchorTabFragment();
		fragments.add(virtualTabFragment);
		fragments.add(realAnchorTabFragment);
		pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(),
				fragments, "anchortab");
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.anchor_tab_layout, null);
		tabs[0] = (TextView) view.findViewById(R.id.tv_virtualtab);
		tabs[1] = (TextView) view.findViewById(R.id.tv_realtab);
		for (int i = 0; i < 2; i++) {
			tabs[i].setOnClickListener(this);
		}
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		// Keeps tab styling in step with swipes as well as clicks.
		viewPager.addOnPageChangeListener(this);
		return view;
	}

	@Override
	protected void onVisibleChanged(boolean currentVisibleState) {
		// Begins the timed event on show and ends it on hide, passing the begin key so the pair
		// matches.
		if(currentVisibleState){
			onUserShow();
			EventTracker.beginEvent(activity, "0700000_06");
		}else{
			onUserHide();
			EventTracker.endEvent(activity, "0700000_07", "0700000_06");
		}
	}
	
	@Override
	protected void onFirstVisible() {
		// The guard stops a second run from adding duplicate pages to the shared list.
		if(fragments.isEmpty()){
			initAdapter();
			selectTab(0);
		}
		// Matches the shown branch of onVisibleChanged for the first appearance.
		onUserShow();
		EventTracker.beginEvent(activity, "0700000_06");
	}

	@Override
	public void onClick(View v) {
		selectTabByView(v);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		selectTab(arg0);
	}
}
