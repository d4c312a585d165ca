package com.iflytek.uvoice.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.iflytek.common.util.DensityUtils;

/**
 * 主播、样音标签的圆角背景，颜色取标签的rgb值，无效时用默认色
 */
public class GradientBackgroundFactory {
	private static final String DEFAULT_COLOR = "#FF6A3D";

	private final float radius;

	public GradientBackgroundFactory(Context context) {
		// The corner radius is 2dp, converted to pixels once for this context's density.
		radius = DensityUtils.dp2px(2, context);
	}

	public String getDefaultColor() {
		return DEFAULT_COLOR;
	}

	public Drawable createBackground(String rgb) {
		int color;
		// RuntimeException is caught rather than only IllegalArgumentException, so any parse
		// failure of rgb falls back to DEFAULT_COLOR.
		try {
			color = Color.parseColor(rgb);
		} catch (RuntimeException e) {
			color = Color.parseColor(DEFAULT_COLOR);
		}
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(radius);
		drawable.setColor(color);
		return drawable;
	}
}
