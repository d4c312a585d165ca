package com.iflytek.commonbizhelper.cropimage;

/** What a GestureHandler asks of the view: moves, pinch zooms and flings. */
public interface GestureCallback {
	/**
	 * Offsets follow the finger: the handler passes the negated scroll distance.
	 */
	void translate(float distanceX, float distanceY);

	void zoomBy(float multiplier, float focusX, float focusY);

	void fling(float velocityX, float velocityY, float focusX, float focusY);
}
