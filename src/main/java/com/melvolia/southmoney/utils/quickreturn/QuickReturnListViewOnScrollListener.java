/*
 * Scroll listener that moves one or two views by changing their translationY in step with the
 * list, measuring each step from the top offset of the row that was first on the previous call.
 * onScroll forwards to the extra listeners first, then computes dy and moves both views, clamping
 * each between 0 and its own translation. onScrollStateChanged also forwards and, when enabled,
 * animates both views back to 0 once the list goes idle. mPrevFirstVisibleItem and mPrevTop carry
 * the previous position from one call to the next.
 */
package com.melvolia.southmoney.utils.quickreturn;

import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides the given views away as the list scrolls down and back as it scrolls up: up to their
 * (negative) translation for HEADER, down to their (positive) translation for FOOTER. The second
 * view may be null. Every scroll callback is forwarded to the extra listeners.
 */
public class QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {
    private QuickReturnType mQuickReturnType;
    private View mView;
    private int mTranslation;
    private View mSecondView;
    private int mSecondTranslation;
    private boolean mCanSlideInIdleScrollState;
    /**
     * These are called before this listener's own handling on every callback, in registration
     * order.
     */
    private List<AbsListView.OnScrollListener> mExtraOnScrollListeners = new ArrayList<>();
    /**
     * Adapter position and top offset of the first visible row at the last onScroll. Both are 0
     * before the first call.
     */
    private int mPrevFirstVisibleItem;
    private int mPrevTop;

    /**
     * @param quickReturnType a QuickReturnType ordinal, HEADER (0) or FOOTER (1)
     */
    public QuickReturnListViewOnScrollListener(int quickReturnType, View view, int translation,
                                               View secondView, int secondTranslation) {
        // The int is used as an index into QuickReturnType.values().
        mQuickReturnType = QuickReturnType.values()[quickReturnType];
        mView = view;
        mTranslation = translation;
        mSecondView = secondView;
        mSecondTranslation = secondTranslation;
    }

    /**
     * When true, the views slide fully back in once scrolling stops.
     */
    public void setCanSlideInIdleScrollState(boolean canSlideInIdleScrollState) {
        mCanSlideInIdleScrollState = canSlideInIdleScrollState;
    }

    public void registerExtraOnScrollListener(AbsListView.OnScrollListener listener) {
        mExtraOnScrollListeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener listener : mExtraOnScrollListeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
        if (scrollState == SCROLL_STATE_IDLE && mCanSlideInIdleScrollState) {
            slideIn(mView);
            slideIn(mSecondView);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        for (AbsListView.OnScrollListener listener : mExtraOnScrollListeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        View first = view.getChildAt(0);
        if (first == null) {
            return;
        }
        // The row that was first last time gives the distance scrolled since then (positive when
        // scrolling down); if it is no longer shown, the views stay where they are.
        View prevFirst = view.getChildAt(mPrevFirstVisibleItem - firstVisibleItem);
        // Example: last time row 5 was first with top -10. If row 5 is still first with top -40,
        // dy is 30 (scrolled down). If row 4 is now first, row 5 is child 1, and with top 20 dy is
        // -30. If row 6 is now first, the index is -1, so there is no child and dy is 0.
        int dy = prevFirst == null ? 0 : mPrevTop - prevFirst.getTop();
        mPrevFirstVisibleItem = firstVisibleItem;
        mPrevTop = first.getTop();
        slide(mView, mTranslation, dy);
        slide(mSecondView, mSecondTranslation, dy);
    }

    private void slide(View v, int translation, int dy) {
        if (v == null || dy == 0) {
            return;
        }
        // Cancels any running slide-in animation, so it doesn't fight the direct setTranslationY
        // below.
        v.animate().cancel();
        // A header moves against dy and a footer with it. Scrolling down 30 px shifts a header by
        // -30 and a footer by +30.
        float y = v.getTranslationY() + (mQuickReturnType == QuickReturnType.HEADER ? -dy : dy);
        // Clamps to the range between 0 and translation, whatever its sign. With translation -120,
        // a y of -150 becomes -120 and a y of 10 becomes 0.
        v.setTranslationY(Math.max(Math.min(y, Math.max(0, translation)), Math.min(0, translation)));
    }

    private void slideIn(View v) {
        if (v != null) {
            // Animated, unlike slide, which jumps. An onScroll that arrives during the animation
            // cancels it.
            v.animate().translationY(0);
        }
    }
}
