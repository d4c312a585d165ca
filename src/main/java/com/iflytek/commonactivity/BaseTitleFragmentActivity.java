package com.iflytek.commonactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 含标题栏的通用Activity
 */
public abstract class BaseTitleFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    protected View titleLayout;
    protected View fragmentContainer;
    private View goBackView;
    private ImageView rightIconView;
    private TextView titleView;
    private TextView rightTextView;

    public abstract String getTitleText();

    public void goBack() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == goBackView) {
            goBack();
        } else if (v == rightIconView) {
            onRightIconClick();
        } else if (v == rightTextView) {
            onRightTextClick();
        }
    }

    public void onRightIconClick() {
    }

    public void onRightTextClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleLayout = findViewById(R2.id.title_layout);

        goBackView = findViewById(R2.id.go_back);
        goBackView.setOnClickListener(this);
        rightIconView = (ImageView) findViewById(R2.id.right_btn);
        rightIconView.setOnClickListener(this);
        titleView = (TextView) findViewById(R2.id.title);
        rightTextView = (TextView) findViewById(R2.id.right_tv);
        rightTextView.setOnClickListener(this);

        titleView.setText(getTitleText());
        fragmentContainer = findViewById(R2.id.fragment_container);
    }

    @Override
    protected int getLayoutId() {
        return R2.layout.common_activity_fragment_title_activity;
    }

}
