package com.iflytek.commonbizhelper.upgrade;

import android.content.Context;
import android.widget.Toast;

import com.The.voice.of.God.R;
import com.iflytek.commonbizhelper.update.UpdateChecker;
import com.iflytek.commonbizhelper.update.UpdateDialog;

/**
 * Runs a version check and, unless told to stop at the result, offers the new version through an UpdateDialog
 * that downloads the package into the given directory.
 */
public class UpgradeHelper {

	public interface Callback {
		void onStart();

		void onResult(int nextAction);

		void onFinish();
	}

	private final UpdateDialog dialog;
	private boolean dismissOnComplete;
	private UpdateChecker updateChecker;
	private BaseUpgradeChecker upgradeChecker;

	public UpgradeHelper(String appName, String downloadPath) {
		dialog = new UpdateDialog(appName, null);
		dialog.setDownloadDir(downloadPath);
	}

	public void init(Context context) {
		dialog.init(context);
	}

	/** true: only report the result, offer nothing */
	public void setDismissOnComplete(boolean dismissOnComplete) {
		this.dismissOnComplete = dismissOnComplete;
	}

	/**
	 * Any check already started here is cancelled, and its download stopped, before the new one
	 * begins.
	 */
	public void check(final Context context, UpdateChecker checker, final Callback callback) {
		cancel();
		updateChecker = checker;
		checker.setListener((silent, status, url, note, version) -> onChecked(context, silent, status, url, note, version, callback));
		// onStart comes before the check starts. A checker that answers at once therefore still
		// calls onResult after onStart.
		callback.onStart();
		checker.checkUpdate();
	}

	public void check(final Context context, BaseUpgradeChecker checker, final Callback callback) {
		cancel();
		upgradeChecker = checker;
		checker.setListener((silent, status, url, tips, version) -> onChecked(context, silent, status, url, tips, version, callback));
		callback.onStart();
		checker.startCheck();
	}

	public void cancel() {
		if (updateChecker != null) {
			updateChecker.cancel();
			updateChecker = null;
		}
		if (upgradeChecker != null) {
			upgradeChecker.cancelCheck();
			upgradeChecker = null;
		}
		dialog.cancelDownload();
	}

	/**
	 * Both checker fields are cleared because this check is over. A later cancel() then leaves it
	 * alone and only stops the dialog's download.
	 */
	private void onChecked(Context context, boolean silent, int status, String url, String tips, String version, final Callback callback) {
		updateChecker = null;
		upgradeChecker = null;
		callback.onResult(status);
		UpdateDialog.UpdateDialogListener listener = new UpdateDialog.UpdateDialogListener() {
			@Override
			public void onStatus(int mode) {
			}

			@Override
			public void onCancel() {
				callback.onFinish();
			}

			@Override
			public void onExit() {
				callback.onFinish();
			}
		};
		// When no dialog is shown (dismissOnComplete is set, or prompt returns false), onFinish is
		// called here. Otherwise the dialog's onCancel or onExit calls it. The "no upgrade" toast
		// appears only for status 0 on a non-silent check.
		if (dismissOnComplete || !dialog.prompt(context, status, url, tips, version, listener)) {
			if (status == 0 && !silent) {
				Toast.makeText(context, R.string.noneedupgrade, Toast.LENGTH_SHORT).show();
			}
			callback.onFinish();
		}
	}
}
