/* Stand-in for iFlytek's native video maker com.iflytek.fastcv.MovUser (an Android-ABI .so that is not in the tree):
   MakeVideo renders each segment's image (scaled to cover the frame), its caption and the watermark into frames and
   writes them as a motion-JPEG AVI (10 fps, width 1280*scale, 16:9) with the title in its INFO list. A non-zero
   effect cross-fades from the previous segment over half a second. Returns 0 on success, -1 on bad arguments or an
   unreadable image, -2 when the file can't be written. */
package com.iflytek.fastcv;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class MovUser {
	private static final int FPS = 10;

	public static int MakeVideo(String[] imagePaths, String[] captions, int[] effects, int[] segments, String outDir,
			String fileName, String errmsg, String title, String watermarkPath, boolean withWatermark, float scale) {
		if (imagePaths == null || segments == null || imagePaths.length == 0 || imagePaths.length != segments.length) {
			return -1;
		}
		int width = Math.max(16, Math.round(1280 * scale) / 2 * 2);
		int height = width * 9 / 16 / 2 * 2;
		BufferedImage watermark = null;
		try {
			if (withWatermark && watermarkPath != null && new File(watermarkPath).isFile()) {
				watermark = ImageIO.read(new File(watermarkPath));
			}
			new File(outDir).mkdirs();
			File out = new File(outDir, fileName);
			try (RandomAccessFile avi = new RandomAccessFile(out, "rw")) {
				avi.setLength(0);
				write(avi, imagePaths, captions, effects, segments, title, watermark, width, height, scale);
			}
			return 0;
		} catch (IllegalArgumentException e) {
			return -1;
		} catch (IOException e) {
			return -2;
		}
	}

	private static void write(RandomAccessFile avi, String[] images, String[] captions, int[] effects, int[] segments,
			String title, BufferedImage watermark, int w, int h, float scale) throws IOException {
		int frames = 0;
		for (int segment : segments) {
			frames += Math.max(1, segment * FPS / 1000);
		}
		byte[] t = (title != null ? title : "").getBytes(StandardCharsets.UTF_8);
		int infoSize = 4 + 8 + t.length + 1 + ((t.length + 1) & 1);
		avi.write(fourcc("RIFF"));
		le(avi, 0);
		avi.write(fourcc("AVI "));
		list(avi, "hdrl", 4 + 64 + 12 + 64 + 48);
		chunk(avi, "avih", 56);
		le(avi, 1000000 / FPS);
		le(avi, 0);
		le(avi, 0);
		le(avi, 0x10);
		le(avi, frames);
		le(avi, 0);
		le(avi, 1);
		le(avi, 0);
		le(avi, w);
		le(avi, h);
		avi.write(new byte[16]);
		list(avi, "strl", 4 + 64 + 48);
		chunk(avi, "strh", 56);
		avi.write(fourcc("vids"));
		avi.write(fourcc("MJPG"));
		avi.write(new byte[12]);
		le(avi, 1);
		le(avi, FPS);
		le(avi, 0);
		le(avi, frames);
		le(avi, 0);
		le(avi, -1);
		le(avi, 0);
		le16(avi, 0);
		le16(avi, 0);
		le16(avi, w);
		le16(avi, h);
		chunk(avi, "strf", 40);
		le(avi, 40);
		le(avi, w);
		le(avi, h);
		le16(avi, 1);
		le16(avi, 24);
		avi.write(fourcc("MJPG"));
		le(avi, w * h * 3);
		avi.write(new byte[16]);
		list(avi, "INFO", infoSize);
		chunk(avi, "INAM", t.length + 1);
		avi.write(t);
		avi.write(new byte[1 + ((t.length + 1) & 1)]);
		long movi = avi.getFilePointer();
		list(avi, "movi", 0);
		int[] offsets = new int[frames];
		int[] sizes = new int[frames];
		int frame = 0;
		BufferedImage previous = null;
		for (int i = 0; i < segments.length; i++) {
			BufferedImage image = render(images[i], captions != null && i < captions.length ? captions[i] : null, watermark, w, h, scale);
			int count = Math.max(1, segments[i] * FPS / 1000);
			int fade = effects != null && i < effects.length && effects[i] != 0 && previous != null ? Math.min(count, FPS / 2) : 0;
			byte[] still = jpeg(image);
			for (int k = 0; k < count; k++, frame++) {
				byte[] data = k < fade ? jpeg(blend(previous, image, (k + 1) / (float) (fade + 1))) : still;
				offsets[frame] = (int) (avi.getFilePointer() - movi - 8);
				sizes[frame] = data.length;
				chunk(avi, "00dc", data.length);
				avi.write(data);
				if ((data.length & 1) != 0) {
					avi.write(0);
				}
			}
			previous = image;
		}
		long end = avi.getFilePointer();
		avi.seek(movi + 4);
		le(avi, (int) (end - movi - 8));
		avi.seek(end);
		chunk(avi, "idx1", frames * 16);
		for (int k = 0; k < frames; k++) {
			avi.write(fourcc("00dc"));
			le(avi, 0x10);
			le(avi, offsets[k]);
			le(avi, sizes[k]);
		}
		long size = avi.getFilePointer();
		avi.seek(4);
		le(avi, (int) (size - 8));
	}

	private static BufferedImage render(String path, String caption, BufferedImage watermark, int w, int h, float scale) throws IOException {
		BufferedImage src = path != null && new File(path).isFile() ? ImageIO.read(new File(path)) : null;
		if (src == null) {
			throw new IllegalArgumentException(path);
		}
		BufferedImage frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = frame.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		float cover = Math.max(w / (float) src.getWidth(), h / (float) src.getHeight());
		int sw = Math.round(src.getWidth() * cover), sh = Math.round(src.getHeight() * cover);
		g.drawImage(src, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
		if (watermark != null) {
			int ww = Math.round(watermark.getWidth() * scale), wh = Math.round(watermark.getHeight() * scale);
			g.drawImage(watermark, w - ww - 8, 8, ww, wh, null);
		}
		if (caption != null && caption.trim().length() > 0) {
			try {
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, Math.round(48 * scale))));
				FontMetrics fm = g.getFontMetrics();
				int x = (w - fm.stringWidth(caption)) / 2, y = h - fm.getDescent() - h / 20;
				g.setColor(Color.BLACK);
				g.drawString(caption, x + 1, y + 1);
				g.setColor(Color.WHITE);
				g.drawString(caption, x, y);
			} catch (Throwable noFonts) {
				// a JVM without fonts draws no caption
			}
		}
		g.dispose();
		return frame;
	}

	private static BufferedImage blend(BufferedImage from, BufferedImage to, float alpha) {
		BufferedImage frame = new BufferedImage(to.getWidth(), to.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = frame.createGraphics();
		g.drawImage(from, 0, 0, null);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		g.drawImage(to, 0, 0, null);
		g.dispose();
		return frame;
	}

	private static byte[] jpeg(BufferedImage image) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", bytes);
		return bytes.toByteArray();
	}

	private static byte[] fourcc(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static void list(RandomAccessFile f, String type, int size) throws IOException {
		f.write(fourcc("LIST"));
		le(f, size);
		f.write(fourcc(type));
	}

	private static void chunk(RandomAccessFile f, String id, int size) throws IOException {
		f.write(fourcc(id));
		le(f, size);
	}

	private static void le(RandomAccessFile f, int v) throws IOException {
		f.write(new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
	}

	private static void le16(RandomAccessFile f, int v) throws IOException {
		f.write(new byte[] {(byte) v, (byte) (v >> 8)});
	}
}
