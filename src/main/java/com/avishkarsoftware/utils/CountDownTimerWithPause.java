/*
 * Counts down against SystemClock.elapsedRealtime by keeping an absolute stop time, so late
 * handler runs don't make it drift: each tick recomputes the time left. start, pause, resume and
 * cancel are synchronized, and all scheduling goes through run, which first removes any pending
 * tick so at most one is queued. onTick and onFinish run on the main thread.
 */
package com.avishkarsoftware.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main looper that calls onTick every interval and onFinish at zero. pause
 * keeps the time left, and resume goes on from it; cancel stops the ticks.
 */
public abstract class CountDownTimerWithPause {
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mStopTimeInFuture;
    private long mPauseTimeRemaining;
    private boolean mRunning = false;
    private boolean mPaused = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                mRunning = false;
                onFinish();
            } else {
                onTick(millisLeft);
                // With 10000 ms left and a 1000 ms interval, the next tick is 1000 ms away. With
                // 300 ms left it is 300 ms away, so the last run lands at or after the stop time
                // and calls onFinish.
                mHandler.postDelayed(this, Math.min(millisLeft, mCountdownInterval));
            }
        }
    };

    public CountDownTimerWithPause(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized CountDownTimerWithPause start() {
        // Clearing mPaused stops an earlier pause from being resumed over a fresh run.
        mPaused = false;
        run(mMillisInFuture);
        return this;
    }

    public synchronized void cancel() {
        mHandler.removeCallbacks(mTick);
        mRunning = false;
    }

    public synchronized void pause() {
        // Pausing a timer that isn't running leaves the stored time and mPaused as they were.
        if (mRunning) {
            mPauseTimeRemaining = mStopTimeInFuture - SystemClock.elapsedRealtime();
            cancel();
            mPaused = true;
        }
    }

    public synchronized void resume() {
        if (mPaused) {
            mPaused = false;
            run(mPauseTimeRemaining);
        }
    }

    private void run(long millisLeft) {
        // Removing first means that calling start twice doesn't queue two tick chains.
        mHandler.removeCallbacks(mTick);
        mStopTimeInFuture = SystemClock.elapsedRealtime() + millisLeft;
        mRunning = true;
        mHandler.post(mTick);
    }
}
