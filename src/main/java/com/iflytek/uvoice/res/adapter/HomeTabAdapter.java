/*
 * Serves a fixed list of BaseFragment pages to a FragmentPagerAdapter, with the page count equal
 * to the list size.
 */
package com.iflytek.uvoice.res.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.iflytek.commonactivity.BaseFragment;

import java.util.List;

public class HomeTabAdapter extends FragmentPagerAdapter {

	private List<BaseFragment> fragments;

	public HomeTabAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
		super(fm);
		this.fragments = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// A missing list or an out-of-range position yields null instead of throwing.
		if (fragments == null || fragments.isEmpty() || position < 0 || position >= fragments.size()){
			return null;
		}else {
			return fragments.get(position);
		}
	}

	@Override
	public int getCount() {
		if (fragments == null || fragments.isEmpty()){
			return 0;
		}else {
			return fragments.size();
		}
    }

}
