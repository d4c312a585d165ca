/*
 * Drives a login screen that signs a user in either with a phone number and password or through
 * WeChat authorization, then saves the returned user info and closes the activity with RESULT_OK.
 * Phone login validates both fields, sends UserLoginRequest and routes its reply through
 * onHttpResult by comparing the response's request with the stored field. WeChat login sends an
 * auth request to the WeChat client, waits for a broadcast carrying the code, sends WxLoginRequest
 * and, when that returns without a network error, runs WxUserInfoTask with the same code, whose
 * success path ends in handleLoginResult. A loading dialog tagged with a request code stays up
 * across each chain and, if cancelled, cancels the matching request.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.PackageUtil;
import com.iflytek.common.util.TextLengthFilter;
import com.iflytek.common.util.KeyboardUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.config.ApiConstants;
import com.iflytek.domain.config.UserManager;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.helper.task.ExportTask;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.WxLoginRequest;
import com.iflytek.uvoice.http.request.user.WxUserInfoTask;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.weixin.WeixinInstallDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class LoginPage extends BaseUiController implements OnClickListener,
		HttpResponseListener {
	private EditText phoneEdit;
	private EditText passwordEdit;
	private View loginButton;
	private View registerTips;
	private View forgetPasswordButton;
	private TextView agreementText;
	private View wechatLoginView;
	/**
	 * Passed on to the register screen and attached as the "login_re" parameter to the
	 * screen-begin event and both login-success events.
	 */
	private int fromType;

	public LoginPage(Context context, Application application,
			AnimationActivity activity,int fromType) {
		super(context, application, activity);
		this.fromType = fromType;
	}

	// 手机登陆
	private UserLoginRequest loginRequest;

	/**
	 * Cancelling and nulling the task means a later callback check or a second requestUserInfo
	 * never acts on a stale task; safe to call when nothing is running.
	 */
	private void cancelUserInfoRequest() {
		if (userInfoRequest != null) {
			userInfoRequest.cancel();
			userInfoRequest = null;
		}
	}

	/**
	 * Appends version, platform and channel as query parameters, e.g. url "U" becomes
	 * "U?version=V&os=Android&channel=C"; an empty or null url yields null rather than a bare
	 * query string.
	 */
	public static String buildH5Url(String url,Context context) {
		return StringUtils
				.isNotEmpty(url) ? new StringBuilder(url).append(
				"?version=" + PackageUtil.getVersion(context, context.getPackageName()))
				.append("&os=Android").append("&channel=" + ApiConstants.redirectUrl)
				.toString() : null;
	}

	/**
	 * setFilters replaces any filters already on the field, so this single filter is the only one
	 * left on it.
	 */
	public static void applyInputFilter(Context context, EditText editText) {
		TextLengthFilter filter = new TextLengthFilter(
				editText, context, 3, 20);
		filter.setStrict(false);
		filter.setFilterRegex("[^[a-zA-Z0-9],.-_!@#$%&*]");
		editText.setFilters(new InputFilter[] { filter });
	}

	/**
	 * Shared end point of both login paths: saves the user info first so the service calls that
	 * follow start with the new user, then closes with RESULT_OK so the caller knows login
	 * happened.
	 */
	private void handleLoginResult(User_loginResult result) {
		UserManager.getInstance().saveUserInfo(context, result.userInfo);
		UVoiceService.requestAtStart(context);
		UVoiceService.startQueryVideoSynth(context);
		UVoiceService.downloadTtf(context);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	/**
	 * The request is kept in loginRequest because onHttpResult matches replies by identity and
	 * onCancel cancels through it.
	 */
	private void startLogin(String phone, String password) {
		loginRequest = new UserLoginRequest(this, phone, password);
		loginRequest.execute(context);
		showLoadingDialog(-1, true, DIALOG_TYPE_LOGIN);
	}

	/**
	 * Request code RESULT_FIRST_USER is the register screen and RESULT_FIRST_USER + 1 the
	 * reset-password screen, matching openRegister and openResetPassword.
	 */
	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent i) {
		if (requestCode == Activity.RESULT_FIRST_USER) {
			// If the register screen reports that it already logged the user in, this screen
			// closes too; any other return, including a null intent, only shows the registration
			// message.
			if (i != null && i.getBooleanExtra("login_success", false)) {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			} else {
				notifyActivity(R.string.register_success);
			}
		} else if (requestCode == Activity.RESULT_FIRST_USER + 1) {
			notifyActivity(R.string.resetpassword_success);
		}
	}

	private void setAgreementText() {
		String app_name = context.getString(R.string.app_name);
		String text1 = String.format("登录%s表示你同意", app_name);
		String text2 = String.format("《%s服务协议》", app_name);

		String text = text1 + text2;
		SpannableString s = new SpannableString(text);
		ForegroundColorSpan span = new ForegroundColorSpan(context
				.getResources().getColor(R.color.client_color));
		// The color span covers only the agreement part: with an app name "A", text1 is 8
		// characters and text is 15, so characters 8 to 14 are colored.
		s.setSpan(span, text1.length(), text.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		agreementText.setText(s);
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int errorNo) {
		// Replies are routed by comparing the response's request with the stored request objects;
		// a reply for neither is ignored.
		if (response.getHttpRequest() == loginRequest) {
			dismissDialog();
			// errorNo 1 and 2 are treated as network failures with no usable body, so only a local
			// message is shown and reported with type "2".
			if (errorNo == 1) {
				String errorMsg = UVoiceApplication.getInstance().getString(
						R.string.network_exception_retry_later);
				notifyActivityMessage(errorMsg);
				EventTracker.reportError(context, "0900005_09", "", "2", errorMsg);
			} else if (errorNo == 2) {
				String errorMsg = UVoiceApplication.getInstance().getString(
						R.string.network_timeout);
				notifyActivityMessage(errorMsg);
				EventTracker.reportError(context, "0900005_09", "", "2", errorMsg);
			} else {
				User_loginResult result = (User_loginResult) response;
				if (result.requestSuccess()) {
					HashMap<String, String> map = new HashMap<String, String>(5);
					map.put("login_re", String.valueOf(fromType));
					EventTracker.reportEventWithParams(context, "0900005_08", map);
					handleLoginResult(result);
				} else {
					notifyActivityMessage(result.getMessage());
					EventTracker.reportError(context, "0900005_09", result.status, "1",result.getMessage());
				}
			}
		} else if (response.getHttpRequest() == wxLoginRequest) {
			if (errorNo == 1) {
				dismissDialog();
				String errorMsg = UVoiceApplication.getInstance().getString(
						R.string.network_exception_retry_later);
				notifyActivityMessage(errorMsg);
				EventTracker.reportError(context, "0900005_09", "", "2", errorMsg);
			} else if (errorNo == 2) {
				String errorMsg = UVoiceApplication.getInstance().getString(
						R.string.network_timeout);
				dismissDialog();
				notifyActivityMessage(errorMsg);
				EventTracker.reportError(context, "0900005_09", "", "2", errorMsg);
			} else {
				requestUserInfo();
			}
		}
	}

	// 微信登陆
	private static final int DIALOG_TYPE_LOGIN = 0;
	/**
	 * Stored in the loading dialog as its request code so onCancel knows which request to cancel.
	 */
	private static final int DIALOG_TYPE_WX_LOGIN = 1;
	private WxLoginRequest wxLoginRequest;
	private WxAuthReceiver wxReceiver;
	/**
	 * Set by WxAuthReceiver and read later by both requestWxLogin and requestUserInfo, so both
	 * requests in one WeChat login use the same code.
	 */
	private String wxCode;

	@Override
	public void onTimeout(LoadingDialog dialog, int requestCode) {
	}

	@Override
	public void onDestroy2() {
		super.onDestroy2();

		// Cancelling here keeps the user-info task from calling back into this page after it is
		// destroyed.
		cancelUserInfoRequest();

		if (wxReceiver != null) {
			context.unregisterReceiver(wxReceiver);
		}
        // Closes the timed event begun in createView.
        EventTracker.endEvent(context, "0900000_07", "0900000_06");
	}

	@Override
	protected View createView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.login_layout, null);

		phoneEdit = (EditText) view.findViewById(R.id.caller_edit);
		phoneEdit.setHintTextColor(context.getResources().getColor(
				R.color.client_color));
		passwordEdit = (EditText) view.findViewById(R.id.password_edit);
		passwordEdit.setHintTextColor(context.getResources().getColor(
				R.color.client_color));

		wechatLoginView = view.findViewById(R.id.ll_wxlogin);
		wechatLoginView.setOnClickListener(this);

		// Only the password field gets the length and character filter; the phone field is checked
		// later by validatePhone.
		applyInputFilter(context, passwordEdit);

		loginButton = view.findViewById(R.id.loginbtn);
		registerTips = view.findViewById(R.id.registertips);
		forgetPasswordButton = view.findViewById(R.id.password_forget);
		agreementText = (TextView) view.findViewById(R.id.clause);

		// Must run after agreementText is looked up, since it writes into that view.
		setAgreementText();

		agreementText.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerTips.setOnClickListener(this);
		forgetPasswordButton.setOnClickListener(this);

		// Starts a timed event for this screen; onDestroy2 ends it.
		HashMap<String, String> map = new HashMap<String, String>(5);
		map.put("login_re", String.valueOf(fromType));
		EventTracker.beginEventWithParams(context, "0900000_06", map);

		return view;
	}

	@Override
	public CharSequence getLoadingText() {
		return "登录";
	}

	public void hideKeyboard() {
		KeyboardUtils.hideSoftInput(phoneEdit);
	}

	/**
	 * Reads the request code the dialog was shown with to pick which request to cancel.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		LoadingDialog loadingDialog = (LoadingDialog) dialog;
		int requestCode = loadingDialog.getRequestCode();
		if (requestCode == DIALOG_TYPE_LOGIN) {
			cancelLoginRequest();
		} else if (requestCode == DIALOG_TYPE_WX_LOGIN) {
			cancelWxLoginRequest();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			attemptLogin();
		} else if (v == registerTips) {
			openRegister();
		} else if (v == forgetPasswordButton) {
			openResetPassword();
		} else if (v == agreementText) {
			openProtocol();
		} else if (v == wechatLoginView) {
			startWxAuth();
			EventTracker.reportEvent(activity, "0900004_01");
		}
	}

	/**
	 * Listens for the "wx_authorize" action registered in startWxAuth; an intent without a
	 * non-empty "wx_code" extra is ignored, so no login request is sent for it.
	 */
	private class WxAuthReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				wxCode = intent.getStringExtra("wx_code");
				if (StringUtils.isNotEmpty(wxCode)) {
					requestWxLogin();
				}
			}
		}

	}

	/**
	 * Uses the code stored in wxCode by the receiver, so it must run after onReceive has set it.
	 */
	private void requestWxLogin() {
		wxLoginRequest = new WxLoginRequest(this, wxCode);
		wxLoginRequest.execute(context);
		showLoadingDialog(-1, true, DIALOG_TYPE_WX_LOGIN);
	}

	private void cancelWxLoginRequest() {
		if (wxLoginRequest != null) {
			wxLoginRequest.cancel();
			wxLoginRequest = null;
		}
	}

	/**
	 * Both checks return early with a dialog before any auth request is sent or any receiver is
	 * registered.
	 */
	private void startWxAuth() {
		String wxId = context.getResources().getString(R.string.share_WEIXIN_APP_ID);
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, wxId, true);
		wxApi.registerApp(wxId);
		if (!wxApi.isWXAppInstalled()) {
			WeixinInstallDialog.show(context,
					context.getString(R.string.share_weixin_uninstall));
			return;
		}

		// installed WeChat client is older than the required API level
		if (wxApi.getWXAppSupportAPI() < 570425345) {
			WeixinInstallDialog.show(context,
					context.getString(R.string.share_weixin_version_limit));
			return;
		}

		// The scope asks for user-info access; the result comes back later as the "wx_authorize"
		// broadcast, not as a return value.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo";
		wxApi.sendReq(req);

		// Unregistering the previous receiver keeps at most one registered when the button is
		// pressed again.
		if (wxReceiver != null) {
			context.unregisterReceiver(wxReceiver);
		}
		wxReceiver = new WxAuthReceiver();
		IntentFilter filter = new IntentFilter("wx_authorize");
		// From API 33 the export flag is passed so the receiver does not take this action from
		// other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(wxReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(wxReceiver, filter);
		}
	}

	private void openProtocol() {
		String url = null;
		// A non-empty agreement URL from the cached app config wins; otherwise the URL from
		// resources is used.
		AppBaseConfigResult result = AppCache.getAppBaseConfig();
		String def_url = context.getString(R.string.protocol_url);
		url = (result != null && StringUtils.isNotEmpty(result.agreement_url)) ? result.agreement_url
				: def_url;
		Intent intent = new Intent(activity, CommonH5Activity.class);
		intent.putExtra("link_url", buildH5Url(url,context));
		intent.putExtra("title", context.getString(R.string.user_protocol));
		activity.startWithAnim(intent);
	}

	/**
	 * Each validator shows its own message and returns null on bad input, so this only has to stop
	 * on an empty result.
	 */
	private void attemptLogin() {
		String caller = validatePhone();
		if (StringUtils.isEmpty(caller)) {
			return;
		}

		String password = validatePassword();
		if (StringUtils.isEmpty(password)) {
			return;
		}

		startLogin(caller, password);
		EventTracker.reportEvent(activity, "0900001_01");
	}

	private String validatePhone() {
		String phone = phoneEdit.getText().toString().trim();
		// The trimmed text must be exactly 11 characters, e.g. a 10-digit entry shows the message
		// and returns null.
		if (phone == null || phone.length() != 11) {
			notifyActivity(R.string.please_input_correct_phonenum);
			phone = null;
		}

		return phone;
	}

	/**
	 * Checks run in order: empty first, then fewer than 6 characters after trimming, e.g. "12345"
	 * is rejected with the length message.
	 */
	private String validatePassword() {
		String password = null;
		String pwd = passwordEdit.getText().toString().trim();
		if (StringUtils.isEmpty(pwd)) {
			notifyActivity(R.string.please_input_password);
		} else if (pwd.length() < 6) {
			notifyActivity(R.string.please_input_enough_password_login);
		} else {
			password = pwd;
		}

		return password;
	}

	private void openRegister() {
		Intent intent = new Intent(activity, RegisterActivity.class);
		// Passes fromType on so the register screen knows where login was opened from.
		intent.putExtra("fromtype",fromType);
		activity.startWithAnim(intent, Activity.RESULT_FIRST_USER,
				R.anim.push_left_in, R.anim.push_right_out);
		EventTracker.reportEvent(activity, "0900002_01");
	}

	private void openResetPassword() {
		Intent intent = new Intent(activity, ResetPasswordActivity.class);
		activity.startWithAnim(intent, Activity.RESULT_FIRST_USER + 1,
				R.anim.push_left_in, R.anim.push_right_out);
		EventTracker.reportEvent(activity, "0900003_01");
	}

	private void cancelLoginRequest() {
		if (loginRequest != null) {
			loginRequest.cancel();
			loginRequest = null;
		}
	}

	private WxUserInfoTask userInfoRequest;

	/**
	 * Cancelling first ensures only one user-info task is live; the new one reuses the code from
	 * the WeChat broadcast.
	 */
	private void requestUserInfo() {
		cancelUserInfoRequest();

		userInfoRequest = new WxUserInfoTask(wxCode);
		userInfoRequest.start(context, new ExportTask.ExportTaskListener() {

			@Override
			public void onSuccess(BaseResponse response, ExportTask task) {
				// Each callback dismisses the dialog shown by requestWxLogin and drops the task,
				// ending the WeChat chain on every outcome.
				dismissDialog();
				cancelUserInfoRequest();

				// The task's response is expected to be a User_loginResult, so both login paths
				// end in the same handleLoginResult.
				User_loginResult result = (User_loginResult) response;
				if (response.requestSuccess()) {
					handleLoginResult(result);
					HashMap<String, String> map = new HashMap<String, String>(5);
					map.put("login_re", String.valueOf(fromType));
					EventTracker.reportEventWithParams(context, "0900005_08", map);
				} else {
					notifyActivityMessage(response.getMessage());
					EventTracker.reportError(context, "0900005_09", response.status, "1",response.getMessage());
				}
			}

			@Override
			public void onTimeout(ExportTask task) {
				dismissDialog();
				cancelUserInfoRequest();

				String eroro = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
				notifyActivityMessage(eroro);
				EventTracker.reportError(context, "0900005_09", "", "2", eroro);
			}

			@Override
			public void onProgress(int eventType, int percent, ExportTask task) {
			}

			@Override
			public void onStatusChanged(int eventType, long leftTime, ExportTask task) {
			}

			@Override
			public void onFailure(BaseResponse response, ExportTask task) {
				dismissDialog();

				cancelUserInfoRequest();

				String eroro = UVoiceApplication.getInstance().getString(R.string.network_timeout);
				notifyActivityMessage(eroro);
				EventTracker.reportError(context, "0900005_09", "", "2", eroro);
			}
		});
	}

}
