/*
 * Scroller that replaces the duration of every five-argument startScroll call with the one fixed
 * in the constructor, so scrolls driven through it always take that set time.
 */
package com.melvolia.southmoney.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls always last the given duration (ms), whatever the caller asks.
 */
public class SMScroller extends Scroller {
    private int mDuration;

    public SMScroller(Context context, Interpolator interpolator, boolean flywheel, int duration) {
        super(context, interpolator, flywheel);
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is dropped, and mDuration is used instead.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
