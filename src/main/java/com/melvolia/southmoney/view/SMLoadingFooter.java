/*
 * Holds an inflated footer view and a state flag. setState records Idle or Loading and shows the
 * inner content only while Loading. The constructor starts in Idle, so nothing is visible until
 * setState(Loading) is called.
 */
package com.melvolia.southmoney.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melvolia.southmoney.R;

/**
 * A list footer that shows a spinner and a loading label while a page loads, and nothing when
 * idle.
 */
public class SMLoadingFooter {
    private View mLoadingFooter;
    private View mContent;
    private State mState;

    public enum State {
        Idle, Loading
    }

    public SMLoadingFooter(Context context) {
        mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.view_loading_footer, null);
        // Visibility is toggled on this inner view, never on the footer root that getView hands
        // out.
        mContent = mLoadingFooter.findViewById(R.id.loading_footer_content);
        setState(State.Idle);
    }

    public View getView() {
        return mLoadingFooter;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        // Only the inner content is hidden: a hidden list footer row would still take its height.
        mContent.setVisibility(state == State.Loading ? View.VISIBLE : View.GONE);
    }
}
