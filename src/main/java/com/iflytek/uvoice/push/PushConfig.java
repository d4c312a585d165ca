package com.iflytek.uvoice.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.iflytek.common.util.PrefsUtils;

/**
 * 百度推送配置：绑定状态（绑定成功时写入 bind_flag）和清单里的 meta-data（api_key）
 */
public class PushConfig {
	private static final String PREFS = "push_config";

	public static boolean isPushBound(Context context) {
		// Only the exact string "ok" counts as bound; a missing key reads as "" and so as unbound.
		return "ok".equals(PrefsUtils.getPreferences(context, PREFS).getString("bind_flag", ""));
	}

	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// null when the manifest has no meta-data, the key is absent, or the package lookup
			// fails.
			return metaData != null ? metaData.getString(name) : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
