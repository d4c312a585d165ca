package com.iflytek.commonbizhelper.cropimage;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GestureHandlerFactory {

	public static GestureHandler create(Context context, final GestureCallback callback) {
		final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale factor is relative to the previous scale event, e.g. 1.05 means five
				// percent larger since then.
				callback.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				callback.translate(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The focus is the last touch point of the fling.
				callback.fling(velocityX, velocityY, e2.getX(), e2.getY());
				return true;
			}
		});
		return new GestureHandler() {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// The scale detector must see every event, so it runs first and is not skipped by
				// the || short-circuit below.
				boolean scaled = scaleDetector.onTouchEvent(event);
				return detector.onTouchEvent(event) || scaled;
			}

			@Override
			public boolean isBusy() {
				return scaleDetector.isInProgress();
			}
		};
	}
}
