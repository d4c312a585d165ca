/*
 * Hosts a new AudioTabFragment inside a controller page and lets the owner show or hide a
 * background view on top of it.
 */
package com.iflytek.uvoice.res;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.The.voice.of.God.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.controlview.dialog.LoadingDialog;

public class AudioSamplePage extends BaseUiController{
	
	private View bgView;
	
	public AudioSamplePage(Context context, Application application, AnimationActivity activity) {
		super(context,application,activity);
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public CharSequence getLoadingText() {
		return "音频配音";
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		
	}

	@Override
	public void onTimeout(LoadingDialog loadingCtrl, int type) {
		
	}
	
	/**
	 * bgView is assigned only in createView, so this works only after the view has been created.
	 */
	public void setBgVisible(boolean visible){
		if(visible)
			bgView.setVisibility(View.VISIBLE);
		else
			bgView.setVisibility(View.GONE);
	}

	@Override
	protected View createView() {
		View rootView = View.inflate(context, R.layout.activity_audiosample, null);
		FragmentManager fm = activity.getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
		AudioTabFragment fragment = new AudioTabFragment();
		// Each createView replaces whatever sits in rl_container with a fresh fragment.
		// commitAllowingStateLoss lets the commit run even after the activity saved its state, but
		// the change may then be lost on restore.
		ft.replace(R.id.rl_container, fragment).commitAllowingStateLoss();
		
		bgView = rootView.findViewById(R.id.bgview);
		return rootView;
	}

}
