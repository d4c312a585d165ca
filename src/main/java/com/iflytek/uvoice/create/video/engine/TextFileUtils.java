package com.iflytek.uvoice.create.video.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读取素材包中的文本配置文件
 */
public class TextFileUtils {

	public static String readText(String path) {
		File file = new File(path);
		// Returns null for a missing path or a directory.
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized from the length at open. Files over 2 GB do not fit an int.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			int n;
			// read may return fewer bytes, so this loops. At an early end of file only the bytes
			// read are decoded.
			while (read < data.length && (n = in.read(data, read, data.length - read)) > 0) {
				read += n;
			}
			String text = new String(data, 0, read, StandardCharsets.UTF_8);
			// 去掉UTF-8的BOM头
			return text.startsWith("\uFEFF") ? text.substring(1) : text;
		} catch (IOException e) {
			return null;
		} finally {
			// Close errors are ignored. The text is already built.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
