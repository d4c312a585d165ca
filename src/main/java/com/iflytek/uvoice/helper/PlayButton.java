/*
 * Round play control built from three overlaid views: a status icon, an indeterminate loading
 * spinner and a CircleProgress ring. Each show or set method makes one of them visible and hides
 * the others, and the ring reads playback position and duration from the player service through
 * the ProgressProvider methods.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.The.voice.of.God.R;
import com.iflytek.controlview.CircleProgress;
import com.iflytek.musicplayer.PlayerService;

/**
 * 播放按钮，有三个状态：加载中，播放中，暂停中
 */
public class PlayButton extends RelativeLayout implements CircleProgress.ProgressProvider {
	private ImageView			iconView;
	private CircleProgress		roundBar;
	private ProgressBar loadingBar;
	private Context context;

	public PlayButton(Context context) {
		super(context);
		inflateLayout(context);
	}

	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	public PlayButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
	}

	/**
	 * Inflates the layout and adds it as this view's child, with spinner and ring hidden at first.
	 * Exceptions are printed and swallowed, which leaves the view fields null; the null checks in
	 * later methods allow for that.
	 */
	private void inflateLayout(Context context) {
		this.context = context;
		try {
			LayoutInflater inflater 	= LayoutInflater.from(context);
			if (inflater != null) {
				View layout = inflater.inflate(R.layout.playbutton, null, false);
				iconView	= (ImageView)layout.findViewById(R.id.icon);
				loadingBar	= (ProgressBar)layout.findViewById(R.id.loadingbar);
				loadingBar.setVisibility(View.INVISIBLE);
				roundBar	= (CircleProgress)layout.findViewById(R.id.roundbar);
				roundBar.setProvider(this);
				roundBar.setVisibility(View.INVISIBLE);
				this.addView(layout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void showLoading() {
		if (iconView != null) {
			iconView.setVisibility(View.INVISIBLE);
		}

		if (loadingBar != null) {
			loadingBar.setVisibility(View.VISIBLE);
		}

		if (roundBar != null) {
			// The ring is reset whenever it is hidden, here and in setPlayStatusIcon.
			roundBar.reset();
			roundBar.setVisibility(View.INVISIBLE);
		}
	}

	public void showProgress(int loadedLenInPercent) {
		iconView.setVisibility(View.INVISIBLE);
		loadingBar.setVisibility(View.INVISIBLE);
		if (roundBar != null) {
			roundBar.setVisibility(View.VISIBLE);
			// Shows only the ring and hands the percent to CircleProgress.start.
			roundBar.start(loadedLenInPercent);
		}
	}

	@Override
	public int getCurProgressInMilli() {
		// Position in milliseconds from the player service, or 0 when getPlayerService returns
		// null.
		PlayerService service = PlayerHelper.getPlayerService();
		if (service != null) {
			return service.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public int getMaxProgressInMilli() {
		// Duration in milliseconds, with the same fallback of 0.
		PlayerService service = PlayerHelper.getPlayerService();
		if (service != null) {
			return service.getDuration();
		}
		return 0;
	}


	public void setCircleProgressColor(int color) {
		roundBar.setPaintColor(color);
	}


	public void setContentSize(int size) {
		// Gives the icon, ring and spinner the same square size in pixels; each child's params
		// must be RelativeLayout.LayoutParams or the cast throws.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
		layoutParams.height  = size;
		layoutParams.width  = size;
		iconView.setLayoutParams(layoutParams);

		layoutParams = (RelativeLayout.LayoutParams) roundBar.getLayoutParams();
		layoutParams.height  = size;
		layoutParams.width  = size;
		roundBar.setLayoutParams(layoutParams);

		layoutParams = (RelativeLayout.LayoutParams) loadingBar.getLayoutParams();
		layoutParams.height  = size;
		layoutParams.width  = size;
		loadingBar.setLayoutParams(layoutParams);
	}

	public void setLoadingRes(int res) {
		// Resolves res through the saved context; setLoadingStatusDrawable takes an already built
		// drawable instead.
		Drawable drawable = context.getResources().getDrawable(res);
		loadingBar.setIndeterminateDrawable(drawable);
	}

	public void setLoadingStatusDrawable(Drawable drawable) {
		if(loadingBar != null) {
			loadingBar.setIndeterminateDrawable(drawable);
		}
	}

	public void setPauseBgImg(int rid) {
		if(roundBar != null) {
			roundBar.setBackgroundResource(rid);
		}
	}

	public void setPlayStatusIcon(int rid) {
		if(iconView != null) {
			// A negative rid leaves the icon as it is, but the spinner and ring are still hidden.
			if (rid > -1) {
				iconView.setBackgroundResource(rid);
				iconView.setVisibility(View.VISIBLE);
			}
		}

		if(loadingBar != null) {
			loadingBar.setVisibility(View.INVISIBLE);
		}

		if(roundBar != null) {
			roundBar.reset();
			roundBar.setVisibility(View.INVISIBLE);
		}
	}
}
