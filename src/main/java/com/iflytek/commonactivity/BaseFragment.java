/*
 * Base fragment that caches its root view across view recreations, drives lifecycle hooks through
 * a weakly referencing handler, and reports visibility for pager-style use. onCreateView builds
 * the view once, then posts message 0 (lazy load, optionally delayed by getLoadDelay) and always
 * message 2 (view ready). Codes 11 to 100000 go to onCustomCode and the rest to
 * handleCustomMessage. The handler drops messages once the fragment is collected or detached.
 * onActivityResult routes nested results by a fragment index packed in the request code's upper 16
 * bits.
 */
package com.iflytek.commonactivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.sunflower.FlowerCollector;

import java.lang.ref.WeakReference;
import java.util.List;

public class BaseFragment extends Fragment implements DialogInterface.OnCancelListener,
		LoadingDialog.TimeoutListener {

	protected FragmentHandler handler = new FragmentHandler(this);
	private Animation.AnimationListener animationListener;

	private Thread creatorThread = Thread.currentThread();
	protected boolean loadPending = false;
	private String tag = this.getClass().getSimpleName();
	protected Activity activity;
	protected LoadingDialog loadingDialog;

	public interface FragmentTransitionListener {
		public void onTransitionEnd(BaseFragment fragment);

		public void onTransitionStart(BaseFragment fragment);
	}

	private FragmentTransitionListener transitionCallback;

	public static class FragmentHandler extends Handler {
		private WeakReference<BaseFragment> fragmentRef;

		public FragmentHandler(BaseFragment fragment) {
			fragmentRef = new WeakReference<BaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseFragment fragment = fragmentRef.get();
			// Messages that arrive after onDetach, when activity is null, are dropped without
			// calling any hook.
			if (fragment == null || fragment.activity == null) {
				return;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // Lazy Load Data
				fragment.onLazyLoad();
				break;

			case 1: // Refresh Data
				fragment.onRefresh();
				break;
			case 2: // Bind Event
				fragment.onViewReady();
				break;
			default:
				// e.g. 99, posted when createContentView returns null, reaches onCustomCode, while
				// 3 to 10, values above 100000 and negatives go to handleCustomMessage.
				if (msg.what <= 100000 && msg.what > 10) // 自定义用户操作
					fragment.onCustomCode(msg.what);
				else
					fragment.handleCustomMessage(msg);
				break;

			}
		}
	}

	/**
	 * get page name when page stat
	 */
	public String getPageName() {
		return this.getClass().getName();
	}

	public void startPageStat() {
		FlowerCollector.onResume(activity);
		FlowerCollector.onPageStart(getPageName());
	}

	public void endPageStat() {
		FlowerCollector.onPageEnd(getPageName());
		FlowerCollector.onPause(activity);
	}

	public void onUserShow() {
		startPageStat();
	}

	public void onUserHide() {
		endPageStat();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * dispatch activity result.
	 * @param fragment
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void dispatchActivityResult(
			Fragment fragment, int requestCode, int resultCode, Intent data) {
		// Strips the upper 16 bits so the fragment sees its own request code, e.g. 0x00020005
		// arrives as 5, then recurses into every non-null child fragment.
		fragment.onActivityResult(
				requestCode & 0x0000ffff, resultCode, data);
		List<Fragment> list = fragment.getChildFragmentManager().getFragments();
		if (list != null) {
			for (final Fragment afragment : list) {
				if (afragment == null) {
					continue;
				}
				dispatchActivityResult(afragment, requestCode,
						resultCode, data);
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		FragmentManager fm = getFragmentManager();
		// The upper 16 bits hold a 1-based index into this manager's fragment list, with 0 meaning
		// no target, in which case nothing is dispatched; e.g. 0x00020005 selects index 1.
		int index = requestCode >> 16;
		if (index != 0) {
			index--;
			// An index past the list end, or a negative one from a request code with its top bit
			// set, is logged and the result dropped.
			if (fm.getFragments() == null || index < 0
					|| index >= fm.getFragments().size()) {
				Log.w("BaseActivity", "Activity result fragment index out of range: 0x"
										+ Integer.toHexString(requestCode));
				return;
			}
			Fragment frag =	fm.getFragments().get(index);
			if (frag == null) {
				Log.w("BaseActivity", "Activity result no fragment exists for index: 0x"
										+ Integer.toHexString(requestCode));
			} else {
				dispatchActivityResult(
						frag, requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before super so the handler, toasts and dialogs can use it; onDetach resets it to
		// null.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// 0 means no animation resource, so the default handles it.
		if (nextAnim == 0) {
			return super.onCreateAnimation(transit, enter, nextAnim);
		}

		Animation anim = null;

		try {
			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		} catch (Exception e) {
			// fall back to the default animation below
		}

		if (anim == null) {
			anim = super.onCreateAnimation(transit, enter, nextAnim);

			return anim;
		}

		// Every loaded transition is forced to 100 ms and shares one listener that reports start
		// and end to transitionCallback, if one is set.
		anim.setDuration(100);
		if (animationListener == null) {
			animationListener = new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation arg0) {
					if (transitionCallback != null) {
						transitionCallback.onTransitionEnd(BaseFragment.this);
					}
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
					if (transitionCallback != null) {
						transitionCallback.onTransitionStart(BaseFragment.this);
					}
				}

			};
		}
		anim.setAnimationListener(animationListener);
		return anim;
	}

	public void setTransitionCallback(FragmentTransitionListener listener) {
		this.transitionCallback = listener;
	}

	@Override
	public void onTimeout(LoadingDialog loading, int requestCode) {

	}

	public final void showToast(String value) {
		// Without an attached activity the toast is skipped.
		if (activity != null)
			Toast.makeText(activity, value, Toast.LENGTH_LONG).show();
	}

	public final void showToast(int resId) {
		if (activity != null)
			Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
	}

	public final void startWithAnim(Intent intent) {
		startWithAnim(intent, R.Anim.push_left_in, R.Anim.push_right_out, null);
	}

	public final void startWithAnim(Intent intent, int enterAnim,
			int finishAnim) {
		startWithAnim(intent, enterAnim, finishAnim, null);
	}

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
		intent.putExtra("r_finish_anim_id", finishAnim);
		super.startActivityForResult(intent, requestCode);
		// The enter animation goes through activity, so this needs the fragment attached.
		if (enterAnim != -1) {
			activity.overridePendingTransition(enterAnim, R.Anim.ani_none);
		}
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
		if (enterAnim != -1) {
			activity.overridePendingTransition(enterAnim, R.Anim.ani_none);
		}
	}

	protected void initData(Bundle savedInstanceState) {

	}

	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	protected void onLazyLoad() {
	}

	protected void onRefresh() {
	}

	protected int getLoadDelay() {
		return 0;
	}

	protected void handleCustomMessage(Message msg) {

	}

	protected void onViewReady() {

	}

	protected void onReleaseResources() {

	}

	protected void onCustomCode(int code) {

	}

	protected void showLoadingDialog(boolean cancelable, int timeout,
			int requestCode) {
		// Any current dialog is dismissed first, so each call shows a fresh one with the new
		// settings.
		dismissLoadingDialog();
		loadingDialog = new LoadingDialog(activity);
		loadingDialog.setRequestCode(requestCode);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setTimeout(timeout);
		loadingDialog.setOnCancelListener(this);
		loadingDialog.setListener(this);
		loadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public final void releaseActivity() {
		if (activity != null) {

		}
	}

	protected View rootView;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// rootView survives onDestroyView, so a later view creation reuses it and skips initData
		// and the lazy-load message.
		if (rootView == null) {
			// try create rootView
			int numTries = 3;
			// Retries up to 3 times only on OutOfMemoryError, running a GC between tries; other
			// exceptions propagate. If all tries fail, rootView stays null but lazy load is still
			// posted.
			while (numTries > 0) {
				try {
					rootView = createContentView(inflater, container,
							savedInstanceState);
					if (rootView == null) {
						handler.sendEmptyMessage(99);
					}
					break;
				} catch (OutOfMemoryError oom) {
					// 内存紧张，试着回收。
					oom.printStackTrace();
					System.gc();
					numTries--;
				}
			}
			// initData runs only when state is being restored.
			if (savedInstanceState != null) {
				initData(savedInstanceState);
			}
			int delayMs = getLoadDelay();
			// A delay of 0 or less posts lazy load at once; e.g. getLoadDelay 300 posts it after
			// 300 ms.
			if (delayMs <= 0) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessageDelayed(0, delayMs);
			}
		} else {
			// A reused view may still hang on its former container, and a view can have only one
			// parent, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// bind event
		handler.sendEmptyMessage(2);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears pending lazy-load, refresh and view-ready messages before onReleaseResources
		// runs.
		handler.removeCallbacksAndMessages(null);

		onReleaseResources();

	}

	@Override
	public void onDestroyView() {
		dismissLoadingDialog();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// The dialog is dismissed while activity is still set, before it is cleared.
		dismissLoadingDialog();
		releaseActivity();
		activity = null;
		
		super.onDetach();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Covers a hint set to visible before the view existed, when setUserVisibleHint skipped
		// the callbacks.
		if (firstVisible && getUserVisibleHint()) {
			firstVisible = false;
			onFirstVisible();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Without a view nothing is reported and onViewCreated later catches the first visible
		// state; after the first show, each change calls onVisibleChanged.
		if (getView() != null) {
			if (isVisibleToUser) { // 设置为可见状态
				if (firstVisible) {
					firstVisible = false;
					onFirstVisible();
				} else {
					onVisibleChanged(true); // 设置为可见
				}
			} else { // 设置为不可见状态
				onVisibleChanged(false);
			}
		}
	}

	/**
	 * True until onFirstVisible has run once; it is not reset when the view is recreated.
	 */
	private boolean firstVisible = true;

	/**
	 * 当Fragment从不可见变为可见时或者从可见变为不可见时调用
	 */
	protected void onVisibleChanged(boolean isVisible) {
	}

	/**
	 * 第一次从不可见到可见
	 */
	protected void onFirstVisible() {
	}

	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

}
