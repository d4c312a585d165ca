/*
 * Collects device and app identifiers into a shared instance: init reads the OS version, telephony
 * ids, build fields, network type, Android id and channel, and creates a fresh uuid. The network
 * getters query live state through the context saved by init.
 */
package com.iflytek.domain.config;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.iflytek.common.util.ChannelUtil;
import com.iflytek.common.util.ConnectionUtil;
import com.iflytek.common.util.NetworkChecker;
import com.iflytek.common.util.RandomUtil;

import java.lang.reflect.Field;

public class DeviceInfo {

    public String osVersion;

    public String deviceModel;

    public String networkType;

    public String imei;

    public String androidId;

    public String uuid;

    public String appChannel;

    public String imsi;

    private static DeviceInfo instance;

    private Context context;

    private boolean initialized = false;

    public DeviceInfo() {
        initialized = false;
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Reads a public static field of Build by name through reflection; any failure, such as an
     * unknown name, yields "".
     */
    private static String readBuildField(String fieldName) {
        String value = "";
        Field field;
        try {
            field = Build.class.getField(fieldName);
            Build b = new Build();
            value = field != null ? field.get(b).toString() : "";
        } catch (Exception ignored) {
        }
        return value;
    }

    public void init(Context context, boolean f) {
        // Runs on first use or whenever f forces a refresh. A null context returns before
        // initialized is set, so a later call with a context still performs the setup.
        if (f || !initialized) {
            if (context == null) {
                return;
            }
            initialized = true;
            this.context = context;
            this.osVersion = android.os.Build.VERSION.RELEASE;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            this.imei = tm.getDeviceId();
            this.imsi = tm.getSubscriberId();
            // Joins manufacturer, model and product with "|" and ends with "ANDROID" plus the
            // release, giving the form manufacturer|model|product|ANDROID followed by the version.
            deviceModel = readBuildField("MANUFACTURER") + "|" + readBuildField("MODEL") + "|"
                    + readBuildField("PRODUCT") + "|" + "ANDROID" + android.os.Build.VERSION.RELEASE;
            networkType = ConnectionUtil.getNetworkType(this.context);
            this.androidId = Settings.System.getString(this.context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Each completed init replaces the uuid with a new one.
            this.uuid = RandomUtil.newUuid();
            this.appChannel = ChannelUtil.getChannel(this.context, this.context.getPackageName());
        }
    }

    /**
     * Creates a uuid on demand when init has not supplied one.
     */
    public String getUuid() {
        if (this.uuid == null) {
            this.uuid = RandomUtil.newUuid();
        }
        return this.uuid;
    }

    public int getNetworkType() {
        return NetworkChecker.getNetworkType(this.context);
    }

    public String getNetworkOperator() {
        return NetworkChecker.getNetworkOperator(this.context);
    }
}
