package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.apiserver.ApiServer;
import com.iflytek.domain.config.UserManager;
import com.iflytek.uvoice.AppHost;
import com.iflytek.uvoice.ShadowAnimationClock;
import com.iflytek.uvoice.res.HometabActivity;
import com.tencent.mm.sdk.openapi.WeChatApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs from Home's Mine tab: login refusals, WeChat login, register, reset and change the password. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnimationClock.class)
public class AccountTest {
    private ApiServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        host = new AppHost();
        UserManager.getInstance().userInfo = null;
        UserManager.getInstance().priceCents = -1;
        WeChatApp.reset();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), HometabActivity.class));
        click(R.id.tab_4_tx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void click(int id) {
        host.top().findViewById(id).performClick();
        host.run(100);
    }

    private void type(int id, String text) {
        ((TextView) host.top().findViewById(id)).setText(text);
    }

    private void await(Class<?> screen) {
        assertTrue("no " + screen.getSimpleName() + " but " + host.top(),
                host.runUntil(() -> screen.isInstance(host.top()), 5000));
    }

    private String toastAfter(int id) {
        ShadowToast.reset();
        host.top().findViewById(id).performClick();
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    private void openLogin() {
        ((View) host.top().findViewById(R.id.caller).getParent().getParent()).performClick();
        await(LoginActivity.class);
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        openLogin();
        assertEquals("请输入正确的手机号", toastAfter(R.id.loginbtn));
        type(R.id.caller_edit, "13800000001");
        assertEquals("请输入密码", toastAfter(R.id.loginbtn));
        type(R.id.password_edit, "654321");
        assertEquals("手机号或密码错误", toastAfter(R.id.loginbtn));
        assertTrue(host.top() instanceof LoginActivity);
        assertTrue(!UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void wechatLogin() {
        openLogin();
        click(R.id.ll_wxlogin);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        System.out.println("WX " + host.texts());
        prompt.dismiss();
        WeChatApp.install();
        click(R.id.ll_wxlogin);
        WeChatApp.approveLogin("wxcode1");
        await(HometabActivity.class);
        host.run(500);
        System.out.println("WX2 " + host.texts());
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void register() {
        openLogin();
        click(R.id.registertips);
        await(RegisterActivity.class);
        type(R.id.caller_edit, "13900000009");
        click(R.id.sendsmscode);
        host.runUntil(() -> server.smsCode("13900000009") != null, 5000);
        host.run(1500);
        System.out.println("REG " + host.texts());
        type(R.id.smscode_edit, server.smsCode("13900000009"));
        type(R.id.password_edit, "abc12345");
        click(R.id.regitserbtn);
        await(HometabActivity.class);
        host.run(500);
        System.out.println("REG2 " + host.texts());
        assertTrue(UserManager.getInstance().isLoggedIn());
    }
}
