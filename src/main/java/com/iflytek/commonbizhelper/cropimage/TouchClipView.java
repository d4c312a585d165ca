/*
 * Shows a source image under a mask overlay, lets the user drag, pinch-zoom and rotate it, and
 * renders the region under a target rectangle into a bitmap. ClipConfig holds the view size, the
 * fit mode and a Poi rectangle (center x/y, width, height, angle) given in mask-bitmap pixels.
 * Those pixels are mapped to view space through maskScale and maskOrigin. The call order matters:
 * setClipConfig, then setMask (which computes maskScale and maskOrigin), then setBitmap (which
 * places the image using both). onDraw also reads clipConfig. Touch events edit imageMatrix
 * through handleMove, and getClip draws the image with that matrix, crops the Poi area and scales
 * it to the Poi size.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.common.util.log.Logger;
import com.iflytek.domain.bean.videocreate.Poi_data;

public class TouchClipView extends View {
	/**
	 * The mask size is derived from a 1280x720 design with a 390x468 mask, scaled to the real view
	 * size. maskWidth/maskHeight are only read by the zoom-out limit in isMatrixInBounds.
	 */
	public static class ClipConfig {
		private final int designWidth = 1280;
		private final int designHeight = 720;
		private final int designMaskWidth = 390;
		private final int designMaskHeight = 468;

		private int viewWidth = designWidth;
		private int viewHeight = designHeight;

		private int maskWidth = designMaskWidth;
		private int maskHeight = designMaskHeight;

		// true: use the larger of the two scales, false: the smaller one
		private boolean fitOrInside = false;

		private Poi_data.Poi poi;

		public ClipConfig(int dspW, int dspH, Poi_data.Poi clipData, boolean fitInside) {
			viewWidth = dspW;
			viewHeight = dspH;
			poi = clipData;
			fitOrInside = fitInside;
			computeMaskSize();
		}

		/**
		 * Example: a 1920x1080 view gives scaleW = scaleH = 1.5, so the mask becomes 585x702. For
		 * a 1280x1080 view, scaleW = 1.0 and scaleH = 1.5. Inside mode (false) takes 1.0, fit mode
		 * takes 1.5.
		 */
		private void computeMaskSize() {
			float scaleW = (float) (viewWidth * 1.0 / designWidth);
			float scaleH = (float) (viewHeight * 1.0 / designHeight);
			float scale = fitOrInside ? (scaleW > scaleH ? scaleW : scaleH)
					: (scaleW < scaleH ? scaleW : scaleH);
			maskWidth = (int) (scale * designMaskWidth);
			maskHeight = (int) (scale * designMaskHeight);
		}

		@Override
		public String toString() {
			return "TouchClipView Config{" + ", viewWidth=" + viewWidth + ", viewHeight=" + viewHeight + ", " + "bFitOrInside=" + fitOrInside + ", OrginalMaskWidth="
					+ designMaskWidth + ", " + "OrginalMaskHeight=" + designMaskHeight + "}";
		}
	}

	private Paint paint;
	private PorterDuffXfermode xfermode;

	private Bitmap sourceBitmap;
	private Bitmap maskBitmap;

	/**
	 * This is the mask's top-left corner in view coordinates. It is set by initMask, and every
	 * Poi-to-view conversion adds it.
	 */
	private final PointF maskOrigin = new PointF();
	private PointF imageOrigin = new PointF();
	private Matrix maskMatrix = new Matrix();
	private Matrix imageMatrix = new Matrix();

	private ClipConfig clipConfig;

	/**
	 * These hold the view-space top-left of the Poi rectangle, computed in updateImageMatrix and
	 * used as the crop origin in getDisplayShot.
	 */
	private float offsetX;
	private float offsetY;

	/**
	 * touch variables
	 */
	private final Matrix touchMatrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF downPoint = new PointF();
	private final PointF midPoint = new PointF();
	private float oldDistance = 1f;
	private float oldDegree = 0;
	/**
	 * 0 means no gesture, 1 a one-finger drag, 2 a two-finger scale and rotate.
	 */
	private int touchMode = 0;

	/**
	 * This is only assigned when setBitmap receives a non-null tag. rotateDegrees also only
	 * changes there, so getDisplayShot reads this field only after it is set.
	 */
	private PointF rotationCenter;

	private float maskScale = 0;
	private int rotateDegrees = 0;

	public TouchClipView(Context context) {
		super(context);
	}

	public TouchClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchClipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * At least one argument is required, because args[0] seeds the result.
	 */
	private float min(float... args) {
		float min = args[0];
		for (float value : args) {
			min = min > value ? value : min;
		}

		return min;
	}

	private float max(float... args) {
		float max = args[0];
		for (float value : args) {
			max = max < value ? value : max;
		}

		return max;
	}

	/**
	 * This is the average of pointers 0 and 1, so the event must carry at least two pointers.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void updateImageMatrix(ExifInterface tag) {
		imageMatrix = new Matrix();
		final int bitmapWidth = sourceBitmap.getWidth();
		final int bitmapHeight = sourceBitmap.getHeight();
		// These are the scales that map the bitmap onto the Poi rectangle in view space. Fit mode
		// takes the larger one so the image covers it, inside mode the smaller so it fits, and the
		// result never drops below 0.2. Example: Poi 390x468, maskScale 2 and a 1000x1000 bitmap
		// give 0.78 and 0.936, and inside mode uses 0.78.
		float scaleW = clipConfig.poi.width / (bitmapWidth * 1.0f) * maskScale;
		float scaleH = clipConfig.poi.height / (bitmapHeight * 1.0f) * maskScale;
		final float scale = clipConfig.fitOrInside ? (scaleW > scaleH ? scaleW : scaleH) : (scaleW < scaleH ? scaleW : scaleH);
		float smallestScale = 0.2f;
		final float tempScale = scale < smallestScale ? smallestScale : scale;
		imageMatrix.postScale(tempScale, tempScale);

		offsetX = maskOrigin.x + (clipConfig.poi.x - clipConfig.poi.width / 2) * maskScale;
		offsetY = maskOrigin.y + (clipConfig.poi.y - clipConfig.poi.height / 2) * maskScale;

		// The scaled image is centered on the Poi center in view space.
		imageOrigin.x = maskOrigin.x + clipConfig.poi.x * maskScale - bitmapWidth * tempScale / 2;
		imageOrigin.y = maskOrigin.y + clipConfig.poi.y * maskScale - bitmapHeight * tempScale / 2;

		imageMatrix.postTranslate(imageOrigin.x, imageOrigin.y);

		// Only whether the Exif object is null is checked; its contents are never read. The
		// rotation comes from the Poi angle, about the Poi center.
		if (tag != null) {
			rotateDegrees = (int) clipConfig.poi.angle;

			rotationCenter = new PointF(maskOrigin.x + clipConfig.poi.x * maskScale, maskOrigin.y + clipConfig.poi.y * maskScale);
			if (rotateDegrees != 0) {
				imageMatrix.postRotate(rotateDegrees, rotationCenter.x, rotationCenter.y);
			}
		}

		Logger.log("TouchClipView", "scale = " + tempScale + "  x = " + imageOrigin.x + " y = " + imageOrigin.y + " degrees=" + rotateDegrees);
	}

	private void handleMove(MotionEvent event) {
		if (touchMode == 2) {
			// Each move restarts from the matrix saved at the gesture start, so the scale,
			// rotation and offset are measured from that start rather than accumulated per event.
			touchMatrix.set(savedMatrix);
			float scale = spacing(event) / oldDistance;
			touchMatrix.postScale(scale, scale, midPoint.x, midPoint.y);

			float degree = rotation(event) - oldDegree;
			touchMatrix.postRotate(degree, midPoint.x, midPoint.y);
		} else if (touchMode == 1) {
			touchMatrix.set(savedMatrix);
			touchMatrix.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);
		}

		// A rejected matrix leaves imageMatrix unchanged, so the image stops at the last accepted
		// pose.
		if (isMatrixInBounds(touchMatrix)) {
			imageMatrix.set(touchMatrix);
			invalidate();
		}

	}

	private boolean isMatrixInBounds(Matrix matrix) {
		final int bitmapWidth = sourceBitmap.getWidth();
		final int bitmapHeight = sourceBitmap.getHeight();

		float[] values = new float[9];
		matrix.getValues(values);

		// The four bitmap corners are mapped through the affine entries. Indices 0–5 are scaleX,
		// skewX, transX, skewY, scaleY, transY. The perspective entries are ignored.
		float edge1X = values[0] * 0 + values[1] * 0 + values[2];
		float edge1Y = values[3] * 0 + values[4] * 0 + values[5];

		float edge2X = values[0] * bitmapWidth + values[1] * 0 + values[2];
		float edge2Y = values[3] * bitmapWidth + values[4] * 0 + values[5];

		float edge3X = values[0] * 0 + values[1] * bitmapHeight + values[2];
		float edge3Y = values[3] * 0 + values[4] * bitmapHeight + values[5];

		float edge4X = values[0] * bitmapWidth + values[1] * bitmapHeight + values[2];
		float edge4Y = values[3] * bitmapWidth + values[4] * bitmapHeight + values[5];

		// The distances from corner 1 to corners 2 and 3 give the rendered width and height,
		// whatever the rotation.
		double newWidth = Math.sqrt((double) ((edge1X - edge2X) * (edge1X - edge2X) + (edge1Y - edge2Y) * (edge1Y - edge2Y)));
		double newHeight = Math.sqrt((double) ((edge1X - edge3X) * (edge1X - edge3X) + (edge1Y - edge3Y) * (edge1Y - edge3Y)));

		float minLeft = min(edge1X, edge3X, edge4X, edge2X);
		float maxRight = max(edge1X, edge3X, edge4X, edge2X);
		float minTop = min(edge1Y, edge3Y, edge4Y, edge2Y);
		float maxBottom = max(edge1Y, edge3Y, edge4Y, edge2Y);

		// This uses integer division. The rendered width must stay between a tenth of the mask
		// width and ten times the bitmap width, and the same holds for height below.
		if (newWidth < clipConfig.maskWidth / 10 || newWidth > bitmapWidth * 10) {
			return false;
		}
		if (newHeight < clipConfig.maskHeight / 10 || newHeight > bitmapHeight * 10) {
			return false;
		}
		// the image must keep at least partly overlapping the view
		if (maxRight < 1 || minLeft > clipConfig.viewWidth - 1) {
			return false;
		}
		if (maxBottom < 1 || minTop > clipConfig.viewHeight - 1) {
			return false;
		}

		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * This is the angle of the line from pointer 1 to pointer 0 in degrees, within (-180, 180].
	 * handleMove rotates by the change from the angle saved at pointer-down.
	 */
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	private void recycleMask() {
		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
	}

	private void initMask() {
		maskMatrix = new Matrix();

		// The mask is stretched to the full view width, pinned to x = 0 and centered vertically.
		// Example: a 1280x720 view with a 640x500 mask gives scale 2, a 1000 px tall mask and
		// origin y = 360 - 500 = -140.
		maskScale = clipConfig.viewWidth * 1.0f / maskBitmap.getWidth();

		maskMatrix.postScale(maskScale, maskScale);
		maskOrigin.x = 0;
		maskOrigin.y = clipConfig.viewHeight / 2f - maskBitmap.getHeight() * maskScale / 2f;

		maskMatrix.postTranslate(maskOrigin.x, maskOrigin.y);

		Logger.log("TouchClipView", "maskLT x = " + maskOrigin.x + "  y=" + maskOrigin.y + "  scale = " + maskScale);
	}

	/**
	 * The Poi rotation is undone about rotationCenter so the crop rectangle is axis-aligned with
	 * the drawn image. The crop rectangle must lie inside the view-sized bitmap, or createBitmap
	 * throws.
	 */
	private Bitmap getDisplayShot() {
		Logger.log("TouchClipView", "getDisplayShot");
		Bitmap bitmap = Bitmap.createBitmap(clipConfig.viewWidth, clipConfig.viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Matrix shotMatrix = new Matrix(imageMatrix);
		if (rotateDegrees != 0) {
			shotMatrix.postRotate(-rotateDegrees, rotationCenter.x, rotationCenter.y);
		}
		canvas.drawBitmap(sourceBitmap, shotMatrix, null);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		int cropX = (int) offsetX;
		int cropY = (int) offsetY;
		int cropWidth = (int) (clipConfig.poi.width * maskScale);
		int cropHeight = (int) (clipConfig.poi.height * maskScale);

		Bitmap cropBitmap = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);

		Logger.log("TouchClipView", "getDisplayShot Done");
		// The output is resized to Poi width x height, so its size does not depend on the view
		// size.
		return Bitmap.createScaledBitmap(cropBitmap, clipConfig.poi.width, clipConfig.poi.height, true);
	}

	/**
	 * This also recycles the bitmap passed to setBitmap. setMask and setBitmap must be called
	 * again before the view is drawn or touched.
	 */
	public void recycle() {
		recycleMask();

		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
	}

	/**
	 * clipConfig and the mask must already be set, because updateImageMatrix reads poi, maskScale
	 * and maskOrigin.
	 */
	public void setBitmap(Bitmap bitmap, ExifInterface tag) {
		sourceBitmap = bitmap;
		updateImageMatrix(tag);
		invalidate();
	}

	public void setClipConfig(ClipConfig config) {
		this.clipConfig = config;
		Logger.log("TouchClipView", "clipConfig = " + config);
	}

	public Bitmap getClip() {
		return getDisplayShot();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(false);
			paint.setStyle(Paint.Style.FILL);
			paint.setShader(null);
			xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
		}
		// create a new layer the size of the view

		canvas.saveLayer(0, 0, clipConfig.viewWidth, clipConfig.viewHeight, null, 11);

		// Drawing goes into the layer opened above. During a gesture the whole image is drawn
		// opaque first, so parts outside the mask stay visible, and the mask is then drawn at
		// alpha 0xB9 over it. The final DST_ATOP draw keeps the mask only where the image has
		// coverage and shows the image through the mask's transparent pixels. Paint alpha and
		// xfermode are reset afterwards for the next frame.
		canvas.save();
		if (touchMode != 0 && sourceBitmap != null) {
			paint.setAlpha(0xff);
			canvas.drawBitmap(sourceBitmap, imageMatrix, paint);
			paint.setAlpha(0xB9);
		}

		if (maskBitmap != null) {
			canvas.drawBitmap(maskBitmap, maskMatrix, paint);
		}

		if (sourceBitmap != null) {
			paint.setXfermode(xfermode);
			canvas.drawBitmap(sourceBitmap, imageMatrix, paint);
			paint.setAlpha(0xff);
			paint.setXfermode(null);
		}

		// restore to the previous canvas
		canvas.restore();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed but ignored until a bitmap is set.
		if (sourceBitmap == null) {
			return true;
		}
		// Masking drops the pointer-index bits, so ACTION_POINTER_DOWN/UP match for any pointer.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchMode = 1;
				downPoint.x = event.getX();
				downPoint.y = event.getY();

				savedMatrix.set(imageMatrix);

				break;
			case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture. Later moves in mode 0 only re-apply the last
			// touch matrix, which is already the current one, so the image stays put until a new
			// ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				handleMove(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// The spacing, angle and midpoint are captured as the baseline for handleMove, and
				// the current pose is saved so the pinch builds on it.
				touchMode = 2;

				oldDistance = spacing(event);
				oldDegree = rotation(event);
				midPoint(midPoint, event);

				savedMatrix.set(imageMatrix);

				break;
		}

		return true;
	}

	// sets the mask bitmap, recycling the previous one.

	public void setMask(Bitmap bitmap) {
		// clipConfig must be set first, because initMask reads the view size.
		recycleMask();
		this.maskBitmap = bitmap;
		initMask();
		invalidate();
	}
}
