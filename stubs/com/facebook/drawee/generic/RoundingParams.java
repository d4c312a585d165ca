/*
 * Stand-in for Fresco's RoundingParams (com.facebook.fresco, not usable here: see SimpleDraweeView):
 * whether a drawee view's image is drawn clipped to a circle.
 */
package com.facebook.drawee.generic;

public class RoundingParams {
    private boolean roundAsCircle;

    public RoundingParams setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
        return this;
    }

    public boolean getRoundAsCircle() {
        return roundAsCircle;
    }
}
