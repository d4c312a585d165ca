package com.iflytek.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isDirExists(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * A null path or a missing file gives 0.
     */
    public static long getFileSize(Context context, String path) {
        return path == null ? 0 : new File(path).length();
    }

    /**
     * Bytes of a file, or of every file under a directory; missing gives 0, and an unlistable
     * directory adds 0.
     */
    static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. Only the top entry's
     * result is returned; a child left behind makes it false.
     */
    static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    public static boolean deleteFileIfExists(String path) {
        return deleteFile(path);
    }

    public static boolean deleteDir(String path) {
        return deleteFile(path);
    }

    public static boolean deleteDirectory(String path) {
        return deleteFile(path);
    }

    /**
     * Parent directories are made first so the destination can be opened; append adds src to the
     * end of an existing dst.
     */
    private static void copy(File src, File dst, boolean append) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Opened before the try: if the output cannot be opened, the finally still closes this
        // stream.
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst, append);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            close(in);
            close(out);
        }
    }

    public static void copyFile(String src, String dst) throws IOException {
        copy(new File(src), new File(dst), false);
    }

    /**
     * Errors become false; the source is deleted only after a successful copy, and that delete's
     * result is not checked.
     */
    public static boolean copyFile(File src, File dst, boolean deleteSource, boolean append) {
        try {
            copy(src, dst, append);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (deleteSource) {
            src.delete();
        }
        return true;
    }

    public static boolean copyFile(File src, File dst) {
        return copyFile(src, dst, false, false);
    }

    public static boolean copyFile(String srcDir, String srcName, String dstDir, String dstName) {
        return copyFile(new File(srcDir, srcName), new File(dstDir, dstName));
    }

    /**
     * Does not close out; the caller keeps ownership of the stream.
     */
    public static boolean write(OutputStream out, byte[] data) {
        try {
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Accepts null and swallows a failing close, so it fits finally blocks.
     */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void scanMediaFile(Context context, String path) {
        // Asks the media scanner to index the file so galleries list it; the MIME type is left to
        // the scanner.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void scanMedia(String path) {
        // Needs LibraryInitializer.init to have run, or the context is null.
        scanMediaFile(LibraryInitializer.getInstance().getContext(), path);
    }

    public static void addToGallery(Context context, String path) {
        scanMediaFile(context, path);
    }

    public static void openFile(Context context, File file) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getVideoThumbnail(Context context, String path) {
        // MINI_KIND thumbnail; null when the video cannot be read.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
