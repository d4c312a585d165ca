/*
 * Stand-in for Fresco's GenericDraweeHierarchy (com.facebook.fresco, not usable here: see SimpleDraweeView):
 * holds a drawee view's placeholder, shown while the view has no image of its own, and its rounding.
 */
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class GenericDraweeHierarchy {
    private final ImageView view;
    private Drawable placeholder;
    private RoundingParams roundingParams = new RoundingParams();

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
    }

    public void setPlaceholderImage(int resourceId) {
        boolean showing = view.getDrawable() == null || view.getDrawable() == placeholder;
        placeholder = view.getContext().getDrawable(resourceId);
        if (showing) {
            view.setImageDrawable(placeholder);
        }
    }

    public RoundingParams getRoundingParams() {
        return roundingParams;
    }

    public void setRoundingParams(RoundingParams roundingParams) {
        this.roundingParams = roundingParams == null ? new RoundingParams() : roundingParams;
        view.invalidate();
    }
}
