/*
 * Launch screen that shows a splash image and sets up statistics and logging, then runs app
 * initialisation on the main thread's next turn. After 1500 ms it either shows a four-page guide,
 * until that guide's start button has been pressed once, or opens HometabActivity and finishes.
 * When started with a push message in its intent, initialisation removes every pending handler
 * message, including that home step. After 1000 ms it then opens HometabActivity followed by the
 * push's own intent. Every decoded bitmap is kept in bitmaps and recycled in onDestroy.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.PrefsUtils;
import com.iflytek.common.util.log.Logger;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.BitmapDecoder;
import com.iflytek.domain.config.ApiConstants;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.config.UserManager;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.ApiConfigInitializer;
import com.iflytek.uvoice.helper.ResultCache;
import com.iflytek.uvoice.push.PushMessage;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.yf.uvoice.guard.DeviceGuard;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AnimationActivity implements View.OnClickListener {

    /**
     * The first three paths become full-screen guide pages; the last is shown inside the layout
     * that has the start button.
     */
    private static final String[] guideImages = {
                    "drawable/user_guide1.png",
                    "drawable/user_guide2.png",
                    "drawable/user_guide3.png",
                    "drawable/user_guide4.png"
    };

    /**
     * Guide pages in display order, built only when the guide is shown; the pager adapter serves
     * these same views.
     */
    private List<View> guideViews = new ArrayList<View>();
    /**
     * Holds every bitmap loaded so that onDestroy can recycle them.
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * Message codes for uiHandler: initialisation, the timed home-or-guide step, and the push
     * route, which carries a PushMessage in obj.
     */
    private static final int MSG_INIT_APP = 0;
    private static final int MSG_ENTER_HOME = 1;
    private static final int MSG_START_NEXT_PAGE = 2;

    /* *************  控件区***************/
    private ViewPager guidePager;
    /**
     * Pages are prebuilt views, so each view is its own key: instantiateItem adds and returns it,
     * isViewFromObject compares by identity, and destroyItem only detaches it.
     */
    private class PagerAdapterImpl extends
                    PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return guideViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns null for an out-of-range position or a cleared list.
            if (container == null || guideViews == null || position >= guideViews.size()) {
                return null;
            }
            container.addView(guideViews.get(position));
            return guideViews.get(position);
        }

    }

    /**
     * Created on the UI thread during field initialisation, so its messages run on the main
     * looper; onDestroy clears it so that no page opens after the activity is gone.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_APP:
                    initApp();
                    break;

                case MSG_ENTER_HOME:
                    // Goes home directly unless the guide is shown, in which case the start button
                    // goes home later.
                    if (!showGuide()) {
                        enterHome();
                    }
                    break;

                case MSG_START_NEXT_PAGE:
                    PushMessage msgData = (PushMessage) msg.obj;
                    startNextPage(msgData);
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before showSplash, which looks up splash_imageview in it.
        setContentView(R.layout.splash_layout);
        ApiConfigInitializer.initialize(this);

        showSplash();
        initStatistics();
        Logger.init();
        // Posted rather than called, so initApp runs after onCreate returns.
        uiHandler.obtainMessage(MSG_INIT_APP).sendToTarget();
    }

    private void initApp() {
        ResultCache.init(this);
        UVoiceApplication.getInstance().clearState();
        UVoiceService.requestAtStart(this);
        initPermissions();
        DeviceInfo.getInstance().init(this, true);
        UVoiceService.startQueryAudioSynth(this);
        UVoiceApplication.getInstance().getPlayerService();
        UVoiceService.startQueryVideoSynth(this);
        DeviceGuard.verifyContext(this);
        // Runs last because it may cancel every pending message, including the scheduled home
        // step, in favour of the push route.
        handlePushIntent();
    }

    private void startNextPage(PushMessage messageData) {
        Context context = this;
        // Home is started first and the push target second, so the push target opens over home;
        // without a usable push intent, only home opens.
        Intent[] startIntents = new Intent[2];
        startIntents[0] = new Intent(context, HometabActivity.class);
        if (messageData != null) {
            Intent secondIntent = messageData.buildIntent(context);
            if (secondIntent != null) {
                startIntents[1] = secondIntent;
            }
        }
        if (startIntents[1] != null) {
            startActivity(startIntents[0]);
            startActivity(startIntents[1]);
        } else {
            startActivity(startIntents[0]);
        }
        finish();
    }

    /**
     * 获取推送消息
     */
    private void handlePushIntent() {
        Intent intent = getIntent();
        PushMessage messageData = (PushMessage) intent
                        .getSerializableExtra("from_msg_start_msg");
        if (messageData != null) {
            // Drops the pending MSG_ENTER_HOME, so neither the guide nor the plain home path runs.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_START_NEXT_PAGE,
                            messageData), 1000);
        }
    }

    private void showSplash() {
        ImageView splashImage = (ImageView) findViewById(R.id.splash_imageview);
        splashImage.setImageBitmap(loadBitmap("drawable/splash_bg.jpg"));
        uiHandler.sendEmptyMessageDelayed(MSG_ENTER_HOME, 1500);
    }

    private Bitmap loadBitmap(String filePath) {
        // Decodes as RGB_565; only non-null results are tracked for recycling.
        Bitmap result = BitmapDecoder.decode(this,
                        filePath,
                        BitmapDecoder.Format.RGB_565,
                        1);
        if (bitmaps != null && result != null) {
            bitmaps.add(result);
        }
        return result;
    }

    private boolean showGuide() {
        // The flag defaults to true and is cleared only by the guide's start button, so the guide
        // keeps appearing on each launch until that button is pressed.
        if (!PrefsUtils.getPreferences(this, "splash_launch_version2").getBoolean("key_first_launch", true)) {
            return false;
        }
        for (int i = 0; i < guideImages.length - 1; i++) {
            guideViews.add(createGuidePage(i));
        }
        guideViews.add(createLastGuidePage());
        guidePager = new ViewPager(this);
        guidePager.setAdapter(new PagerAdapterImpl());
        // Replaces the splash layout with the pager.
        setContentView(guidePager);
        return true;
    }

    private View createLastGuidePage() {
        View contentView = null;
        contentView = LayoutInflater.from(this).inflate(R.layout.user_guide_last_page, null);
        contentView.findViewById(R.id.guide_start_btn).setOnClickListener(this);
        ImageView guidePage = (ImageView) contentView.findViewById(R.id.guide_last_page_iv);
        guidePage.setImageBitmap(loadBitmap(guideImages[guideImages.length - 1]));
        return contentView;
    }

    private View createGuidePage(int positon) {
        ImageView guidePage = new ImageView(this);
        guidePage.setScaleType(ImageView.ScaleType.FIT_XY);
        guidePage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        guidePage.setImageBitmap(loadBitmap(guideImages[positon]));
        return guidePage;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_start_btn:
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                PrefsUtils.getPreferences(this, "splash_launch_version2").edit()
                                .putBoolean("key_first_launch", false).apply();
                enterHome();
                break;

        }
    }

    private void initStatistics() {
        // Sets the channel from ApiConstants.redirectUrl and continues sessions within 60 * 1000 =
        // 60000 ms. It also captures uncaught exceptions, turns page mode on, refreshes online
        // config and turns automatic location off.
        FlowerCollector.setChannel(ApiConstants.redirectUrl);
        FlowerCollector.setSessionContinueMillis(60 * 1000);
        FlowerCollector.setCaptureUncaughtException(true);
        FlowerCollector.openPageMode(true);
        FlowerCollector.updateOnlineConfig(this,
                        null);
        FlowerCollector.setAutoLocation(false);
    }

    private void initPermissions() {
        UserManager.getInstance().loadUserInfo(this);
    }

    private void enterHome() {
        // Opens home with the push-left enter animation and finishes, so going back from home does
        // not return here.
        startWithAnim(new Intent(this, HometabActivity.class),
                        R.anim.push_left_in,
                        -1);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending messages are removed first so that a delayed home or push step cannot start
        // pages after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        if (guidePager != null) {
            guidePager.removeAllViews();
            guidePager = null;
        }

        if (guideViews != null) {
            guideViews.clear();
            guideViews = null;
        }
        // Recycles every tracked bitmap, then empties the list.
        if (bitmaps != null && !bitmaps.isEmpty()) {
            Bitmap bitmap = null;
            for (int i = 0; i < bitmaps.size(); i++) {
                bitmap = bitmaps.get(i);
                if (bitmap != null) {
                    bitmap.recycle();
                }

            }
            bitmaps.clear();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // getApplicationContext works only after super has attached the base context, hence this
        // order.
        DeviceGuard.verifyContext(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPagePause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onPageResume();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key does not close the splash; it only runs
        // DeviceGuard.verifyContext.
        DeviceGuard.verifyContext(this);
    }
}
