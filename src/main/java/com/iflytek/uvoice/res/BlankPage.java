/*
 * A controller that shows nothing: its view is a bare, empty View, and every callback inherited
 * from BaseUiController does nothing.
 */
package com.iflytek.uvoice.res;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.controlview.dialog.LoadingDialog;

public class BlankPage extends BaseUiController {

	public BlankPage(Context context, Application application, AnimationActivity activity) {
		super(context, application, activity);
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	protected View createView() {
		// A plain View with no content, built from the controller's context.
		return new View(context);
	}

	@Override
	public void onTimeout(LoadingDialog loadingDialog, int requestUUID) {

	}

	@Override
	public CharSequence getLoadingText() {
		// No loading text is supplied.
		return null;
	}
}
