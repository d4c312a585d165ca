/*
 * Builds the "mine" tab: a list whose header shows the avatar, nickname, coin balance and login
 * button, above seven menu rows that open the works, recharge, consumption, recommendation,
 * feedback and settings screens. When the user is logged out, rows that need an account first open
 * LoginActivity with request code 1 and record the intended action in pendingType.
 * onActivityResult replays that action when login returns RESULT_OK. The header is redrawn on
 * resume, on visibility changes and on a local "reqcoins_success" broadcast. The broadcast
 * receiver is registered when the view is created and unregistered in onDestroy.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.PrefsUtils;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.UserManager;
import com.iflytek.uvoice.helper.ConfigFlags;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.adapter.MineTabAdapter;
import com.iflytek.uvoice.user.settings.FeedbackActivity;
import com.iflytek.uvoice.user.settings.SettingsActivity;

import java.util.ArrayList;

public class MineTabFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView tabList;
    private View headerView;
    private SimpleDraweeView headerImage;
    private TextView nameText,coinText;
    private View loginButton, arrowView;
    private MineTabAdapter adapter;
    /**
     * Rows in list order after the header: works, recharge, consumption, recommend friends,
     * recommend code, feedback, about. Each item's position field is an action id for handleItem,
     * not its row index.
     */
    private ArrayList<FilterParams> menuItems;
    /**
     * Action to replay after login. 1 is the header, then 2 works, 3 recharge, 4 consumption, 5
     * recommend friends, 6 recommend code, so each value is one off from the matching handleItem
     * id for most rows.
     */
    private int pendingType;
    /**
     * Kept so openRecommendFds can clear this row's selected flag without searching menuItems.
     */
    private FilterParams coinsItem;
    /**
     * Null whenever no receiver is registered, which lets register and unregister be called more
     * than once.
     */
    private CoinsReceiver coinsReceiver;

    /**
     * Ignores every action except "reqcoins_success", and on that action only redraws the balance
     * text.
     */
    private class CoinsReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "reqcoins_success".equals(intent.getAction())) {
                refreshCoins();
            }
        }
    }

    /**
     * Logged-in users go to account editing. Otherwise login starts with pendingType 1, and a
     * successful return only refreshes the header.
     */
    private void onHeaderClick() {
        if (UserManager.getInstance().isLoggedIn()) {
            startWithAnim(new Intent(activity, UserAccountEditActivity.class),
                    R.anim.push_left_in, R.anim.push_right_out);
        } else {
            startLogin(1);
            EventTracker.reportEvent(getContext(), "0800001_01");
        }
    }

    /**
     * The header is inflated with no parent and added through addHeaderView, so it takes list
     * position 0, which onItemClick compensates for. initMenu must run after tabList is bound
     * because it sets the adapter, and refreshUserInfo after the header views are found.
     */
    private void initViews(View view) {
        tabList = (ListView) view.findViewById(R.id.tablist);
        headerView = LayoutInflater.from(activity).inflate(R.layout.minetab_header_layout, null);
        headerImage = (SimpleDraweeView) headerView.findViewById(R.id.header_img);
        nameText = (TextView) headerView.findViewById(R.id.caller);
        coinText = (TextView) headerView.findViewById(R.id.shengbi);
        loginButton = headerView.findViewById(R.id.loginbtn);
        arrowView = headerView.findViewById(R.id.arrow);
        headerView.setOnClickListener(this);
        tabList.addHeaderView(headerView);
        tabList.setOnItemClickListener(this);
        initMenu();
        refreshUserInfo();
    }

    /**
     * Dispatches on the action id set in initMenu, not the row. For example, the last row
     * ("about") has id 4 and opens settings. Unknown ids do nothing.
     */
    private void handleItem(FilterParams item) {
        if (item == null) {
            return;
        }
        switch (item.position) {
            case 1:
                openWorks();
                break;
            case 2:
                openRecharge();
                break;
            case 3:
                openConsumption();
                break;
            case 4:
                openSettings();
                break;
            case 5:
                openRecommendFds();
                break;
            case 6:
                openRecommendCode();
                break;
            case 7:
                openFeedback();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the action before launching so onActivityResult(1, ...) knows what to resume; the
     * mapped value travels as the "fromtype" extra.
     */
    private void startLogin(int type) {
        pendingType = type;
        Intent iLogin = new Intent(activity, LoginActivity.class);
        iLogin.putExtra("fromtype", toLoginType(pendingType));
        startWithAnim(iLogin, 1, R.anim.push_left_in, R.anim.push_right_out);
    }

    // Maps the pending action to the source type passed to the login screen.
    private int toLoginType(int itemType) {
        // For example, pendingType 2 (works) maps to 3 and 3 (recharge) maps to 2. pendingType 1
        // (header) and any unlisted value fall to 0.
        int type;
        switch (itemType) {
            case 2:
                type = 3;
                break;
            case 3:
                type = 2;
                break;
            case 4:
                type = 7;
                break;
            case 5:
                type  = 4;
                break;
            case 6:
                type  = 5;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }

    /**
     * The friends-recommendation row's selected flag comes from preferences and stays true until
     * openRecommendFds stores false. The adapter is built only after all seven items are added.
     */
    private void initMenu() {
        menuItems = new ArrayList<>();
        menuItems.add(new FilterParams(1, R.drawable.minetab_works,
                getString(R.string.minetab_works), true));
        menuItems.add(new FilterParams(2, R.drawable.minetab_recharge,
                getString(R.string.minetab_recharge), true));
        menuItems.add(new FilterParams(3, R.drawable.minetab_cosumption,
                getString(R.string.minetab_comsumption), false));
        coinsItem = new FilterParams(5, R.drawable.minetab_recommendfds,
                getString(R.string.minetab_recommendfds), true);
        SharedPreferences spf = PrefsUtils.getPreferences(activity, "recommend_make_coin");
        // Defaults to true, so on a fresh install the flag is set until the row is first opened.
        boolean makeFlag = spf.getBoolean("key_make_coin", true);
        if (makeFlag) {
            coinsItem.selected = true;
        } else {
            coinsItem.selected = false;
        }
        menuItems.add(coinsItem);
        menuItems.add(new FilterParams(6, R.drawable.minetab_recommendcode,
                getString(R.string.minetab_recommendcode), false));
        menuItems.add(new FilterParams(7, R.drawable.minetab_feedback,
                getString(R.string.settings_feedback), true));
        menuItems.add(new FilterParams(4, R.drawable.minetab_about,
                getString(R.string.minetab_about), false));
        adapter = new MineTabAdapter(activity, menuItems);
        tabList.setAdapter(adapter);
    }

    /**
     * The avatar is loaded whenever userInfo exists, even when logged out. The balance line is
     * shown only for a logged-in user with a known price.
     */
    private void refreshUserInfo() {
        UserManager um = UserManager.getInstance();
        UserInfo userInfo = um.userInfo;
        if (userInfo != null) {
            ImageLoader.displayImage(headerImage, userInfo.poster);
        }
        if (um.isLoggedIn()) {
            loginButton.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            nameText.setText(um.getNickname());
            // -1 marks a balance that has not been fetched; in that case the text is hidden rather
            // than formatted.
            if (um.priceCents != -1) {
                coinText.setVisibility(View.VISIBLE);
                coinText.setText(String.format(getString(R.string.my_shengbi), um.getPriceYuan()));
            } else {
                coinText.setVisibility(View.GONE);
            }
        } else {
            loginButton.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            coinText.setVisibility(View.GONE);
            nameText.setText("未登录");
        }
    }

    /**
     * Only the works row (id 1) is touched: its flag is true while either ConfigFlags ready or
     * paused is set, which the works screen clears when its tabs are viewed. The adapter is then
     * notified so the list redraws.
     */
    private void refreshMakeCoin(){
        for(FilterParams fp:menuItems){
            if(fp.position==1){
                if(ConfigFlags.getInstance().getReady()||ConfigFlags.getInstance().getPaused()){
                    fp.selected = true;
                }else{
                    fp.selected =  false;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike refreshUserInfo, this shows the balance without checking login or the -1 marker,
     * relying on the broadcast arriving only after a fetch.
     */
    private void refreshCoins() {
        coinText.setVisibility(View.VISIBLE);
        UserManager um = UserManager.getInstance();
        coinText.setText(String.format(getString(R.string.my_shengbi), um.getPriceYuan()));
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this app process
     * arrive. The null check prevents a second registration.
     */
    private void registerCoinReceiver() {
        if (coinsReceiver == null) {
            coinsReceiver = new CoinsReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("reqcoins_success");
            LocalBroadcastManager.getInstance(activity).registerReceiver(coinsReceiver, filter);
        }
    }

    /**
     * Resetting to null lets a later registerCoinReceiver register again.
     */
    private void unregisterCoinReceiver() {
        if (coinsReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(coinsReceiver);
            coinsReceiver = null;
        }
    }

    /**
     * Request code 4 makes onActivityResult post message 100010, which shows the success toast.
     */
    private void openFeedback() {
        Intent iFeedback = new Intent(activity, FeedbackActivity.class);
        startWithAnim(iFeedback, 4, R.anim.push_left_in, R.anim.push_right_out);
        EventTracker.reportEvent(getContext(), "0800006_01");
    }

    /**
     * Launched without a request code, so its result is not handled here.
     */
    private void openWorks() {
        UserManager um = UserManager.getInstance();
        if (um.isLoggedIn()) {
            Intent iMyWorks = new Intent(activity, MyWorksActivity.class);
            startWithAnim(iMyWorks);
        } else {
            startLogin(2);
        }
    }

    /**
     * The tracking event is reported on both branches, including when login is shown instead.
     */
    private void openRecharge() {
        UserManager um = UserManager.getInstance();
        if (um.isLoggedIn()) {
            Intent iaRecharge = new Intent(activity, RechargeActivity.class);
            startWithAnim(iaRecharge);
        } else {
            startLogin(3);
        }
        EventTracker.reportEvent(getContext(), "0800002_01");
    }

    private void openConsumption() {
        UserManager um = UserManager.getInstance();
        if (um.isLoggedIn()) {
            Intent iConsume = new Intent(activity, ConsumptionRecordActivity.class);
            startWithAnim(iConsume);
        } else {
            startLogin(4);
        }
        EventTracker.reportEvent(getContext(), "0800003_01");
    }

    private void openSettings() {
        Intent iSettings = new Intent(activity, SettingsActivity.class);
        startWithAnim(iSettings);
        EventTracker.reportEvent(getContext(), "0800007_01");
    }

    /**
     * The flag is cleared and persisted before the login check, so a logged-out tap also clears
     * it. Request code 2 makes onActivityResult re-request extended user info on return.
     */
    private void openRecommendFds(){
        SharedPreferences spf = PrefsUtils.getPreferences(activity, "recommend_make_coin");
        spf.edit().putBoolean("key_make_coin", false).apply();
        if (coinsItem != null && adapter != null) {
            coinsItem.selected = false;
            adapter.notifyDataSetChanged();
        }
        UserManager um = UserManager.getInstance();
        if (um.isLoggedIn()) {
            Intent iRecommendFds = new Intent(activity, RecommendFdsActivity.class);
            startWithAnim(iRecommendFds, 2, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            startLogin(5);
        }
        EventTracker.reportEvent(getContext(), "0800004_01");
    }

    /**
     * Request code 3, like 2, triggers a user-info refresh in onActivityResult.
     */
    private void openRecommendCode(){
        UserManager um = UserManager.getInstance();
        if (um.isLoggedIn()) {
            Intent iRecommndCode = new Intent(activity, RecommendCodeActivity.class);
            startWithAnim(iRecommndCode, 3, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            startLogin(6);
        }
        EventTracker.reportEvent(getContext(), "0800005_01");
    }

    /**
     * Registers the receiver here, so it exists from view creation until onDestroy.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.minetab_layout, null);
        initViews(view);
        registerCoinReceiver();
        return view;
    }

    /**
     * 100010 is posted by onActivityResult 200 ms after feedback returns OK.
     */
    @Override
    protected void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        switch (msg.what) {
            case 100010:
                showToast("反馈成功");
                break;
        }
    }

    /**
     * beginEvent and endEvent use the same id, so each show/hide pair reports one timed session.
     * Showing also asks the service for fresh user info, whose success broadcast drives
     * CoinsReceiver.
     */
    @Override
    protected void onVisibleChanged(boolean isVisible) {
        if (isVisible) {
            refreshUserInfo();
            refreshMakeCoin();
            UVoiceService.requestUserExtInfo(activity);
            onUserShow();
            EventTracker.beginEvent(activity, "0800000_06");
        } else {
            onUserHide();
            EventTracker.endEvent(activity, "0800000_07", "0800000_06");
        }
    }

    /**
     * Same as the visible branch of onVisibleChanged, except it does not request extended user
     * info.
     */
    @Override
    protected void onFirstVisible() {
        refreshUserInfo();
        refreshMakeCoin();
        onUserShow();
        EventTracker.beginEvent(activity, "0800000_06");
    }

    /**
     * Only RESULT_OK is handled. Example: a logged-out user taps recharge, startLogin(3) sets
     * pendingType 3, login returns OK with request code 1, and openRecharge now sees a login and
     * opens RechargeActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    switch (pendingType) {
                        case 1:
                            refreshUserInfo();
                            break;
                        case 2:
                            openWorks();
                            break;
                        case 3:
                            openRecharge();
                            break;
                        case 4:
                            openConsumption();
                            break;
                        case 5:
                            openRecommendFds();
                            break;
                        case 6:
                            openRecommendCode();
                            break;
                    }
                    break;
                case 2:
                case 3:
                    UVoiceService.requestUserExtInfo(activity);
                    break;
                case 4:
                    // Delayed by 200 ms through the fragment's handler, so the toast is shown by
                    // handleCustomMessage rather than inside the result callback.
                    handler.sendEmptyMessageDelayed(100010, 200);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == headerView) {
            onHeaderClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCoinReceiver();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list header takes position 0.
        position--;
        // After the shift, a header tap gives -1 and is ignored here; the header's own
        // OnClickListener handles it.
        if (menuItems != null && position >= 0 && position < menuItems.size()) {
            handleItem(menuItems.get(position));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
        refreshMakeCoin();
    }
}
