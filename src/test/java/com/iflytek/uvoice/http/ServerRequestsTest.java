package com.iflytek.uvoice.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.apiserver.PayApis;
import com.iflytek.codec.MP3Decoder;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.config.UserManager;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.uvoice.http.pay.PayOrderCoinsConfirmRequest;
import com.iflytek.uvoice.http.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.pay.RechargeOrderGenRequest;
import com.iflytek.uvoice.http.pay.RechargeOrderTotalCoinsRequest;
import com.iflytek.uvoice.http.request.CommAduitTextRequest;
import com.iflytek.uvoice.http.request.ProgWorksRequest;
import com.iflytek.uvoice.http.request.WorksSynthAddRequest;
import com.iflytek.uvoice.http.request.WorksSynthSignRequest;
import com.iflytek.uvoice.http.request.config.SynthConfigRequest;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserWorksSingleRequest;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.result.Works_synth_signResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ServerRequestsTest extends RequestsTestBase {

    private void logIn() throws InterruptedException {
        User_loginResult login = (User_loginResult) call(new UserLoginRequest(listener, "13800000001", "123456"));
        UserManager.getInstance().saveUserInfo(null, login.userInfo);
    }

    private Pay_order_genResult order(String speaker, String text) throws InterruptedException {
        SynthInfo info = new SynthInfo();
        info.speaker_no = speaker;
        info.speaking_text = text;
        ArrayList<SynthInfo> infos = new ArrayList<SynthInfo>();
        infos.add(info);
        Works_synth_addResult added = (Works_synth_addResult) call(new WorksSynthAddRequest(listener, infos, 1, "uuid-1", null));
        assertTrue(added.getMessage(), added.requestSuccess());
        PayOrderSpeaker sp = new PayOrderSpeaker();
        sp.speaker_id = speaker;
        sp.content = text;
        ArrayList<PayOrderSpeaker> speakers = new ArrayList<PayOrderSpeaker>();
        speakers.add(sp);
        Pay_order_genResult order = (Pay_order_genResult) call(new PayOrderGenRequest(listener, "我的配音", added.temp_works_id,
                "sn-" + text.hashCode(), 1, speakers, 1));
        assertTrue(order.getMessage(), order.requestSuccess());
        return order;
    }

    @Test
    public void pagedListComesBackPageByPageToTheEnd() throws Exception {
        WorksQryByProgResult all = (WorksQryByProgResult) call(new ProgWorksRequest(listener, "100001", true, 0, 3, true));
        assertEquals(3, all.worksSize());
        assertTrue(all.bannerSize() > 0);
        int pages = 1;
        while (all.hasMore()) {
            WorksQryByProgResult more = (WorksQryByProgResult) call(new ProgWorksRequest(listener, "100001", false, pages++, 3, false));
            all.addWorksList(more.works);
        }
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < all.worksSize(); i++) {
            ids.add(all.works.get(i).works_id);
        }
        assertEquals(2, pages);
        assertEquals(all.total_works_count, ids.size());
        assertEquals(4, ids.size());
    }

    @Test
    public void auditRejectsATextWithAListedWord() throws Exception {
        CommAduitTextResult bad = (CommAduitTextResult) call(new CommAduitTextRequest(listener, "本店严禁赌，博！", 1));
        assertEquals(0, bad.audit_ret);
        assertEquals("赌博", bad.checkHighrisk());

        CommAduitTextResult clean = (CommAduitTextResult) call(new CommAduitTextRequest(listener, "本店新品上市", 1));
        assertEquals(1, clean.audit_ret);
        assertEquals("", clean.checkHighrisk());
    }

    @Test
    public void coinsPayOnlyAfterARechargeOrderIsPaid() throws Exception {
        logIn();
        Pay_order_genResult order = order("nannan", "欢迎光临");
        assertFalse(order.free());

        BaseResponse refused = call(new PayOrderCoinsConfirmRequest(listener, order.payOrder.id));
        assertFalse(refused.requestSuccess());
        assertEquals("声币余额不足，请先充值", refused.getMessage());

        Recharge_order_genResult recharge = (Recharge_order_genResult) call(new RechargeOrderGenRequest(listener, "601", "sn-r1", 1));
        assertEquals(0, ((Recharge_order_total_coinsResult) call(new RechargeOrderTotalCoinsRequest(listener))).total);
        assertTrue(PayApis.notifyPaid(server, recharge.rechargeOrder.recharge_no));
        assertEquals(600, ((Recharge_order_total_coinsResult) call(new RechargeOrderTotalCoinsRequest(listener))).total);

        Pay_order_coins_confirmResult paid = (Pay_order_coins_confirmResult) call(new PayOrderCoinsConfirmRequest(listener, order.payOrder.id));
        assertTrue(paid.getMessage(), paid.requestSuccess());
        assertTrue(paid.payOrder.paySuccess());
        assertEquals(200, ((Recharge_order_total_coinsResult) call(new RechargeOrderTotalCoinsRequest(listener))).total);
    }

    @Test
    public void synthesizedWorkGoesFromQueuedThroughPercentToDone() throws Exception {
        logIn();
        Pay_order_genResult order = order("xiaoyan", "本周末全场商品八折起，新鲜水果买一送一，欢迎新老顾客光临选购，活动仅限三天。");
        assertTrue(order.free());

        Set<Integer> seen = new HashSet<Integer>();
        User_works_qry_singleResult single;
        long end = System.currentTimeMillis() + 10000;
        do {
            single = (User_works_qry_singleResult) call(new UserWorksSingleRequest(listener, order.payOrder.works_id));
            seen.add(single.percent);
            Thread.sleep(100);
        } while (!single.user_works.synthSuccess() && System.currentTimeMillis() < end);
        assertTrue(single.user_works.synthSuccess());
        assertEquals(100, single.percent);
        assertTrue(seen.toString(), seen.contains(0) && seen.size() > 2);
        assertNotNull(single.user_works.audio_url);
    }

    @Test
    public void synthServerStreamsAVoiceComputedFromTheSignedText() throws Exception {
        App_cfg_synth_serverResult servers = (App_cfg_synth_serverResult) call(new SynthConfigRequest(listener, null));
        String url = servers.getServer("xiaoyan");
        assertEquals(server.host() + "synth", url);

        byte[] shortText = "你好".getBytes("gbk"), longText = "你好，欢迎光临本店".getBytes("gbk");
        assertEquals(403, post(url, shortText, "md5 ts=1,sign=0"));
        int shortPcm = decode(post(url, shortText)), longPcm = decode(post(url, longText));
        assertTrue(shortPcm > 0);
        assertTrue(longPcm > 3 * shortPcm);
    }

    private InputStream post(String url, byte[] text) throws Exception {
        Works_synth_signResult sign = (Works_synth_signResult) call(new WorksSynthSignRequest(listener, md5Hex(text)));
        HttpURLConnection c = connect(url, text, "md5 ts=" + sign.time_stamp + ",sign=" + sign.sign_text);
        assertEquals(200, c.getResponseCode());
        return new ByteArrayInputStream(c.getInputStream().readAllBytes());
    }

    private int post(String url, byte[] text, String authorization) throws Exception {
        return connect(url, text, authorization).getResponseCode();
    }

    private HttpURLConnection connect(String url, byte[] text, String authorization) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", authorization);
        c.setRequestProperty("Synth-Param", "Vid=xiaoyan;Volume=50;Speed=0");
        c.getOutputStream().write(text);
        return c;
    }

    private static int decode(InputStream mp3) {
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        MP3Decoder decoder = new MP3Decoder();
        decoder.setInputStream(mp3);
        decoder.setOutputStream(new OutputStream() {
            public void write(int b) {
                pcm.write(b);
            }

            public void write(byte[] b, int off, int len) {
                pcm.write(b, off, len);
            }
        });
        assertTrue(decoder.start() >= 0);
        decoder.release();
        return pcm.size();
    }

    private static String md5Hex(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : java.security.MessageDigest.getInstance("MD5").digest(b)) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
