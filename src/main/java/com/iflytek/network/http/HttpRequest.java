package com.iflytek.network.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：在工作线程中发送（有 body 时 POST，否则 GET），解析结果在主线程交给监听者。
 */
public abstract class HttpRequest {

    public static final int ERROR_NONE = 0;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_TIMEOUT = 2;

    /**
     * shared cached pool: each request runs on a new or reused thread, with no limit on how many
     * run at once
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * results are always handed over on the main looper
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected String url;
    protected String name;
    protected HttpResponseListener listener;
    protected int encryptType = 1;
    /**
     * milliseconds, used for both connect and read timeout; 20000 is 20 s
     */
    protected int timeout = 20000;
    private Map<String, String> headerParams = new HashMap<String, String>();
    private volatile boolean cancelled;
    private Context context;
    private volatile HttpURLConnection connection;
    private int errorType;

    public HttpRequest(String url, HttpResponseListener listener, String name) {
        this.url = url;
        this.listener = listener;
        this.name = name;
    }

    public abstract HttpResponse createResponse();

    public abstract HttpResponseParser<? extends HttpResponse> createParser();

    public byte[] getBody() {
        return null;
    }

    public String getContentType() {
        return "application/octet-stream";
    }

    public String getName() {
        return name;
    }

    public String getApiName() {
        return name;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public void setHeaderParams(Map<String, String> params) {
        // null becomes an empty map so perform can iterate without a check
        headerParams = params != null ? params : new HashMap<String, String>();
    }

    public void setResponseListener(HttpResponseListener listener) {
        this.listener = listener;
    }

    public void execute(Context context) {
        execute(context, 0);
    }

    public void send(Context context) {
        execute(context);
    }

    public void start(Context context) {
        execute(context);
    }

    public void postRequest(Context context) {
        execute(context);
    }

    public void startRequest(Context context) {
        execute(context);
    }

    public void sendWithTimeout(Context context, int timeoutMillis) {
        // the new timeout stays for later executes of this request too
        timeout = timeoutMillis;
        execute(context);
    }

    public void execute(Context context, int requestCode) {
        this.context = context;
        // cleared so a cancelled request can be executed again
        cancelled = false;
        // body is taken on the calling thread before the task is queued
        final byte[] body = getBody();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                perform(body);
            }
        });
    }

    public void cancel() {
        // set first so a result posted after this is dropped; disconnect makes a blocking read
        // fail, and that failure is not delivered
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private void perform(byte[] body) {
        Object result = null;
        int error = ERROR_NONE;
        long begin = System.currentTimeMillis();
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            // kept so cancel can disconnect it from another thread
            connection = c;
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestProperty("Encrypt-Type", String.valueOf(getEncryptType()));
            for (Map.Entry<String, String> e : headerParams.entrySet()) {
                if (e.getValue() != null) {
                    c.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // a body makes the request a fixed-length POST; without one it stays GET
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", getContentType());
                c.setFixedLengthStreamingMode(body.length);
                OutputStream out = c.getOutputStream();
                out.write(body);
                out.close();
            }
            // any status other than 200 is reported as ERROR_NETWORK
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " http status " + c.getResponseCode());
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            InputStream in = c.getInputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                data.write(buf, 0, n);
            }
            in.close();
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
                // the null key is the status line; only the first value of each header is kept
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            result = createParser().parse(this, ERROR_NONE, System.currentTimeMillis() - begin,
                    data.toByteArray(), headers);
        } catch (SocketTimeoutException e) {
            error = ERROR_TIMEOUT;
        } catch (Exception e) {
            // after cancel the disconnect causes an expected exception, so nothing is printed
            if (!cancelled) {
                e.printStackTrace();
            }
            error = ERROR_NETWORK;
        } finally {
            // cleared before disconnect so cancel does not disconnect a finished connection
            connection = null;
            if (c != null) {
                c.disconnect();
            }
        }
        final Object delivered = result;
        final int type = error;
        // the result, null after any error, is always posted; cancel removes it or the check below
        // drops it
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    // set on the main thread just before delivery, for onResponse to pass on
                    errorType = type;
                    deliverResult(delivered);
                }
            }
        });
    }

    protected void deliverResult(Object result) {
        onResponse((HttpResponse) result);
    }

    protected void onResponse(HttpResponse response) {
        // no reply reaches a listener whose activity is gone (or was gone when the request was executed)
        if (cancelled || listener == null || context == null || context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        // an error leaves no response, so the listener gets an empty one from createResponse
        if (response == null) {
            response = createResponse();
        }
        response.setHttpRequest(this);
        // createResponse and the parser must produce an HttpResponse2, or this cast fails
        listener.onHttpResult((HttpResponse2) response, errorType);
    }

    /**
     * reports a network error on the caller's thread, without sending anything
     */
    public void notifyFailure() {
        errorType = ERROR_NETWORK;
        onResponse(null);
    }
}
