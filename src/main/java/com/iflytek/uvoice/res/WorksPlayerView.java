/*
 * Base for views that show a work during playback: it keeps the context and the bound works for
 * subclasses, which build their view in createView and react to progress and player callbacks.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.view.View;

import com.iflytek.domain.bean.BaseWorks;

/**
 * 作品播放视图
 * 
 */
abstract public class WorksPlayerView {

	protected Context context;
	protected BaseWorks works;

	public WorksPlayerView(Context context) {
		this.context = context;
	}

	abstract public View createView();

	abstract public void updateProgress(int position, int total);

	abstract public void bindWorks(BaseWorks works);

	// 开始播放回调
	abstract public void start();

	// 准备播放回调
	abstract public void reset();

	// 暂停切换歌曲回调
	abstract public void stop();
}
