package com.iflytek.uvoice.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.iflytek.domain.bean.videocreate.Poi_data;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 带装饰框的模板图片：选图后按框位(poi)的尺寸裁剪，再把裁好的图按框位摆到装饰图下层，合成结果写回裁剪输出文件
 */
public class ImagePicker implements PhotoPicker.CropCallback {

	public interface CropResultListener {
		void onCropped(Bitmap bitmap, String path, String outputPath);
	}

	private final CropResultListener listener;
	private PhotoPicker picker;
	private String decoration;
	private Poi_data.Poi poi;

	public ImagePicker(CropResultListener listener) {
		this.listener = listener;
	}

	public void startPickImage(Activity activity, String decoration, Poi_data.Poi poi, String outputPath) {
		this.decoration = decoration;
		this.poi = poi;
		// Each pick uses a new PhotoPicker.
		picker = new PhotoPicker(this);
		picker.startPick(activity, poi.width, poi.height, outputPath);
	}

	public void startCrop(Activity activity, String decoration, Poi_data.Poi poi, String sourcePath, String outputPath) {
		this.decoration = decoration;
		this.poi = poi;
		// A crop reuses the existing picker, if there is one.
		if (picker == null) {
			picker = new PhotoPicker(this);
		}
		picker.startCrop(activity, poi.width, poi.height, sourcePath, outputPath);
	}

	/**
	 * Results are ignored until a pick or crop has created the picker.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (picker != null) {
			picker.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCropped(Bitmap bitmap, String path, String outputPath) {
		Bitmap result = decorate(bitmap, outputPath);
		if (listener != null) {
			listener.onCropped(result, path, outputPath);
		}
	}

	/**
	 * The decorated image is written over outputPath, replacing the plain crop. If there is no poi
	 * or the decoration does not decode, the crop is returned as is and the file is left
	 * untouched.
	 */
	private Bitmap decorate(Bitmap cropped, String outputPath) {
		Bitmap frame = decoration != null ? BitmapFactory.decodeFile(decoration) : null;
		if (frame == null || poi == null) {
			return cropped;
		}
		// The result is the size of the decoration, not of the crop.
		Bitmap result = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.save();
		// The crop fills a poi.width by poi.height box at (poi.x, poi.y). It is rotated by
		// poi.angle degrees and scaled about the box centre, and a scale of zero or less counts as
		// 1.
		canvas.translate(poi.x, poi.y);
		float scale = poi.scale > 0 ? (float) poi.scale : 1f;
		canvas.rotate((float) poi.angle, poi.width / 2f, poi.height / 2f);
		canvas.scale(scale, scale, poi.width / 2f, poi.height / 2f);
		canvas.drawBitmap(cropped, null, new Rect(0, 0, poi.width, poi.height), paint);
		canvas.restore();
		// The decoration is drawn after restore(), so it is untransformed and lies on top of the
		// photo.
		canvas.drawBitmap(frame, 0, 0, paint);
		frame.recycle();
		FileOutputStream out = null;
		// A write failure is only logged, and the composed bitmap is still returned.
		try {
			out = new FileOutputStream(outputPath);
			result.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
