/*
 * setReferenceTime runs mUpdateTimeTask at once. The task sets the relative text and reposts
 * itself a minute later through the view's handler, so the text keeps refreshing. Pending
 * callbacks are removed before each run so only one chain is running, and detaching from the
 * window stops it.
 */
package com.melvolia.southmoney.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a time (ms) relative to now, e.g. "5 minutes ago", refreshed every minute.
 */
public class RelativeTimeTextView extends TextView {
    private long mReferenceTime;

    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Passing MINUTE_IN_MILLIS as the minimum resolution means gaps under a minute are
            // shown in minutes, never in seconds.
            setText(DateUtils.getRelativeTimeSpanString(mReferenceTime,
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
        }
    };

    public RelativeTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReferenceTime(long referenceTime) {
        mReferenceTime = referenceTime;
        removeCallbacks(mUpdateTimeTask);
        mUpdateTimeTask.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mUpdateTimeTask);
    }
}
