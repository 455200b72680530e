/*
 * Drives a ProcessButton through a timed progress run and reports the result to an
 * OnCompleteListener. start resets the state and posts a runnable that ticks every second while
 * mProgressState is STATE_LOADING; once setProgressState changes it, the next tick ends the run.
 */
package com.melvolia.southmoney.utils;

import android.os.Handler;

import com.dd.processbutton.ProcessButton;

import java.util.Random;

public class ProgressGenerator {

    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERROR = 2;

    private Random random = new Random();

    private OnCompleteListener mListener;
    private int mProgress;
    private int mProgressState = STATE_LOADING;

    public ProgressGenerator(OnCompleteListener listener) {
        mListener = listener;
    }

    public void start(final ProcessButton button) {
        // Each run starts loading from 0, whatever the last run ended in.
        mProgress = 0;
        mProgressState = STATE_LOADING;
        // The Handler binds to the calling thread's Looper, so start must run on a thread that has
        // one.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The increment runs before the state check, so three loading ticks show 30, and a
                // final tick's value is replaced by 100 or -1.
                mProgress += 10;
                button.setProgress(mProgress);
                switch (mProgressState) {
                    case STATE_LOADING:
                        handler.postDelayed(this, 1000L);
                        break;
                    case STATE_SUCCESS:
                        button.setProgress(100);
                        mListener.onSuccess();
                        break;
                    case STATE_ERROR:
                        button.setProgress(-1);
                        mListener.onError();
                        break;
                    default:
                        break;
                }
            }
        }, 1000L);
    }

    private int generateDelay() {
        return random.nextInt(1000);
    }

    /**
     * Takes effect on the next tick; a state set before start is reset to loading.
     */
    public void setProgressState(int state) {
        mProgressState = state;
    }

    public interface OnCompleteListener {
        void onSuccess();

        void onError();
    }

}
