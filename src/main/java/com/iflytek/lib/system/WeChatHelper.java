package com.iflytek.lib.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 微信客户端检测与启动
 */
public class WeChatHelper {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * Checks by package lookup. NameNotFoundException means not installed.
     */
    public static boolean isWeChatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Does nothing without a launch intent. NEW_TASK lets a non-activity context start it.
     */
    public static void openWeChat(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
