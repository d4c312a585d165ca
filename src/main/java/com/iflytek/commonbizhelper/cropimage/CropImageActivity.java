package com.iflytek.commonbizhelper.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.The.voice.of.God.R;

import java.io.FileOutputStream;
import java.io.IOException;

/** Shows an image under a crop frame of the requested aspect; the user moves and zooms it, OK writes the framed part at the requested size. */
public class CropImageActivity extends Activity implements View.OnClickListener {
	private static final String EXTRA_WIDTH = "crop_width";
	private static final String EXTRA_HEIGHT = "crop_height";
	private static final String EXTRA_SOURCE = "source_path";
	private static final String EXTRA_OUTPUT = "output_path";

	private ViewCropImage cropView;
	private int cropWidth;
	private int cropHeight;
	private String outputPath;

	/**
	 * The crop size is the output size in pixels and sets the frame aspect; outputPath is
	 * overwritten with a JPEG.
	 */
	public static void start(Activity activity, int cropWidth, int cropHeight, String sourcePath, String outputPath, int requestCode) {
		Intent intent = new Intent(activity, CropImageActivity.class);
		intent.putExtra(EXTRA_WIDTH, cropWidth);
		intent.putExtra(EXTRA_HEIGHT, cropHeight);
		intent.putExtra(EXTRA_SOURCE, sourcePath);
		intent.putExtra(EXTRA_OUTPUT, outputPath);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop_image);
		cropView = (ViewCropImage) findViewById(R.id.corp_iamge);
		findViewById(R.id.title_goback).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);

		Intent intent = getIntent();
		cropWidth = intent.getIntExtra(EXTRA_WIDTH, 0);
		cropHeight = intent.getIntExtra(EXTRA_HEIGHT, 0);
		outputPath = intent.getStringExtra(EXTRA_OUTPUT);
		String sourcePath = intent.getStringExtra(EXTRA_SOURCE);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Bitmap bitmap = sourcePath != null ? BitmapUtils.decodeSampledFile(sourcePath, dm.widthPixels, dm.heightPixels) : null;
		// Nothing to crop: closes without setResult, so the caller gets RESULT_CANCELED.
		if (bitmap == null || cropWidth <= 0 || cropHeight <= 0 || outputPath == null) {
			Toast.makeText(this, R.string.crop_image_open_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// the frame takes the screen width, or half its height when the aspect is tall
		float scale = Math.min((float) dm.widthPixels / cropWidth, dm.heightPixels / 2f / cropHeight);
		// e.g. a 1080x1920 screen and a 300x400 crop: min(3.6, 2.4) = 2.4, giving a 720x960 frame.
		cropView.setCropRectWidth((int) (cropWidth * scale));
		cropView.setCropRectHeight((int) (cropHeight * scale));
		cropView.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		// Any other click closes without a result.
		if (v.getId() == R.id.right_btn) {
			saveCrop();
		} else {
			finish();
		}
	}

	private void saveCrop() {
		Bitmap cropped = cropView.getCroppedBitmap();
		// No cropped image: stays on screen.
		if (cropped == null) {
			return;
		}
		// Scaled to exactly the requested size, which enlarges when the frame covered fewer
		// pixels.
		Bitmap output = Bitmap.createScaledBitmap(cropped, cropWidth, cropHeight, true);
		// JPEG at quality 90; try-with-resources closes the file even when compress fails.
		try (FileOutputStream out = new FileOutputStream(outputPath)) {
			output.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			// The write failed: stays on screen with no result set.
			Toast.makeText(this, R.string.crop_image_save_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// The output path comes back under the same extra name used to start the screen.
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT, outputPath));
		finish();
	}
}
