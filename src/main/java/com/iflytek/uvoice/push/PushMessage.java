package com.iflytek.uvoice.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

/**
 * 推送消息：点开时由启动页打开 link_url 指向的页面，网页链接用应用内网页打开，其余（uvoice://页面?参数）经 StartUpClientTransitActivity 打开
 */
public class PushMessage implements Serializable {
	public String title;
	public String content;
	public String link_url;

	public Intent buildIntent(Context context) {
		// A null or blank link gives no intent, so callers must handle null.
		if (link_url == null || link_url.trim().length() == 0) {
			return null;
		}
		Intent intent;
		// Only these prefixes, matched case-sensitively, open the in-app web page; anything else
		// is parsed as a URI for the transit activity.
		if (link_url.startsWith("http://") || link_url.startsWith("https://")) {
			intent = new Intent().setClassName(context, "com.iflytek.uvoice.res.CommonH5Activity");
			intent.putExtra("link_url", link_url);
			intent.putExtra("title", title);
		} else {
			intent = new Intent().setClassName(context, "com.iflytek.uvoice.res.StartUpClientTransitActivity");
			intent.setData(Uri.parse(link_url));
		}
		return intent;
	}
}
