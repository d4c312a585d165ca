package com.iflytek.uvoice;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.RandomUtil;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.config.UserManager;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.http.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.request.WorksSynthAddRequest;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.res.HometabActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Setup of the pay and works tests: the seed user signed in, the app at Home, and works with their orders made
 * through the app's own requests as CreateWorkActivity makes them (works_synth_add, pay_order_gen).
 */
public final class WorkOrders {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppHost host;
    private HttpResponse2 reply;
    /**
     * The listener only stores the reply; call() clears it first, so an earlier reply can't end
     * the wait.
     */
    private final HttpResponseListener listener = (r, e) -> reply = r;

    public WorkOrders(AppHost host) {
        this.host = host;
        // The seed user is logged in through the app's own request, then saved before launch so
        // Home opens signed in.
        User_loginResult login = (User_loginResult) call(() -> new UserLoginRequest(listener, "13800000001", "123456").send(app));
        UserManager.getInstance().saveUserInfo(app, login.userInfo);
        // commit writes the flag at once, so the splash reads false and goes straight to Home.
        app.getSharedPreferences("splash_launch_version2", 0).edit().putBoolean("key_first_launch", false).commit();
        host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
        // Both conditions must hold within 8 s, or the setup fails here.
        assertTrue(host.runUntil(() -> host.top() instanceof HometabActivity && UserManager.getInstance().priceCents == 0, 8000));
    }

    private HttpResponse2 call(Runnable send) {
        reply = null;
        send.run();
        // A request that never answers fails this assertion after 5 s rather than returning null.
        assertTrue(host.runUntil(() -> reply != null, 5000));
        return reply;
    }

    /** A work of one speaker and its order named "周末促销"; an offline voice has the local engine and gen_type 2. */
    public Intent order(String speaker, String text, boolean offline) {
        SynthInfo info = new SynthInfo();
        info.speaker_no = speaker;
        info.speaker_mscname = speaker;
        info.speaking_text = text;
        info.speaking_rate = "0";
        info.speaking_volumn = "0";
        info.engineType = offline ? "local" : "cloud";
        info.cacheFilePath = GlobalConfig.getInstance().getCacheDir() + "voice.pcm";
        ArrayList<SynthInfo> infos = new ArrayList<>();
        infos.add(info);
        String workId = ((Works_synth_addResult) call(() -> new WorksSynthAddRequest(listener, infos, 1,
                DeviceInfo.getInstance().getUuid(), null).send(app))).temp_works_id;
        PayOrderSpeaker sp = new PayOrderSpeaker();
        sp.order_name = "周末促销";
        sp.speaker_id = speaker;
        sp.content = text;
        sp.speed = "0";
        ArrayList<PayOrderSpeaker> sps = new ArrayList<>();
        sps.add(sp);
        Pay_order_genResult order = (Pay_order_genResult) call(() -> new PayOrderGenRequest(listener, "周末促销", workId,
                RandomUtil.randomId(), 1, sps, offline ? 2 : 1).send(app));
        // The output path needs the work id, so it is set only after works_synth_add answers:
        // <cache>/<workId>.mp3.
        info.cacheOutPutPath = GlobalConfig.getInstance().getCacheDir() + workId + ".mp3";
        return new Intent(app, PayOrderActivity.class).putExtra("payorder", order).putExtra("workid", workId)
                .putExtra("pre_login", "1").putExtra("synthinfo", info);
    }

    /** The view showing this text on the top screen or its latest dialog, or null. */
    public static View find(View root, String text) {
        // Only a shown TextView with exactly this text matches; the search is depth-first, and the
        // first match in child order wins.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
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

    /** Taps the text as the user would. */
    public static void click(View root, String text) {
        click(find(root, text));
    }

    /** Taps the view as the user would: an item of a list, or the clickable view that holds it. */
    public static void click(View v) {
        // Climbs to the first clickable view, or stops at a direct child of an AdapterView.
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            // A list item goes through performItemClick with its position, so the list's item
            // listener runs as for a tap.
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else {
            v.performClick();
        }
    }
}
