/*
 * Title-bar activity whose body is a VideoTemplatePage built on the application instance; it
 * returns 0 as content layout id and ignores right-nav clicks.
 */
package com.iflytek.uvoice.res;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.uvoice.UVoiceApplication;

public class VideoTemplateActivity extends BaseTitleActivity{
	@Override
	protected int getContentLayoutId() {
		return 0;
	}

	@Override
	protected BaseUiController createController() {
		VideoTemplatePage videoTemplatePage = new VideoTemplatePage(this,UVoiceApplication.getInstance(),this);
		
		return videoTemplatePage;
	}

	@Override
	protected void onRightNavClick() {
		
	}
	
}
