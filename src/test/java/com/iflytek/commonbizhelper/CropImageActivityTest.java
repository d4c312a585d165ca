package com.iflytek.commonbizhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.The.voice.of.God.R;
import com.iflytek.commonbizhelper.cropimage.CropImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesCroppedImageOfRequestedSize() throws Exception {
		File in = tmp.newFile("in.png");
		File out = new File(tmp.getRoot(), "out.jpg");
		// The 600x400 source has a red top half and a blue bottom half, so the crop's content can
		// be checked by colour.
		Bitmap src = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.RED);
		Canvas lower = new Canvas(src);
		// The clip limits the blue fill to rows 200 to 400.
		lower.clipRect(0, 200, 600, 400);
		lower.drawColor(Color.BLUE);
		try (FileOutputStream fos = new FileOutputStream(in)) {
			src.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Asks for a 120x80 output, the same 3:2 shape as the source; 502 is the request code.
		CropImageActivity.start(host, 120, 80, in.getPath(), out.getPath(), 502);
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
		// Runs the work posted during startup before the screen is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric lays the screen out but never draws it; the crop frame is placed when the view draws
		View screen = crop.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// The right button confirms the crop and writes out.jpg.
		crop.findViewById(R.id.right_btn).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Bitmap result = BitmapFactory.decodeFile(out.getPath());
		assertEquals(120, result.getWidth());
		assertEquals(80, result.getHeight());
		// the frame holds the whole image: red above, blue below
		assertTrue(Color.red(result.getPixel(60, 10)) > 200 && Color.blue(result.getPixel(60, 10)) < 50);
		assertTrue(Color.blue(result.getPixel(60, 70)) > 200 && Color.red(result.getPixel(60, 70)) < 50);
	}
}
