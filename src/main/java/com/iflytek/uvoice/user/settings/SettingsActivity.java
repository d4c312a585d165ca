/*
 * Hosts the settings screen: reports 0 as its content layout id, hands all UI work to a
 * SettingsPage controller and ignores the right navigation button.
 */
package com.iflytek.uvoice.user.settings;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.uvoice.UVoiceApplication;

/**
 * 设置界面
 */
public class SettingsActivity extends BaseTitleActivity {

	@Override
	protected int getContentLayoutId() {
		return 0;
	}

	@Override
	protected BaseUiController createController() {
		return new SettingsPage(this, UVoiceApplication.getInstance(), this);
	}

	@Override
	protected void onRightNavClick() {

	}
}
