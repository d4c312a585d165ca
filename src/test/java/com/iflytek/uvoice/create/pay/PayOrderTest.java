package com.iflytek.uvoice.create.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.iflytek.apiserver.ApiServer;
import com.iflytek.apiserver.PayApis;
import com.iflytek.domain.config.UserManager;
import com.iflytek.uvoice.AppHost;
import com.iflytek.uvoice.WorkOrders;
import com.iflytek.uvoice.create.UploadAudioDialog;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MyWorksActivity;
import com.iflytek.uvoice.user.RechargeActivity;
import com.tencent.mm.sdk.openapi.WeChatApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Paying for an audio work on PayOrderActivity, opened over Home with the order CreateWorkActivity makes. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {
    private ApiServer server;
    private AppHost host;
    private WorkOrders orders;
    private PayOrderActivity pay;
    private String workId;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        host = new AppHost();
        // PayTask and WeChatApp keep static state across tests. Without the reset, a request left
        // by an earlier test would satisfy the lastOrderInfo() and lastRequest() waits here, and
        // aFreeOrderSkipsPayment's null checks would fail.
        PayTask.reset();
        WeChatApp.reset();
        orders = new WorkOrders(host);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openPayOrder(String speaker, String text, boolean offline) {
        openPayOrder(orders.order(speaker, text, offline));
    }

    private void openPayOrder(Intent intent) {
        // Read before launch, because order() finds the pay order by this work id.
        workId = intent.getStringExtra("workid");
        pay = (PayOrderActivity) host.launch(intent);
        host.run(100);
    }

    private void selectChannel(int position) {
        ListView list = (ListView) pay.findViewById(R.id.payplatform_list);
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    private void confirm() {
        host.run(2000);
        pay.findViewById(R.id.pay_confirmbtn).performClick();
    }

    private String toast() {
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        String text = ShadowToast.getTextOfLatestToast();
        // Clearing the latest toast makes the next toast() wait for a new one instead of returning
        // this text again.
        ShadowToast.reset();
        return text;
    }

    private JSONObject order() {
        return server.find("pay_orders", "works_id", workId);
    }

    private void assertMyWorksOverMineTab() {
        assertTrue(host.runUntil(() -> host.top() instanceof MyWorksActivity && host.texts().contains("周末促销"), 8000));
        // Closing My works must land on Home's Mine tab, which shows "配音小达人".
        host.top().finish();
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity, 1000));
        assertTrue(host.runUntil(() -> host.texts().contains("配音小达人"), 3000));
    }

    @Test
    public void coinsAreRefusedUntilARechargeThenPayTheWork() {
        openPayOrder("xiaoqian", "本店新到一批水果，欢迎选购", false);
        assertTrue(host.texts().contains("余额不足时请先充值"));
        selectChannel(0);
        // The coins aren't enough, so the button still prices in 元 after the coin row is clicked.
        // After the recharge it reads 声币.
        assertEquals("确认支付3元", ((TextView) pay.findViewById(R.id.pay_confirmbtn)).getText().toString());

        View coins = ((ListView) pay.findViewById(R.id.payplatform_list)).getChildAt(0);
        assertEquals(View.GONE, coins.findViewById(R.id.selectedimg).getVisibility());
        coins.findViewById(R.id.rechargebtn).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof RechargeActivity && host.texts().contains("6声币"), 5000));
        AdapterView<?> grid = (AdapterView<?>) host.top().findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        host.top().findViewById(R.id.rechargebtn).performClick();
        Dialog platforms = ShadowDialog.getLatestDialog();
        platforms.findViewById(R.id.alipay).performClick();
        // Arms the next Alipay call to succeed. Without it PayTask answers cancel, as the Alipay
        // step of wechatAndAlipayAnswerUnpaidUntilTheUserPays shows.
        PayTask.payNext();
        platforms.findViewById(R.id.confirmbtn).performClick();
        assertTrue(host.runUntil(() -> PayTask.lastOrderInfo() != null, 5000));
        // The recharge counts only once the server is told it was paid.
        PayApis.notifyPaid(server, server.find("recharge_orders", "user_id", "10001").getString("recharge_no"));
        assertTrue(host.runUntil(() -> host.top() == pay && host.texts().contains("确认支付3声币"), 15000));

        confirm();
        assertMyWorksOverMineTab();
        assertEquals(1, order().getIntValue("order_status"));
    }

    @Test
    public void theServerRefusesCoinsTheAccountNoLongerHas() {
        Intent order = orders.order("xiaoqian", "本店新到一批水果，欢迎选购", false);
        // Raised on the client after the order exists, so the page offers coins that the server's
        // account does not hold.
        UserManager.getInstance().priceCents = 1000;
        openPayOrder(order);
        assertTrue(host.texts().contains("确认支付3声币"));
        confirm();
        assertEquals("声币余额不足，请先充值", toast());
        assertTrue(host.top() == pay);
        assertEquals(0, order().getIntValue("order_status"));
    }

    @Test
    public void wechatAndAlipayAnswerUnpaidUntilTheUserPays() {
        openPayOrder("xiaoqian", "本店新到一批水果，欢迎选购", false);
        confirm();
        assertTrue(host.runUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog()).contains("你还没有安装微信"), 5000));
        ShadowDialog.getLatestDialog().dismiss();
        WeChatApp.install();
        confirm();
        assertTrue(host.runUntil(() -> WeChatApp.lastRequest() != null, 5000));
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog()).contains("系统正在耐心等待您的支付结果..."));
        WeChatApp.answerPay(WeChatApp.ERR_USER_CANCEL);
        assertEquals("支付已取消", toast());

        // Position 2 is Alipay. The first confirm went to WeChat without any channel being picked.
        selectChannel(2);
        confirm();
        assertEquals("支付已取消", toast());
        PayTask.reset();
        PayTask.payNext();
        confirm();
        assertTrue(host.runUntil(() -> PayTask.lastOrderInfo() != null, 5000));
        host.run(500);
        // Alipay's answer on the phone leaves the order unpaid until the server is notified.
        assertEquals(0, order().getIntValue("order_status"));
        PayApis.notifyPaid(server, order().getString("order_no"));
        assertMyWorksOverMineTab();
    }

    @Test
    public void aFreeOrderSkipsPayment() {
        openPayOrder("xiaoyan", "欢迎光临本店", false);
        assertTrue(host.texts().contains("确认支付0声币"));
        confirm();
        assertMyWorksOverMineTab();
        assertEquals(null, PayTask.lastOrderInfo());
        assertEquals(null, WeChatApp.lastRequest());
    }

    @Test
    public void anOfflineVoiceIsSynthesizedOnThePhoneAndUploadedBeforeTheOrderGoesOn() {
        openPayOrder("xiaoyan", "欢迎光临本店", true);
        confirm();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UploadAudioDialog);
        assertMyWorksOverMineTab();
        JSONObject work = server.find("user_works", "id", workId);
        assertEquals(1, work.getIntValue("synth_stauts"));
        JSONObject upload = server.find("uploads", "user_id", "10001");
        assertEquals(server.host() + "media/upload/" + upload.getString("name"), work.getString("audio_url"));
        // ISO-8859-1 maps each byte to one char, so this compares the raw bytes of the audio made
        // on the phone against the RIFF header.
        assertTrue(new String(Base64.getDecoder().decode(upload.getString("data")), StandardCharsets.ISO_8859_1).startsWith("RIFF"));
    }
}
