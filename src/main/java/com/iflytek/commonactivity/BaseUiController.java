/*
 * Base class for a UI controller hosted by an AnimationActivity. It builds its view lazily and
 * tracks an active flag through its resume, pause and destroy callbacks. It shows toasts and a
 * loading dialog through the host. Two handlers hold the controller weakly. TimerHandler turns
 * delayed messages into onTimeout calls. WeakDispatchHandler runs onDelayedInit for message 50 and
 * passes every other message to onTimerMessage.
 */
package com.iflytek.commonactivity;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.common.util.DebugLog;
import com.iflytek.controlview.dialog.LoadingDialog;

import java.lang.ref.WeakReference;

public abstract class BaseUiController implements DialogInterface.OnCancelListener, LoadingDialog.TimeoutListener {

    /**
     * Both handlers keep only a weak reference back to the controller, so a queued message does
     * not keep the controller reachable.
     */
    private final TimerHandler timerHandler;
    protected final WeakDispatchHandler uiHandler;
    private int timerId = -1;
    protected Context context;
    protected AnimationActivity activity;
    protected LoadingDialog loadingDialog;
    protected Application application;

    public BaseUiController(Context context, Application application, AnimationActivity activity) {
        timerHandler = new TimerHandler(this);
        uiHandler = new WeakDispatchHandler(this);
        this.loadingDialog = null;
        this.context = context;
        this.application = application;
        this.activity = activity;

    }

    public final void cancelTimer(int id) {
        timerHandler.removeMessages(id);
        DebugLog.getInstance().LOGE("toast, 删除TIMER" + id);
    }

    /**
     * A timeout of 0 means the 30000 ms default. Any earlier message with the same id is removed
     * first, so restarting id 3 with 5000 replaces the old deadline instead of firing twice.
     */
    public final void startTimer(int id, int timeout) {
        int duration = timeout == 0 ? 30000 : timeout;
        timerHandler.removeMessages(id);
        timerHandler.sendEmptyMessageDelayed(id, duration);
        DebugLog.getInstance().LOGE("toast, 添加TIMER" + id);

    }

    /**
     * 弹出提示
     */
    protected final void showToast(int resId, String text) {
        // Only the resource id reaches the host; the text is used only in the log.
        if (this.active) {
            this.activity.showToast(resId);
        }
        DebugLog.getInstance().LOGE("toast:" + text);
    }

    public static class WeakDispatchHandler extends Handler {

        private final WeakReference<BaseUiController> activityRef;

        public WeakDispatchHandler(BaseUiController activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public final void postSafely(Runnable task) {
            BaseUiController act = this.activityRef.get();
            if (act != null) {
                post(task);
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            BaseUiController act = this.activityRef.get();
            if (null != act) {
                // Message 50 is the one queued by getView; every other what value goes to
                // onTimerMessage.
                switch (msg.what) {
                    case 50:
                        act.onDelayedInit();
                        break;
                    default:
                        act.onTimerMessage(msg);
                        break;
                }
            }
        }
    }

    public static class TimerHandler extends Handler {

        private WeakReference<BaseUiController> controllerRef;

        public TimerHandler(BaseUiController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Every message, whatever its id, is reported as a timeout, with a null first argument
            // and msg.what as the second.
            super.handleMessage(msg);
            BaseUiController controller = controllerRef.get();
            if (controller != null) {
                controller.onTimeout(null, msg.what);
            }
        }

    }

    public final void showLoadingDialog(int timeout, boolean isCancelable, int requestCode) {
        // A new dialog is built only when none is showing. A call while one is visible keeps the
        // existing dialog and ignores the new timeout, cancelable flag and request code.
        if (this.loadingDialog == null || !this.loadingDialog.isShowing()) {
            this.loadingDialog = new LoadingDialog(this.context, timeout);
            this.loadingDialog.setCancelable(isCancelable);
            this.loadingDialog.setRequestCode(requestCode);
            this.loadingDialog.setOnCancelListener(this);
            this.loadingDialog.setListener(this);
            this.loadingDialog.show();
        }
    }

    protected void onTimerMessage(Message msg) {
    }

    /**
     * Only a back key ACTION_DOWN reaches onBackPressed; key-up events and other keys return
     * false.
     */
    public boolean onBackKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return onBackPressed();
        }
        return false;
    }

    protected final void notifyActivity(int resId) {
        if (this.active) {
            this.activity.showToast(resId);
        }
    }

    protected final void notifyActivityMessage(String message) {
        if (this.active) {
            this.activity.showToast(message);
        }
    }

    protected void onDelayedInit() {
    }

    /**
     * Pausing drops only the timer messages; messages already queued on uiHandler, such as message
     * 50, still run.
     */
    public void onPause2() {
        this.active = false;
        cancelPendingMessages();
    }

    public void onResume2() {
        this.active = true;
    }

    /**
     * Teardown clears both handlers' queues and dismisses the dialog, so no queued message reaches
     * the controller after destroy.
     */
    public void onDestroy2() {
        this.active = false;
        cancelPendingMessages();
        this.uiHandler.removeCallbacksAndMessages(null);
        dismissDialog();
    }

    protected abstract View createView();

    public abstract CharSequence getLoadingText();

    public final void dismissDialog() {
        // Clearing the field lets the next showLoadingDialog build a fresh dialog.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    public final void cancelPendingMessages() {
        this.timerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Set by markActive and onResume2, and cleared by onPause2 and onDestroy2; toasts reach the
     * host only while it is true.
     */
    protected boolean active;

    public Intent getStartIntent() {
        return null;
    }

    protected boolean onBackPressed() {
        return false;
    }

    public void onReload() {

    }

    protected void markActive() {
        this.active = true;
    }
    protected View contentView;

    /**
     * Only the first call builds the view. It also marks the controller active and queues message
     * 50, so onDelayedInit runs later on the handler's looper rather than inside this call.
     */
    public final View getView() {
        if (this.contentView == null) {
            this.contentView = createView();
            markActive();
            this.uiHandler.sendEmptyMessage(50);
        }
        return this.contentView;
    }

    public abstract void onActivityResult2(int requestCode, int resultCode,
                                           Intent data);
}
