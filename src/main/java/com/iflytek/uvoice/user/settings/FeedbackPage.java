/*
 * Collects feedback text and a contact field, which is prefilled with the phone of a logged-in
 * user, and sends them as a FeedbackRequest when the activity's send button calls submit. Only one
 * request is tracked: each send cancels the previous one, and onHttpResult ignores replies to any
 * other request. Errors show a message; success returns RESULT_OK and finishes, which SettingsPage
 * turns into a delayed confirmation.
 */
package com.iflytek.uvoice.user.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.The.voice.of.God.R;
import com.iflytek.common.util.TextLengthFilter;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.config.UserManager;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.uvoice.http.request.FeedbackRequest;

/**
 * 反馈界面UI逻辑类
 */
public class FeedbackPage extends BaseUiController implements HttpResponseListener {

	private EditText contentEdit;
	private EditText contactEdit;

	public FeedbackPage(Context context, Application app, AnimationActivity activity) {
		super(context, app, activity);
	}

	@Override
	protected View createView() {
		View rootView = LayoutInflater.from(context).inflate(R.layout.feedback_layout, null);
		contentEdit = (EditText) rootView.findViewById(R.id.contentedit);
		contactEdit = (EditText) rootView.findViewById(R.id.contactsedit);
		// Content input passes through a TextLengthFilter built with the edit text, the activity
		// and the arguments 1 and 100, with its toast turned off.
		TextLengthFilter filter = new TextLengthFilter(contentEdit, activity, 1, 100);
		filter.setShowToast(false);
		contentEdit.requestFocus();
		contentEdit.setFilters(new InputFilter[]{ filter });
		UserManager account = UserManager.getInstance();
		// A logged-in user gets their valid phone filled in as the contact; otherwise the field
		// starts empty.
		if (account.isLoggedIn()) {
			contactEdit.setText(account.getValidPhone());
		}
		return rootView;
	}

	@Override
	public CharSequence getLoadingText() {
		return activity.getString(R.string.settings_feedback);
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
	}

	private FeedbackRequest feedbackRequest;

	public void submit() {
		String content = contentEdit.getText().toString();
		String contact = contactEdit.getText().toString();
		// Empty content only shows a tip, and no request is sent.
		if (StringUtils.isEmpty(content)) {
			notifyActivity(R.string.feedback_empty_tips);
		} else {
			submitFeedback(content, contact);
		}
	}

	private void submitFeedback(String content, String contact) {
		// Any in-flight request is cancelled first, so feedbackRequest always refers to the newest
		// one.
		cancelFeedbackRequest();
		feedbackRequest = new FeedbackRequest(this, content, contact);
		feedbackRequest.send(context);
		// The loading dialog is dismissed in onHttpResult once the current request answers.
		showLoadingDialog(30000, true, 0);
	}

	private void cancelFeedbackRequest() {
		if (feedbackRequest != null) {
			feedbackRequest.cancel();
			feedbackRequest = null;
		}
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int ecode) {
		// Replies are matched by identity, so a late reply to a cancelled earlier request is
		// ignored.
		if (response.getHttpRequest() == feedbackRequest) {
			dismissDialog();
			// ecode 1 shows the network error tip and 2 the timeout tip; any other code treats the
			// response as a BaseResponse and checks requestSuccess.
			if (ecode == 1) {
				notifyActivity(R.string.network_exception_retry_later);
			}  else if (ecode == 2) {
				notifyActivity(R.string.network_timeout);
			} else {
				BaseResponse baseResp = (BaseResponse) response;
				if (baseResp.requestSuccess()) {
					if (activity != null) {
						// SettingsPage waits for RESULT_OK with request code 1 before it shows its
						// success notice.
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				} else {
					// A failed server reply shows the server's own message.
					notifyActivityMessage(baseResp.getMessage());
				}
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestCode) {
		
	}
}
