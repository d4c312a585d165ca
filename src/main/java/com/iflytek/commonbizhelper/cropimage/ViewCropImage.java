/*
 * Shows a fixed crop frame over an image that can be dragged and zoomed, and extracts the pixels
 * inside the frame. The frame size comes from setCropRectWidth/Height and defaults to the view
 * size. updateCropRect places the frame on every measure and draw, centered above a bottom margin
 * that starts at 70dp. Gesture callbacks arrive as translate and zoomBy: translate clamps movement
 * so the image keeps covering the frame, and configureMatrix sets a starting scale that covers the
 * frame plus the min/mid/max zoom limits. initEmptyMarginBottom is both the margin and a mode
 * flag, and -1 switches zoomTo and center to the base-class behavior. getCroppedBitmap redraws the
 * original bitmap through the current matrix into a frame-sized bitmap.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.iflytek.common.util.DensityUtils;

/**
 * A subclass of ImageViewBase which adds an overlay rectangle and allows zooming and moving.
 * 
 */
public class ViewCropImage extends ImageViewBase implements GestureCallback {
	@SuppressWarnings("unused")
	private static final String TAG = ViewCropImage.class.getSimpleName();

	/**
	 * A positive value is the bottom margin in pixels. updateCropRect sets it to -1 once no space
	 * remains below the frame.
	 */
	private int initEmptyMarginBottom;
	private GestureHandler gestureHandler;

	private Paint borderPaint;
	private Paint maskPaint;
	private Bitmap originalBitmap;

	/**
	 * This is the frame in view coordinates. It stays null until updateCropRect runs with a
	 * non-zero view size.
	 */
	private Rect cropFrameRect;
	/**
	 * This is made from cropFrameRect on the first getCurCropRect call and reused afterwards, so
	 * it keeps the frame position from that call.
	 */
	private RectF cropRectF;
	private int cropRectWidth;
	private int cropRectHeight;

	/**
	 * Constructor
	 * 
	 * @param context context
	 */
	public ViewCropImage(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context context
	 * @param attrs attrs
	 */
	public ViewCropImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		initEmptyMarginBottom = DensityUtils.dpToPx(70, context);

		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2f);
		borderPaint.setColor(0xffffffff);

		maskPaint = new Paint();
		maskPaint.setColor(Color.parseColor("#88000000"));

		gestureHandler = GestureHandlerFactory.create(context, this);
	}

	/**
	 * Returns true while there is still room to move: for a leftward dx, the image's right edge is
	 * past the frame's right edge, and for a rightward dx, its left edge is before the frame's
	 * left edge.
	 */
	private boolean isHorizontalOutOfBounds(float dx, RectF curBitmapRect, RectF curCropRect) {
		if (dx < 0) {
			return curBitmapRect.right > curCropRect.right;
		} else {
			return curBitmapRect.left < curCropRect.left;
		}
	}

	/**
	 * Example: a 1080x1920 view, a 1080x1080 frame and a 210 px margin give h = 1710 and
	 * startMarginHeight = 630, so the frame is (0,315,1080,1395). When the frame fills all the
	 * height above the margin, the margin becomes -1.
	 */
	private void updateCropRect() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		if (cropRectWidth <= 0) {
			cropRectWidth = getWidth();
		}
		if (cropRectHeight <= 0) {
			cropRectHeight = getHeight();
		}
		int h = this.getHeight();
		if (initEmptyMarginBottom > 0) {
			h -= initEmptyMarginBottom;
		}
		int startMarginHeight = h - cropRectHeight;
		if (startMarginHeight < 0) {
			startMarginHeight = 0;
		}
		// 底部没有空位，初始化成不需要margin
		if (startMarginHeight == 0) {
			initEmptyMarginBottom = -1;
		}

		int startMarginWidth = (getWidth() - cropRectWidth) / 2;

		cropFrameRect = new Rect(startMarginWidth, startMarginHeight / 2, startMarginWidth + cropRectWidth, cropRectHeight + startMarginHeight / 2);
	}

	private boolean isVerticalOutOfBounds(float dy, RectF curBitmapRect, RectF curCropRect) {
		if (dy < 0) {
			return curBitmapRect.bottom > curCropRect.bottom;
		} else {
			return curBitmapRect.top < curCropRect.top;
		}
	}

	/**
	 * Each delta is cut to the gap between image edge and frame edge. Example: image left at -30,
	 * frame left at 0 and dx = 50 give dx = min(30, 50) = 30. A delta with no gap left becomes 0,
	 * and the matrix is only updated when something moves.
	 */
	private void translateWithinBounds(float dx, float dy) {
		RectF curBitmapRect = getCurBitmapRect();
		RectF curCropRect = getCurCropRect();

		if (0 != dx) {
			if (!isHorizontalOutOfBounds(dx, curBitmapRect, curCropRect)) {
				dx = 0;
			} else if (dx > 0) {
				dx = Math.min(curCropRect.left - curBitmapRect.left, dx);
			} else {
				dx = Math.max(-(curBitmapRect.right - curCropRect.right), dx);
			}
		}
		if (0 != dy) {
			if (!isVerticalOutOfBounds(dy, curBitmapRect, curCropRect)) {
				dy = 0;
			} else if (dy > 0) {
				dy = Math.min(curCropRect.top - curBitmapRect.top, dy);
			} else {
				dy = Math.max(-(curBitmapRect.bottom - curCropRect.bottom), dy);
			}
		}
		if ((0 != dx) || (0 != dy)) {
			postTranslate(dx, dy);
			Matrix matrix = getImageViewMatrix();
			setImageMatrix(matrix);
		}
	}

	/**
	 * This is the bitmap's bounds mapped through the current view matrix, or an empty rect when
	 * there is no bitmap.
	 */
	private RectF getCurBitmapRect() {
		Matrix m = this.getImageViewMatrix();
		RectF curBitmapRect;
		if (imageHolder.getBitmap() != null) {
			curBitmapRect = new RectF(0, 0, imageHolder.getBitmap().getWidth(), imageHolder.getBitmap().getHeight());
			m.mapRect(curBitmapRect);
		} else {
			curBitmapRect = new RectF();
		}
		return curBitmapRect;
	}

	private RectF getCurCropRect() {
		if (cropFrameRect == null) {
			return new RectF(0, 0, 0, 0);
		}
		RectF curCropRect;
		if (cropRectF != null) {
			curCropRect = cropRectF;
		} else {
			curCropRect = new RectF(cropFrameRect);
			cropRectF = curCropRect;
		}
		return curCropRect;
	}

	/**
	 * With a margin, zooming centers on the middle of the area above the margin. Example: height
	 * 1920 and margin 210 give focus y = 855.
	 */
	@Override
	public void zoomTo(float scale) {
		if (initEmptyMarginBottom < 0) {
			super.zoomTo(scale);
		} else {
			zoomToPoint(scale, this.getWidth() / 2f, (this.getHeight() - initEmptyMarginBottom) / 2f);
		}
	}

	/**
	 * Moves reported while the gesture handler says it is busy are dropped.
	 */
	@Override
	public void translate(float distanceX, float distanceY) {
		if (gestureHandler.isBusy()) {
			return;
		}
		translateWithinBounds(distanceX, distanceY);
	}

	@Override
	public void zoomBy(float multiplier, float focusX, float focusY) {
		// Zooming in is accepted only while the scale is below maxScale; zooming out is always
		// passed on.
		if ((getScale() < maxScale) || (multiplier < 1)) {
			zoomToPoint(getScale() * multiplier, focusX, focusY);
		}
	}

	/**
	 * Empty, so flings do not move the image.
	 */
	@Override
	public void fling(float velocityX, float velocityY, float focusX, float focusY) {
	}

	@Override
	public void setImageBitmap(Bitmap bitmap, boolean resetSupp) {
		// The image is shifted up by half the margin so it centers in the area above the margin
		// rather than the full view.
		needsInit = false;
		this.originalBitmap = bitmap;
		super.setImageBitmap(bitmap, resetSupp);
		if (bitmap != null && initEmptyMarginBottom > 0) {
			shiftBy(0, -initEmptyMarginBottom / 2);
		}
	}

	@Override
	protected void configureMatrix(ImageHolder holder, Matrix matrix) {
		final float w = getWidth();
		final float h = getHeight();

		float bw;
		float bh;

		if (holder.getBitmap() != null) {
			bw = holder.getWidth();
			bh = holder.getHeight();
		} else {
			bw = w;
			bh = h;
		}

		matrix.reset();

		float sw = Math.min(getCropRectWidth() / bw, 3f);
		float sh = Math.min(getCropRectHeight() / bh, 3f);

		float scale = Math.max(sw, sh);
		minScale = scale / 2;

		matrix.postConcat(holder.getMatrix());
		matrix.postScale(scale, scale);

		midScale = scale;
		maxScale = midScale * 2;

		matrix.postTranslate((w - bw * scale) / 2f, (h - bh * scale) / 2f);
	}

	@Override
	public void center(boolean horizontal, boolean vertical) {
		float deltaX = 0;
		float deltaY = 0;
		if (initEmptyMarginBottom < 0) {
			super.center(horizontal, vertical);
		} else if (imageHolder.getBitmap() != null) {
			Matrix m = getImageViewMatrix();
			RectF rect = new RectF(0, 0, imageHolder.getBitmap().getWidth(), imageHolder.getBitmap().getHeight());
			m.mapRect(rect);

			float height = rect.height();
			float width = rect.width();

			int emptyHeight = getHeight() - initEmptyMarginBottom - cropRectHeight;
			if (vertical) {
				int screenHeight = getHeight() - initEmptyMarginBottom;
				if (height < screenHeight) {
					deltaY = (screenHeight - height) / 2 - rect.top;
				} else if (rect.top > 0) {
					deltaY = -(rect.top + emptyHeight / 2);
				} else if (rect.bottom < screenHeight) {
					deltaY = screenHeight - rect.bottom;
				}
			}

			if (horizontal) {
				int screenWidth = cropRectWidth;
				if (width < screenWidth) {
					deltaX = (screenWidth - width) / 2 - rect.left;
				} else if (rect.left > 0) {
					deltaX = -rect.left;
				} else if (rect.right < screenWidth) {
					deltaX = screenWidth - rect.right;
				}
			}
			postTranslate(deltaX, deltaY);
			setImageMatrix(getImageViewMatrix());
		}
	}

	public Rect getCropFrameRect() {
		return cropFrameRect;
	}

	/**
	 * This inverts the scale and translation to turn the frame into bitmap pixels, ignoring skew
	 * and rotation. Example: frame left 100, transX -200 and scale 2 give left 150.
	 */
	public Rect getCropRect() {
		float[] v = new float[9];
		getImageMatrix().getValues(v);
		int left = (int) ((cropFrameRect.left - v[2]) / v[0]);
		int top = (int) ((cropFrameRect.top - v[5]) / v[4]);
		int w = (int) (cropFrameRect.width() / v[0]);
		int h = (int) (cropFrameRect.height() / v[4]);
		return new Rect(left, top, left + w, top + h);
	}

	/** 获取裁剪框高度 */
	public int getCropRectHeight() {
		return cropRectHeight;
	}

	/** 获取裁剪框宽度 */
	public int getCropRectWidth() {
		return cropRectWidth;
	}

	/**
	 * Gets the portion of the image inside the crop frame.
	 * 
	 * @return A Bitmap containing the portion of the image inside the crop frame
	 */
	public Bitmap getCroppedBitmap() {
		if (originalBitmap == null || originalBitmap.isRecycled()) {
			return null;
		}

		Matrix m = getImageViewMatrix();
		m.postTranslate(-cropFrameRect.left, -cropFrameRect.top);
		Bitmap bmP = Bitmap.createBitmap(cropFrameRect.width(), cropFrameRect.height(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmP);
		canvas.drawBitmap(originalBitmap, m, null);
		return bmP;
	}

	/** 获取原图 */
	public Bitmap getDefinalBitmap() {
		return originalBitmap;
	}

	/** 获取图片部分框出去的底部高度 */
	public int getInitEmptyMarginBottom() {
		return initEmptyMarginBottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		updateCropRect();
		canvas.drawRect(cropFrameRect, borderPaint);
		// 上方
		canvas.drawRect(new Rect(0, 0, getWidth(), cropFrameRect.top), maskPaint);
		// 左边
		canvas.drawRect(new Rect(0, cropFrameRect.top, cropFrameRect.left, cropFrameRect.bottom), maskPaint);
		// 右边
		canvas.drawRect(new Rect(cropFrameRect.right, cropFrameRect.top, getWidth(), cropFrameRect.bottom), maskPaint);
		// 下方
		canvas.drawRect(new Rect(0, cropFrameRect.bottom, getWidth(), getHeight()), maskPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		updateCropRect();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retval = false;
		if (getImageBitmap() == null || getImageBitmap().isRecycled()) {
			return retval;
		}

		ViewParent parent = getParent();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (parent == null) {
					break;
				}
				// Disallow Container View to intercept touch events.
				parent.requestDisallowInterceptTouchEvent(true);
				// fall through: also restore the default scale
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (getScale() < getDefaultScale()) {
					zoomTo(getDefaultScale());
					retval = true;
				}
				break;
		}

		if (gestureHandler != null && gestureHandler.onTouchEvent(event)) {
			retval = true;
		}

		return retval;
	}

	/**
	 * This takes effect on the next measure or draw; zero or less means the view height.
	 */
	public void setCropRectHeight(int cropRectHeight) {
		this.cropRectHeight = cropRectHeight;
	}

	/**
	 * This takes effect on the next measure or draw; zero or less means the view width.
	 */
	public void setCropRectWidth(int cropRectWidth) {
		this.cropRectWidth = cropRectWidth;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		needsInit = false;
		this.originalBitmap = bitmap;
		super.setImageBitmap(bitmap);
		if (initEmptyMarginBottom > 0) {
			shiftBy(0, -initEmptyMarginBottom / 2);
		}
	}

	/**
	 * A positive value reserves a bottom margin again, and a negative one switches zoomTo and
	 * center to the base-class behavior.
	 */
	public void setInitEmptyMarginBottom(int initEmptyMarginBottom) {
		this.initEmptyMarginBottom = initEmptyMarginBottom;
	}

}
