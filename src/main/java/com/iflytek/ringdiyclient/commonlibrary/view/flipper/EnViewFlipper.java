package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

public class EnViewFlipper extends ViewFlipper {
    private OnFlipListener listener;
    private Context animContext;
    private int nextIn, prevIn, nextOut, prevOut;
    private boolean manual;
    /**
     * Starts at -1 so the first reportShown fires even for child 0.
     */
    private int shown = -1;
    private int interval = 3000;
    private boolean flipping;
    /**
     * Reposts itself while flipping. The overrides below never call super, so auto flipping runs
     * only through this task.
     */
    private final Runnable flipTask = new Runnable() {
        @Override
        public void run() {
            if (flipping) {
                showNext();
                postDelayed(this, interval);
            }
        }
    };
    private final GestureDetector gestures;

    public EnViewFlipper(Context context) {
        this(context, null);
    }

    public EnViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:flipInterval from XML. The default is 3000 ms.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.flipInterval});
        interval = a.getInt(0, interval);
        a.recycle();
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Must return true, or the detector never receives the later fling and tap events.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener != null && listener.onFlipViewClick(getCurrentView(), getDisplayedChild());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Ignores flings when there are fewer than two children or the motion is mostly
                // vertical.
                if (getChildCount() < 2 || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                // Set around the switch so reportShown reports it as manual, then cleared.
                manual = true;
                if (velocityX < 0) {
                    showNext();
                } else {
                    showPrevious();
                }
                manual = false;
                // Restarts the timer so the next auto flip waits a full interval after a swipe.
                if (isFlipping()) {
                    stopFlipping();
                    startFlipping();
                }
                return true;
            }
        });
    }

    public void setOnFlipListener(OnFlipListener listener) {
        this.listener = listener;
    }

    public void setInAnimations(Context context, int nextIn, int prevIn) {
        animContext = context;
        this.nextIn = nextIn;
        this.prevIn = prevIn;
    }

    public void setOutAnimations(Context context, int nextOut, int prevOut) {
        animContext = context;
        this.nextOut = nextOut;
        this.prevOut = prevOut;
    }

    @Override
    public void setFlipInterval(int milliseconds) {
        super.setFlipInterval(milliseconds);
        // flipTask reads this copy, so a new interval takes effect from the next scheduled flip.
        interval = milliseconds;
    }

    @Override
    public void startFlipping() {
        flipping = true;
        // Removing first keeps repeated calls from queuing two tasks.
        removeCallbacks(flipTask);
        postDelayed(flipTask, interval);
    }

    @Override
    public void stopFlipping() {
        flipping = false;
        removeCallbacks(flipTask);
    }

    @Override
    public boolean isFlipping() {
        return flipping;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the task but kept flipping set, so this resumes it.
        if (flipping) {
            startFlipping();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops posting while detached without clearing flipping.
        removeCallbacks(flipTask);
        super.onDetachedFromWindow();
    }

    public void startAutoFlip() {
        startFlipping();
    }

    public void stopAutoFlip() {
        stopFlipping();
    }

    public boolean isAutoFlipping() {
        return isFlipping();
    }

    private void useAnimations(int in, int out) {
        // Nothing is applied until a context is given. An id of 0 clears that animation.
        if (animContext != null) {
            setInAnimation(in != 0 ? AnimationUtils.loadAnimation(animContext, in) : null);
            setOutAnimation(out != 0 ? AnimationUtils.loadAnimation(animContext, out) : null);
        }
    }

    @Override
    public void showNext() {
        // The animations are chosen per direction before the switch happens.
        useAnimations(nextIn, nextOut);
        super.showNext();
        reportShown();
    }

    @Override
    public void showPrevious() {
        useAnimations(prevIn, prevOut);
        super.showPrevious();
        reportShown();
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        reportShown();
    }

    private void reportShown() {
        int index = getDisplayedChild();
        // Reports only real changes. For example, showNext with one child reports nothing.
        if (index != shown) {
            shown = index;
            if (listener != null) {
                // onFlipped receives !manual while onPageChanged receives manual, so the two flags
                // are opposites.
                listener.onFlipped(index, !manual);
                listener.onPageChanged(index, manual);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees the event first. super handles it only when the detector does
        // not consume it.
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
