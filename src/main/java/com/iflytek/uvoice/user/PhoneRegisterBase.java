/*
 * Provides the shared phone registration form: it inflates the layout, binds the phone, code and
 * password fields, and sends taps on the two buttons to onRegister or to the SMS-code flow.
 * Requesting a code checks the phone number, replaces any SendSmsRequest still in flight, shows a
 * cancellable loading dialog and calls showMessage. onHttpResult handles only that request's
 * response. On success, a Timer counts the code button down from 60 on the UI thread and
 * re-enables it at zero; on failure, the server message is shown and the button is reset.
 * Subclasses supply initData, onRegister and showMessage, and read input through getters that
 * return null after showing a prompt.
 */
package com.iflytek.uvoice.user;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.uvoice.http.request.user.SendSmsRequest;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PhoneRegisterBase extends BaseUiController implements View.OnClickListener, HttpResponseListener{
	
	//获取验证码	
	protected TextView sendSmsCodeView;
	//注册
	protected TextView registerButton;
	/**
	 * Sent as the type of every SMS request; it is protected, so subclasses can set it before a
	 * code is requested.
	 */
	protected String smsType = "1";
	//用户手机号
	protected EditText phoneEdit;
	//随机码
	protected EditText smsCodeEdit;
	//密码
	protected EditText passwordEdit;
	
	private SendSmsRequest smsRequest;
	
	/**
	 * Seconds left before the code button can be tapped again; it is reset to 60 on each
	 * successful send.
	 */
	private int countdownSeconds = 60;
	private TimerTask countdownTask;
	protected Timer countdownTimer;
	
	public PhoneRegisterBase(Context context, Application app, AnimationActivity activity) {
		super(context, app, activity);
	}

	@Override
	protected View createView() {
		View view = LayoutInflater.from(context).inflate(R.layout.register_layout, null);
		phoneEdit = (EditText) view.findViewById(R.id.caller_edit);
		phoneEdit.setHintTextColor(context.getResources().getColor(R.color.client_color));
		
		smsCodeEdit = (EditText) view.findViewById(R.id.smscode_edit);
		smsCodeEdit.setHintTextColor(context.getResources().getColor(R.color.client_color));
		
		sendSmsCodeView = (TextView) view.findViewById(R.id.sendsmscode);

		passwordEdit = (EditText) view.findViewById(R.id.password_edit);
		passwordEdit.setHintTextColor(context.getResources().getColor(R.color.client_color));
		LoginPage.applyInputFilter(context, passwordEdit);
		
		registerButton = (TextView) view.findViewById(R.id.regitserbtn);
		
		sendSmsCodeView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		
		// initData runs only after every field is bound and both listeners are set, so subclasses
		// can use the views there.
		initData();
		
		return view;
	}
	
	public abstract void initData();

	public abstract void onRegister();
	
	public abstract void showMessage(String phone);

	@Override
	public void onCancel(DialogInterface dialog) {
		// Request code 0 is the one requestSmsCode passes to showLoadingDialog, so cancelling that
		// dialog aborts the pending SMS request.
		switch (((LoadingDialog) dialog).getRequestCode()) {
		case 0:
			cancelSmsRequest();
			break;
		}
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int flag) {
		
	}

	@Override
	public void onClick(View v) {
		if (v == registerButton) {
			onRegister();
		} else if (v == sendSmsCodeView) {
			sendSmsCode();
		}
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int flag) {
		// Responses are matched by request identity, so other requests that report to this
		// listener are ignored here.
		if (response.getHttpRequest() == smsRequest) {
			dismissDialog();
			
			// Flags 1 and 2 show the network-exception and timeout messages; any other flag means
			// a BaseResponse arrived.
			if (flag == 1) {
				notifyActivity(R.string.network_exception_retry_later);
			} else if (flag == 2) {
				notifyActivity(R.string.network_timeout);
			} else {
				BaseResponse br = (BaseResponse) response;
				if (br.requestSuccess()) {
					notifyActivity(R.string.sendsmscode_success);
					startCountdown();
				} else {
					notifyActivityMessage(br.getMessage());
					stopCountdown();
				}
			}
		}

	}

	protected String getPhoneNumber() {
		String phoneNumber = phoneEdit.getText().toString().trim();
		// Only the length is tested: the trimmed input must be exactly 11 characters, otherwise
		// the user is prompted and null is returned.
		if (phoneNumber == null || phoneNumber.length() != 11) {
			notifyActivity(R.string.please_input_correct_phonenum);
			return null;
		}
		return phoneNumber;
	}

	protected String getSmsCode() {
		String smsCode = smsCodeEdit.getText().toString().trim();
		if (StringUtils.isEmpty(smsCode)) {
			notifyActivity(R.string.please_input_correct_randomcode);
			return null;
		}
		return smsCode;
	}

	protected String getPassword() {
		String password = passwordEdit.getText().toString().trim();
		if (StringUtils.isEmpty(password)) {
			notifyActivity(R.string.please_set_password);
			return null;
		} else if (password.length() < 6) {
			notifyActivity(R.string.please_input_enough_password_set);
			return null;
		}
		return password;
	}

	private void sendSmsCode() {
		String phoneNumber = getPhoneNumber();
		if (phoneNumber != null) {
			requestSmsCode(phoneNumber);
			// showMessage is called as soon as the request starts, before its result is known.
			showMessage(phoneNumber);
		}
	}
	
	private void requestSmsCode(String phone) {
		cancelSmsRequest();

		smsRequest = new SendSmsRequest(this, phone, smsType);
		smsRequest.start(context);
		// Request code 0 ties this dialog to the cancel branch in onCancel.
		showLoadingDialog(-1, true, 0);
	}
	
	private void cancelSmsRequest() {
		if (smsRequest != null) {
			smsRequest.cancel();
			smsRequest = null;
		}
	}


	private void tickCountdown() {

		// The TimerTask runs on the Timer's own thread, so the view update is posted to uiHandler
		// to run on the UI thread.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				// The first tick at delay 0 shows "60s" and leaves 59; the tick at 1 second shows
				// "59s". After the tick that shows "1s" the value is 0, and the next tick, about
				// 60 seconds after the start, calls stopCountdown.
				if (countdownSeconds > 0) {
					sendSmsCodeView.setText(String.format("%ss", String.valueOf(countdownSeconds)));
					countdownSeconds--;
				} else if (countdownSeconds == 0) {
					stopCountdown();
				}
			}
		});
	}

	private void startCountdown() {
		// The code field is cleared and the button disabled until the countdown ends.
		smsCodeEdit.setText("");

		sendSmsCodeView.setClickable(false);
		countdownSeconds = 60;
		countdownTimer = new Timer();
		countdownTask = new TimerTask() {

			@Override
			public void run() {
				tickCountdown();
			}
		};
		// The first tick fires at once and then one fires every 1000 ms.
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	private void stopCountdown() {

		// Restores the button's text and clickability; cancelling both the task and the timer
		// stops any further ticks.
		sendSmsCodeView.setText("重新获取");
		sendSmsCodeView.setClickable(true);
		if (countdownTask != null)
			countdownTask.cancel();
		if (countdownTimer != null)
			countdownTimer.cancel();
	}

}
