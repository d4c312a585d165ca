package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.The.voice.of.God.R;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.iflytek.apiserver.ApiServer;
import com.iflytek.apiserver.PayApis;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.controlview.ResourceIds;
import com.iflytek.uvoice.AppHost;
import com.iflytek.uvoice.WorkOrders;
import com.iflytek.uvoice.create.QrOutputActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WeChatApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** My works > audio, opened from Home's Mine tab: progress, download, share, delete and the three ways to export. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {
    private ApiServer server;
    private AppHost host;
    private WorkOrders orders;
    private String workId;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        host = new AppHost();
        // WeChatApp is reset for every test because the link export expects the not-installed
        // dialog before install() is called.
        WeChatApp.reset();
        orders = new WorkOrders(host);
    }

    @After
    public void tearDown() {
        server.stop();
        // The scan image path set by the export test must not reach a later test's
        // CaptureActivity.
        System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
    }

    /** A paid work: the server synthesizes it. */
    private JSONObject paidWork(String text) {
        // workId is kept for the server lookups in both tests. The pay notice uses the order_no of
        // the pay_orders row tied to this work.
        Intent order = orders.order("xiaoyan", text, false);
        workId = order.getStringExtra("workid");
        PayApis.notifyPaid(server, server.find("pay_orders", "works_id", workId).getString("order_no"));
        return server.find("user_works", "id", workId);
    }

    private void openMyWorks() {
        host.top().findViewById(R.id.tab_4_tx).performClick();
        assertTrue(host.runUntil(() -> host.texts().contains("我的作品"), 3000));
        WorkOrders.click(host.top().getWindow().getDecorView(), "我的作品");
        // Both tests expect the work under the title 周末促销. The download step later looks for
        // 周末促销.mp3.
        assertTrue(host.runUntil(() -> host.top() instanceof MyWorksActivity && host.texts().contains("周末促销"), 5000));
    }

    private void tap(int id) {
        host.top().findViewById(id).performClick();
        host.run(100);
    }

    private boolean dialogShows(String text) {
        return host.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && AppHost.texts(ShadowDialog.getLatestDialog()).contains(text), 5000);
    }

    private void dialogTap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        host.run(100);
    }

    private boolean synthesizing() {
        for (String t : host.texts()) {
            // Only 1% to 99% count as in progress. "已合成45%，待导出" matches; 0% and 100% do not.
            if (t.matches("已合成[1-9]\\d?%，待导出")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void progressDownloadShareAfterTheAuditAndDelete() {
        // The text grows to 8 + 27 × 11 = 305 characters, the first length of at least 300.
        StringBuilder text = new StringBuilder("全场商品最便宜，");
        while (text.length() < 300) {
            text.append("欢迎新老顾客光临选购，");
        }
        paidWork(text.toString()).put("sensitive_exist", -1);
        openMyWorks();
        // Progress must show before the download button does, and the button gets the longest wait
        // in the test.
        assertTrue(host.runUntil(this::synthesizing, 8000));
        assertTrue(host.texts().toString(), host.runUntil(() -> host.texts().contains("下载"), 60000));

        tap(R.id.rl_download);
        assertTrue(dialogShows("已经为你保存至存储卡/peiyinge/works/"));
        assertTrue(new File(GlobalConfig.getInstance().getWorksDir() + "周末促销.mp3").length() > 0);
        ShadowDialog.getLatestDialog().dismiss();

        tap(R.id.rl_share);
        // Sharing is expected to fail here, and the failure dialog must still quote the work's
        // text.
        assertTrue(dialogShows("分享失败"));
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog()).toString().contains("最便宜"));
        ShadowDialog.getLatestDialog().dismiss();

        // The first right_nav_label tap enters edit mode, which shows 删除. Only after R.id.delete
        // is tapped does the second tap ask 确定删除？.
        tap(R.id.right_nav_label);
        assertTrue(host.texts().contains("删除"));
        tap(R.id.delete);
        tap(R.id.right_nav_label);
        assertTrue(dialogShows("确定删除？"));
        dialogTap(ResourceIds.Id.dlg_ok);
        assertTrue(host.runUntil(() -> !host.texts().contains("周末促销"), 5000));
        // The delete must reach the server row, not just the list.
        assertNull(server.find("user_works", "id", workId));
    }

    @Test
    public void exportAsFileAsLinkToWechatOrQqAndToAPcByQrCode() throws Exception {
        JSONObject work = paidWork("欢迎光临本店");
        openMyWorks();
        assertTrue(host.runUntil(() -> host.texts().contains("导出"), 8000));
        String audio = work.getString("audio_url");

        tap(R.id.rl_output);
        dialogTap(R.id.output_file);
        // host.outside collects intents that leave the app. The first is a chooser wrapping
        // ACTION_SEND with the audio file as its stream.
        assertTrue(host.runUntil(() -> !host.outside.isEmpty(), 5000));
        Intent send = host.outside.remove(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        tap(R.id.rl_output);
        dialogTap(R.id.output_link);
        // The platforms dialog is held because the not-installed dialog becomes the latest one
        // while the platform buttons stay on this one.
        Dialog platforms = ShadowDialog.getLatestDialog();
        platforms.findViewById(R.id.output_wx).performClick();
        assertTrue(dialogShows("你还没有安装微信"));
        ShadowDialog.getLatestDialog().dismiss();
        WeChatApp.install();
        platforms.findViewById(R.id.output_wx).performClick();
        assertEquals(audio, ((WXWebpageObject) ((SendMessageToWX.Req) WeChatApp.lastRequest()).message.mediaObject).webpageUrl);
        WeChatApp.answerShare(WeChatApp.ERR_OK);
        assertTrue(host.runUntil(() -> "导出成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The file export's intent was already removed, so the QQ intent is at index 0.
        platforms.findViewById(R.id.output_qq).performClick();
        host.run(100);
        Intent qq = host.outside.remove(0);
        assertEquals("com.tencent.mobileqq", qq.getComponent().getPackageName());
        assertEquals(audio, qq.getStringExtra(Intent.EXTRA_TEXT));

        File image = new File(GlobalConfig.getInstance().getCacheDir(), "qr.png");
        // The QR holds "PYG:pc-session-42". The server must record only "pc-session-42" as sn.
        BitMatrix code = new QRCodeWriter().encode("PYG:pc-session-42", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage png = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Set modules are drawn black (0) and the rest white (0xFFFFFF).
                png.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ImageIO.write(png, "png", image);
        // CaptureActivity reads its image from the path in this property.
        System.setProperty(CaptureActivity.IMAGE_PROPERTY, image.getPath());
        tap(R.id.rl_output);
        dialogTap(R.id.tv_usb);
        assertTrue(host.runUntil(() -> host.top() instanceof QrOutputActivity, 3000));
        tap(R.id.scan);
        assertTrue(host.runUntil(() -> host.top() instanceof MyWorksActivity
                && "扫码成功，请在电脑上查看作品".equals(ShadowToast.getTextOfLatestToast()), 8000));
        JSONObject scan = server.find("qrcode_scans", "res_id", workId);
        assertEquals("pc-session-42", scan.getString("sn"));
    }
}
