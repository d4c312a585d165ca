/*
 * Hosts the feedback screen with content layout id 2 and a FeedbackPage controller, labels the
 * right navigation button "发送", and on tap calls submit on the controller that createController
 * stored.
 */
package com.iflytek.uvoice.user.settings;

import android.os.Bundle;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.uvoice.UVoiceApplication;

/**
 * 反馈界面
 */
public class FeedbackActivity extends BaseTitleActivity {

	private FeedbackPage feedbackPage;

	@Override
	protected int getContentLayoutId() {
		return 2;
	}

	@Override
	protected BaseUiController createController()  {
		feedbackPage = new FeedbackPage(this, UVoiceApplication.getInstance(), this);
		return feedbackPage;
	}

	@Override
	protected void onRightNavClick() {
		feedbackPage.submit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rightNavLabel.setText("发送");
	}

}
