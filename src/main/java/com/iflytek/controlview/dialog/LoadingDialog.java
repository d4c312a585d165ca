/*
 * Progress dialog that can dismiss itself after a timeout. show posts a delayed message, and the
 * handler turns it into notifyTimeout, which dismisses the dialog and passes the stored request
 * code to the listener. dismiss removes any pending message, so a dialog that was closed by hand
 * is not reported later.
 */
package com.iflytek.controlview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.iflytek.controlview.LoadingView;
import com.iflytek.controlview.ResourceIds;

/**
 * 正在刷新时加载框
 */
public class LoadingDialog extends Dialog
{
    private TimeoutListener listener = null;

    /**
     * In milliseconds. A value of 0 means the 30000 default is used on show, and a negative value
     * turns the timeout off.
     */
    private int timeout = -1;

    private int requestCode;

    /**
     * Created on the thread that constructs the dialog, so the timeout is handled on that thread's
     * looper.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    notifyTimeout();
                    break;
            }
        }
    };

    public LoadingDialog(Context context)
    {
        this(context, 0);
    }

    public LoadingDialog(Context context, int timeout)
    {
        super(context);
        this.timeout = timeout;
    }

    private void notifyTimeout()
    {
        // Without a listener the dialog stays open even after the timeout fires.
        if (listener != null && isShowing())
        {
            dismiss();
            listener.onTimeout(this, requestCode);
        }
    }

    public int getRequestCode()
    {
        return requestCode;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public void setListener(TimeoutListener l)
    {
        this.listener = l;
    }

    public void setRequestCode(int requestCode)
    {
        this.requestCode = requestCode;
    }

    @Override
    public void dismiss()
    {
        // Removing message 0 stops a timeout queued by show from firing after a manual dismiss.
        handler.removeMessages(0);
        try
        {
            super.dismiss();
        }
        catch (Exception e)
        {

        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceIds.Layout.progress_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        LoadingView mLoadingView = (LoadingView) this.findViewById(ResourceIds.Id.loadingview);
        mLoadingView.setmBubleNum(10);
    }

    @Override
    public void show()
    {
        // The default is written back into the field, so later calls to show reuse 30000 ms.
        if (timeout == 0)
        {
            timeout = 30000;
        }
        if (timeout > 0)
        {
            handler.sendEmptyMessageDelayed(0, timeout);
        }
        super.show();
    }

    public interface TimeoutListener
    {
        void onTimeout(LoadingDialog dlg, int requestCode);
    }
}
