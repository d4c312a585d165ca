package com.iflytek.uvoice.res;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.The.voice.of.God.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.controlview.dialog.LoadingDialog;

public class VideoTemplatePage extends BaseUiController {

	public VideoTemplatePage(Context context, Application application, AnimationActivity activity) {
		super(context, application, activity);
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public CharSequence getLoadingText() {
		// Text shown by the loading dialog on this page.
		return "视频配音";
	}

	@Override
	public void onCancel(DialogInterface arg0) {
	}

	@Override
	public void onTimeout(LoadingDialog loadingCtrl, int type) {
	}

	@Override
	protected View createView() {
		// The audio sample layout is reused; its rl_container is filled with a VideoTabFragment.
		View rootView = View.inflate(context, R.layout.activity_audiosample, null);
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.rl_container, new VideoTabFragment()).commitAllowingStateLoss();
		return rootView;
	}
}
