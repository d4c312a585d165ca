/*
 * Abstract activity that adds a title bar above a fragment container. After the base class's
 * onCreate, it looks up the bar's back button, right icon, title and right text views, sends their
 * clicks through one onClick, and fills the title from getTitleText. Subclasses supply the title
 * and may override goBack and the two right-side click hooks.
 */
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
        // The views are compared by identity, so a click from any other view does nothing.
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

        // These lookups need the view tree built during super.onCreate, so they must come after
        // it.
        titleLayout = findViewById(R.Id.title_layout);

        goBackView = findViewById(R.Id.go_back);
        goBackView.setOnClickListener(this);
        rightIconView = (ImageView) findViewById(R.Id.right_btn);
        rightIconView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.Id.title);
        rightTextView = (TextView) findViewById(R.Id.right_tv);
        rightTextView.setOnClickListener(this);

        titleView.setText(getTitleText());
        fragmentContainer = findViewById(R.Id.fragment_container);
    }

    @Override
    protected int getLayoutId() {
        return R.Layout.common_activity_fragment_title_activity;
    }

}
