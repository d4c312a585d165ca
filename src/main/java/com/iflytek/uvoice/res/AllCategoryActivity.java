/*
 * A title-bar activity whose page is entirely an AllCategoryPage controller; it returns layout id
 * 0 and ignores right-nav clicks.
 */
package com.iflytek.uvoice.res;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.uvoice.UVoiceApplication;

public class AllCategoryActivity extends BaseTitleActivity{

	@Override
	protected int getContentLayoutId() {
		return 0;
	}

	@Override
	protected BaseUiController createController() {
		return new AllCategoryPage(this, UVoiceApplication.getInstance(), this);
	}

	@Override
	protected void onRightNavClick() {
		
	}
}
