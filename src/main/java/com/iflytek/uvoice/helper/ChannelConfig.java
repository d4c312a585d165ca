/*
 * Holds a channel identifier. defaultChannel gives a fixed identifier marked as built in, while
 * channelOf wraps a caller-supplied one marked as not built in, and returns null for an empty or
 * null string.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.common.util.StringUtils;

/**
 * 渠道配置
 */
public class ChannelConfig {
    public String channelId;
    private boolean builtIn;

    private ChannelConfig(String channelId, boolean builtIn) {
        this.channelId = channelId;
        this.builtIn = builtIn;
    }

    public static final ChannelConfig defaultChannel() {
        return new ChannelConfig("10010003", true);
    }

    public static final ChannelConfig channelOf(String channel) {
        return StringUtils.isEmpty(channel) ? null : new ChannelConfig(channel, false);
    }

    @Override
    public String toString() {
        return "ChannelConfig{" +
                ", channel='" + channelId + '\'' +
                '}';
    }
}
