/*
 * Shows a titled screen whose controller is a LoginPage, created with the intent's fromtype extra
 * (0 when absent).
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;

public class LoginActivity extends BaseTitleActivity {

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected BaseUiController createController() {
        return new LoginPage(this, getApplication(), this, getIntent()
                .getIntExtra("fromtype", 0));
    }

    @Override
    protected void onRightNavClick() {

    }

    @Override
    public void onLeftNavClick() {
        // Runs the base class's left-button handling first, then hides the login page's keyboard.
        super.onLeftNavClick();
        ((LoginPage) controller).hideKeyboard();
    }
}
