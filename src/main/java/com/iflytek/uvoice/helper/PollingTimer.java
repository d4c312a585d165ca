/*
 * Repeatedly hands a fixed int to a TickListener. A java.util.Timer fires on its own thread and
 * posts a message to a Handler, so onTick runs on the thread whose Looper was current when the
 * PollingTimer was built. start replaces any running schedule, and stop cancels it.
 */
package com.iflytek.uvoice.helper;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class PollingTimer {

    private long interval;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Only messages with what == 1 come from the timer task. Returning false lets Handler's own
     * handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1 && listener != null) {
                // The timer is passed in so the listener can call stop from inside a tick.
                listener.onTick(msg.arg1, PollingTimer.this);
            }
            return false;
        }
    });
    private TickListener listener;

    public PollingTimer(TickListener listener) {
        this.interval = 500L;
        this.listener = listener;
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void start(final int value) {
        // stop previous timer
        stop();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (listener != null) {
                    Message message = Message.obtain();
                    // value is captured when start is called, so every tick delivers the same
                    // number until start runs again.
                    message.arg1 = value;
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        };

        // A delay of 0 fires the first tick at once. Each later run follows 500 ms after the
        // previous one (fixed-delay scheduling).
        timer.schedule(timerTask, 0, interval);
    }


    public interface TickListener {
        void onTick(int value, PollingTimer timer);
    }
}
