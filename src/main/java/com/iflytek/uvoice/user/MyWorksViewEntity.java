/*
 * Drives a two-tab pager of the user's works, with audio at index 0 and video at index 1. It keeps
 * tab colors, indicators, red dots and the ConfigFlags ready/paused flags in step with the shown
 * tab. Tab taps and page swipes both go through selectTab. createView builds the views and picks a
 * starting tab from ConfigFlags when no location was passed. onDelayedInit then applies an
 * explicit location and resends queued offline queries. refreshCurrentFragment hides the tab bar
 * and locks swiping, and isEditing undoes that.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.controlview.NoScrollViewPager;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.OfflineQryParm;
import com.iflytek.uvoice.create.OfflineParamHolder;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.ConfigFlags;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.http.request.OfflineQueryRequest;

import java.util.ArrayList;

public class MyWorksViewEntity extends BaseUiController implements ViewPager.OnPageChangeListener,View.OnClickListener {

    private NoScrollViewPager viewPager;
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    /**
     * Index 0 is the audio tab and 1 the video tab, matching the fragment order in addFragments.
     */
    private TextView[] tabTexts = new TextView[2];
    private View[] indicators = new View[2];
    /**
     * Starts at 0, so a first selectTab(0) clears the audio red dot but skips the restyling block.
     */
    private int currentTab = 0;
    private View tabLayout, videoRedPoint, audioRedPoint;
    /**
     * -1 means no requested tab, 0 audio, 1 video; it is applied in createView or onDelayedInit.
     */
    private int locVideo = -1;
    private int fromType = -1;

    public MyWorksViewEntity(Context context, Application application, AnimationActivity activity, int locationFlag, int fromType) {
        super(context, application, activity);
        this.locVideo = locationFlag;
        this.fromType = fromType;
    }

    /**
     * The red dot and flag are cleared on every call, even when the tab does not change: the video
     * tab clears paused and the audio tab clears ready.
     */
    private void selectTab(int selection) {
        if (selection == 1) {
            videoRedPoint.setVisibility(View.GONE);
            ConfigFlags.getInstance().paused = false;
        } else if (selection == 0) {
            audioRedPoint.setVisibility(View.GONE);
            ConfigFlags.getInstance().ready = false;
        }

        // Any actual switch ends both fragments' select modes and re-shows the tab bar before
        // moving the pager and recoloring the two tabs.
        if (currentTab != selection) {
            ((AudioWorksFragment) fragments.get(0)).exitSelectMode();
            ((VideoWorksFragment) fragments.get(1)).exitSelectMode();
            showTabs();
            viewPager.setCurrentItem(selection);
            currentTab = selection;
            for (int i = 0; i < 2; i++) {
                if (i == selection) {
                    indicators[i].setVisibility(View.VISIBLE);
                    tabTexts[i].setTextColor(context.getResources().getColor(R.color.client_color));
                } else {
                    indicators[i].setVisibility(View.INVISIBLE);
                    tabTexts[i].setTextColor(context.getResources().getColor(R.color.gray));
                }
            }
        }
    }

    /**
     * Explicit indexes fix the order that every cast through fragments.get(0) and get(1) depends
     * on.
     */
    private void addFragments() {
        fragments.add(0, new AudioWorksFragment());
        fragments.add(1, new VideoWorksFragment());
    }

    /**
     * Sends one OfflineQueryRequest per non-null queued entry. The cache is cleared even when
     * there is no holder or it is empty.
     */
    private void uploadOfflineWorks() {
        OfflineParamHolder opHolder = AppCache.getOfflineRequest();
        if (opHolder != null) {
            if (!opHolder.offlineQueryParams.isEmpty()) {
                int size = opHolder.offlineQueryParams.size();

                for (int i = 0; i < size; i++) {
                    OfflineQryParm op = opHolder.offlineQueryParams.get(i);
                    if (op != null) {
                        OfflineQueryRequest quiRequest = new OfflineQueryRequest(null, op.works_id, op.audio_url, op.audio_duration);
                        quiRequest.send(context);
                    }
                }
            }
        }
        AppCache.clearOfflineRequest();
    }

    /**
     * Hides the tab bar and locks swiping; showTabs reverses both.
     */
    private void hideTabs() {
        tabLayout.setVisibility(View.GONE);
        viewPager.setNoScroll(true);
    }

    private void showTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setNoScroll(false);
    }

    /**
     * On request code 1 with RESULT_OK, audio playback is paused at once and the notice is posted
     * 200 ms later.
     */
    @Override
    public void onActivityResult2(int requesetCode, int resultCode, Intent data) {
        if (requesetCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyActivity(R.string.qroutput_scan_success);
                    }
                }, 200);
                ((AudioWorksFragment) fragments.get(0)).pauseAudio();
            }
        }
    }

    @Override
    public void onTimeout(LoadingDialog dialog, int timeoutType) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * A non-null isEditing result decides whether Back is consumed; only null falls through to the
     * default handling.
     */
    @Override
    public boolean onBackKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Boolean ret = isEditing();
            if(ret != null)
            {
                return ret;
            }
        }
        return super.onBackKeyDown(keyCode, event);
    }

    /**
     * An explicit location overrides the tab chosen in createView. fromType 10 skips resending
     * offline queries.
     */
    @Override
    protected void onDelayedInit() {

        if (locVideo == 0) {
            selectTab(0);
        } else if (locVideo == 1) {
            selectTab(1);
        }
        if (fromType != 10) {
            uploadOfflineWorks();
        }

    }

    @Override
    public void onResume2() {
        super.onResume2();
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        EventTracker.endEvent(activity, "0801000_07", "0801000_06");
    }

    /**
     * The adapter is attached before any selectTab call because selectTab moves the pager. With no
     * location: if ready is set, audio is chosen and the video dot shows if paused is also set; if
     * only paused is set, video is chosen.
     */
    @Override
    protected View createView() {
        View contentView = View.inflate(context, R.layout.activity_myworks, null);
        tabLayout = contentView.findViewById(R.id.ll_tab);
        viewPager = (NoScrollViewPager) contentView.findViewById(R.id.viewpager_works);
        videoRedPoint = contentView.findViewById(R.id.iv_video_redpoint);
        audioRedPoint = contentView.findViewById(R.id.iv_audio_redpoint);
        tabTexts[0] = (TextView) contentView.findViewById(R.id.tv_audio);
        tabTexts[1] = (TextView) contentView.findViewById(R.id.tv_video);
        indicators[0] = contentView.findViewById(R.id.audio_indicator);
        indicators[1] = contentView.findViewById(R.id.video_indicator);
        addFragments();
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new MyFragmentPagerAdapter(activity.getSupportFragmentManager(), fragments, "myworks"));
        if (locVideo == -1) {
            if (ConfigFlags.getInstance().getReady()) {
                selectTab(0);
                if (ConfigFlags.getInstance().getPaused()) {
                    videoRedPoint.setVisibility(View.VISIBLE);
                }
            } else if (ConfigFlags.getInstance().getPaused()) {
                selectTab(1);
            }
        }

        for (int i = 0; i < 2; i++) {
            tabTexts[i].setOnClickListener(this);
        }
        return contentView;
    }

    @Override
    public CharSequence getLoadingText() {
        return "我的作品";
    }

    /**
     * Reloads the first page of the shown tab, then hides the tabs so swiping cannot leave it.
     */
    public void refreshCurrentFragment(){
        if (currentTab == 0) {
            ((AudioWorksFragment) fragments.get(0)).refreshFirstPage();
        } else if (1 == currentTab) {
            ((VideoWorksFragment) fragments.get(1)).refreshFirstPage();
        }
        hideTabs();
    }

    /**
     * Always re-shows the tabs first. It returns the shown fragment's select-mode result, or false
     * when currentTab is neither 0 nor 1.
     */
    public Boolean isEditing(){
        showTabs();
        if (currentTab == 0) {
            return ((AudioWorksFragment) fragments.get(0)).clearSelectMode();
        } else if (1 == currentTab) {
            return ((VideoWorksFragment) fragments.get(1)).exitSelectModeIfActive();
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v == tabTexts[1]) {
            selectTab(1);
        } else if (v == tabTexts[0]) {
            selectTab(0);
        }
    }

    /**
     * Starts the timed event that onDestroy2 ends with the same id.
     */
    @Override
    protected void markActive() {
        super.markActive();
        EventTracker.beginEvent(activity, "0801000_06");
    }
}
