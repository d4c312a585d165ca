/*
 * Hosts registration by passing the launching intent's "fromtype" extra (default 0) to a
 * RegisterPage controller. Right-nav taps are ignored.
 */
package com.iflytek.uvoice.user;

import android.content.Intent;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;

public class RegisterActivity extends BaseTitleActivity {

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected BaseUiController createController() {
        Intent iOptions = getIntent();
        return new RegisterPage(this, getApplication(), this,
                iOptions.getIntExtra("fromtype", 0));
    }

    @Override
    protected void onRightNavClick() {

    }
}
