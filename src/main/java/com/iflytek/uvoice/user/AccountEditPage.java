/*
 * Builds the account editing page, which shows the user's nickname and shows a password change
 * button only for premium users. Tapping that button opens ModifyPasswordActivity with request
 * code 1. When that activity returns RESULT_OK, onActivityResult2 posts message 1510 with a 200 ms
 * delay, and onTimerMessage then shows the success notice.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.config.UserManager;

public class AccountEditPage extends BaseUiController implements View.OnClickListener {
	
	private TextView callerText;
	private View modifyPasswordButton;
	
	public AccountEditPage(Context context, Application application, AnimationActivity activity) {
		super(context, application, activity);
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) { // 设置密码成功
			// The notice is sent through the handler 200 ms later rather than shown at once, and
			// 1510 must match the case in onTimerMessage.
			uiHandler.sendEmptyMessageDelayed(1510, 200);
		}
	}

	@Override
	protected void onTimerMessage(Message msg) {
		super.onTimerMessage(msg);
		
		switch (msg.what) {
		// Only 1510 is handled here; every other message is left to the superclass call above.
		case 1510:
			notifyActivity(R.string.modifypassword_success);
			break;
		}
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestCode) {
		
	}

	@Override
	protected View createView() {
		// The layout is inflated with no parent, so the base controller receives a detached root
		// view.
		View root = LayoutInflater.from(context).inflate(R.layout.useraccount_edit_layout, null);
		callerText = (TextView) root.findViewById(R.id.caller);
		modifyPasswordButton = root.findViewById(R.id.modify_password);
		// Both branches set visibility explicitly, so the button follows the premium flag read
		// each time the view is built.
		if (UserManager.getInstance().isPremiumUser()) {
			modifyPasswordButton.setVisibility(View.VISIBLE);
		}
		else {
			modifyPasswordButton.setVisibility(View.GONE);
		}
		
		callerText.setText(UserManager.getInstance().getNickname());
		modifyPasswordButton.setOnClickListener(this);
		return root;
	}

	@Override
	public CharSequence getLoadingText() {
		return "编辑资料";
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onClick(View view) {
		// Identity comparison against the cached button; clicks from other views are ignored.
		if (view == modifyPasswordButton) {
			Intent intent = new Intent(activity, ModifyPasswordActivity.class);
			// Request code 1 is the value onActivityResult2 checks before posting the success
			// message.
			activity.startWithAnim(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
		}
	}

}
