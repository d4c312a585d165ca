package com.iflytek.common.util;

public class LaunchChecker {

    public static boolean shouldFinish() {
        // True when LibraryInitializer.init has not run in this process.
        return LibraryInitializer.getInstance().getContext() == null;
    }
}
