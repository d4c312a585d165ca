/*
 * Base activity that registers itself in ActivityStackManager on creation and removes itself on
 * destroy, unless LaunchChecker asks it to finish at once. onResume and onPause post messages 0
 * and 1 to a handler, which updates foregroundState by asking ActivityManager whether the app
 * process is in the foreground. It also keeps at most one visible LoadingDialog, whose cancel and
 * timeout reach overridable hooks. Launch helpers store an exit animation in the started intent,
 * and finish() reads it back. Resources are forced to a default Configuration.
 */
package com.iflytek.commonactivity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.iflytek.common.util.LaunchChecker;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.sunflower.FlowerCollector;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 动画、退出控制Activity基类 <BR>
 * 1、控制加载弹窗 <BR>
 * 2、判断应用是否在前台
 */
public class AnimationActivity extends FragmentActivity implements
		DialogInterface.OnCancelListener, LoadingDialog.TimeoutListener {
	/**
	 * One Toast is reused by both showToast overloads, so a new message replaces the old one
	 * instead of queueing behind it.
	 */
	private Toast toast = null;
	private Toast mToast = null;
	protected LoadingDialog loadingDialog = null;
	/**
	 * 1 means foreground and 2 means background; only handler messages 0 and 1 change it.
	 */
	private int foregroundState = 1;

	/**
	 * Messages 0 and 1 are the foreground checks; any other what value goes to
	 * handleCustomMessage.
	 */
	protected Handler handler = new ActivityHandler(this);

	private class ActivityHandler extends Handler {
		WeakReference<Context> contextRef;

		public ActivityHandler(Context context) {
			contextRef = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the referenced activity is gone, every pending message is dropped.
			if (contextRef == null || contextRef.get() == null) {
				removeCallbacksAndMessages(null);
				return;
			}

			switch (msg.what) {
			case 0:
				// Message 0 comes from onResume and restores state 1 only if the process really
				// has foreground importance.
				if (isAppForeground() && foregroundState != 1) {
					// at this time, state is onResume of activity
					foregroundState = 1; // at foreground
				}
				break;

			case 1:
				// Message 1 arrives 1000 ms after onPause. If the app only moved to another of its
				// own activities, the process is still in the foreground and the state stays 1.
				if (!isAppForeground()) {
					// at this time, state is onPause of activity
					foregroundState = 2; // at background

				}
				break;
			default:
				handleCustomMessage(msg);
				break;
			}

		}

	}

	protected void register() {
		ActivityStackManager.getInstance().pushActivity(this);
	}

	protected void showLoadingDialog(int timeout, boolean cancelable,
			int requestCode) {
		// A dialog that exists but is hidden is replaced, so at most one is showing.
		if (loadingDialog == null
				|| (loadingDialog != null && !loadingDialog.isShowing())) {
			// This activity is both the cancel listener (onCancel, then onDialogCancelled) and the
			// timeout listener (onTimeout).
			loadingDialog = new LoadingDialog(this, timeout);
			loadingDialog.setCancelable(cancelable);
			loadingDialog.setRequestCode(requestCode);
			loadingDialog.setOnCancelListener(this);
			loadingDialog.setListener(this);
			loadingDialog.show();

		}
	}

	public final void startWithAnim(Intent intent) {
		startWithAnim(intent, R.Anim.push_left_in, R.Anim.push_right_out, null);
	}

	public final void startWithAnim(Intent intent, int enterAnim,
			int finishAnim) {
		startWithAnim(intent, enterAnim, finishAnim, null);
	}

	/**
	 * The ints here are in the order requestCode, enterAnim, finishAnim, unlike the three-int
	 * overload above.
	 */
	public final void startWithAnim(Intent intent, int requestCode,
			int enterAnim, int finishAnim) {
		startForResultWithAnim(intent, requestCode, enterAnim, finishAnim, null);
	}

	/**
	 * start activity for result with Anim control
	 * 
	 * @param intent
	 * @param requestCode
	 * @param enterAnim
	 *            -1=no effect
	 * @param finishAnim
	 *            -1=no effect
	 */
	public final void startForResultWithAnim(Intent intent, int requestCode,
			int enterAnim, int finishAnim, String tag) {
		// The started activity's finish() reads this extra as its exit animation.
		intent.putExtra("r_finish_anim_id", finishAnim);
		startActivityForResult(intent, requestCode);
		// The current activity gets ani_none, so only the new page animates.
		if (enterAnim != -1)
			overridePendingTransition(enterAnim, R.Anim.ani_none);
	}

	/**
	 * start activity with Anim control
	 * 
	 * @param intent
	 * @param enterAnim
	 *            -1=no effect
	 * @param finishAnim
	 *            -1=no effect
	 */
	public final void startWithAnim(Intent intent, int enterAnim,
			int finishAnim, String tag) {
		intent.putExtra("r_finish_anim_id", finishAnim);
		super.startActivity(intent);
		if (enterAnim != -1)
			overridePendingTransition(enterAnim, R.Anim.ani_none);
	}

	protected void handleCustomMessage(Message msg) {

	}

	@Override
	public void onTimeout(LoadingDialog loading, int requestCode) {

	}

	/**
	 * from resource id
	 * 
	 * @param resId
	 */
	public final void showToast(int resId) {
		// The toast is created lazily with placeholder text; the real text is set just below.
		if (toast == null)
			toast = Toast.makeText(this, " ", Toast.LENGTH_LONG);
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		String prompt = getResources().getString(resId);

		toast.setText(prompt);
		toast.show();
	}

	/**
	 * from String
	 * 
	 * @param prompt
	 */
	public final void showToast(String prompt) {
		if (toast == null)
			toast = Toast.makeText(this, " ", Toast.LENGTH_LONG);
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		toast.setText(prompt);
		toast.show();
	}

	protected void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	protected void onDialogCancelled(int requestCode) {
	}

	public String getPageName() {
		return this.getClass().getName();
	}

	public void onPageResume() {
		FlowerCollector.onResume(this);
		FlowerCollector.onPageStart(getPageName());
	}

	public void onPagePause() {
		FlowerCollector.onPageEnd(getPageName());
		FlowerCollector.onPause(this);
	}

	public boolean isAppForeground() {
		String packageName = this.getPackageName();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		// A null process list counts as background.
		if (procInfos != null) {
			for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
				if (processInfo.processName.equals(packageName)) {
					// Only the process named after the package is checked, and only
					// IMPORTANCE_FOREGROUND counts.
					if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		// Example: a page started with startWithAnim(intent) has r = push_right_out and l = -1, so
		// it finishes with (ani_none, push_right_out). If both are -1, the system default
		// transition is kept.
		int leftAnim = getIntent().getIntExtra("l_finish_anim_id", -1);
		int rightAnim = getIntent().getIntExtra("r_finish_anim_id", -1);
		if (!(leftAnim == -1 && rightAnim == -1)) {
			overridePendingTransition(leftAnim == -1 ? R.Anim.ani_none
					: leftAnim,
					rightAnim == -1 ? R.Anim.ani_none : rightAnim);
		}
	}

	@Override
	public Resources getResources() {
		// Each call resets the Resources to a default Configuration (for example fontScale 1), so
		// text ignores the system font scale.
		Resources system = super.getResources();
		Configuration c = new Configuration();
		c.setToDefaults();
		system.updateConfiguration(c, system.getDisplayMetrics());
		return system;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The cast holds because this listener is only set on LoadingDialog instances.
		onDialogCancelled(((LoadingDialog) dialog).getRequestCode());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When finishing early, register() is skipped, but onDestroy still calls removeActivity.
		if (LaunchChecker.shouldFinish()) {
			finish();
		} else {
			register();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		ActivityStackManager.getInstance().removeActivity(this);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(0);
		handler.removeMessages(1);
		// The delay gives the next activity time to resume before the background check runs.
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing pending messages cancels a background check left over from an earlier pause.
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler.sendEmptyMessage(0);
	}
}
