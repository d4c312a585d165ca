package com.iflytek.commonbizhelper.upgrade;

import android.content.Context;
import android.widget.Toast;

/** Asks the app's server whether a newer version exists and reports it to the listener. */
public abstract class BaseUpgradeChecker {

	/**
	 * Receives the result of a check. UpgradeHelper shows its "no upgrade" toast only when silent
	 * is false.
	 */
	public interface UpgradeListener {
		/** @param status 0 no upgrade, 1 forced, 2 advised */
		void onUpgradeChecked(boolean silent, int status, String url, String tips, String version);
	}

	protected Context context;
	protected UpgradeListener listener;

	public BaseUpgradeChecker(Context context) {
		this.context = context;
	}

	public void setListener(UpgradeListener listener) {
		this.listener = listener;
	}

	/**
	 * Subclasses report the result through listener. UpgradeHelper sets the listener before
	 * calling this.
	 */
	public abstract void startCheck();

	public abstract void cancelCheck();

	/**
	 * Uses the context given at construction for the toast.
	 */
	protected void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
