/*
 * Base activity with a shared title bar whose body comes from a BaseUiController made by
 * createController. onCreate inflates title_layout, binds the bar's views, and places the
 * controller's view below the divider line; a missing controller or view finishes the activity.
 * Lifecycle callbacks, activity results and the back action are forwarded to the controller, and
 * the title text comes from its getLoadingText.
 */
package com.iflytek.commonactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseTitleActivity extends AnimationActivity implements
		View.OnClickListener {

	protected RelativeLayout rootLayout;

	protected RelativeLayout titleLayout;

	protected View titleContent;

	protected ImageView leftNav;

	protected TextView titleText;

	protected TextView subTitle;

	protected ImageView rightNavIcon;

	protected TextView rightNavLabel;

	protected View divider; // 分割线

	protected View backButton;

	protected TextView backText;

	protected BaseUiController controller;

	protected View contentView;

	protected int titleMode;

	/**
	 * 0 hides both right-side controls, 1 shows only the icon, 2 only the label; any other value
	 * changes nothing but is still stored.
	 */
	protected void setTitleMode(int type) {
		titleMode = type;
		switch (type) {
		case 0: // 右侧不显示按钮
			rightNavLabel.setVisibility(View.GONE);
			rightNavIcon.setVisibility(View.GONE);
			break;
		case 1: // 右侧显示图标
			rightNavLabel.setVisibility(View.GONE);
			rightNavIcon.setVisibility(View.VISIBLE);
			break;
		case 2: // 右侧显示文字
			rightNavLabel.setVisibility(View.VISIBLE);
			rightNavIcon.setVisibility(View.GONE);
			break;
		}
	}

	public void setLeftIcon(int resId) {
		leftNav.setImageResource(resId);
	}

	protected abstract int getContentLayoutId();

	protected abstract BaseUiController createController();

	protected abstract void onRightNavClick();

	protected CharSequence getTitleText() {
		if (controller != null)
			return controller.getLoadingText();
		else
			return null;
	}

	public void onLeftNavClick() {
		// The controller gets first refusal: if its onBackPressed returns true nothing else
		// happens; otherwise the result intent, if any, is set as OK before finishing.
		if (controller == null || !controller.onBackPressed()) {
			Intent data = getResultIntent();
			if (data != null) {
				setResult(RESULT_OK, data);
			}
			finish();
		}
	}

	/**
	 * if need to send back data to the caller, override this method and the
	 * return intent object will be sent as a result.
	 */
	protected Intent getResultIntent() {
		if (controller != null) {
			return controller.getStartIntent();
		}
		return null;
	}

	public void refreshTitle() {
		if (controller != null && titleText != null) {
			CharSequence title = controller.getLoadingText();
			titleText.setText(title);
		}
	}

	public RelativeLayout getRootLayout() {
		return rootLayout;
	}

	public RelativeLayout getTitleLayout() {
		return titleLayout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Controller results are delivered after the framework's own handling.
		if (controller != null) {
			controller.onActivityResult2(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftNav) {
			onLeftNavClick();
		} else if (v == rightNavIcon || v == rightNavLabel){
			onRightNavClick();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.Layout.title_layout);
		backButton = findViewById(R.Id.back_to_app);
		backText = (TextView) findViewById(R.Id.back_to_app_tv);
		backButton.setOnClickListener(this);
		rootLayout = (RelativeLayout) findViewById(R.Id.root_layout);
		titleLayout = (RelativeLayout) findViewById(R.Id.mp_title_layout);
		titleContent = findViewById(R.Id.title_content);
		leftNav = (ImageView) findViewById(R.Id.left_nav);
		titleText = (TextView) findViewById(R.Id.title_tv);
		subTitle = (TextView) findViewById(R.Id.sub_title);
		// Subtitle and right icon start hidden; setTitleMode at the end decides the right side.
		subTitle.setVisibility(View.GONE);
		rightNavIcon = (ImageView) findViewById(R.Id.right_nav_icon);
		rightNavIcon.setVisibility(View.GONE);
		rightNavLabel = (TextView) findViewById(R.Id.right_nav_label);
		divider = findViewById(R.Id.line);
		controller = createController();
		if (controller == null) {
			finish();
			return;
		}
		contentView = controller.getView();
		if (contentView == null) {
			finish();
			return;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Placed below the divider line so it fills the space under the title bar.
		lp.addRule(RelativeLayout.BELOW, R.Id.line);
		rootLayout.addView(contentView, lp);
		leftNav.setOnClickListener(this);
		rightNavIcon.setOnClickListener(this);
		titleText.setText(getTitleText());
		rightNavLabel.setOnClickListener(this);
		// The value of getContentLayoutId is used as the title mode here, e.g. 1 shows only the
		// right icon.
		setTitleMode(getContentLayoutId());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (controller != null) {
			controller.onDestroy2();
		}
		controller = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page statistics end before the controller pauses, mirroring onResume, where they start
		// first.
		onPagePause();
		if (controller != null) {
			controller.onPause2();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onPageResume();
		if (controller != null) {
			controller.onResume2();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (controller != null) {
			// The controller is told to reload each time the activity stops.
			controller.onReload();
		}
	}

	public void replaceView(View newView) {
		// Removes the current content and detaches newView from any old parent, since a view can
		// have only one parent.
		if (contentView != null) {
			ViewParent parent = contentView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				ViewGroup vParent = (ViewGroup) parent;
				vParent.removeView(contentView);
			}
		}
		ViewParent parent = newView.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			ViewGroup vParent = (ViewGroup) parent;
			vParent.removeView(newView);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Unlike onCreate, the new view is placed below the title layout rather than the divider.
		lp.addRule(RelativeLayout.BELOW, R.Id.mp_title_layout);
		rootLayout.addView(newView, lp);
		contentView = newView;
	}

}
