package com.iflytek.commonbizhelper.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.The.voice.of.God.R;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.commonbizhelper.download.DownloadCallback;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadProgressInfo;
import com.iflytek.commonbizhelper.download.DownloadRequest;
import com.iflytek.commonbizhelper.upgrade.BaseUpgradeChecker;
import com.iflytek.controlview.dialog.ConfirmDialog;

import java.io.File;

/**
 * Offers a new version found by a checker: "update" downloads the package with the download manager (progress
 * shown) and opens the installer; the other button is "later" for an advised upgrade, "exit" for a forced one.
 */
public class UpdateDialog {
	private static final int STATUS_FORCE = 1;
	private static final int STATUS_ADVICE = 2;

	public interface UpdateDialogListener {
		void onStatus(int mode);

		void onCancel();

		void onExit();
	}

	private final String appName;
	private final String appVersion;
	private String downloadDir;
	private Context appContext;
	private DownloadRequest download;

	public UpdateDialog(String appName, String appVersion) {
		this.appName = appName;
		this.appVersion = appVersion;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public void setDownloadDir(String downloadDir) {
		this.downloadDir = downloadDir;
	}

	public void check(final Activity activity, BaseUpgradeChecker checker, final UpdateDialogListener listener) {
		// The listener gets the status even when no dialog follows; the prompt is skipped once the
		// activity is finishing.
		checker.setListener((silent, status, url, tips, version) -> {
			listener.onStatus(status);
			if (!activity.isFinishing()) {
				prompt(activity, status, url, tips, version, listener);
			}
		});
		checker.startCheck();
	}

	/** Shows the offer when status is forced or advised; returns whether it did. */
	public boolean prompt(final Context context, int status, final String url, String tips, final String version,
			final UpdateDialogListener listener) {
		// Nothing is shown for any other status or an empty url, and false is returned.
		if ((status != STATUS_FORCE && status != STATUS_ADVICE) || url == null || url.length() == 0) {
			return false;
		}
		final boolean force = status == STATUS_FORCE;
		String message = tips != null ? tips : "";
		if (appVersion != null) {
			message = context.getString(R.string.upgrade_current_version, appVersion) + "\n" + message;
		}
		ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.upgrade_title, appName, version), message,
				context.getString(R.string.upgrade_now), context.getString(force ? R.string.upgrade_exit : R.string.upgrade_later), false);
		// A forced update can't be dismissed by back or an outside touch; the only ways out are
		// update or exit.
		dialog.setCancelable(!force);
		dialog.setListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				startDownload(context, url, version, force, listener);
			}

			@Override
			public void onCancel() {
				if (force) {
					listener.onExit();
				} else {
					listener.onCancel();
				}
			}
		});
		dialog.show();
		return true;
	}

	public void cancelDownload() {
		if (download != null) {
			DownloadManager.getInstance().cancel(download);
			download = null;
		}
	}

	private void startDownload(final Context context, String url, String version, final boolean force, final UpdateDialogListener listener) {
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMax(100);
		progress.setMessage(context.getString(R.string.upgrade_downloading));
		// The same for the progress dialog: a forced download can't be cancelled.
		progress.setCancelable(!force);
		progress.setOnCancelListener(d -> {
			// Back on the progress dialog stops the download and counts as declining.
			cancelDownload();
			listener.onCancel();
		});
		String dir = downloadDir != null ? downloadDir : GlobalConfig.getInstance().getDownloadPath();
		// The version is also the request id and names the file, e.g. app "Foo" and version "2.1"
		// give Foo_2.1.apk.
		download = new DownloadRequest(version, url, appName + "_" + version + ".apk", dir);
		DownloadManager.getInstance().start(context, download, new DownloadCallback() {
			@Override
			public void onDownloadProgress(DownloadRequest request, long current, long total, DownloadProgressInfo info) {
				// Callbacks arrive on the main looper (null handler), so the dialog can be touched
				// here.
				progress.setProgress((int) (current * 100 / total));
			}

			@Override
			public void onDownloadComplete(DownloadRequest request, DownloadProgressInfo info) {
				// Cleared so cancelDownload no longer targets a finished request.
				download = null;
				progress.dismiss();
				install(context, new File(request.getFilePath()));
				// For a forced update the listener hears nothing once install starts.
				if (!force) {
					listener.onCancel();
				}
			}

			@Override
			public void onDownloadError(DownloadRequest request, int errorCode, DownloadProgressInfo info) {
				download = null;
				progress.dismiss();
				Toast.makeText(context, R.string.upgrade_download_failed, Toast.LENGTH_SHORT).show();
				listener.onCancel();
			}
		}, null);
		progress.show();
	}

	private void install(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Uses the application context when init was called; FLAG_ACTIVITY_NEW_TASK lets a
		// non-activity context start it. A failure only shows a message, and the listener is not
		// told.
		try {
			(appContext != null ? appContext : context).startActivity(intent);
		} catch (RuntimeException e) {
			Toast.makeText(context, R.string.upgrade_install_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
