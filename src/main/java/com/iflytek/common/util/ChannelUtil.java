package com.iflytek.common.util;

import android.content.Context;

import com.iflytek.uvoice.helper.ChannelConfig;
import com.iflytek.uvoice.helper.ChannelReader;

public class ChannelUtil {

    public static String getChannel(Context context, String packageName) {
        ChannelConfig config = ChannelConfig.channelOf(ChannelReader.readChannelFromApk(context));
        // Falls back to the default channel when the value read from the APK maps to no config.
        return (config != null ? config : ChannelConfig.defaultChannel()).channelId;
    }
}
