/*
 * Shows a video-synthesis progress dialog that plays one animation and then swaps to a second one
 * once the first has run through. onCreate decodes the first raw animation only to read its
 * duration, loads it into the view, and posts message 1 delayed by that duration. The handler then
 * sets a new placeholder and loads the second animation.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.BaseDialog;

import java.io.InputStream;

public class VideoSynthDialog extends BaseDialog {
    private SimpleDraweeView gifView;
    private TextView progressText;
    /**
     * Length of the first animation in milliseconds, as returned by Movie.duration, and used as
     * the delay before the swap.
     */
    private long gifDuration;
    // 第一段动画播放完后切换到第二段动画
    private Handler delayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The handler is built with Handler(Callback), so it runs on the looper of the thread
            // that creates the dialog; returning false also passes the message to Handler's own
            // handleMessage.
            if (message.what == 1) {
                ((GenericDraweeHierarchy) gifView.getHierarchy())
                        .setPlaceholderImage(R.drawable.video_synth_place_holder2);
                ImageLoader.loadRawResource(gifView, R.raw.video_synth_2);
            }
            return false;
        }
    });

    /**
     * Works only after onCreate has found progressText; for example, 42 shows as "42%".
     */
    public void setProgress(int progress) {
        progressText.setText(progress + "%");
    }

    public VideoSynthDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_video_synth_layout);

        gifView = (SimpleDraweeView) findViewById(R.id.sdv_gif);
        progressText = (TextView) findViewById(R.id.tv_progress);

        InputStream is = getContext().getResources().openRawResource(R.raw.video_synth_1);
        Movie movie = Movie.decodeStream(is);
        gifDuration = movie.duration();
        ImageLoader.loadRawResource(gifView, R.raw.video_synth_1);

        delayHandler.sendEmptyMessageDelayed(1, gifDuration);
    }
}
