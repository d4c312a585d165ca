package com.iflytek.uvoice.create.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.The.voice.of.God.R;

import com.alipay.sdk.app.PayTask;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.apiserver.ApiServer;
import com.iflytek.apiserver.PayApis;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.commonbizhelper.cropimage.CropImageActivity;
import com.iflytek.controlview.dialog.ShareWeChatDialog;
import com.iflytek.domain.config.UserManager;
import com.iflytek.uvoice.AppHost;
import com.iflytek.uvoice.WorkOrders;
import com.iflytek.uvoice.ShadowMovie;
import com.iflytek.uvoice.ShadowVideoSurfaceView;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.UploadVideoDialog;
import com.iflytek.uvoice.create.VideoSynthDialog;
import com.iflytek.uvoice.create.output.OutputTypeDialog2;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.share.ShareDialog;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.uvoice.user.MyWorksActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Video jobs from Home: template preview, listening to texts, replacing images, server-rendered orders, on-device render, My works > video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowMovie.class, ShadowVideoSurfaceView.class})
public class VideoWorksTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        host = new AppHost();
        PayTask.reset();
        UserManager.getInstance().userInfo = null;
        UserManager.getInstance().priceCents = -1;
        app.getSharedPreferences("splash_launch_version2", 0).edit().putBoolean("key_first_launch", false).commit();
        host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity, 5000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The last view the user sees showing the text. */
    private View find(View root, String text) {
        View found = null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                found = v != null ? v : found;
            }
        }
        if (found == null && root instanceof TextView && root.isShown() && root.getGlobalVisibleRect(new Rect())
                && text.equals(((TextView) root).getText().toString())) {
            found = root;
        }
        return found;
    }

    private void tap(String text) {
        assertTrue(text + host.texts(), host.runUntil(() -> find(host.top().getWindow().getDecorView(), text) != null, 5000));
        WorkOrders.click(find(host.top().getWindow().getDecorView(), text));
        host.run(100);
    }

    /** Home > Samples > Video > the programme's tab > the template, until its details came from the server. */
    private void open(String prog, String template, String id) {
        Object cached = AppCache.getVideoTemplateDetail(id);
        host.top().findViewById(R.id.tab_2_tx).performClick();
        host.top().findViewById(R.id.tv_videotab).performClick();
        tap(prog);
        // the programme's templates are in when the template's name shows, besides a tab of the same name
        assertTrue(host.runUntil(() -> java.util.Collections.frequency(host.texts(), template) > (prog.equals(template) ? 1 : 0), 5000));
        tap(template);
        assertTrue(host.runUntil(() -> host.top() instanceof VideoDetailActivity && AppCache.getVideoTemplateDetail(id) != cached, 5000));
        host.run(300);
    }

    @Test
    public void previewTemplate() {
        String url = server.host() + "media/video/tpl701.avi";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(15000, 0));
        open("节日祝福", "新春祝福", "701");
        assertTrue(host.runUntil(() -> host.texts().contains("1200次 使用"), 5000));
        assertTrue(host.texts().containsAll(Arrays.asList("新春祝福", "标清免费", "添加图片", "制作视频")));
        host.top().findViewById(R.id.play_video).performClick();
        View cover = host.top().findViewById(R.id.play_video_layout);
        assertTrue(host.runUntil(() -> cover.getVisibility() == View.GONE, 3000));

        // a tap on the video brings up its seek bar; a seek goes on playing; the end shows the cover again
        host.top().findViewById(R.id.surfaceview).performClick();
        host.run(100);
        View bar = host.top().findViewById(R.id.progress);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.8f;
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        host.run(500);
        assertEquals(View.GONE, cover.getVisibility());
        assertTrue(host.runUntil(() -> cover.getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void fullScreenPreviewTurnsTheSameScreen() {
        open("节日祝福", "新春祝福", "701");
        Activity page = host.top();
        View player = page.findViewById(R.id.play_layout);
        int width = player.getLayoutParams().width;
        int height = player.getLayoutParams().height;
        page.findViewById(R.id.full_screen).performClick();
        host.run(100);
        assertSame(page, host.top());
        assertEquals(View.GONE, page.findViewById(R.id.create_btn).getVisibility());
        assertTrue(player.getLayoutParams().width > width && player.getLayoutParams().height > height);
        page.findViewById(R.id.full_screen).performClick();
        host.run(100);
        assertEquals(View.VISIBLE, page.findViewById(R.id.create_btn).getVisibility());
        assertEquals(height, player.getLayoutParams().height);
    }

    @Test
    public void editTextAndHearIt() {
        open("产品展示", "产品展示", "703");
        assertTrue(host.runUntil(() -> host.top().findViewById(R.id.listen) != null, 5000));
        ((TextView) host.top().findViewById(R.id.edit_text)).setText("限时特惠");
        host.top().findViewById(R.id.listen).performClick();
        File voice = new File(CreateWorkActivity.buildCachePath("限时特惠，欢迎选购", "xiaofeng", "0"));
        assertTrue(host.runUntil(voice::exists, 8000));
        assertTrue(voice.length() > 0);
    }

    private void login() {
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 5000));
        ((TextView) host.top().findViewById(R.id.caller_edit)).setText("13800000001");
        ((TextView) host.top().findViewById(R.id.password_edit)).setText("123456");
        host.top().findViewById(R.id.loginbtn).performClick();
        assertTrue(host.runUntil(() -> !(host.top() instanceof LoginActivity), 5000));
    }

    /** Plays the gallery's part: answers the pick with a photo, then crops it on the crop screen. */
    private void pickAndCrop(Activity page) throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(host.runUntil(() -> host.top() instanceof CropImageActivity, 3000));
        View screen = host.top().getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        host.top().findViewById(R.id.right_btn).performClick();
        assertTrue(host.runUntil(() -> host.top() == page, 3000));
    }

    @Test
    public void replaceImageAndUploadIt() throws Exception {
        open("节日祝福", "新春祝福", "701");
        assertTrue(host.runUntil(() -> host.top().findViewById(R.id.add_layout) != null, 5000));
        Activity page = host.top();
        page.findViewById(R.id.add_layout).performClick();
        pickAndCrop(page);
        assertTrue(host.runUntil(() -> page.findViewById(R.id.cameraimg_layout).isShown(), 3000));
        ((TextView) page.findViewById(R.id.edit_text)).setText("万事如意");
        page.findViewById(R.id.create_btn).performClick();
        login();
        assertTrue(host.runUntil(() -> server.data.getJSONArray("video_works") != null, 8000));
        String materials = server.data.getJSONArray("video_works").getJSONObject(0).getString("materials");
        assertTrue(materials.contains("万事如意") && materials.contains("media/upload/"));
        byte[] upload = Base64.getDecoder().decode(server.data.getJSONArray("uploads").getJSONObject(0).getString("data"));
        assertEquals(594, BitmapFactory.decodeByteArray(upload, 0, upload.length).getWidth());
    }

    @Test
    public void orderFreeVideo() {
        open("节日祝福", "新春祝福", "701");
        ((TextView) host.top().findViewById(R.id.edit_text)).setText("万事如意");
        host.top().findViewById(R.id.create_btn).performClick();
        host.run(100);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(confirm).contains("请先替换模板中的图片和文字"));
        confirm.findViewById(R.id.dlg_ok).performClick();
        login();
        assertTrue(host.runUntil(() -> host.top() instanceof MyWorksActivity && host.texts().contains("新春祝福"), 8000));
        assertTrue(host.texts().contains("视频合成中…"));
        assertEquals(0, server.find("pay_orders", "video_tpl_id", "701").getIntValue("real_amount"));
    }

    @Test
    public void orderPaidVideo() {
        server.data.put("recharge_orders", new JSONArray().fluentAdd(new JSONObject().fluentPut("user_id", "10001")
                .fluentPut("recharge_status", 1).fluentPut("coins", 1000)));
        ListView list = qualities();
        UVoiceService.requestUserExtInfo(app);
        assertTrue(host.runUntil(() -> UserManager.getInstance().priceCents == 1000, 5000));
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.run(100);
        Dialog time = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(time).contains("立即合成"));
        time.findViewById(R.id.now).performClick();
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof PayTypeDialog, 5000));
        Dialog payType = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(payType).containsAll(Arrays.asList("需支付 29.9 元", "余额 10 元，去充值")));
        payType.findViewById(R.id.shengbi).performClick();
        ShadowToast.reset();
        payType.findViewById(R.id.confirmbtn).performClick();
        assertTrue(host.runUntil(() -> "声币余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()), 5000));
        payType = order(list, 1, R.id.now);
        assertTrue(payType != time && payType instanceof PayTypeDialog);
        payType.findViewById(R.id.alipay).performClick();
        ShadowToast.reset();
        payType.findViewById(R.id.confirmbtn).performClick();
        assertTrue(host.runUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(host.top() instanceof VideoCreateActivity);
        for (Object order : server.data.getJSONArray("pay_orders")) {
            assertEquals(0, ((JSONObject) order).getIntValue("order_status"));
        }
    }

    /** Home > the paid template > 制作视频, signed in, at the quality list. */
    private ListView qualities() {
        open("产品展示", "产品展示", "703");
        assertTrue(host.runUntil(() -> host.top().findViewById(R.id.edit_text) != null, 5000));
        ((TextView) host.top().findViewById(R.id.edit_text)).setText("限时特惠");
        host.top().findViewById(R.id.create_btn).performClick();
        host.run(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        login();
        assertTrue(host.runUntil(() -> host.top() instanceof VideoCreateActivity && host.texts().contains("高清 29.9声币"), 8000));
        return (ListView) host.top().findViewById(R.id.quality_list);
    }

    /** Picks the quality and the time of synthesis; the pay dialog that follows, if any. */
    private Dialog order(ListView list, int quality, int time) {
        Dialog last = ShadowDialog.getLatestDialog();
        list.performItemClick(list.getChildAt(quality), quality, quality);
        host.run(100);
        ShadowDialog.getLatestDialog().findViewById(time).performClick();
        host.runUntil(() -> ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog() instanceof PayTypeDialog, 5000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aRetriedOrderFollowsTheLastQualityAndTime() {
        ListView list = qualities();
        order(list, 0, R.id.now).dismiss();
        Dialog payType = order(list, 1, R.id.idle_layout);
        assertTrue(AppHost.texts(payType).contains("需支付 19.9 元"));
        JSONObject work = server.find("video_works", "video_tpl_id", "703");
        assertEquals(2, work.getIntValue("level"));
        payType.dismiss();
        order(list, 0, R.id.idle_layout);
        assertTrue(host.runUntil(() -> host.top() instanceof MyWorksActivity && host.texts().contains("产品展示"), 8000));
        assertEquals(1, server.data.getJSONArray("video_works").size());
        assertEquals(1, work.getIntValue("idle_synth"));
        JSONObject free = server.find("pay_orders", "id", work.getString("order_id"));
        assertEquals(1, free.getIntValue("order_status"));
        assertEquals(0, free.getIntValue("real_amount"));
    }

    @Test
    public void renderOnDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open("产品展示", "开业宣传", "702");
        host.top().findViewById(R.id.create_btn_layout).performClick();
        assertTrue(host.runUntil(() -> host.top().findViewById(R.id.edit_layout).isShown() && host.top().findViewById(R.id.edit_text) != null, 10000));
        ((TextView) host.top().findViewById(R.id.edit_text)).setText("盛大开业");
        host.top().findViewById(R.id.preview_btn).performClick();
        host.run(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof VideoSynthDialog && progress.isShowing());
        assertTrue(host.runUntil(() -> host.top() instanceof VideoSynthCompleteActivity, 30000));
        assertFalse(progress.isShowing());
        host.top().findViewById(R.id.preview_btn).performClick();
        login();
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof UploadVideoDialog, 5000));
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof PayTypeDialog, 15000));
        Dialog payType = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(payType).contains("需支付 9.9 元"));
        payType.findViewById(R.id.alipay).performClick();
        PayTask.payNext();
        payType.findViewById(R.id.confirmbtn).performClick();
        assertTrue(host.runUntil(() -> PayTask.lastOrderInfo() != null, 5000));
        PayApis.notifyPaid(server, server.find("pay_orders", "video_tpl_id", "702").getString("order_no"));
        assertTrue(host.runUntil(() -> host.top() instanceof VideoWorksDetailActivity && host.texts().contains("开业宣传"), 10000));
        JSONObject work = server.find("video_works", "video_tpl_id", "702");
        assertEquals(1, work.getIntValue("synth_status"));
        assertTrue(work.getString("materials").contains("盛大开业"));
        String avi = new String(Base64.getDecoder().decode(server.data.getJSONArray("uploads").getJSONObject(0).getString("data")), StandardCharsets.ISO_8859_1);
        assertTrue(avi.startsWith("RIFF") && avi.contains("vids") && avi.contains("auds"));
    }

    private JSONObject videoWork(String id, String name, int status) {
        JSONObject w = new JSONObject().fluentPut("id", id).fluentPut("user_id", "10001").fluentPut("video_tpl_id", "701")
                .fluentPut("name", name).fluentPut("synth_status", status).fluentPut("sensitive_exist", 0)
                .fluentPut("created_at", System.currentTimeMillis()).fluentPut("materials", "[]")
                .fluentPut("thumb_url", server.host() + "media/image/tpl701.png")
                .fluentPut("video_url", status == 1 ? server.host() + "media/video/" + id + ".avi" : null);
        if (server.data.getJSONArray("video_works") == null) {
            server.data.put("video_works", new JSONArray());
        }
        server.data.getJSONArray("video_works").add(w);
        return w;
    }

    @Test
    public void myVideoWorks() {
        videoWork("30001", "新年快乐", 1);
        videoWork("30002", "开张大吉", 2);
        host.top().findViewById(R.id.tab_4_tx).performClick();
        ((View) host.top().findViewById(R.id.caller).getParent().getParent()).performClick();
        login();
        tap("我的作品");
        tap("视频作品");
        assertTrue(host.runUntil(() -> host.texts().contains("合成失败"), 5000));
        ShadowToast.reset();
        tap("开张大吉");
        assertEquals("作品合成失败", ShadowToast.getTextOfLatestToast());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.host() + "media/video/30001.avi"), new ShadowMediaPlayer.MediaInfo(15000, 0));
        tap("新年快乐");
        assertTrue(host.runUntil(() -> host.top() instanceof VideoWorksDetailActivity && host.texts().contains("新年快乐"), 3000));
        host.top().findViewById(R.id.play_video).performClick();
        View cover = host.top().findViewById(R.id.play_video_layout);
        assertTrue(host.runUntil(() -> cover.getVisibility() == View.GONE, 3000));
        host.top().findViewById(R.id.tv_download).performClick();
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareWeChatDialog, 5000));
        assertTrue(new File(GlobalConfig.getInstance().getVideoSaveDir(), "新年快乐.avi").length() > 0);
        ShadowDialog.getLatestDialog().dismiss();
        host.top().findViewById(R.id.tv_output).performClick();
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof OutputTypeDialog2, 5000));
        ShadowDialog.getLatestDialog().dismiss();
        host.top().findViewById(R.id.rl_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        host.back();
        tap("编辑");
        tap("开张大吉");
        tap("删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        assertTrue(host.runUntil(() -> !host.texts().contains("开张大吉"), 5000));
        assertNull(server.find("video_works", "id", "30002"));
        assertTrue(host.texts().contains("新年快乐"));
    }
}
