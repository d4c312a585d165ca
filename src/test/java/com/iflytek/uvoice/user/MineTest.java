package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.The.voice.of.God.R;
import com.iflytek.apiserver.ApiServer;
import com.iflytek.apiserver.PayApis;
import com.iflytek.controlview.ResourceIds;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.RewardRuleDialog;
import com.iflytek.domain.config.ApiConstants;
import com.iflytek.domain.config.UserManager;
import com.iflytek.uvoice.AppHost;
import com.iflytek.uvoice.WorkOrders;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.settings.AboutActivity;
import com.iflytek.uvoice.user.settings.FeedbackActivity;
import com.iflytek.uvoice.user.settings.SettingsActivity;
import com.tencent.mm.sdk.openapi.WeChatApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The signed-in user's jobs from Home's Mine tab: new-work dot, recharge, records, invitations, settings, log out. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private ApiServer server;
    private AppHost host;
    private WorkOrders orders;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        host = new AppHost();
        WeChatApp.reset();
        orders = new WorkOrders(host);
        tap(R.id.tab_4_tx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void tap(int id) {
        host.top().findViewById(id).performClick();
        host.run(100);
    }

    private void type(int id, String text) {
        ((TextView) host.top().findViewById(id)).setText(text);
    }

    private boolean shows(String text) {
        return host.runUntil(() -> host.texts().contains(text), 8000);
    }

    private void await(Class<?> screen) {
        assertTrue("not " + screen.getSimpleName(), host.runUntil(() -> screen.isInstance(host.top()), 8000));
    }

    /** Mine tab rows: 1 my works, 2 recharge, 3 consumption, 4 recommend friends, 5 recommend code, 6 feedback, 7 about. */
    private void row(int position) {
        listItem(R.id.tablist, position);
    }

    private void listItem(int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) host.top().findViewById(listId);
        // No row view is passed; only the position matters to the list's click handler.
        list.performItemClick(null, position, 0);
        host.run(100);
    }

    private String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 8000);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * An upward swipe from y=400 to y=20 over 120 ms, in two moves, loads the next page.
     */
    private static void drag(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, 20, 0));
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theNewWorkDotShowsWhenAWorkIsSynthesizedAwayFromMine() {
        // At least 200 characters: 19 appends of 11 characters give 209. The next step finds a pay
        // order for this work, whereas the short text in the recharge test is recorded as free.
        StringBuilder text = new StringBuilder();
        while (text.length() < 200) {
            text.append("欢迎新老顾客光临选购，");
        }
        String workId = orders.order("xiaoyan", text.toString(), false).getStringExtra("workid");
        // Pays the order on the server side, so synthesis can go ahead.
        PayApis.notifyPaid(server, server.find("pay_orders", "works_id", workId).getString("order_no"));
        assertTrue(shows("配音小达人") && shows("声币余额：0"));
        row(1);
        assertTrue(host.runUntil(() -> host.top() instanceof MyWorksActivity && host.texts().contains("周末促销"), 8000));
        host.back();
        tap(R.id.tab_1_tx);
        View dot = host.top().findViewById(R.id.tab_4_newmsg);
        // The dot starts hidden and appears while Home is away from Mine, once the work is done,
        // within 60000 ms.
        assertFalse(dot.isShown());
        assertTrue(host.runUntil(dot::isShown, 60000));
        tap(R.id.tab_4_tx);
        // Opening Mine clears the tab dot, but the works row keeps its own tip.
        assertFalse(dot.isShown());
        View worksRow = ((ListView) host.top().findViewById(R.id.tablist)).getChildAt(1);
        assertTrue(worksRow.findViewById(R.id.rl_tip).isShown());
    }

    @Test
    public void rechargeThroughWeChatUnpaidThenPaidThenTheRecords() {
        WeChatApp.install();
        orders.order("xiaoyan", "本周末全场八折", false);
        row(2);
        await(RechargeActivity.class);
        assertTrue(shows("0声币") && shows("6声币"));
        // Recharge without a chosen amount is refused.
        assertEquals("请选择充值金额", toastAfter(() -> tap(R.id.rechargebtn)));
        // The first amount is the 6 声币 option, as the records later show.
        listItem(R.id.gridview, 0);
        tap(R.id.rechargebtn);
        Dialog platforms = dialog();
        platforms.findViewById(R.id.confirmbtn).performClick();
        assertTrue(host.runUntil(() -> WeChatApp.lastRequest() != null, 8000));
        // A cancelled payment leaves the balance at 0.
        assertEquals("支付已取消", toastAfter(() -> WeChatApp.answerPay(WeChatApp.ERR_USER_CANCEL)));
        assertTrue(host.texts().contains("0声币"));

        // The payment-platform dialog is still open, so it is reused for the second try.
        platforms.findViewById(R.id.confirmbtn).performClick();
        assertTrue(host.runUntil(() -> WeChatApp.lastRequest() != null, 8000));
        JSONArray recharges = server.data.getJSONArray("recharge_orders");
        // The latest recharge order is marked paid before WeChat reports success, so the balance
        // refresh sees 6 声币.
        assertTrue(PayApis.notifyPaid(server, recharges.getJSONObject(recharges.size() - 1).getString("recharge_no")));
        WeChatApp.answerPay(WeChatApp.ERR_OK);
        TextView balance = (TextView) host.top().findViewById(R.id.shengbi);
        assertTrue(host.runUntil(() -> balance.getText().toString().equals("6声币"), 15000));

        tap(R.id.right_nav_label);
        await(RechargeRecordActivity.class);
        assertTrue(shows("充值成功") && shows("6元 充值6声币"));
        host.back();
        host.back();
        assertTrue(shows("声币余额：6"));
        row(3);
        await(ConsumptionRecordActivity.class);
        assertTrue(shows("周末促销") && shows("免费"));
    }

    @Test
    public void logOutFromSettings() {
        row(7);
        await(SettingsActivity.class);
        // Item 4 of the settings list is log out, which asks for confirmation first.
        listItem(R.id.listview, 4);
        assertTrue(AppHost.texts(dialog()).contains("确认退出登录？"));
        dialog().findViewById(ResourceIds.Id.dlg_ok).performClick();
        await(HometabActivity.class);
        assertTrue(shows("未登录"));
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    /**
     * Every added user gets password "123456", and the recommender may be null.
     */
    private void addUser(String id, String phone, String code, String recommender) {
        server.data.getJSONArray("users").add(new JSONObject().fluentPut("id", id).fluentPut("phone", phone)
                .fluentPut("pass_word", "123456").fluentPut("recommend_code", code).fluentPut("recommender_id", recommender));
    }

    @Test
    public void inviteFriendsWithMyCodeAndSeeTheRewardsPageByPage() {
        // 25 invitees with ids "30" to "324" and phones 13700000000 to 13700000024, all
        // recommended by user 10001. At 5 声币 each they give the 125 shown.
        for (int i = 0; i < 25; i++) {
            addUser("3" + i, String.format("1370000%04d", i), "C" + i, "10001");
        }
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Only the first invitee gets a time, so today's date appears on its row.
        server.find("users", "id", "30").put("recommended_time", System.currentTimeMillis());
        row(4);
        await(RecommendFdsActivity.class);
        assertTrue(shows("UV1001") && shows("已成功推荐25人，累计获得125声币"));
        assertEquals("推荐内容已复制", toastAfter(() -> tap(R.id.code)));
        // The last outside intent is a chooser; the share itself is in its extra.
        Intent share = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我在用讯飞配音，注册填我的推荐码UV1001，你我都得声币！", share.getStringExtra(Intent.EXTRA_TEXT));
        tap(R.id.right_nav_label);
        assertTrue(dialog() instanceof RewardRuleDialog && dialog().isShowing());
        dialog().dismiss();
        tap(R.id.recommend_count_layout);
        await(RecommendRewardActivity.class);
        // Phones are masked: 13700000000 shows as "137****0000".
        assertTrue(shows("137****0000") && shows("+5声币") && shows(today));
        View list = host.top().findViewById(R.id.recyclerview);
        // Pages through the rewards until the 25th invitee shows, for up to 10000 ms.
        assertTrue(host.runUntil(() -> {
            drag(list);
            return host.texts().contains("137****0024");
        }, 10000));
        host.back();
        host.back();
        row(2);
        await(RechargeActivity.class);
        // The invitation rewards are added to the balance.
        assertTrue(shows("125声币"));
    }

    @Test
    public void bindMyRecommendersCode() {
        addUser("20002", "13700000002", "UV2002", null);
        row(5);
        await(RecommendCodeActivity.class);
        assertEquals("请输入推荐码", toastAfter(() -> tap(R.id.confirm)));
        type(R.id.code_edit, "UV9999");
        assertEquals("推荐码无效", toastAfter(() -> tap(R.id.confirm)));
        type(R.id.code_edit, "UV2002");
        tap(R.id.confirm);
        assertTrue(shows("恭喜你获得3声币奖励"));
        // Binding stores the recommender on the signed-in user and stamps the time.
        assertEquals("20002", server.find("users", "id", "10001").getString("recommender_id"));
        assertTrue(server.find("users", "id", "10001").getLongValue("recommended_time") > 0);
        host.back();
        row(2);
        await(RechargeActivity.class);
        assertTrue(shows("3声币"));
    }

    @Test
    public void feedbackThenTheHelpAndContactPages() {
        row(6);
        await(FeedbackActivity.class);
        assertTrue(host.texts().contains("13800000001"));
        assertEquals("请输入反馈内容", toastAfter(() -> tap(R.id.right_nav_label)));
        type(R.id.contentedit, "希望增加更多方言主播");
        assertEquals("反馈成功", toastAfter(() -> tap(R.id.right_nav_label)));
        assertTrue(host.top() instanceof HometabActivity);
        JSONArray feedbacks = server.data.getJSONArray("feedbacks");
        assertEquals("希望增加更多方言主播", feedbacks.getJSONObject(feedbacks.size() - 1).getString("content"));

        row(7);
        await(SettingsActivity.class);
        listItem(R.id.listview, 0);
        await(CommonH5Activity.class);
        assertTrue(host.top().getIntent().getStringExtra("link_url").startsWith(server.host() + "media/page/help.html?version="));
        assertTrue(host.texts().contains("使用帮助"));
        host.back();
        listItem(R.id.listview, 1);
        await(CommonH5Activity.class);
        assertTrue(host.top().getIntent().getStringExtra("link_url").startsWith(server.host() + "media/page/contact.html?version="));
    }

    @Test
    public void aboutChecksForUpdatesAndClearingTheCacheShowsTheSize() {
        row(7);
        await(SettingsActivity.class);
        // Waits until the cache size shows as a non-zero number of K.
        assertTrue(host.runUntil(() -> host.texts().stream().anyMatch(t -> t.matches("[1-9][0-9.]*K")), 5000));
        listItem(R.id.listview, 3);
        assertEquals("缓存已清除", toastAfter(() -> dialog().findViewById(ResourceIds.Id.dlg_ok).performClick()));
        // After clearing, the size reads "0K".
        assertTrue(host.texts().contains("0K"));

        // A version code of 99 makes the server offer an upgrade.
        server.data.getJSONObject("app_upgrade").fluentPut("version_code", 99).fluentPut("target_version_no", "9.9");
        listItem(R.id.listview, 2);
        await(AboutActivity.class);
        assertTrue(host.texts().contains("当前版本：1.0"));
        tap(R.id.upgrade_version);
        assertTrue(host.runUntil(() -> dialog().isShowing() && AppHost.texts(dialog()).contains("配音神器 新版本 9.9"), 5000));
        dialog().dismiss();
        host.back();

        // With this redirect value, the upgrade tap shows a loading dialog instead of the update
        // dialog, and it closes within 3000 ms.
        ApiConstants.redirectUrl = "10010016";
        listItem(R.id.listview, 2);
        await(AboutActivity.class);
        Dialog update = dialog();
        tap(R.id.upgrade_version);
        // A new dialog, not the one left from the previous visit.
        assertTrue(dialog() instanceof LoadingDialog && dialog() != update);
        assertTrue(host.runUntil(() -> !dialog().isShowing(), 3000));
    }
}
