/*
 * An upload progress dialog that plays one raw animation through ImageLoader. After a delay, it
 * changes the placeholder and loads a second raw animation. The delay is the duration, in
 * milliseconds, of the raw resource video_synth_1, measured with Movie in onCreate. The progress
 * text follows the same rules as UploadAudioDialog.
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

public class UploadVideoDialog extends BaseDialog {

    private SimpleDraweeView gifView;
    private TextView progressText;
    private int lastProgress;

    /**
     * onCreate sends message 1 once. The handler sets the new placeholder image before starting
     * the load of the second resource, so the view shows that placeholder while it loads.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ((GenericDraweeHierarchy) gifView.getHierarchy()).setPlaceholderImage(R.drawable.upload_video_place_holder2);
                    ImageLoader.loadRaw(gifView, R.raw.upload_video_work_2);
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    private long duration;

    public UploadVideoDialog(Context context) {
        super(context);
    }

    /**
     * Only strictly increasing values are shown, and 100 or more displays as 99%, so the text
     * never reads 100%. Call only after onCreate, which sets progressText.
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
        setContentView(R.layout.dlg_upload_video_layout);
        gifView = (SimpleDraweeView) findViewById(R.id.sdv_gif);
        progressText = (TextView) findViewById(R.id.tv_progress);

        // Movie.decodeStream parses the stream, and duration() gives the animation length in
        // milliseconds; that value is used directly as the message delay.
        InputStream is = getContext().getResources().openRawResource(R.raw.video_synth_1);
        Movie gifMovie = Movie.decodeStream(is);
        duration = gifMovie.duration();

        ImageLoader.loadRaw(gifView, R.raw.upload_video_work_1);
        handler.sendEmptyMessageDelayed(1, duration);
    }
}
