package com.iflytek.uvoice.helper;

import com.iflytek.uvoice.http.result.config.App_upgradeResult;

/**
 * 本次运行中最近一次升级检查的结果
 */
public class AppUpgradeHolder {
	/**
	 * This is an unsynchronized public field that stays null until something assigns it.
	 */
	public App_upgradeResult upgradeResult;
}
