/*
 * Hosts the about screen: reports 0 as its content layout id, hands all UI work to an AboutPage
 * controller and does nothing on the right navigation button.
 */
package com.iflytek.uvoice.user.settings;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.uvoice.UVoiceApplication;

/**
 * 关于界面
 */
public class AboutActivity extends BaseTitleActivity {

	@Override
	protected int getContentLayoutId() {
		return 0;
	}

	@Override
	protected BaseUiController createController() {
		return new AboutPage(this, UVoiceApplication.getInstance(), this);
	}

	@Override
	protected void onRightNavClick() {
		
	}

}
