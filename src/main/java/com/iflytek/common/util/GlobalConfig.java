package com.iflytek.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Directories under a "peiyinge" root; each getter creates its directory and returns it with a
 * trailing separator.
 */
public class GlobalConfig {

    private static final GlobalConfig instance = new GlobalConfig();

    public static GlobalConfig getInstance() {
        return instance;
    }

    /**
     * Null until LibraryInitializer.init has run; every getter without a Context parameter depends
     * on it.
     */
    private static Context context() {
        return LibraryInitializer.getInstance().getContext();
    }

    public String getRootDir(Context context) {
        // External storage when mounted, otherwise the app files dir, so the root can move if the
        // card state changes between calls.
        File base = SdCardChecker.isAvailable() ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        return dir(new File(base, "peiyinge"));
    }

    private String subDir(String name) {
        return dir(new File(getRootDir(context()), name));
    }

    private static String dir(File dir) {
        // The mkdirs result is ignored: an existing directory and a failure both return the path.
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    public String getCacheDir() {
        return subDir("cache");
    }

    public String getCachePath() {
        return getCacheDir();
    }

    public String getImageDir() {
        return subDir("image");
    }

    /**
     * Download and background music paths resolve to this same directory.
     */
    public String getMusicDir() {
        return subDir("music");
    }

    public String getDownloadDir() {
        return getMusicDir();
    }

    public String getBgMusicDir() {
        return getMusicDir();
    }

    /**
     * Works audio and export paths resolve to this same directory.
     */
    public String getWorksDir() {
        return subDir("works");
    }

    public String getWorksAudioDir() {
        return getWorksDir();
    }

    public String getExportDir() {
        return getWorksDir();
    }

    public String getAlbumDir() {
        return subDir("album");
    }

    public String getVideoSaveDir() {
        return getAlbumDir();
    }

    public String getSynthDir() {
        return subDir("synth");
    }

    public String getTempDir() {
        return subDir("temp");
    }

    public String getMaterialDir(Context context) {
        return dir(new File(getRootDir(context), "material"));
    }

    public String getDownloadPath() {
        return subDir("download");
    }

    public String getImageCachePath() {
        return subDir("imagecache");
    }

    public String getMediaCachePath() {
        return subDir("mediacache");
    }

    /**
     * The system cache dir, without the trailing separator the other getters add.
     */
    public String getDataCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public String getAppVersion() {
        Context context = context();
        return PackageUtil.getVersionName(context, context.getPackageName());
    }

    public long getFileSize(File file) {
        return FileUtils.sizeOf(file);
    }

    public boolean deleteFile(File file) {
        return FileUtils.delete(file);
    }

    public boolean deleteRecursively(File file) {
        return FileUtils.delete(file);
    }

    /**
     * Empties the directory but keeps it; dir must not be null, and an unlistable one is left as
     * is.
     */
    public void clearDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtils.delete(child);
            }
        }
    }
}
