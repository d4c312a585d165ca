package com.iflytek.commonbizhelper.update;

import android.content.Context;
import android.widget.Toast;

/** Asks some update service whether a newer version exists and reports it to the listener. */
public abstract class UpdateChecker {

	/**
	 * Status codes match UpdateDialog's (1 forced, 2 advised); any other value shows no dialog
	 * there.
	 */
	public interface UpdateCheckListener {
		/** @param status 0 no update, 1 forced, 2 advised */
		void onUpdateChecked(boolean silent, int status, String url, String note, String version);
	}

	protected Context context;
	protected UpdateCheckListener listener;

	public UpdateChecker(Context context) {
		this.context = context;
	}

	public void setListener(UpdateCheckListener listener) {
		this.listener = listener;
	}

	public abstract void checkUpdate();

	public abstract void cancel();

	protected void showMessage(String message) {
		// Like any Toast, this needs a thread with a Looper.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
