/*
 * Hosts one fragment from createFragment in the layout's fragment_container, and finishes at once
 * when none is created.
 */
package com.iflytek.commonactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class BaseFragmentActivity extends AnimationActivity {
	protected BaseFragment fragment;
	protected FragmentManager fragmentManager;

	protected BaseFragment createFragment(Intent intent) {
		// Returning null here makes the base class alone finish immediately, so subclasses supply
		// the fragment.
		return null;
	}

	protected int getLayoutId() {
		return R.Layout.common_activity_fragment_activity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		fragment = createFragment(getIntent());
		if (fragment == null) {
			finish();
			return;
		}
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.Id.fragment_container, fragment, "fragment");
		// Allowing state loss lets the replace commit even after state was saved; the tag
		// "fragment" finds it later through the fragment manager.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
