/*
 * One settings row: a type code that SettingsPage switches on, a title and an optional
 * description.
 */
package com.iflytek.uvoice.user.settings;

/**
 * 设置实体类
 */
public class SettingsItem {
	public int type;
	public String title;
	public String desc;

	public SettingsItem(int type, String title) {
		this.type = type;
		this.title = title;
	}
}
