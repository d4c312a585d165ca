package com.iflytek.uvoice.helper.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.iflytek.apiserver.ApiServer;
import com.iflytek.apiserver.PayApis;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.config.ExpiringValue;
import com.iflytek.domain.config.UserManager;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.helper.ApiConfigInitializer;
import com.iflytek.uvoice.helper.task.ExportTask;
import com.iflytek.uvoice.helper.task.OrderTask;
import com.iflytek.uvoice.http.pay.RechargeOrderGenRequest;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;
import com.iflytek.uvoice.http.result.user.User_loginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayTasksTest {

    private ApiServer server;
    private String outcome;
    private Recharge_order_genResult order;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ApiConfigInitializer.HOST_PROPERTY, server.host());
        ApiConfigInitializer.initialize(RuntimeEnvironment.getApplication());
        DeviceInfo.getInstance().init(RuntimeEnvironment.getApplication(), false);
        ExpiringValue.getInstance().clear();
        PayTask.reset();
        HttpResponseListener listener = new HttpResponseListener() {
            @Override
            public void onHttpResult(HttpResponse2 r, int e) {
                if (r instanceof User_loginResult) {
                    UserManager.getInstance().saveUserInfo(null, ((User_loginResult) r).userInfo);
                    new RechargeOrderGenRequest(this, "601", "sn-h2", 1).send(RuntimeEnvironment.getApplication());
                } else {
                    order = (Recharge_order_genResult) r;
                }
            }
        };
        new UserLoginRequest(listener, "13800000001", "123456").send(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 1000 && order == null; i++) {
            waitAWhile();
        }
        assertTrue(order.requestSuccess());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiConfigInitializer.HOST_PROPERTY);
        UserManager.getInstance().userInfo = null;
    }

    private void waitAWhile() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private String awaitOutcome() throws InterruptedException {
        for (int i = 0; i < 1000 && outcome == null; i++) {
            waitAWhile();
        }
        String o = outcome;
        outcome = null;
        return o;
    }

    private void alipay(Activity activity) {
        new AlipayTask().start(activity, "600声币", "600声币", order.rechargeOrder.recharge_no, 1, order.rechargeOrder.id,
                new ThirdPartyPay.AlipayListener() {
                    public void onSuccess() { outcome = "paid"; }
                    public void onError(int errorReason, BaseResponse result) { outcome = "error " + errorReason; }
                    public void onProcessing() { outcome = "processing"; }
                    public void onCancel() { outcome = "cancelled"; }
                }, true);
    }

    @Test
    public void alipayResultStatusDecidesPaidOrCancelled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        alipay(activity);
        assertEquals("cancelled", awaitOutcome());
        assertTrue(PayTask.lastOrderInfo().contains("out_trade_no=\"" + order.rechargeOrder.recharge_no + "\""));

        PayTask.payNext();
        alipay(activity);
        assertEquals("paid", awaitOutcome());
    }

    @Test
    public void orderQueryPollsUntilTheOrderIsPaidAndGivesUpAfterItsQueries() throws Exception {
        ExportTask.ExportTaskListener listener = new ExportTask.ExportTaskListener() {
            public void onProgress(int percent, int remaining, ExportTask task) { }
            public void onStatusChanged(int status, long remaining, ExportTask task) { }
            public void onSuccess(BaseResponse response, ExportTask task) { outcome = "paid"; }
            public void onFailure(BaseResponse response, ExportTask task) { outcome = "failed"; }
            public void onTimeout(ExportTask task) { outcome = "timeout"; }
        };
        OrderTask task = new OrderTask();
        task.orderId = order.rechargeOrder.id;
        task.setInterval(50);
        task.setMaxQueryTimes(3);
        task.start(RuntimeEnvironment.getApplication(), listener);
        assertEquals("timeout", awaitOutcome());

        task.setMaxQueryTimes(Integer.MAX_VALUE);
        task.start(RuntimeEnvironment.getApplication(), listener);
        waitAWhile();
        assertTrue(PayApis.notifyPaid(server, order.rechargeOrder.recharge_no));
        assertEquals("paid", awaitOutcome());
    }
}
