/*
 * Hosts the friend-recommendation screen through a RecommendFdsActivity2 controller. The right nav
 * shows a "奖励规则" label, and tapping it opens a RewardRuleDialog with the reward_rule_url string.
 */
package com.iflytek.uvoice.user;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.The.voice.of.God.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.controlview.dialog.RewardRuleDialog;
import com.iflytek.uvoice.UVoiceApplication;

public class RecommendFdsActivity extends BaseTitleActivity {

    @Override
    protected int getContentLayoutId() {
        return 2;
    }

    @Override
    protected BaseUiController createController() {
        return new RecommendFdsActivity2(this, UVoiceApplication.getInstance(), this);
    }

    @Override
    protected void onRightNavClick() {
        new RewardRuleDialog(this, this, getString(R.string.reward_rule_url)).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rightNavLabel.setText("奖励规则");
        // Equal 75 dp margins on both sides keep the title centered while leaving room for the
        // wider right label.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleContent.getLayoutParams();
        params.rightMargin = DensityUtils.dipToPx(75f, this);
        params.leftMargin = DensityUtils.dipToPx(75f, this);
        titleContent.setLayoutParams(params);
    }
}
