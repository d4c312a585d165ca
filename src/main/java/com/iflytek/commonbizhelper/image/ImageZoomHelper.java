package com.iflytek.commonbizhelper.image;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows an item's image full size in a zoom view that covers the container, growing it out of the item's place;
 * a tap or hide() shrinks it back.
 */
public class ImageZoomHelper {
	private static final int STATE_SHOWN = 0;
	private static final int STATE_HIDDEN = 1;
	private static final long DURATION = 250;

	private int state = STATE_HIDDEN;
	private ViewGroup container;
	private View itemView;
	private ImageView zoomView;

	public void showZoom(ViewGroup container, View itemView, ImageView zoomView, String thumbUrl, String imageUrl) {
		zoomIn(container, itemView, zoomView, thumbUrl, imageUrl, false);
	}

	/** @param local imageUrl is a local file path */
	public void zoomIn(ViewGroup container, View itemView, ImageView zoomView, String thumbUrl, String imageUrl, boolean local) {
		this.container = container;
		this.itemView = itemView;
		this.zoomView = zoomView;
		state = STATE_SHOWN;
		// Thumbnail first, then the full image. The second call replaces the view's uri tag, so a
		// late thumbnail is not shown over it.
		ImageLoader.display(zoomView, thumbUrl);
		if (local) {
			ImageLoader.loadLocalImage(zoomView, imageUrl);
		} else {
			ImageLoader.loadImage(zoomView, imageUrl);
		}
		zoomView.setOnClickListener(v -> hide());
		zoomView.setVisibility(View.VISIBLE);
		zoomView.bringToFront();
		float[] place = itemPlace();
		// Pivot at the top-left so itemPlace's scale and offset line up with the item's corner.
		zoomView.setPivotX(0);
		zoomView.setPivotY(0);
		zoomView.setScaleX(place[0]);
		zoomView.setScaleY(place[1]);
		zoomView.setTranslationX(place[2]);
		zoomView.setTranslationY(place[3]);
		zoomView.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(DURATION);
	}

	public int getState() {
		return state;
	}

	public void hide() {
		if (state != STATE_SHOWN) {
			return;
		}
		state = STATE_HIDDEN;
		// Captured so the end action hides this view even if a later zoomIn sets another one.
		final ImageView view = zoomView;
		float[] place = itemPlace();
		// Measured again, in case the item moved since zooming in.
		view.animate().scaleX(place[0]).scaleY(place[1]).translationX(place[2]).translationY(place[3])
				.setDuration(DURATION).withEndAction(() -> view.setVisibility(View.GONE));
	}

	public void hideZoom() {
		hide();
	}

	/** Scale and offset that put the zoom view over the item's place in the container. */
	private float[] itemPlace() {
		int[] item = new int[2];
		int[] box = new int[2];
		itemView.getLocationInWindow(item);
		container.getLocationInWindow(box);
		// Scales the container-sized view down to the item, e.g. item 200 in container 800 gives
		// 0.25; a container with no size gives 1.
		float sx = container.getWidth() > 0 ? (float) itemView.getWidth() / container.getWidth() : 1;
		float sy = container.getHeight() > 0 ? (float) itemView.getHeight() / container.getHeight() : 1;
		// Offsets take the zoom view to sit at the container's top-left.
		return new float[] {sx, sy, item[0] - box[0], item[1] - box[1]};
	}
}
