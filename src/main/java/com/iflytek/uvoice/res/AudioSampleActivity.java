/*
 * A title-bar activity backed by an AudioSamplePage controller. The controller is kept in
 * presenter so setLoading can toggle the page's background. Until createController has run,
 * setLoading does nothing.
 */
package com.iflytek.uvoice.res;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.uvoice.UVoiceApplication;

public class AudioSampleActivity extends BaseTitleActivity {

	private AudioSamplePage presenter;

	/**
	 * Forwards the flag to the page's background visibility; AudioTabFragment calls it when its
	 * program popup opens or closes.
	 */
	public void setLoading(boolean loading) {
		if (presenter != null) {
			presenter.setBgVisible(loading);
		}
	}

	@Override
	protected int getContentLayoutId() {
		return 0;
	}

	@Override
	protected void onRightNavClick() {
		
	}

	@Override
	protected BaseUiController createController() {

		presenter = new AudioSamplePage(this, UVoiceApplication.getInstance(),
				this);
		return presenter;
	}
}
