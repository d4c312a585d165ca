package com.iflytek.uvoice.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.apiserver.ApiServer;
import com.iflytek.uvoice.AppHost;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.res.HometabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateWorkTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private AppHost host;

    @Before
    public void startApp() throws Exception {
        server = AppHost.startServer();
        host = new AppHost();
        app.getSharedPreferences("splash_launch_version2", 0).edit().putBoolean("key_first_launch", false).commit();
        host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity && AppCache.getVirtualAnchors() != null, 8000));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private CreateWorkActivity openCreate() {
        host.top().findViewById(R.id.create_btn).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof CreateWorkActivity, 3000));
        host.run(300);
        return (CreateWorkActivity) host.top();
    }

    private EditText editor() {
        return (EditText) host.top().findViewById(R.id.edittext);
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private View find(String text) {
        return find(host.top().getWindow().getDecorView(), text);
    }

    @Test
    public void enterTextFromClipboardWithPauses() {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", "欢迎光临本店"));
        openCreate();
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input instanceof InputSelectDialog && input.isShowing());
        assertEquals("欢迎光临本店", ((TextView) input.findViewById(R.id.tv_cliptext)).getText().toString());
        input.findViewById(R.id.rl_clipboard_input).performClick();
        host.run(100);
        assertEquals("欢迎光临本店", editor().getText().toString());
        editor().setSelection(4);
        host.top().findViewById(R.id.half_secd).performClick();
        host.top().findViewById(R.id.two_secd).performClick();
        assertEquals("欢迎光临[0.5秒][2秒]本店", editor().getText().toString());
        assertTrue(host.texts().contains("6字"));
    }

    @Test
    public void pickSampleText() {
        openCreate();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_sample_input).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof TextSampleSelectActivity && find("满减活动") != null, 5000));
        System.out.println("SAMPLES " + host.texts());
        ((View) find("节日文案")).performClick();
        assertTrue(host.runUntil(() -> find("中秋祝福") != null, 5000));
        System.out.println("SAMPLES2 " + host.texts());
    }
}
