package com.iflytek.commonbizhelper.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that places its bitmap with a base matrix (set up by the subclass to fit the view) followed by a
 * supplementary matrix holding the user's moves and zooms. Scales are absolute (bitmap pixels to view pixels).
 */
public abstract class ImageViewBase extends ImageView {
	protected final ImageHolder imageHolder = new ImageHolder();
	protected final Matrix baseMatrix = new Matrix();
	protected final Matrix suppMatrix = new Matrix();
	protected float minScale = 1f;
	protected float midScale = 1f;
	protected float maxScale = 2f;
	/** the base matrix waits for the next layout (the view had no size when the bitmap was set) */
	protected boolean needsInit;

	public ImageViewBase(Context context) {
		super(context);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	protected abstract void configureMatrix(ImageHolder holder, Matrix matrix);

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		applyBitmap(bitmap, true);
	}

	public void setImageBitmap(Bitmap bitmap, boolean resetSupp) {
		applyBitmap(bitmap, resetSupp);
	}

	private void applyBitmap(Bitmap bitmap, boolean resetSupp) {
		super.setImageBitmap(bitmap);
		imageHolder.setBitmap(bitmap);
		if (resetSupp) {
			suppMatrix.reset();
		}
		// A null bitmap clears the holder (and the supp matrix when asked) but leaves the base
		// matrix as it was.
		if (bitmap == null) {
			return;
		}
		// Before the first layout the width is 0, so the base matrix is built in onLayout instead.
		if (getWidth() <= 0) {
			needsInit = true;
			return;
		}
		configureMatrix(imageHolder, baseMatrix);
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (needsInit && imageHolder.getBitmap() != null) {
			needsInit = false;
			configureMatrix(imageHolder, baseMatrix);
			setImageMatrix(getImageViewMatrix());
		}
	}

	public Bitmap getImageBitmap() {
		return imageHolder.getBitmap();
	}

	public Matrix getImageViewMatrix() {
		// Base first, then supp: user moves and zooms act in view pixels on top of the fitted
		// image.
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(suppMatrix);
		return m;
	}

	public float getScale() {
		float[] v = new float[9];
		getImageViewMatrix().getValues(v);
		// Valid only while the matrix has no rotation; the X scale stands for both axes.
		return v[Matrix.MSCALE_X];
	}

	public float getDefaultScale() {
		return midScale;
	}

	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	public void zoomToPoint(float scale, float centerX, float centerY) {
		// Clamped into [minScale, maxScale]. delta is relative, e.g. current 1.5 and target 3 give
		// postScale(2).
		scale = Math.max(minScale, Math.min(maxScale, scale));
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		// Re-centred after the zoom so shrinking never leaves a gap at an edge.
		center(true, true);
	}

	/**
	 * Does not update the view; callers follow with setImageMatrix.
	 */
	protected void postTranslate(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
	}

	public void shiftBy(float dx, float dy) {
		postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/** Centres the bitmap where it is smaller than the view, else closes any gap at its edges. */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = imageHolder.getBitmap();
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
		float dy = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
		postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	private static float centerDelta(float start, float end, int size) {
		if (end - start < size) {
			// Example: an image 200 wide starting at 50 in a 400 view gives (400-200)/2 - 50 = 50,
			// so it starts at 100.
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
