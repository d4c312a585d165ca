package com.iflytek.uvoice.create.video.synth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.iflytek.uvoice.create.video.engine.MaterialPackageManager;
import com.iflytek.uvoice.service.SynthVideoService;

import java.nio.ByteBuffer;

/**
 * 用系统的H.264硬编码器把各段图片、字幕和水印编码成视频(mp4，只有视频轨)。
 * init在设备没有H.264编码器时返回false，由调用者改用MovUser。
 */
public class VideoEncoder {

	public interface ProgressListener {
		void onProgress(int progress);
	}

	private static final int FPS = 15;

	private Context context;
	private int width;
	private int height;
	private ProgressListener listener;
	private MediaCodec codec;

	public boolean init(Context context, int width, int height, ProgressListener listener) {
		this.context = context;
		this.width = width;
		this.height = height;
		this.listener = listener;
		MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
		// For example, 720x1280 gives 3,686,400 bits per second.
		format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
		// A key frame is requested every 1 second.
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		try {
			String name = new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format);
			if (name == null) {
				return false;
			}
			// The frame rate is set only after the encoder lookup, because on some platform levels
			// the lookup does not accept a format that contains a frame rate.
			format.setInteger(MediaFormat.KEY_FRAME_RATE, FPS);
			codec = MediaCodec.createByCodecName(name);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			return true;
		} catch (Exception e) {
			release();
			return false;
		}
	}

	/**
	 * @return 0 成功
	 */
	public int encode(SynthParams params, float scale, String outPath) {
		// The codec is released in finally, so each init allows only one encode.
		if (codec == null || params.imagePaths == null || params.segments == null) {
			return -1;
		}
		MediaMuxer muxer = null;
		try {
			muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			codec.start();
			int total = 0;
			for (int segment : params.segments) {
				// Each segment gets at least one frame. For example, 2000 ms gives 30 frames, and
				// 50 ms gives 1 frame.
				total += Math.max(1, segment * FPS / 1000);
			}
			Bitmap watermark = params.withWatermark
					? BitmapFactory.decodeFile(SynthVideoService.getWatermarkPath(context, true)) : null;
			Paint paint = captionPaint(scale);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			// This is an array so that drain can record the muxer track index.
			int[] track = {-1};
			int frame = 0;
			int lastProgress = -1;
			Bitmap previous = null;
			for (int i = 0; i < params.segments.length; i++) {
				String caption = params.captions != null && i < params.captions.length ? params.captions[i] : null;
				Bitmap image = render(params.imagePaths[i], caption, watermark, paint, scale);
				if (image == null) {
					return -1;
				}
				int count = Math.max(1, params.segments[i] * FPS / 1000);
				boolean effect = params.effects != null && i < params.effects.length && params.effects[i] != 0 && previous != null;
				// A fade needs a previous image and lasts at most 7 frames (half a second at 15
				// fps).
				int fade = effect ? Math.min(count, FPS / 2) : 0;
				byte[] still = toI420(image);
				for (int k = 0; k < count; k++, frame++) {
					// With a 7-frame fade, alpha steps from 31 to 223, so neither the pure old
					// image nor the pure new one appears during the fade.
					byte[] yuv = k < fade ? toI420(blend(previous, image, (k + 1) * 255 / (fade + 1))) : still;
					queueFrame(yuv, (long) frame * 1000000 / FPS, false);
					drain(muxer, info, track, false);
					int progress = (frame + 1) * 100 / total;
					if (progress != lastProgress && listener != null) {
						lastProgress = progress;
						listener.onProgress(progress);
					}
				}
				// The previous image is recycled only after this segment, because its fade frames
				// still draw from it.
				if (previous != null) {
					previous.recycle();
				}
				previous = image;
			}
			// End of stream is queued at the time right after the last frame.
			queueFrame(null, (long) frame * 1000000 / FPS, true);
			drain(muxer, info, track, true);
			muxer.stop();
			// -1 means the encoder never produced a format, so no track was written.
			return track[0] >= 0 ? 0 : -1;
		} catch (Exception e) {
			return -1;
		} finally {
			release();
			if (muxer != null) {
				try {
					muxer.release();
				} catch (Exception e) {
				}
			}
		}
	}

	private void release() {
		if (codec != null) {
			codec.release();
			codec = null;
		}
	}

	private Paint captionPaint(float scale) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.max(10, 48 * scale));
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		String font = MaterialPackageManager.getInstance().getFontPath();
		// The package font is used only when the package is ready. If loading it throws, bold is
		// used instead.
		if (MaterialPackageManager.getInstance().isReady()) {
			try {
				paint.setTypeface(Typeface.createFromFile(font));
			} catch (RuntimeException e) {
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			}
		}
		return paint;
	}

	private Bitmap render(String path, String caption, Bitmap watermark, Paint paint, float scale) {
		Bitmap src = path != null ? BitmapFactory.decodeFile(path) : null;
		if (src == null) {
			return null;
		}
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		canvas.drawColor(Color.BLACK);
		// The image is scaled to cover the frame and centre-cropped. For example, 1080x1080 into
		// 720x1280 uses a factor of 1.185, giving 1280x1280 with 280 px cut from each side.
		float cover = Math.max(width / (float) src.getWidth(), height / (float) src.getHeight());
		float w = src.getWidth() * cover, h = src.getHeight() * cover;
		canvas.drawBitmap(src, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), null);
		src.recycle();
		if (watermark != null) {
			int ww = Math.round(watermark.getWidth() * scale), wh = Math.round(watermark.getHeight() * scale);
			// The watermark sits in the top-right corner with an 8 px margin and is sized by
			// scale.
			canvas.drawBitmap(watermark, null, new Rect(width - ww - 8, 8, width - 8, 8 + wh), null);
		}
		if (caption != null && caption.trim().length() > 0) {
			// The caption baseline sits height/20 above the bottom, raised by the descent so that
			// descenders stay inside the frame.
			canvas.drawText(caption, width / 2f, height - height / 20f - paint.descent(), paint);
		}
		return frame;
	}

	private Bitmap blend(Bitmap from, Bitmap to, int alpha) {
		Bitmap frame = from.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setAlpha(alpha);
		new Canvas(frame).drawBitmap(to, 0, 0, paint);
		return frame;
	}

	// ARGB转成I420(Y平面后跟U、V平面)
	private byte[] toI420(Bitmap bitmap) {
		int[] argb = new int[width * height];
		bitmap.getPixels(argb, 0, width, 0, 0, width, height);
		byte[] yuv = new byte[width * height * 3 / 2];
		int u = width * height, v = u + u / 4;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = argb[y * width + x];
				int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				// These are BT.601 limited-range integer coefficients.
				yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				// Chroma is taken from the top-left pixel of each 2x2 block and not averaged. For
				// 720x1280, Y takes 921600 bytes and U and V take 230400 bytes each.
				if ((y & 1) == 0 && (x & 1) == 0) {
					int i = (y / 2) * (width / 2) + x / 2;
					yuv[u + i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					yuv[v + i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		}
		return yuv;
	}

	private void queueFrame(byte[] yuv, long ptsUs, boolean last) {
		int index;
		// This waits until an input buffer is free.
		do {
			index = codec.dequeueInputBuffer(10000);
		} while (index < 0);
		if (last) {
			codec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			return;
		}
		Image image = codec.getInputImage(index);
		Image.Plane[] planes = image.getPlanes();
		// The offsets match the plane layout written by toI420.
		int[] offsets = {0, width * height, width * height * 5 / 4};
		for (int p = 0; p < 3; p++) {
			int w = p == 0 ? width : width / 2, h = p == 0 ? height : height / 2;
			ByteBuffer buffer = planes[p].getBuffer();
			int rowStride = planes[p].getRowStride(), pixelStride = planes[p].getPixelStride();
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Copying goes through row and pixel stride, because the flexible format may
					// be semi-planar or padded. The absolute put leaves the buffer position
					// unchanged.
					buffer.put(y * rowStride + x * pixelStride, yuv[offsets[p] + y * w + x]);
				}
			}
		}
		codec.queueInputBuffer(index, 0, yuv.length, ptsUs, 0);
	}

	private void drain(MediaMuxer muxer, MediaCodec.BufferInfo info, int[] track, boolean endOfStream) {
		while (true) {
			// During encoding this polls without waiting. At the end it keeps waiting until the
			// end-of-stream buffer arrives.
			int index = codec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!endOfStream) {
					return;
				}
			} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				track[0] = muxer.addTrack(codec.getOutputFormat());
				muxer.start();
			} else if (index >= 0) {
				ByteBuffer data = codec.getOutputBuffer(index);
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track[0] >= 0) {
					muxer.writeSampleData(track[0], data, info);
				}
				codec.releaseOutputBuffer(index, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					return;
				}
			}
		}
	}
}
