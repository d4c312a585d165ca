/*
 * Stand-in for the zxing Android client's CaptureActivity (the barcode scanner library, not served here).
 * The camera is a device this host lacks: what the camera "sees" is the image file named by the system property
 * uvoice.qr.image, and the QR code in it is decoded with zxing core. As the scanner the app was built with, it
 * broadcasts "qrresult" with the text in extra "result", waits for the app's "requestresult" answer (boolean
 * extra "result") and closes with RESULT_OK when the code was accepted, RESULT_CANCELED when not. With no
 * readable code in view it stays open, as a scanner does, until the user goes back.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collections;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {
    public static final String IMAGE_PROPERTY = "uvoice.qr.image";

    private boolean scanned;

    private final BroadcastReceiver answerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CaptureActivity.this.setResult(intent.getBooleanExtra("result", false) ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(answerReceiver, new IntentFilter("requestresult"), RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!scanned) {
            String text = decode(System.getProperty(IMAGE_PROPERTY));
            if (text != null) {
                scanned = true;
                sendBroadcast(new Intent("qrresult").putExtra("result", text));
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(answerReceiver);
        super.onDestroy();
    }

    private static String decode(String path) {
        if (path == null) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                return null;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(bitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (IOException | ReaderException e) {
            return null;
        }
    }
}
