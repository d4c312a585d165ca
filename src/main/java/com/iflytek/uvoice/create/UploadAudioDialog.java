/*
 * An upload progress dialog with a percentage and a two-stage frame animation. onCreate starts the
 * first animation and schedules message 1. When that message arrives, the handler swaps in the
 * second animation and starts it.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.controlview.dialog.BaseDialog;

public class UploadAudioDialog extends BaseDialog {

    private TextView progressText;
    private ImageView iconView;
    private int lastProgress;

    /**
     * The Handler binds to the looper of the thread that creates the dialog. Returning false lets
     * Handler's own empty handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                iconView.clearAnimation();
                iconView.setBackgroundResource(R.drawable.frame_upload_audio_second);
                AnimationDrawable drawable = (AnimationDrawable) iconView.getBackground();
                drawable.start();
                break;

            default:
                break;
            }
            return false;
        }
    });

    public UploadAudioDialog(Context context) {
        super(context);
    }

    /**
     * Ignores any value not above the last one and shows at most 99%. For example, 50 shows "50%",
     * 40 is then ignored, and 100 shows "99%". Call only after onCreate, which sets progressText.
     */
    public void setProgress(int progress) {
        if (progress > lastProgress) {
            lastProgress = progress;
            if (progress >= 100) {
                progress = 99;
            }
            progressText.setText(progress + "%");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_audio);
        progressText = (TextView) findViewById(R.id.tv_progress);
        iconView = (ImageView) findViewById(R.id.iv_anim);

        iconView.setBackgroundResource(R.drawable.frame_upload_audio_first);
        AnimationDrawable drawable = (AnimationDrawable) iconView.getBackground();
        drawable.start();
        // Delay in milliseconds before message 1 switches the animation.
        handler.sendEmptyMessageDelayed(1, 1340L);
    }
}
