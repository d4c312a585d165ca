/*
 * Shows a web page through the shared H5 page controller, with the title and URL taken from the
 * launching intent. An optional right-hand title button behaves according to the integer extra
 * right_action. With action 2 the button opens another instance of this activity on the contact
 * page, set to action 3. With action 3 it opens the feedback screen for a result, and a successful
 * result posts a delayed message that shows a toast.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.user.LoginPage;
import com.iflytek.uvoice.user.settings.FeedbackActivity;

public class CommonH5Activity extends BaseTitleActivity {

	private String linkUrl;
	private int rightAction;
	private String rightTvText;
	private String title;

	/**
	 * Missing extras leave the strings null and rightAction at 0, so the right button does
	 * nothing.
	 */
	private void loadIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
			linkUrl = intent.getStringExtra("link_url");
			rightTvText = intent.getStringExtra("righttv_text");
			rightAction = intent.getIntExtra("right_action", 0);
		}
	}

	@Override
	protected void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 10:
			showToast("反馈成功");
			break;
		}

	}

	@Override
	protected int getContentLayoutId() {
		// Only the three known actions get the value 2; any other action returns 0, and the base
		// class decides what each value means.
		if (rightAction == 2 || rightAction == 1 || rightAction == 3) {
			return 2;
		}
		return 0;
	}

	@Override
	protected BaseUiController createController() {
		controller = new H5Page(this, UVoiceApplication.getInstance(),
				this, title, linkUrl);
		return controller;
	}

	@Override
	protected void onRightNavClick() {
		// The bundled contact URL is used when the cached config is missing or its contact_url is
		// empty.
		String curUrl = getString(R.string.contactsus_url);
		if (rightAction == 2) {
			AppBaseConfigResult appBaseConfigResult = AppCache
					.getAppBaseConfig();
			if (appBaseConfigResult != null
					&& StringUtils.isNotEmpty(appBaseConfigResult.contact_url)) {
				curUrl = appBaseConfigResult.contact_url;
			}
			Intent intent = new Intent(this, CommonH5Activity.class);
			intent.putExtra("link_url",
					LoginPage.buildH5Url(curUrl, this));
			intent.putExtra("title", getString(R.string.settings_contactsus));
			// 1无右侧交互按钮，2客服设置右侧按钮，3留言按钮
			intent.putExtra("right_action", 3);
			intent.putExtra("righttv_text", "留言");
			startWithAnim(intent);
		} else if (rightAction == 1) {
		} else if (rightAction == 3) {
			Intent intent = new Intent(this, FeedbackActivity.class);
			startWithAnim(intent, 1,
					R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 1 matches the feedback launch below. The 200 ms delayed message 10 is
		// handled in handleCustomMessage.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			handler.sendEmptyMessageDelayed(10, 200);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// Extras are read before super.onCreate so that title, URL and action are already set if
		// the base creation calls createController or getContentLayoutId.
		loadIntentExtras();
		super.onCreate(bundle);
		rightNavLabel.setText(rightTvText);
	}
}
