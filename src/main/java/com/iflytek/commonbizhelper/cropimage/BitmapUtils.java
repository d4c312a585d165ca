/*
 * Resizes and copies bitmaps for the image-crop screens. calculateInSampleSize turns decoded image
 * bounds into a subsampling factor. decodeSampledFile uses that factor in a two-pass decode of a
 * file. scaleAndCropCenter scales an image so it covers a target size and then cuts out the
 * centered region of that size. copyBitmap duplicates a bitmap by encoding it to JPEG bytes and
 * decoding them again. All methods are static and share no state.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	/**
	 * options must already hold outWidth/outHeight, usually from a bounds-only decode. If both
	 * sides fit, the factor stays 1. Otherwise the image's shorter side is divided by the matching
	 * requested side and rounded. Example: 4000x3000 with a 1000x1000 request takes the width >
	 * height branch, and 3000/1000 gives 3. A ratio below 0.5 rounds to 0.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth){
			if (width > height) {
				inSampleSize = Math.round((float)height / (float)reqHeight);
			} else {
				inSampleSize = Math.round((float)width / (float)reqWidth);
			}
		}

		return inSampleSize;
	}

	public static Bitmap copyBitmap(Bitmap bmp) {
		// Quality 100 keeps JPEG loss small, and the result is a separate bitmap decoded from
		// these bytes. JPEG stores no transparency.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		Bitmap bmp2 = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
		return bmp2;
	}

	/**
	 * 对图片进行缩放的和中心裁剪
	 *
	 * @param matrixParam 用来进行缩放的矩阵
	 * @param src           源图片
	 * @param desWidth   需要裁剪的宽度
	 * @param desHeight  需要裁剪的高度
	 * @param fitCenter  是否调整尺寸
	 * @param canRecycle 是否可以回收源图片
	 * @return 中心裁剪后的图片
	 */
	public static Bitmap scaleAndCropCenter(Matrix matrixParam, Bitmap src, int desWidth, int desHeight, boolean fitCenter, boolean canRecycle) {
		// The caller's matrix is overwritten by setScale when scaling is needed. m is only set to
		// null locally when scaling is skipped, so the caller's object is left as it was in that
		// case.
		Matrix m = matrixParam;
		// 计算源高宽和目标高宽的差
		int dx = src.getWidth() - desWidth;
		int dy = src.getHeight() - desHeight;

		Bitmap b = null;

		// && binds tighter than ||. This branch runs when fitCenter is set, or when the source is
		// at least as large as the target in both dimensions.
		if (fitCenter || dx >= 0 && dy >= 0) {// 如果源图大于目标图,直接中心裁剪
			// 第一步: 缩放
			float width = src.getWidth(), height = src.getHeight();
			// The scale is picked so the scaled image covers the target. A relatively wider source
			// matches heights, otherwise widths are matched. Example: a 2000x1000 source and a
			// 500x500 target compare 2.0 > 1.0, so scale = 0.5, giving 1000x500, which is then
			// cropped from x = 250.
			if (width / height > (float) desWidth / desHeight) {
				float scale = (float) desHeight / height;
				// Scales within [0.9, 1.0] are skipped and the source is used unscaled, which
				// avoids a resample for a small shrink.
				if (scale < 0.9F || scale > 1.0F) {
					m.setScale(scale, scale);
				} else {
					m = null;
				}
			} else {
				float scale = (float) desWidth / width;
				if (scale < 0.9F || scale > 1.0F) {
					m.setScale(scale, scale);
				} else {
					m = null;
				}
			}

			if (m != null) {
				b = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
			} else {
				b = src;
			}

			// 第二步: 回收
			if (canRecycle && b != src) {
				src.recycle();
			}

			// 第三步: 裁剪
			int dx1 = Math.max(0, b.getWidth() - desWidth);
			int dy1 = Math.max(0, b.getHeight() - desHeight);

			Bitmap cropBitmap = Bitmap.createBitmap(b, dx1 / 2, dy1 / 2, desWidth, desHeight);

			if (cropBitmap != b) {// 如果裁剪返回的不是同一个矩阵， 回收原矩阵
				// b is recycled when the caller allows it, or when b is the intermediate scaled
				// copy this method made.
				if (canRecycle || b != src) {
					b.recycle();
				}
			}

			b = cropBitmap;
		} else {
			// 直接创建空白的bitmap,把源图在中心裁剪
			b = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(b);

			int dstx = Math.max(0, dx / 2);
			int dsty = Math.max(0, dy / 2);
			int width = Math.min(desWidth, src.getWidth());
			int height = Math.min(desHeight, src.getHeight());
			Rect dst = new Rect(dstx, dsty, dstx + width, dsty + height);

			dstx = (desWidth - width) / 2;
			dsty = (desHeight - height) / 2;
			Rect center = new Rect(dstx, dsty, desWidth - dstx, desHeight - dsty);

			c.drawBitmap(src, dst, center, null);
			if (canRecycle) {
				src.recycle();
			}
		}
		return b;
	}

	/**
	 * 从磁盘中读取图片
	 *
	 * @param img  文件路径
	 * @param reeWidth  目标宽度
	 * @param reqHeight 目标高度
	 * @return 解码后的图片
	 */
	public static Bitmap decodeSampledFile(String img, int reeWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, no pixels are allocated and only outWidth/outHeight are
		// filled in for the size check below.
		BitmapFactory.decodeFile(img, options);

		// Calculate inSampleSize
		if (options.outWidth * options.outHeight > reeWidth * reqHeight)
			options.inSampleSize = calculateInSampleSize(options, reeWidth, reqHeight);
		else
			options.inSampleSize = 1;

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// The second pass decodes pixels with the chosen sample size. A factor of 1 is used
		// whenever the pixel count is already within reqWidth*reqHeight. BitmapFactory returns
		// null when the file cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(img, options);
		return bitmap;
	}
}
