/*
 * Keeps one shared session token valid for callers. requestSession() returns true at once when
 * ExpiringValue holds a valid token; otherwise it queues the listener and, if no exchange is in
 * flight, starts an ExchangeRequest with this manager as its listener. onHttpResult() releases the
 * loader and then either stores the token and expiry and notifies and clears all queued listeners,
 * or schedules a retry one second later through the handler. After five failed attempts in a row
 * every queued listener gets onSessionFailed() and the queue is cleared.
 */
package com.iflytek.domain.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.config.ExpiringValue;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 维护登陆的信息，管理授权
 */

public class SessionManager implements HttpResponseListener {

    private int retryCount;
    private ExchangeRequest loader;
    private Context appContext;
    public static SessionManager instance;//token管理实例

    /**
     * Message 1 restarts the exchange with the stored application context; the no-argument Handler
     * is bound to the looper of the thread that creates the manager.
     */
    private Handler retryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startLoader(appContext);
                    break;
                default:
                    break;
            }
        }
    };

    public static SessionManager getInstance() {
        if (null == instance) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * @param context
     * @Description 准备loader
     */
    private void startLoader(Context context) {
        loader = new ExchangeRequest(context, this);
        loader.start(context);
    }

    /**
     * @param response
     * @Description 成功获取授权
     */

    private void handleAuthResponse(ExchangeResult response) {
        // The token and expiry are stored first, and isValid() then decides between notifying and
        // retrying.
        ExpiringValue.getInstance().token = response.token;
        ExpiringValue.getInstance().setExpireSeconds(response.expire);

        if (ExpiringValue.getInstance().isValid()) {
            for (SessionListener listener : listeners) {
                listener.onSessionReady();
            }
            listeners.clear();
        } else {
            scheduleRetry();
        }
    }

    /**
     * @Description 注销loader
     */

    private void releaseLoader() {
        if (null != loader) {
            loader.cancel();
            loader = null;
        }
    }

    /**
     * The counter is reset only in requestSession, so the fifth consecutive failure since then
     * ends the attempts.
     */
    private void scheduleRetry() {
        //重试次数累加
        retryCount++;
        //重试指定次数  访问完指定次数仍然没有获取成功，认为超时，（超时分析）
        if (retryCount >= 5) {
            for (SessionListener listener : listeners) {
                listener.onSessionFailed();
            }
            listeners.clear();

        } else {
            //延时发送重试的handler消息
            retryHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    public static interface SessionListener {
        void onSessionReady();
        void onSessionFailed();
    }

    private List<SessionListener> listeners = new ArrayList<SessionListener>();

    /**
     * @param context
     * @param listener
     * @return 已经不需要再关注token获取情况。
     * @Description 查询是否需要获取valid
     */
    public synchronized boolean requestSession(Context context,
                                               SessionListener listener) {
        boolean ready = false;

        if (!ExpiringValue.getInstance().isValid()) {
            // loader is also null while a retry is waiting, so a request in that window resets the
            // counter, drops the pending retry and starts a fresh exchange itself.
            if (null == loader) {
                retryCount = 0;
                retryHandler.removeCallbacksAndMessages(null);
                // The application context is kept so the delayed retry can restart the exchange.
                appContext = context.getApplicationContext();
                //启动loader
                startLoader(context);
            }
            // The list allows duplicates, so a listener added twice is notified twice.
            listeners.add(listener);
        } else {
            ready = true;
        }

        return ready;
    }

    @Override
    public void onHttpResult(HttpResponse2 response2, int errorType) {
        releaseLoader();

        // Only errorType 0 is read as a reply and cast to ExchangeResult; any other value, a
        // failed status or an empty token leads to a retry.
        if (0 == errorType) {
            ExchangeResult response = (ExchangeResult) response2;
            if (response.requestSuccess() && StringUtils.isNotEmpty(response.token)) {
                handleAuthResponse(response);
            } else {
                scheduleRetry();
            }
        } else {
            scheduleRetry();
        }
    }

}
