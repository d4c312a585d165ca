package com.iflytek.uvoice.user.settings;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.PackageUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.commonbizhelper.upgrade.UpgradeHelper;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.AppUpgradeChecker;
import com.iflytek.uvoice.helper.BaiduUpdateChecker;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.user.LoginPage;

/**
 * 关于界面UI逻辑类
 */
public class AboutPage extends BaseUiController implements View.OnClickListener {

	private TextView appNameView;
	private TextView versionView;
	private View upgradeView;
	private TextView newVersionView;
	private View protocolView;
	private TextView copyrightView;

	public AboutPage(Context context, Application app, AnimationActivity activity) {
		super(context, app, activity);
	}

	@Override
	protected View createView() {
		View rootView = LayoutInflater.from(context).inflate(R.layout.about_layout, null);
		appNameView = (TextView) rootView.findViewById(R.id.appname);
		versionView = (TextView) rootView.findViewById(R.id.version);
		upgradeView = rootView.findViewById(R.id.upgrade_version);
		newVersionView = (TextView) rootView.findViewById(R.id.newversion);
		protocolView = rootView.findViewById(R.id.protocol);
		copyrightView = (TextView) rootView.findViewById(R.id.copyright);

		upgradeView.setOnClickListener(this);
		protocolView.setOnClickListener(this);

		appNameView.setText(R.string.app_name);
		String versionName = PackageUtil.getVersionName(context, activity.getPackageName());
		// The version name read through PackageUtil is inserted into the current_version_format
		// string.
		versionView.setText(String.format(activity.getString(R.string.current_version_format), versionName));

		// The special channel checks right away; the marker starts hidden, and only the check's
		// onResult callback can reveal it.
		if (BaiduUpdateChecker.isSpecialChannel()) {
			showCheckDialog(true);
			newVersionView.setVisibility(View.GONE);
		} else {
			App_upgradeResult upgradeResult = UVoiceApplication.getInstance().getAppState().upgradeResult;
			// An is_need_upgrade value of 1 or 2 shows the new-version marker; a missing result or
			// any other value hides it.
			if (upgradeResult != null && (upgradeResult.is_need_upgrade == 2 || upgradeResult.is_need_upgrade == 1)) {
					newVersionView.setVisibility(View.VISIBLE);
			} else {
				newVersionView.setVisibility(View.GONE);
			}
		}

		AppBaseConfigResult appConfig = AppCache.getAppBaseConfig();
		String defWebsite = context.getString(R.string.website);
		// Uses the website from the cached base config when it is present and non-empty, and
		// otherwise the bundled website string.
		String website = appConfig != null && StringUtils.isNotEmpty(appConfig.website) ? appConfig.website : defWebsite;
		copyrightView.setText(String.format(activity.getString(R.string.about_web_tips), website));

		return rootView;
	}

	/**
	 * Only showCheckDialog assigns this field. showUpgradeDialog keeps its helper in a local
	 * variable, so onCancel can only cancel the check started here.
	 */
	private UpgradeHelper promptDialog;

	/**
	 * 显示检查升级对话框
	 *
	 * @param dissmissOnCheckComplete 为true时不显示加载对话框，发现新版本时显示新版本提示
	 */
	private void showCheckDialog(final boolean dissmissOnCheckComplete) {
		BaiduUpdateChecker checker = new BaiduUpdateChecker(context, dissmissOnCheckComplete);
		promptDialog = new UpgradeHelper(context.getString(R.string.app_name), GlobalConfig.getInstance().getDownloadPath());
		promptDialog.init(context.getApplicationContext());
		promptDialog.setDismissOnComplete(dissmissOnCheckComplete);
		promptDialog.check(context, checker, new UpgradeHelper.Callback() {

			@Override
			public void onFinish() {

			}

			@Override
			public void onResult(int nextAction) {
				// The marker appears only when dissmissOnCheckComplete is true and the action is 1
				// or 2, the same two values createView checks. Every other outcome closes the
				// dialog.
				if (dissmissOnCheckComplete && (nextAction == 2 || nextAction == 1)) {
					newVersionView.setVisibility(View.VISIBLE);
				} else {
					dismissDialog();
				}
			}

			@Override
			public void onStart() {

			}
		});

		// A loading dialog appears only when dissmissOnCheckComplete is false; createView passes
		// true, so its automatic check runs without one.
		if (!dissmissOnCheckComplete) {
			showLoadingDialog(-1, true, 0);
		}
	}

	/**
	 * 显示升级对话框
	 */
	private void showUpgradeDialog() {
		// A new AppUpgradeChecker built with false runs the app's own check; all its callbacks are
		// empty, so this screen does not react to the result.
		AppUpgradeChecker checker = new AppUpgradeChecker(context, false);
		UpgradeHelper promptDialog = new UpgradeHelper(context.getString(R.string.app_name),
				GlobalConfig.getInstance().getDownloadPath());
		promptDialog.init(context.getApplicationContext());
		promptDialog.check(context, checker, new UpgradeHelper.Callback() {

			@Override
			public void onFinish() {

			}

			@Override
			public void onResult(int nextAction) {

			}

			@Override
			public void onStart() {

			}
		});
	}

	private class UpdateCheckListener implements UICheckUpdateCallback {

		@Override
		public void onCheckComplete() {
			// Closes the loading dialog that startBaiduUpdate opened, once the Baidu SDK reports
			// that its check is complete.
			dismissDialog();
		}
	}

	private void startBaiduUpdate() {
		BDAutoUpdateSDK.uiUpdateAction(context, new UpdateCheckListener());
		showLoadingDialog(-1, false, 0);
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public CharSequence getLoadingText() {
		return "版本信息";
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling a loading dialog with request code 0 also cancels the check helper, if
		// showCheckDialog has created one.
		switch (((LoadingDialog) dialog).getRequestCode()) {
			case 0:
				if (promptDialog != null) {
					promptDialog.cancel();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == upgradeView) {
			// The marker is hidden as soon as the user asks for an upgrade, whichever path
			// follows.
			newVersionView.setVisibility(View.GONE);
			if (BaiduUpdateChecker.isSpecialChannel()) {
				startBaiduUpdate();
			} else {
				// Clearing the cached result stops later createView calls from showing the marker
				// based on that old result.
				UVoiceApplication.getInstance().getAppState().upgradeResult = null;
				showUpgradeDialog();
			}
		} else if (v == protocolView) {
			AppBaseConfigResult appConfig = AppCache.getAppBaseConfig();
			String defProtolUrl = context.getString(R.string.protocol_url);
			String protolUrl = appConfig != null && StringUtils.isNotEmpty(appConfig.agreement_url) ?
					appConfig.agreement_url : defProtolUrl;
			Intent intent = new Intent(activity, CommonH5Activity.class);
			// The agreement URL comes from the config or the bundled protocol_url, and is passed
			// through LoginPage.buildH5Url before it opens in CommonH5Activity.
			intent.putExtra("link_url", LoginPage.buildH5Url(protolUrl, context));
			intent.putExtra("title", context.getString(R.string.user_protocol));
			activity.startWithAnim(intent);
		}
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestCode) {

	}

}
