/*
 * Hosts the recharge record screen by returning a RechargeRecordPage controller built with the
 * shared application instance. Layout id 0 is returned and right-nav taps are ignored.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.uvoice.UVoiceApplication;

public class RechargeRecordActivity extends BaseTitleActivity {
    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected BaseUiController createController() {
        return new RechargeRecordPage(this, UVoiceApplication.getInstance(), this);
    }

    @Override
    protected void onRightNavClick() {

    }
}
