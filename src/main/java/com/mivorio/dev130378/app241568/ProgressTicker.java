package com.mivorio.dev130378.app241568;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the time label while playback is paused: from start() to stop() it runs the screen's
 * blink runnable (which toggles the label) every half second on the main thread.
 * One name for this role: the callers' CoreTimer and ProgressIndicator, and the
 * startBlinking/stopBlinking forms, stand for it.
 */
public final class ProgressTicker implements Runnable {
    static final long BLINK_INTERVAL_MILLIS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blink;
    private boolean running;

    public ProgressTicker(Runnable blink) {
        this.blink = blink;
    }

    public void start() {
        // Keeps a second start from posting a second chain, which would blink twice as fast.
        if (!running) {
            running = true;
            handler.post(this);
        }
    }

    public void stop() {
        // removeCallbacks drops the pending post; clearing running stops a run already under way
        // from posting again.
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (running) {
            blink.run();
            handler.postDelayed(this, BLINK_INTERVAL_MILLIS);
        }
    }
}
