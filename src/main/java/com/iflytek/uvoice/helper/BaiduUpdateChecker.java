/*
 * Runs an app-update check through BDAutoUpdateSDK and passes any available update to the listener
 * inherited from UpdateChecker. checkUpdate starts the SDK call with a callback that holds the
 * listener only weakly. When the result arrives, the callback drops it if cancel was called in the
 * meantime. Otherwise it reports the update's URL, change log and version, or, when no update info
 * comes back and the checker is not silent, shows a message string.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.util.Log;

import com.The.voice.of.God.R;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.update.UpdateChecker;
import com.iflytek.domain.config.ApiConstants;

import java.lang.ref.WeakReference;

public class BaiduUpdateChecker extends UpdateChecker {

    /**
     * Set only by cancel and read only by the callback; it is never reset, so a cancelled instance
     * ignores every later result too.
     */
    private boolean cancelled;
    private boolean silent;

    public BaiduUpdateChecker(Context context, boolean silent) {
        super(context);
        this.silent = silent;
    }

    /**
     * True only when ApiConstants.redirectUrl exactly equals the fixed string; a null value gives
     * false.
     */
    public static boolean isSpecialChannel() {
        return "10010016".equals(ApiConstants.redirectUrl);
    }

    @Override
    public void checkUpdate() {
        // With a null context no check starts and the listener is never called.
        if (context != null) {
            BDAutoUpdateSDK.cpUpdateCheck(context, new UpdateCallback(listener));
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    private class UpdateCallback implements CPCheckUpdateCallback {

        /**
         * Held weakly so a pending SDK callback does not keep the listener alive; if it has been
         * collected, the result is dropped silently.
         */
        private WeakReference<UpdateCheckListener> listenerRef;

        public UpdateCallback(UpdateCheckListener listener) {
            this.listenerRef = new WeakReference<UpdateCheckListener>(listener);
        }

        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
            Log.e("UpdateDebug", "info: " + info);
            Log.e("UpdateDebug", "infoForInstall: " + infoForInstall);
            if (cancelled) {
                return;
            }
            if (info != null) {
                info.getAppSize();
                info.getAppSname();
                final String version = info.getAppVersionName();
                String url = info.getAppUrl();
                String note = info.getAppChangeLog();
                if (StringUtils.isNotEmpty(note)) {
                    // For example, "Fix A<br>Fix B" becomes two lines; null or empty notes pass
                    // through unchanged.
                    note = note.replace("<br>", "\n");
                }
                if (listenerRef != null && listenerRef.get() != null) {
                    // The first two arguments are fixed at false and 2 for every update reported
                    // by this checker.
                    listenerRef.get().onUpdateChecked(false, 2, url, note, version);
                }
            } else {
                if (!silent)
                    showMessage(BaiduUpdateChecker.this.context.getString(R.string.noneedupgrade));
            }
        }
    }
}
