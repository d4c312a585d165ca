package com.iflytek.commonbizhelper.cropimage;

import android.view.MotionEvent;

public interface GestureHandler {
	/**
	 * Feeds the event to both detectors; true if either consumed it.
	 */
	boolean onTouchEvent(MotionEvent event);

	/** true while a pinch is in progress */
	boolean isBusy();
}
