/*
 * Hosts the four-tab home screen. A pager with swiping turned off holds the recommend, sample,
 * anchor and mine fragments, and tab text views switch pages and restyle icons and colours. The
 * index 0 to 3 is shared by tabTexts, the fragments list and currentTab. Tab 3 owns a new-message
 * dot driven by two ConfigFlags flags, which a local broadcast receiver sets when synthesis
 * finishes. Creation also loads user info when logged in, checks for updates, starts push,
 * requests the synthesis server and initialises the speech SDK. Back must be pressed twice within
 * three seconds to stop the service and finish.
 */
package com.iflytek.uvoice.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.baidu.android.pushservice.PushManager;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.base.event.ServiceEvent;
import com.iflytek.base.event.SubscriptionHelper;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.PrefsUtils;
import com.iflytek.common.util.ProcessUtil;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.update.UpdateDialog;
import com.iflytek.controlview.NoScrollViewPager;
import com.iflytek.domain.config.UserManager;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.helper.AppUpgradeChecker;
import com.iflytek.uvoice.helper.ConfigFlags;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.push.PushConfig;
import com.iflytek.uvoice.res.adapter.HomeTabAdapter;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.MineTabFragment;

import java.util.ArrayList;
import java.util.List;

public class HometabActivity extends AnimationActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        BaseFragment.FragmentTransitionListener {
    private View audioTipView;
    private View bgView;
    /**
     * Loaded lazily on the first styling; 0 means it is not loaded yet.
     */
    private int tabSelectedColor;
    private FragmentManager fragmentManager;
    /**
     * Dismissing the audio tip reveals this service tip, and clicking the service tip hides it.
     */
    private View serviceTipView;
    private TextView createTab;
    private View createBtn;
    /**
     * Indexed by tab and filled in initViews, so applyTabStyle and onClick rely on initViews
     * having run.
     */
    private TextView[] tabTexts = new TextView[4];
    /**
     * Stays at -1 until initFragments sets tab 0. The receiver compares it with 3 to keep the dot
     * off while the mine tab is showing.
     */
    private int currentTab = -1;

    private NoScrollViewPager viewPager;
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    /**
     * Gives the checked tab its selected icon and colour, and every other tab its normal icon and
     * the colour state list; ids outside 0 to 3 are ignored. Each icon is bounded to an iconSize
     * square because setCompoundDrawables draws with whatever bounds are already set.
     */
    private void applyTabStyle(int checkedId) {
        if (checkedId < 0 || checkedId > 3) {
            return;
        }
        if (tabSelectedColor == 0) {
            tabSelectedColor = this.getResources().getColor(
                    R.color.client_color);
        }
        int[] ids = new int[] { R.drawable.tab_1, R.drawable.tab_2,
                R.drawable.tab_3, R.drawable.tab_4, };
        int[] selectedIds = new int[] { R.drawable.tab_1_select,
                R.drawable.tab_2_select, R.drawable.tab_3_select,
                R.drawable.tab_4_select, };
        if (tabTextColor == null) {
            tabTextColor = this.getResources().getColorStateList(
                    R.color.tab_text_color);
        }
        // The loop runs over the length of ids (4), which must match tabTexts; adding a tab means
        // extending both arrays and the range check.
        for (int i = 0; i < ids.length; i++) {
            if (checkedId == i) {
                Drawable drawable = getResources()
                        .getDrawable(selectedIds[i]);
                if (drawable != null) {
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    tabTexts[i].setCompoundDrawables(null, drawable, null,
                            null);
                }
                tabTexts[i].setTextColor(tabSelectedColor);
            } else {
                Drawable drawable = getResources().getDrawable(ids[i]);
                if (drawable != null) {
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    tabTexts[i].setCompoundDrawables(null, drawable, null,
                            null);
                }
                tabTexts[i].setTextColor(tabTextColor);
            }
        }
    }

    /**
     * Returns true only when the tab actually changes and the pager exists. Opening tab 3 hides
     * the dot. Moving to any other tab shows it again whenever either synthesis flag is set.
     */
    private boolean selectTab(int id) {
        boolean redirect = false;
        if (id == 3) {
            newMsgDot.setVisibility(View.GONE);
        }
        if (currentTab != id) {
            if ((ConfigFlags.getInstance().ready || ConfigFlags.getInstance()
                    .getPaused()) && id != 3) {
                newMsgDot.setVisibility(View.VISIBLE);
            }
            currentTab = id;
            if (viewPager != null) {
                // Switches without smooth scrolling. The pager's onPageSelected callback also
                // updates currentTab and the styling.
                viewPager.setCurrentItem(currentTab, false);
                applyTabStyle(id);
                redirect = true;
            }
        }
        return redirect;
    }

    private ColorStateList tabTextColor = null;
    private View newMsgDot;
    /**
     * 导航栏图标大小
     */
    private int iconSize = 0;
    private View bottomLine;
    /**
     * Cancelled and unregistered by releaseSynth, and unregistered again before each event-driven
     * synthesis request.
     */
    private SubscriptionHelper synthHelper;

    private void initViews() {
        bgView = findViewById(R.id.bgview);
        this.audioTipView = findViewById(R.id.rl_audio_tip);
        this.serviceTipView = findViewById(R.id.rl_service_tip);
        audioTipView.setOnClickListener(this);
        serviceTipView.setOnClickListener(this);
        viewPager = (NoScrollViewPager) findViewById(R.id.home_tab_viewpager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setNoScroll(true);
        tabTexts[0] = ((TextView) findViewById(R.id.tab_1_tx));
        tabTexts[1] = ((TextView) findViewById(R.id.tab_2_tx));
        tabTexts[2] = ((TextView) findViewById(R.id.tab_3_tx));
        tabTexts[3] = ((TextView) findViewById(R.id.tab_4_tx));
        createTab = (TextView) findViewById(R.id.tab_create);
        createBtn = findViewById(R.id.create_btn);
        newMsgDot = findViewById(R.id.tab_4_newmsg);
        for (int i = 0; i < tabTexts.length; i++) {
            tabTexts[i].setOnClickListener(this);
        }
        createTab.setOnClickListener(this);
        createBtn.setOnClickListener(this);
        bottomLine = findViewById(R.id.bottom_line);
        // The create tab uses the plain tab_3 icon, bounded like the other tabs.
        Drawable drawable = this.getResources().getDrawable(R.drawable.tab_3);
        drawable.setBounds(0, 0, iconSize, iconSize);
        createTab.setCompoundDrawables(null, drawable, null, null);
        // Moves the background view down by twice the title height plus 0.7 dp. For example, a
        // title height of 144 px gives 288 px plus 0.7 dp converted to pixels.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bgView
                .getLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelSize(
                R.dimen.title_height) * 2 + DensityUtils.dp2px(0.7f, this);
    }

    private void initFragments() {
        // The insertion order fixes each fragment's page index, which must match the order of
        // tabTexts.
        fragments.add(0, new RecommendTabFragment());
        fragments.add(1, new AVSampleTabFragment());
        fragments.add(2, new AnchorTabFragment());
        fragments.add(3, new MineTabFragment());
        fragmentManager = getSupportFragmentManager();
        viewPager.setAdapter(new HomeTabAdapter(fragmentManager, fragments));
        // A limit of 3 keeps all four pages alive, so switching tabs does not recreate the
        // fragments.
        viewPager.setOffscreenPageLimit(3);
        currentTab = 0;
        applyTabStyle(currentTab);
        viewPager.setCurrentItem(currentTab);
        // Each fragment reports its transitions back here, though both transition callbacks are
        // empty.
        for (BaseFragment fragment : fragments) {
            fragment.setTransitionCallback(this);
        }
    }

    /**
     * Used by the second back press and by the update dialog's exit callback.
     */
    private void stopServiceAndFinish() {
        Intent intent = new Intent(this, UVoiceService.class);
        this.stopService(intent);
        finish();
    }

    private void hideServiceTip() {
        serviceTipView.setVisibility(View.GONE);
    }

    /**
     * Stores key_service_tip as false in the video_service_tip preferences, then shows the service
     * tip in place of the audio tip.
     */
    private void dismissAudioTip() {
        audioTipView.setVisibility(View.GONE);
        PrefsUtils.getPrefs(this, "video_service_tip").edit()
                .putBoolean("key_service_tip", false).apply();
        serviceTipView.setVisibility(View.VISIBLE);
    }

    private void openCreateWork() {
        Intent intent = new Intent(this, CreateWorkActivity.class);
        intent.putExtra("fromtype", 0);
        startWithAnim(intent, 1,
                R.anim.push_down_in, R.anim.push_up_out);
    }

    /**
     * Starts at -1 so the first press is always more than three seconds after it.
     */
    private long lastBackPressTime = -1;

    /**
     * A press more than 3000 ms after the recorded one only shows the exit hint and restarts the
     * window; a press within it exits. For example, presses at 10 000 and 12 000 ms (a gap of
     * 2000) exit, while 10 000 then 14 000 ms shows the hint again; a gap of exactly 3000 ms
     * exits.
     */
    private void handleBackPress() {
        long time = System.currentTimeMillis();
        if ((time - lastBackPressTime) > 3 * 1000) {
            lastBackPressTime = time;
            showToast(String.format(getString(R.string.press_back_exit),
                    getString(R.string.app_name)));
        } else {
            stopServiceAndFinish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * The dialog is given the app name and version, and the checker is built with true. Cancel
     * clears the stored upgrade result in the application state, exit closes the app the same way
     * the second back press does, and status changes are ignored.
     */
    private void showUpdateDialog() {
        AppUpgradeChecker appUpgradeChecker = new AppUpgradeChecker(this,
                true);
        UpdateDialog appUpgradeDialog = new UpdateDialog(
                getString(R.string.app_name), GlobalConfig.getInstance()
                .getAppVersion());
        appUpgradeDialog.init(this.getApplicationContext());
        appUpgradeDialog.check(this, appUpgradeChecker,
                new UpdateDialog.UpdateDialogListener() {

                    @Override
                    public void onStatus(int mode) {

                    }

                    @Override
                    public void onCancel() {
                        UVoiceApplication.getInstance().getAppState().upgradeResult = null;
                    }

                    @Override
                    public void onExit() {
                        stopServiceAndFinish();
                    }
                });
    }

    /**
     * Starts the push SDK with the api_key meta-data value only when binding is not recorded or
     * its push service is not running; otherwise the existing push setup is left alone.
     */
    private void startPush() {
        if (!PushConfig.isPushBound(this.getApplicationContext())
                || !ProcessUtil
                .isServiceRunning(this, "com.baidu.android.pushservice.PushService")) {
            PushManager.startWork(this.getApplicationContext(),
                    0,
                    PushConfig.getMetaValue(this, "api_key"));
            PushManager.enableLbs(this.getApplicationContext());
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.home_tab_activity_layout);
        // Must be set before initViews and initFragments, which bound the tab icons to it. At 0
        // the icons would get empty bounds and not show.
        iconSize = DensityUtils.dp2px(26, HometabActivity.this);
        initViews();
        initFragments();
        // User extra info and the profile refresh are requested only for a logged-in user.
        if (UserManager.getInstance().isLoggedIn()) {
            UVoiceService.requestUserExtInfo(this);
            UVoiceService.refreshUserInfo(this);
        }
        showUpdateDialog();
        startPush();
        UVoiceService.requestSynthServer(this, null);
        // Registered here and removed in onDestroy, so synthesis broadcasts update the dot for the
        // activity's whole lifetime.
        registerSynthReceiver();
        // The init parameter is appid= followed by the string resource value.
        SpeechUtility.createUtility(getApplicationContext(),
                "appid" + "="
                        + getString(R.string.iflytek_appid));
    }

    private SynthResultReceiver synthReceiver;

    /**
     * Does nothing when no helper is set; otherwise cancels its work and unregisters it from this
     * activity.
     */
    private void releaseSynth() {
        if (synthHelper != null) {
            synthHelper.cancel(this);
            synthHelper.unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseSynth();
        unregisterSynthReceiver();
    }

    /**
     * Runs on the main thread for each ServiceEvent. Removing pending message 11 stops its
     * null-payload re-request from following this one. The helper is unregistered before a new
     * synthesis-server request carries the event's payload.
     */
    public void onEventMainThread(ServiceEvent serviceEvent) {
        handler.removeMessages(11);
        if (synthHelper != null) {
            synthHelper.unregister(this);
        }
        UVoiceService.requestSynthServer(this,
                serviceEvent.getPayload());
    }

    @Override
    protected void onNewIntent(Intent arg0) {
        super.onNewIntent(arg0);
        // An intent with key_switch_tab_mine set to true jumps to the mine tab, which also hides
        // the dot; other intents leave the tab unchanged.
        if (arg0 != null && arg0.getBooleanExtra("key_switch_tab_mine", false)) {
            selectTab(3);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps currentTab and the styling in step for every page change, including those started
        // by selectTab.
        currentTab = arg0;
        applyTabStyle(currentTab);
        onTabChanged();
    }

    public void onTabChanged() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the dot from the flags on each return, since broadcasts may have set them
        // meanwhile. Unlike the receiver, this does not check whether the mine tab is showing.
        if (ConfigFlags.getInstance().getPaused()
                || ConfigFlags.getInstance().ready) {
            newMsgDot.setVisibility(View.VISIBLE);
        } else {
            newMsgDot.setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        switch (msg.what) {
            // Message 11 drops the current helper and requests the synthesis server again without
            // a payload. A ServiceEvent that arrives first removes this message.
            case 11:
                releaseSynth();
                UVoiceService.requestSynthServer(this,
                        null);
                break;
        }
    }

    @Override
    public void onTransitionEnd(BaseFragment arg0) {
    }

    /**
     * Shows the background view for true and hides it for false.
     */
    public void setBgViewVisible(boolean isLogin) {
        if (isLogin) {
            bgView.setVisibility(View.VISIBLE);
        } else {
            bgView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTransitionStart(BaseFragment fragment) {
    }

    @Override
    public void onClick(View v) {
        // Each tab click selects its tab and then reports its own event id; both create views open
        // the create screen.
        if (v == tabTexts[0]) {
            selectTab(0);
            EventTracker.reportEvent(this, "0100002_01");
        } else if (v == tabTexts[1]) {
            selectTab(1);
            EventTracker.reportEvent(this, "0100003_01");
        } else if (v == tabTexts[2]) {
            selectTab(2);
            EventTracker.reportEvent(this, "0100004_01");
        } else if (v == tabTexts[3]) {
            selectTab(3);
            EventTracker.reportEvent(this, "0100005_01");
        } else if (v == createTab || v == createBtn) {
            openCreateWork();
            EventTracker.reportEvent(this, "0100001_01");
        } else if (v == audioTipView) {
            dismissAudioTip();
        } else if (v == serviceTipView) {
            hideServiceTip();
        }

    }

    /**
     * The local broadcast manager delivers to this receiver on the main thread. Video success sets
     * paused and audio success sets ready. Both flags live in the ConfigFlags singleton, so later
     * selectTab and onResume calls keep showing the dot on the other tabs.
     */
    private class SynthResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (intent.getAction().equals(
                    "action_video_synth_success")) {
                ConfigFlags.getInstance().paused = true;
                // No dot is shown while the mine tab is already on screen.
                if (currentTab != 3) {
                    newMsgDot.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals(
                    "action_audio_synth_success")) {
                ConfigFlags.getInstance().ready = true;
                if (currentTab != 3) {
                    newMsgDot.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * The null check prevents a second registration. Only in-process local broadcasts for the two
     * success actions reach the receiver.
     */
    private void registerSynthReceiver() {
        if (synthReceiver == null) {
            synthReceiver = new SynthResultReceiver();
            IntentFilter synthIntetFilter = new IntentFilter();
            synthIntetFilter
                    .addAction("action_video_synth_success");
            synthIntetFilter
                    .addAction("action_audio_synth_success");
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    synthReceiver, synthIntetFilter);
        }
    }

    /**
     * Clearing the field lets registerSynthReceiver register again afterwards.
     */
    private void unregisterSynthReceiver() {
        if (synthReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    synthReceiver);
            synthReceiver = null;
        }
    }
}
