package com.iflytek.uvoice.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.domain.config.ExpiringValue;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.uvoice.http.request.user.SendSmsRequest;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserRegisterRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;

import org.junit.Test;

public class UserRequestsTest extends RequestsTestBase {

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
