package com.iflytek.yf.uvoice.guard;

import android.app.Activity;
import android.content.Context;

import com.The.voice.of.God.R;

/**
 * 防二次打包校验：运行时的包名须是本应用资源(R)所属的包名，改包名重新打包的应用终止运行
 */
public class DeviceGuard {
	public static void verifyContext(Context context) {
		// A null context skips the check without throwing.
		if (context == null) {
			return;
		}
		// R's package is fixed at build time; any runtime package name other than it throws.
		String packageName = R.class.getPackage().getName();
		if (!packageName.equals(context.getPackageName())) {
			throw new SecurityException("应用已被篡改: " + context.getPackageName());
		}
	}

	// 校验通过后执行返回键：关闭当前页面
	public static void verifyActivity(Activity activity) {
		verifyContext(activity);
		activity.finish();
	}
}
