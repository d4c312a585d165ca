/*
 * Resets a password from a phone number, an SMS code and a new password, using the same phone form
 * base as registration with smsType "2". onRegister checks that the three inputs are non-empty and
 * then sends a reset request behind a cancellable loading dialog tagged 1. The response closes the
 * dialog. Success finishes the activity with RESULT_OK. Network errors, timeouts and server
 * rejections show a message and keep the page open.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.uvoice.http.request.user.ResetPasswordRequest;

public class ResetPasswordPage extends PhoneRegisterBase {
	
	/**
	 * Set in startReset and cleared on dialog cancel; onHttpResult handles a response only when
	 * its request is this same object.
	 */
	private ResetPasswordRequest resetRequest;

	public ResetPasswordPage(Context context, Application application,
			AnimationActivity activity) {
		super(context, application, activity);
		smsType = "2";
	}

	@Override
	public CharSequence getLoadingText() {
		return "重置密码";
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int result) {
		super.onHttpResult(response, result);
		
		// Responses for other requests, passed on by the superclass, fall through untouched.
		if (response.getHttpRequest() == resetRequest) {
			dismissDialog();
			// Result 1 is a network exception and 2 a timeout; any other code is read as a
			// BaseResponse body.
			if (result == 1) {
				notifyActivity(R.string.network_exception_retry_later);
			} else if (result == 2) {
				notifyActivity(R.string.network_timeout);
			}
			else {
				BaseResponse resetResponse = (BaseResponse) response;
				if (resetResponse.requestSuccess()) {
					// A successful reset ends the page with RESULT_OK.
					tickCountdown();
				}
				else {
					notifyActivityMessage(resetResponse.getMessage());
				}
			}

		}
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestCode) {
		
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onRegister() {
		sendSmsCode();
	}
	
	private void sendSmsCode() {
		// Any empty input returns without a request or message.
		String phone = getPhoneNumber();
		if (StringUtils.isEmpty(phone)) {
			return;
		}
		String smsCode = getSmsCode();
		if (StringUtils.isEmpty(smsCode)) {
			return;
		}
		String password = getPassword();
		if (StringUtils.isEmpty(password)) {
			return;
		}
		startReset(phone, smsCode, password);
	}
	
	private void startReset(String phone, String smsCode, String password) {
		resetRequest = new ResetPasswordRequest(this, phone, smsCode, password);
		resetRequest.execute(context);
		// Request code 1 links this dialog to the cancel case in onCancel.
		showLoadingDialog(-1, true, 1);
	}

	@Override
	public void initData() {
		// Reset-specific hints and the button label on the shared form.
		phoneEdit.setHint(R.string.caller_edit_hint_resetpassword);
		passwordEdit.setHint(R.string.password_edit_hint_resetpassword);
		registerButton.setText("确定");
	}
	
	private void tickCountdown() {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		LoadingDialog dialog2 = (LoadingDialog) dialog;
		int requestCode = dialog2.getRequestCode();
		switch (requestCode) {
		case 1:
			// Cancelling the dialog tagged 1 cancels and forgets the pending reset request.
			cancelSmsRequest();
			break;
		default:
			break;
		}
	}

	private void cancelSmsRequest() {
		if (resetRequest != null) {
			resetRequest.cancel();
			resetRequest = null;
		}
	}

	@Override
	public void showMessage(String message) {
	}
}
