package com.iflytek.uvoice.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.iflytek.apiserver.ApiServer;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.config.ExpiringValue;
import com.iflytek.domain.config.UserManager;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.network.http.HttpRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.helper.ApiConfigInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The API server stub on loopback and the app pointed at it, for tests that send the real request classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class RequestsTestBase {

    protected ApiServer server;
    private HttpResponse2 response;
    private int errorType;
    protected final HttpResponseListener listener = new HttpResponseListener() {
        @Override
        public void onHttpResult(HttpResponse2 r, int e) {
            response = r;
            errorType = e;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ApiConfigInitializer.HOST_PROPERTY, server.host());
        ApiConfigInitializer.initialize(RuntimeEnvironment.getApplication());
        DeviceInfo.getInstance().init(RuntimeEnvironment.getApplication(), false);
        ExpiringValue.getInstance().clear();
        UserManager.getInstance().userInfo = null;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ApiConfigInitializer.HOST_PROPERTY);
    }

    protected BaseResponse call(HttpRequest request) throws InterruptedException {
        response = null;
        request.execute(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 1000 && response == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, errorType);
        assertTrue(response.getHttpRequest() == request);
        return (BaseResponse) response;
    }
}
