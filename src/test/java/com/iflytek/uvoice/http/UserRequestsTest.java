package com.iflytek.uvoice.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.iflytek.apiserver.ApiServer;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.config.ExpiringValue;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.network.http.HttpRequest;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.helper.ApiConfigInitializer;
import com.iflytek.uvoice.http.request.user.SendSmsRequest;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserRegisterRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserRequestsTest {

    private ApiServer server;
    private HttpResponse2 response;
    private int errorType;
    private final HttpResponseListener listener = new HttpResponseListener() {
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
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ApiConfigInitializer.HOST_PROPERTY);
    }

    private BaseResponse call(HttpRequest request) throws InterruptedException {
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

    @Test
    public void registerThenLogIn() throws Exception {
        String phone = "13900000002";
        assertTrue(call(new SendSmsRequest(listener, phone, "1")).requestSuccess());
        BaseResponse registered = call(new UserRegisterRequest(listener, phone, server.smsCode(phone), "secret1"));
        assertTrue(registered.getMessage(), registered.requestSuccess());

        User_loginResult login = (User_loginResult) call(new UserLoginRequest(listener, phone, "secret1"));
        assertTrue(login.requestSuccess());
        assertEquals(phone, login.userInfo.phone);
        assertNotNull(login.userInfo.token);
    }

    @Test
    public void wrongPasswordComesBackAsServerError() throws Exception {
        BaseResponse login = call(new UserLoginRequest(listener, "13800000001", "not-the-password"));
        assertFalse(login.requestSuccess());
        assertEquals("手机号或密码错误", login.getMessage());
    }

    @Test
    public void expiredTokenIsExchangedAgainAndTheCallRetried() throws Exception {
        assertTrue(call(new UserLoginRequest(listener, "13800000001", "123456")).requestSuccess());
        String token = ExpiringValue.getInstance().token;
        server.sessions.clear();

        User_loginResult login = (User_loginResult) call(new UserLoginRequest(listener, "13800000001", "123456"));
        assertTrue(login.requestSuccess());
        assertEquals("10001", login.userInfo.id);
        assertNotEquals(token, ExpiringValue.getInstance().token);
    }
}
