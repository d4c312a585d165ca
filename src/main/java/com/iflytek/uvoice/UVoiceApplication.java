/*
 * Application subclass that does its setup only in the app's main process: it initializes
 * configuration, caches, image loading, user data and device info, and it starts and binds the
 * music PlayerService. The constructor stores the object in a static field so other classes can
 * reach it. The bound service reference is set by the connection callback and cleared when the
 * service disconnects. Because binding is asynchronous, getPlayerService can return null until
 * onServiceConnected arrives. clearState drops app-level cached state so it is rebuilt on next
 * use.
 */
package com.iflytek.uvoice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.common.util.ProcessUtil;
import com.iflytek.common.util.LibraryInitializer;
import com.iflytek.commonbizhelper.BizCacheHelper;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.config.ExpiringValue;
import com.iflytek.domain.config.UserManager;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.helper.ApiConfigInitializer;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.AppUpgradeHolder;

public class UVoiceApplication extends MultiDexApplication {
    private static UVoiceApplication instance;

    private AppUpgradeHolder appState;

    private PlayerService playerService;

    private PlayerServiceConnection playerConnection;

    public class PlayerServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 服务被绑定成功之后执行
            playerService = ((PlayerService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    }

    public UVoiceApplication() {
        super();
        instance = this;
    }

    /**
     * Normally returns the object the system created, because the constructor stores it in
     * instance; a new object is built here only if none exists yet.
     */
    public synchronized static UVoiceApplication getInstance() {
        if (instance == null) {
            instance = new UVoiceApplication();
        }
        return instance;
    }

    private void initDataModule() {
        UserManager.getInstance().loadUserInfo(this);
    }

    /**
     * Holds the result of bindService; it prevents a second bind and lets unbindPlayerService skip
     * the unbind when nothing is bound.
     */
    private boolean serviceBound = false;

    private void bindPlayerService() {
        if (!serviceBound) {
            playerConnection = new PlayerServiceConnection();
            Intent intent = new Intent(this, PlayerService.class);
            // Starting the service before binding keeps it running as a started service after the
            // binding is released.
            startService(intent);
            serviceBound = bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Compares the current process name with the package name; an empty or unknown name counts as
     * not main, so all setup in onCreate is skipped.
     */
    private boolean isMainProcess() {
        String processName = ProcessUtil.getProcessName(this);
        if (TextUtils.isEmpty(processName)) {
            return false;
        }
        return this.getPackageName().equals(processName);
    }

    public void unbindPlayerService() {
        if (serviceBound && playerConnection != null) {
            unbindService(playerConnection);
            serviceBound = false;
            playerConnection = null;
        }
    }

    public PlayerService getPlayerService() {
        if (playerService == null) {
            // Unbinding first releases the stale connection and resets serviceBound; without it,
            // bindPlayerService would do nothing because serviceBound would still be true.
            unbindPlayerService();
            bindPlayerService();
        }
        return playerService;
    }

    public AppUpgradeHolder getAppState() {
        if (appState == null) {
            appState = new AppUpgradeHolder();
        }
        return appState;
    }

    /**
     * appState is rebuilt lazily by getAppState the next time it is requested.
     */
    public void clearState() {
        appState = null;
        ExpiringValue.getInstance().clear();
        BizCacheHelper.clear();
        CreateWorkActivity.clearTextCache();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("", "UVoiceApplication onCreate");
        // Every process of the app runs onCreate, but secondary processes skip all initialization
        // and never bind the player.
        if (isMainProcess()) {
            ApiConfigInitializer.initialize(this);
            AppCache.init(this);
            ImageLoader.init(this);
            LibraryInitializer.getInstance().init(this);
            bindPlayerService();
            initDataModule();
            DeviceInfo.getInstance().init(this, false);
        }
    }
}
