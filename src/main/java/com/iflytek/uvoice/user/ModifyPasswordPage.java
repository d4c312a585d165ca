/*
 * Runs a change-password screen. Three password fields, filtered by LoginPage.applyInputFilter,
 * drive afterTextChanged, which enables the confirm button only while each field holds at least 6
 * characters. A click checks that the new and confirmation entries match, then sends
 * UpdatePasswordRequest and shows a loading dialog. onHttpResult handles only the response of the
 * request stored in modifyRequest and finishes the activity with RESULT_OK on success.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.config.UserManager;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.uvoice.http.request.user.UpdatePasswordRequest;

public class ModifyPasswordPage extends BaseUiController implements TextWatcher,
		OnClickListener, HttpResponseListener {
	private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
	private TextView callerLabel;
	private View confirmButton;
	/**
	 * The request in flight, or null; compared by identity in onHttpResult.
	 */
	private UpdatePasswordRequest modifyRequest;

	public ModifyPasswordPage(Context context, Application application,
			AnimationActivity activity) {
		super(context, application, activity);
	}

	/**
	 * Entries are compared untrimmed and exactly; a mismatch only shows a message and sends
	 * nothing.
	 */
	private void submitNewPassword() {
		String oldPwd = oldPasswordEdit.getText().toString();
		String newPwd = newPasswordEdit.getText().toString();

		if (!newPwd.equals(confirmPasswordEdit.getText().toString())) {
			notifyActivity(R.string.newpassword_different);
		} else {
			// Cancelling first means a second click drops the earlier request, whose late response
			// then no longer matches in onHttpResult.
			cancelModifyRequest();

			modifyRequest = new UpdatePasswordRequest(this, oldPwd, newPwd);
			modifyRequest.execute(context);
			showLoadingDialog(-1, false, 0);
		}
	}

	private void cancelModifyRequest() {
		if (modifyRequest != null) {
			modifyRequest.cancel();
			modifyRequest = null;
		}
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent i) {
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int errorNo) {
		if (response.getHttpRequest() == modifyRequest) {
			dismissDialog();
			// errorNo 1 is a network error and 2 a timeout; any other value is read as a
			// BaseResponse whose success decides between finishing and showing the server message.
			if (errorNo == 1) {
				notifyActivity(R.string.network_exception_retry_later);
			} else if (errorNo == 2) {
				notifyActivity(R.string.network_timeout);
			} else {
				BaseResponse result = (BaseResponse) response;
				if (result.requestSuccess()) {
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				} else {
					notifyActivityMessage(result.getMessage());
				}
			}
		}
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestCode) {
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// Runs after an edit in any of the three fields, so the button always reflects all three.
		// While the form is invalid, the click listener is removed as well as clickability, so no
		// click can reach onClick.
		if (isFormValid()) {
			confirmButton.setBackgroundResource(R.drawable.play_create_bg);
			confirmButton.setClickable(true);
			confirmButton.setOnClickListener(this);
		} else {
			confirmButton.setBackgroundResource(R.drawable.confirm_gray_bg);
			confirmButton.setClickable(false);
			confirmButton.setOnClickListener(null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Checks only emptiness and lengths: old "abc123", new "abcdef", confirm "abcde" is invalid
	 * because the confirmation has 5 characters. Whether new and confirmation are equal is left to
	 * submitNewPassword.
	 */
	private boolean isFormValid() {
		String value1 = oldPasswordEdit.getText().toString();
		String value2 = newPasswordEdit.getText().toString();
		String value3 = confirmPasswordEdit.getText().toString();
		return !StringUtils.isEmpty(value1) && !StringUtils.isEmpty(value2)
				&& !StringUtils.isEmpty(value3) && value1.length() >= 6 && 
				value2.length() >= 6 && value3.length() >= 6;
	}

	@Override
	protected View createView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.modify_password_layout, null);
		callerLabel = (TextView) view.findViewById(R.id.caller);
		oldPasswordEdit = (EditText) view.findViewById(R.id.old_password);
		newPasswordEdit = (EditText) view.findViewById(R.id.new_password);
		confirmPasswordEdit = (EditText) view.findViewById(R.id.confirm_password);
		confirmButton = view.findViewById(R.id.confirmbtn);
		// The button stays unclickable with no listener until afterTextChanged first finds the
		// form valid.
		confirmButton.setClickable(false);

		oldPasswordEdit.addTextChangedListener(this);
		newPasswordEdit.addTextChangedListener(this);
		confirmPasswordEdit.addTextChangedListener(this);

		LoginPage.applyInputFilter(context, oldPasswordEdit);
		LoginPage.applyInputFilter(context, newPasswordEdit);
		LoginPage.applyInputFilter(context, confirmPasswordEdit);

		// Shows the signed-in account's phone number from UserManager.
		callerLabel.setText(String.format("账号：%s", UserManager.getInstance()
				.getValidPhone()));
		return view;
	}

	@Override
	public CharSequence getLoadingText() {
		return activity.getString(R.string.modify_password);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onClick(View v) {
		if (v == confirmButton) {
			submitNewPassword();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
