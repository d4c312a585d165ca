package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.apiserver.ApiServer;
import com.iflytek.domain.config.UserManager;
import com.iflytek.uvoice.AppHost;
import com.iflytek.uvoice.res.HometabActivity;
import com.tencent.mm.sdk.openapi.WeChatApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs from Home's Mine tab, logged out: login refusals, WeChat login, register, reset and change the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private ApiServer server;
    private AppHost host;

    /**
     * The user singleton is static and outlives each test, so it is cleared here, and WeChat
     * starts as not installed. Setup then opens Mine and taps the row holding the caller label to
     * reach login.
     */
    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        host = new AppHost();
        UserManager.getInstance().userInfo = null;
        UserManager.getInstance().priceCents = -1;
        WeChatApp.reset();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), HometabActivity.class));
        click(R.id.tab_4_tx);
        ((View) host.top().findViewById(R.id.caller).getParent().getParent()).performClick();
        await(LoginActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void click(int id) {
        host.top().findViewById(id).performClick();
        // Each click is followed by 100 ms of main-loop time.
        host.run(100);
    }

    private void type(int id, String text) {
        ((TextView) host.top().findViewById(id)).setText(text);
    }

    private void await(Class<?> screen) {
        assertTrue("not " + screen.getSimpleName(), host.runUntil(() -> screen.isInstance(host.top()), 8000));
    }

    /**
     * Resets the toast record first, so an earlier toast cannot be mistaken for this one. Returns
     * null if none appears within 8000 ms.
     */
    private String toastAfter(int id) {
        ShadowToast.reset();
        host.top().findViewById(id).performClick();
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 8000);
        return ShadowToast.getTextOfLatestToast();
    }

    private void awaitMine(String name) {
        await(HometabActivity.class);
        assertTrue(host.runUntil(() -> host.texts().contains(name), 3000));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        // The checks run in order: phone number, then password, then the server's verdict. Each
        // field is filled only after the previous refusal.
        assertEquals("请输入正确的手机号", toastAfter(R.id.loginbtn));
        type(R.id.caller_edit, "13800000001");
        assertEquals("请输入密码", toastAfter(R.id.loginbtn));
        type(R.id.password_edit, "654321");
        assertEquals("手机号或密码错误", toastAfter(R.id.loginbtn));
        assertTrue(host.top() instanceof LoginActivity);
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void wechatLoginPromptsTheInstallThenLogsInWithTheAuthCode() {
        click(R.id.ll_wxlogin);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(AppHost.texts(prompt).contains("你还没有安装微信"));
        prompt.dismiss();
        // Installing only after the prompt checks both branches of the WeChat login.
        WeChatApp.install();
        click(R.id.ll_wxlogin);
        // The auth code is approved after the tap, as the WeChat screen would return it.
        WeChatApp.approveLogin("wx-auth-1");
        awaitMine("微信用户10002");
        assertEquals("10002", UserManager.getInstance().getUserId());
    }

    @Test
    public void registerWithTheSmsCodeLogsTheNewUserIn() {
        click(R.id.registertips);
        await(RegisterActivity.class);
        type(R.id.caller_edit, "13900000009");
        assertEquals("验证码已发送", toastAfter(R.id.sendsmscode));
        TextView countdown = (TextView) host.top().findViewById(R.id.sendsmscode);
        // During the countdown the send button shows the seconds left and cannot be tapped.
        assertTrue(host.runUntil(() -> "59s".equals(countdown.getText().toString()), 30000));
        assertFalse(countdown.isClickable());
        type(R.id.smscode_edit, "000000");
        type(R.id.password_edit, "abc12345");
        // A wrong code is refused before any account is created.
        assertEquals("验证码错误", toastAfter(R.id.regitserbtn));
        // The code the server actually sent for this number.
        type(R.id.smscode_edit, server.smsCode("13900000009"));
        click(R.id.regitserbtn);
        awaitMine("13900000009");
        // The server stores the password as typed.
        assertEquals("abc12345", server.find("users", "phone", "13900000009").getString("pass_word"));
    }

    @Test
    public void resetTheForgottenPasswordThenChangeItOnTheAccountPage() {
        click(R.id.password_forget);
        await(ResetPasswordActivity.class);
        type(R.id.caller_edit, "13800000001");
        assertEquals("验证码已发送", toastAfter(R.id.sendsmscode));
        type(R.id.smscode_edit, server.smsCode("13800000001"));
        type(R.id.password_edit, "newpass1");
        click(R.id.regitserbtn);
        await(LoginActivity.class);
        assertEquals("newpass1", server.find("users", "phone", "13800000001").getString("pass_word"));
        type(R.id.caller_edit, "13800000001");
        type(R.id.password_edit, "newpass1");
        click(R.id.loginbtn);
        awaitMine("配音小达人");

        ((View) host.top().findViewById(R.id.caller).getParent().getParent()).performClick();
        await(UserAccountEditActivity.class);
        assertTrue(host.texts().contains("配音小达人"));
        click(R.id.modify_password);
        await(ModifyPasswordActivity.class);
        assertTrue(host.texts().contains("账号：13800000001"));
        type(R.id.old_password, "newpass1");
        type(R.id.new_password, "changed2");
        type(R.id.confirm_password, "changed3");
        // Mismatched new passwords are refused before anything reaches the server.
        assertEquals("两次输入的新密码不一致", toastAfter(R.id.confirmbtn));
        type(R.id.confirm_password, "changed2");
        assertEquals("密码修改成功", toastAfter(R.id.confirmbtn));
        // Success keeps the account page open.
        assertTrue(host.top() instanceof UserAccountEditActivity);
        assertEquals("changed2", server.find("users", "phone", "13800000001").getString("pass_word"));
    }
}
