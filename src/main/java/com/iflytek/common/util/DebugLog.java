package com.iflytek.common.util;

import com.iflytek.common.util.log.Logger;

public class DebugLog {

    private static final DebugLog instance = new DebugLog();

    public static DebugLog getInstance() {
        return instance;
    }

    /**
     * Always logged, because Logger.error ignores the debug switch.
     */
    public void LOGE(String msg) {
        Logger.error("DebugLog", msg);
    }
}
