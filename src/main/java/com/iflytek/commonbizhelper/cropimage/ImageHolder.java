package com.iflytek.commonbizhelper.cropimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** The bitmap shown by an ImageViewBase, with the matrix that places it before any scaling (identity: no rotation). */
public class ImageHolder {
	/**
	 * getMatrix hands out this instance, so a caller's changes reach every later configureMatrix.
	 */
	private final Matrix matrix = new Matrix();
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Needs a bitmap; with none set this throws NullPointerException.
	 */
	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public Matrix getMatrix() {
		return matrix;
	}
}
