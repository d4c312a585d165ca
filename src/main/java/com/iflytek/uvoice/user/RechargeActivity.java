/*
 * Hosts the recharge page, passing the "forconsumption" extra (default false) to RechargePage. The
 * right nav opens the recharge record, but a logged-out user first goes through LoginActivity with
 * request code 4.
 */
package com.iflytek.uvoice.user;

import android.content.Intent;
import android.os.Bundle;

import com.The.voice.of.God.R;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.domain.config.UserManager;

public class RechargeActivity extends BaseTitleActivity {

    private void openRechargeRecord() {
        startWithAnim(new Intent(this, RechargeRecordActivity.class));
    }

    @Override
    protected int getContentLayoutId() {
        return 2;
    }

    @Override
    protected BaseUiController createController() {
        return new RechargePage(this, getApplication(), this,
                getIntent().getBooleanExtra("forconsumption", false));
    }

    @Override
    protected void onRightNavClick() {
        UserManager um = UserManager.getInstance();
        if (um.isLoggedIn()) {
            openRechargeRecord();
        } else {
            startWithAnim(new Intent(this, LoginActivity.class),
                    4, R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login from the right nav, the record opens without a second tap.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            openRechargeRecord();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which leaves rightNavLabel ready to use.
        rightNavLabel.setText(R.string.recharge_record);
    }
}
