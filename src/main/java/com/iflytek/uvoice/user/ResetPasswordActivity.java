/*
 * Hosts the password-reset screen by returning a ResetPasswordPage controller. It returns layout
 * id 0 and ignores right-nav taps.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;

public class ResetPasswordActivity extends BaseTitleActivity {
    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected BaseUiController createController() {
        return new ResetPasswordPage(this, getApplication(), this);
    }

    @Override
    protected void onRightNavClick() {

    }
}
