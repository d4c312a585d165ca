/*
 * Asks the server whether an app upgrade is needed and reports the answer to the listener
 * inherited from the base class. startCheck sends one request with this object as its callback,
 * and onHttpResult turns the reply into a status code, keeps the full result in the application
 * state and notifies the listener. cancelCheck drops the pending request, and the silent flag,
 * fixed at construction, hides error toasts.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.The.voice.of.God.R;
import com.iflytek.commonbizhelper.upgrade.BaseUpgradeChecker;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.request.config.App_upgradeRequest;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;

/**
 * 应用升级检查类
 */
public class AppUpgradeChecker extends BaseUpgradeChecker
        implements HttpResponseListener {

    private App_upgradeRequest httpTask;
    //当前是否是静默检测（true:静默检测，不进行网络异常提示)
    private boolean silent;

    public AppUpgradeChecker(Context context, boolean silent) {
        super(context);
        this.silent = silent;
    }

    @Override
    public void startCheck() {
        // Each call builds a fresh request, so cancelCheck cancels only the latest one.
        httpTask = new App_upgradeRequest(this);
        httpTask.postRequest(context);
    }

    @Override
    public void onHttpResult(HttpResponse2 httpResult, int errCode) {
        // 1：网络异常，2：网络超时
        if(errCode == 1) {
            if(!silent) {
                showToast(context.getString(R.string.network_exception_retry_later));
            }
        } else if(errCode == 2) {
            if(!silent) {
                showToast(context.getString(R.string.network_exception_retry_later));
            }
        } else {
            // Any errCode other than 1 or 2 is treated as a reply and cast directly.
            App_upgradeResult dmResult = (App_upgradeResult) httpResult;
            if (dmResult.requestSuccess()) {
                // status stays 0 unless is_need_upgrade is 1 or 2, which pass through unchanged;
                // for example 3 is reported as 0.
                int status 			= 0;
                switch (dmResult.is_need_upgrade) {
                    case 1:
                        status  = 1;
                        break;
                    case 2:
                        status  = 2;
                        break;
                    default:
                        break;
                }
                // Stored before the listener runs, so listener code can already read it from the
                // app state.
                UVoiceApplication.getInstance().getAppState().upgradeResult  = dmResult;
                if(listener != null) {
                    listener.onUpgradeChecked(silent, status, dmResult.url, dmResult.tips, dmResult.target_version_no);
                }
            } else {
                if(!silent) {
                    showToast(dmResult.getMessage());
                }
            }
        }
    }

    @Override
    public void cancelCheck() {
        if(httpTask != null) {
            httpTask.cancel();
            httpTask = null;
        }
    }
}
