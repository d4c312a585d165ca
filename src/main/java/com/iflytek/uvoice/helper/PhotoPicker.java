/*
 * Picks an image from the gallery, saves it as a JPEG, opens CropImageActivity on it and returns
 * the decoded result to a CropCallback. The host activity must forward its onActivityResult here.
 * That method branches on request code 503 (pick finished), 501 (crop sourcePath directly) and 502
 * (crop finished). The activity, crop size, both paths and tempFile are set by startPick or
 * startCrop and stay in fields between these steps, so one instance serves one flow at a time.
 */
package com.iflytek.uvoice.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.The.voice.of.God.R;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.SdkCompat;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.cropimage.CropImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PhotoPicker {

    public interface CropCallback {

        void onCropped(Bitmap bitmap, String path, String picPathBeforeCrop);
    }

    private CropCallback callback;
    /**
     * Defaults used until startPick gets a positive width or height. startCrop applies the same
     * numbers locally without storing them.
     */
    private int cropWidth = 594;
    private int cropHeight = 339;
    /**
     * Only startCrop sets this. If it is still empty when a pick returns, a timestamped name in
     * the image directory is generated and kept for later picks.
     */
    private String outputPath;
    private String sourcePath;
    private Activity activity;
    /**
     * Set only by startPick or startCrop, always to sourcePath. Each result branch refuses to go
     * on while it is null.
     */
    private File tempFile = null;

    public PhotoPicker(CropCallback callback) {
        this.callback = callback;
    }

    /**
     * A null activity or an empty path returns silently without launching anything. Non-positive
     * sizes keep the current field values, so 0 by 200 on a fresh instance crops at 594 by 200.
     */
    public void startPick(Activity activity, int cropWidth, int cropHeight, String path) {
        if (activity == null || StringUtils.isEmpty(path)) {
            return;
        }
        this.activity = activity;
        this.sourcePath = path;

        if (cropWidth > 0) {
            this.cropWidth = cropWidth;
        }

        if (cropHeight > 0) {
            this.cropHeight = cropHeight;
        }

        try {
            Intent intent = createPickIntent();
            activity.startActivityForResult(intent, 503);
        } catch (Exception e) {
            showToast(R.string.cant_open_DCIM);
        }
    }

    private Intent createPickIntent() {
        tempFile = new File(sourcePath);
        Intent intent = null;
        if (!SdkCompat.isKitKatOrLater()) {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {

            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
        }
        return intent;
    }

    /**
     * Unlike startPick, this needs an existing non-empty file at outputPath and returns silently
     * otherwise. By then the activity and both paths are already stored. The result arrives with
     * request code 502.
     */
    public void startCrop(Activity activity, int cropWidth, int cropHeight, String outputPath, String sourcePath) {
        if (activity == null || StringUtils.isEmpty(outputPath) || StringUtils.isEmpty(sourcePath)) {
            return;
        }
        this.activity = activity;
        this.outputPath = outputPath;
        this.sourcePath = sourcePath;

        File file = new File(this.outputPath);
        if (!file.exists() || file.length() <= 0) {
            return;
        }
        tempFile = new File(this.sourcePath);
        if (cropWidth <= 0) {
            cropWidth = 594;
        }
        if (cropHeight <= 0) {
            cropHeight = 339;
        }
        CropImageActivity.start(this.activity, cropWidth, cropHeight, outputPath, sourcePath, 502);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed child activity is ignored in every branch, so no callback fires.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 501) {
            if (tempFile == null) {
                showToast(R.string.start_crop_failed);
                return;
            }
            // Passes sourcePath as both paths, so the crop works on that one file.
            CropImageActivity.start(activity, cropWidth, cropHeight, sourcePath, sourcePath, 502);
        } else if (requestCode == 503) {
            if (null == tempFile) {
                showToast(R.string.start_crop_failed);
                return;
            }
            if (data == null) {
                return;
            }
            // Both branches do the same work: decode the picked Uri, write it to outputPath at
            // JPEG quality 100, recycle the bitmap, then start cropping with outputPath and
            // sourcePath.
            if (!SdkCompat.isKitKatOrLater()) {
                try {
                    Bitmap bitmap = loadBitmap(data.getData());
                    if (StringUtils.isEmpty(outputPath)) {
                        outputPath = GlobalConfig.getInstance().getImageDir() + createImageFileName();
                    }
                    String filename = outputPath;
                    File file = new File(filename);
                    FileOutputStream fout = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.close();
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.start_crop_failed);
                }
                // Runs even after the catch above, so cropping starts on whatever is at
                // outputPath.
                CropImageActivity.start(activity, cropWidth, cropHeight, outputPath, sourcePath, 502);
            } else {
                Uri selectedImageUri = data.getData();
                try {
                    Bitmap bitmap = loadBitmap(selectedImageUri);
                    if (StringUtils.isEmpty(outputPath)) {
                        outputPath = GlobalConfig.getInstance().getImageDir() + createImageFileName();
                    }
                    String filename = outputPath;
                    File file = new File(filename);
                    FileOutputStream fout = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.close();
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.start_crop_failed);
                }
                CropImageActivity.start(activity, cropWidth, cropHeight, outputPath, sourcePath, 502);
            }
        } else if (requestCode == 502) {
            if (tempFile == null) {
                showToast(R.string.start_crop_failed);
                return;
            }

            // The crop result is read back from the sourcePath file. If the decode fails,
            // loadBitmap shows a toast and the callback is skipped.
            Bitmap bitmap = loadBitmap(Uri.fromFile(tempFile));
            if (bitmap != null && callback != null) {
                callback.onCropped(bitmap, outputPath, sourcePath);
            }
        }
    }

    /**
     * Returns null without a toast when the Uri cannot be opened; any other null result shows
     * get_pic_failed. An OutOfMemoryError during the full-size decode leads to a second attempt
     * below.
     */
    private Bitmap loadBitmap(Uri sourceUri) {
        Bitmap b_photo = null;
        InputStream input = null;
        boolean outOfMemory = false;
        ContentResolver resolver = activity.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            input = resolver.openInputStream(sourceUri);
            b_photo = BitmapFactory.decodeStream(input, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            outOfMemory = true;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Retry with a smaller sample size only when the full-size decode ran out of memory
        if (outOfMemory) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // Decodes at a quarter of each side, so 4000 by 3000 becomes 1000 by 750, one
                // sixteenth of the pixels.
                options.inSampleSize = 4;
                // Reopen only when the first attempt got a stream
                if (input != null) {
                    input = resolver.openInputStream(sourceUri);
                }
                // A second OutOfMemoryError is swallowed, which leaves b_photo null so the toast
                // below shows.
                b_photo = BitmapFactory.decodeStream(input, null, options);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (b_photo == null) {
            showToast(R.string.get_pic_failed);

        }
        return b_photo;
    }

    /**
     * Does nothing until startPick or startCrop has stored an activity.
     */
    private final void showToast(int msgId) {
        if (activity != null) {
            Toast toast = Toast.makeText(activity, msgId, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private String createImageFileName() {
        long dateTaken = System.currentTimeMillis();
        Date date = new Date(dateTaken);
        // Quoted text is literal, so names read IMG_, then the date digits, an underscore and the
        // time digits, with ".jpg" added.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        String filename = dateFormat.format(date) + ".jpg";
        return filename;
    }
}
