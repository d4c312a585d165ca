/*
 * Shows a single speaker's avatar and name, and the work's text as lyric rows in an LrcView. Rows
 * are built in a Runnable posted through AppCache.post and sent back to progressHandler as
 * messages. Message 2 only sets the rows. Message 3 sets them and starts syncing. Message 1
 * repeats every 300 ms, feeding the player's current position to the LrcView. updateProgress does
 * nothing because this polling drives the view instead. stopLyricSync removes queued message-1
 * polls.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.BizCacheHelper;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.lg.lrcview_master.LrcView;
import com.lg.lrcview_master.d_2;

import java.util.List;

/**
 * 单主播文本视图
 * 
 */
public class OneAnchorTextView extends WorksPlayerView {

	private SimpleDraweeView avatarView;
	private TextView nameView;
	private LrcView lrcView;

	/**
	 * Created with the no-argument Handler constructor, so it runs its messages on the looper of
	 * the thread that constructs this view.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				lrcView.a(PlayerHelper.getPlayerService().getCurrentPosition(),false, false);
				// The poll reschedules itself only while the current position does not exceed the
				// duration, so it ends by itself once playback runs past the end.
				if(PlayerHelper.getPlayerService().getCurrentPosition() <= PlayerHelper.getPlayerService().getDuration()){
					progressHandler.sendEmptyMessageDelayed(1, 300);
				}
				break;
			case 2:
				lrcView.setLrcRows((List<d_2>) msg.obj);
				break;
			case 3:
				lrcView.setLrcRows((List<d_2>) msg.obj);
				startLyricSync();
				break;
			default:
				break;
			}
		}
	};

	public OneAnchorTextView(Context context) {
		super(context);
	}

	/**
	 * 引入歌词
	 */
	private void loadLyrics(final int position, final boolean autoScroll) {

		if (lrcView == null) {
			return;
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				List<d_2> list = BizCacheHelper.buildLrcRows(
						works.getWorksText(), position);
				if (autoScroll) {
					progressHandler.obtainMessage(3, list).sendToTarget();
				} else {
					progressHandler.obtainMessage(2, list).sendToTarget();
				}
			}
		};

		AppCache.post(task);
	}

	/**
	 * 同步歌词滚动
	 */
	private void startLyricSync() {
		if (lrcView != null) {
			lrcView.a(PlayerHelper.getPlayerService()
					.getCurrentPosition(),true, false);
		}
		
		// This first poll is scheduled even when lrcView is null.
		progressHandler.sendEmptyMessageDelayed(1, 300);
	}

	/**
	 * 暂停歌词滚动
	 */
	private void stopLyricSync() {
		if (lrcView != null) {
			// The pending polls are removed only when lrcView exists.
			lrcView.a(0,false, false);
			progressHandler.removeMessages(1);
		}
	}

	@Override
	public View createView() {
		View root = LayoutInflater.from(context).inflate(
				R.layout.oneanchor_text_layout, null);
		avatarView = (SimpleDraweeView) root
				.findViewById(R.id.anchor_header);
		nameView = (TextView) root.findViewById(R.id.anchor_name);

		lrcView = (LrcView) root.findViewById(R.id.lyricesplayer);
		lrcView.setDurationForLRCScroll(500);
		lrcView.setTouchAble(false);
		lrcView.setTextSizeChangeSmooth(false);
		lrcView.setTextSizeForHightLightLrc(18);
		lrcView.setTextSizeForOtherLrc(16f);
		lrcView.setTextColorForHightLightLrc(context.getResources().getColor(
				R.color.lrc_heightlight_color));
		lrcView.setTextColorForOtherLrc(context.getResources().getColor(
				R.color.lrc_other_color));
		return root;
	}

	@Override
	public void updateProgress(int position, int total) {
		return;
	}

	@Override
	public void bindWorks(BaseWorks works) {
		this.works = works;
		if (this.works != null) {
			if (StringUtils.isNotEmpty(this.works.getSpeakerImgUrl())) {
				ImageLoader.displayImage(avatarView,this.works.getSpeakerImgUrl());
			}

			if (StringUtils.isNotEmpty(this.works.getSpeakerName())) {
				nameView.setVisibility(View.VISIBLE);
				nameView.setText(this.works.getSpeakerName());
			} else {
				nameView.setVisibility(View.GONE);
			}

			if(StringUtils.isNotEmpty(this.works.getWorksText())){
				// Only loads rows when the works text is not empty; the avatar is likewise left
				// unchanged when no image URL is given.
				loadLyrics(10000, false);
			}
		}
	}

	@Override
	public void start() {
		// Rows arrive later as message 3, which then calls startLyricSync.
		loadLyrics(PlayerHelper.getPlayerService().getDuration()+1, true);
	}

	@Override
	public void reset() {
		stopLyricSync();
	}

	@Override
	public void stop() {
		// Rows are rebuilt in the background and arrive as message 2, after stopLyricSync has
		// already run, so syncing is not restarted.
		loadLyrics(10000, false);
		stopLyricSync();
	}
}
