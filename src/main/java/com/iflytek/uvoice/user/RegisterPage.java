/*
 * Registers an account from a phone number, an SMS code and a password, then logs in at once with
 * the same credentials. onRegister reads the three inputs and stops silently if any is empty.
 * Otherwise it remembers phone and password and sends the register request behind a cancellable
 * loading dialog tagged 1. onHttpResult tells responses apart by identity with registerRequest or
 * loginRequest. A successful registration starts login, and both outcomes of login finish the
 * activity with RESULT_OK, adding the login_success extra only on success. Analytics events mark
 * page entry, destruction, outcomes and errors, several tagged with loginSource as login_re.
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
import com.iflytek.domain.config.UserManager;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserRegisterRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.http.result.user.User_registerResult;
import com.iflytek.uvoice.service.UVoiceService;

import java.util.HashMap;

public class RegisterPage extends PhoneRegisterBase {

	/**
	 * Assigned in startRegister and cleared when the loading dialog is cancelled; responses are
	 * routed by reference equality with this field.
	 */
	private UserRegisterRequest registerRequest;
	/**
	 * phone and password are kept from startRegister so that the automatic login after
	 * registration reuses them.
	 */
	private String phone;
	private String password;
	/**
	 * Sent as login_re with the entry, registration success and login success events.
	 */
	private int loginSource;
	private UserLoginRequest loginRequest;
	public RegisterPage(Context context, Application application,
			AnimationActivity activity, int loginSource) {
		super(context, application, activity);
		this.loginSource = loginSource;
		// Inherited field; ResetPasswordPage sets "2" on the same base.
		smsType = "1";
		HashMap<String, String> maps = new HashMap<>(5);
		maps.put("login_re", String.valueOf(loginSource));
		// Starts a timed event that onDestroy2 ends.
		EventTracker.beginEventWithParams(this.context, "0901000_06", maps);
	}

	@Override
	public CharSequence getLoadingText() {
		return "注册";
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int result) {
		super.onHttpResult(response, result);
		
		if (response.getHttpRequest() == registerRequest) {
			// Result 1 maps to the network exception text and result 2 to the timeout text; both
			// close the dialog and are reported with error type "2", while a server rejection is
			// reported with its status and type "1".
			if (result == 1) {
				dismissDialog();
				String message = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
				notifyActivityMessage(message);
				EventTracker.reportError(activity, "0901003_09", "", "2", message);
			} else if (result == 2) {
				dismissDialog();
				String message = UVoiceApplication.getInstance().getString(R.string.network_timeout);
				notifyActivityMessage(message);
				EventTracker.reportError(activity, "0901003_09", "", "2", message);
			}
			else {
				User_registerResult registerResult = (User_registerResult) response;
				if (registerResult.requestSuccess()) { // 注册成功
					HashMap<String, String> maps = new HashMap<>(5);
					maps.put("login_re", String.valueOf(loginSource));
					EventTracker.reportEventWithParams(activity, "0901003_08", maps);
					// The loading dialog stays open across login and is dismissed only when the
					// login response arrives.
					startLogin(phone, password);
				}
				else { // 注册失败
					dismissDialog();
					notifyActivityMessage(registerResult.getMessage());
					EventTracker.reportError(activity, "0901003_09", registerResult.status, "1", registerResult.getMessage());
				}
			}

		} else if (response.getHttpRequest() == loginRequest) {
			dismissDialog();
			// Cancels and clears loginRequest, so a response that arrives later no longer matches
			// this branch.
			tickCountdown();
			// Only result 0 is parsed as a login body; any other code goes to the request failure
			// path.
			if (result == 0) {
				User_loginResult login = (User_loginResult) response;
				if (login.requestSuccess()) { // 登录成功
					onLoginSuccess(login);
					HashMap<String, String> maps = new HashMap<>(5);
					maps.put("login_re", String.valueOf(loginSource));
					EventTracker.reportEventWithParams(context, "0900005_08", maps);
				}
				else { // 登录失败
					// A failed login still finishes the activity with RESULT_OK, but without the
					// login_success extra that onLoginSuccess adds.
					startCountdown();
					EventTracker.reportError(context, "0900005_09", login.status, "1", login.getMessage());
				}
			} else { // 登录请求失败
				startCountdown();
				EventTracker.reportError(context, "0900005_09", "", "2", UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later));
			}
		}
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestCode) {
		
	}

	/**
	 * Stores the returned user info, requests the extended user info, then returns
	 * login_success=true to the caller and closes the activity.
	 */
	private void onLoginSuccess(User_loginResult result) {
		UserManager userManager = UserManager.getInstance();
		userManager.saveUserInfo(context, result.userInfo);
		UVoiceService.requestUserExtInfo(context);

		Intent intent = new Intent();
		intent.putExtra("login_success", true);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	private void startLogin(String phone, String password) {
		loginRequest = new UserLoginRequest(this, phone, password);
		loginRequest.execute(context);
	}
	
	private void startRegister(String phone, String smsCode, String password) {
		this.phone = phone;
		this.password = password;
		registerRequest = new UserRegisterRequest(this, phone, smsCode, password);
		registerRequest.execute(context);
		// Dialog request code 1 is what onCancel matches to cancel this register request.
		showLoadingDialog(-1, true, 1);
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onRegister() {
		sendSmsCode();
	}
	
	private void sendSmsCode() {
		// Each of phone, SMS code and password must be non-empty; the first empty one ends the
		// method without sending anything.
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
		startRegister(phone, smsCode, password);
		EventTracker.reportEvent(activity, "0901002_01");
	}

	@Override
	public void initData() {
		// Adapts the shared phone form to registration: register-specific hints and the button
		// label.
		phoneEdit.setHint(R.string.caller_edit_hint_register);
		passwordEdit.setHint(R.string.password_edit_hint_register);
		registerButton.setText("注册");
	}
	
	private void tickCountdown() {

		if (loginRequest != null) {
			loginRequest.cancel();
			loginRequest = null;
		}

	}

	private void startCountdown() {
		
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		// The cast expects every dialog cancelled here to be a LoadingDialog.
		LoadingDialog dialog2 = (LoadingDialog) dialog;
		int requestCode = dialog2.getRequestCode();
		switch (requestCode) {
		case 1:
			// Code 1 is the dialog shown by startRegister, so cancelling it drops the pending
			// register request.
			cancelSmsRequest();
			break;
		default:
			break;
		}
	}

	private void cancelSmsRequest() {
		if (registerRequest != null) {
			registerRequest.cancel();
			registerRequest = null;
		}
	}

	@Override
	public void showMessage(String message) {
		// The message argument is ignored; only an event is reported.
		EventTracker.reportEvent(activity, "0901001_01");
	}

	@Override
	public void onDestroy2() {
		super.onDestroy2();
		// Closes the timed event opened in the constructor.
		EventTracker.endEvent(context, "0901000_07", "0901000_06");
	}

}
