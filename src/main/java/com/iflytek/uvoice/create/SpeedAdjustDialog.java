/*
 * A seek-bar dialog that maps a speech rate onto 100 progress steps and back. The constructor
 * turns initialSpeed into progress using one of two SynthInfo rate ranges, chosen by isMscRate.
 * onCreate sets the bar to that progress and user drags update it. Tapping cancelView converts the
 * progress back to a speed and reports it.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.The.voice.of.God.R;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.uvoice.helper.EventTracker;

public class SpeedAdjustDialog extends BaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private View cancelView;
    private SeekBar seekBar;
    private SpeedListener listener;
    private int initialSpeed;
    private int progress;
    /**
     * Rate units per progress step: the chosen rate range divided by 100.
     */
    private float step;
    private boolean isMscRate;

    public SpeedAdjustDialog(Context context, int initialSpeed, boolean isMscRate, SpeedListener listener) {
        super(context);
        this.listener = listener;
        this.initialSpeed = initialSpeed;
        this.isMscRate = isMscRate;
        if (isMscRate) {
            step = (float) (SynthInfo.RATE_MSC_MAX - SynthInfo.RATE_MSC_MIN) / (float)100.0;
            // The cast truncates. For example, with a range of 0 to 200, step is 2.0, a speed of
            // 101 gives progress 50, and progress 50 converts back to 100.
            progress = (int) ((this.initialSpeed - SynthInfo.RATE_MSC_MIN) / step);
        } else {
            step = (float) (SynthInfo.RATE_500 - SynthInfo.RATE__500) / (float)100.0;
            // The offset is +RATE_500, and onClick subtracts RATE_500 again, so the two
            // conversions mirror each other.
            progress = (int) ((this.initialSpeed + SynthInfo.RATE_500) / step);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping cancelView reports the speed for the current progress, then dismisses. An
        // untouched bar returns the truncated initial value.
        if (v == cancelView) {
            if (listener != null) {
                int speed = isMscRate ? (int)(progress * step + SynthInfo.RATE_MSC_MIN) : (int) (progress * step - SynthInfo.RATE_500);
                listener.onSpeedChosen(speed);
            }
            EventTracker.reportEvent(getContext(), "005015_01");
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_speedadjust);
        cancelView = findViewById(R.id.txt_cancle);
        cancelView.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(progress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress in onCreate also triggers this callback, but with fromUser false. So only
        // user drags change progress and report the event.
        if (fromUser) {
            this.progress = progress;
            EventTracker.reportEvent(getContext(), "005014_02");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public interface SpeedListener {
        void onSpeedChosen(int speed);
    }
}
