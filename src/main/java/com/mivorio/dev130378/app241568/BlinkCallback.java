package com.mivorio.dev130378.app241568;

/**
 * Radio20178's paused-time blink: each run shows or hides the time view and flips pendingFlag.
 */
final class BlinkCallback
implements Runnable {
    final Radio20178 radio;

    BlinkCallback(Radio20178 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            this.radio.currentTimeView.setVisibility(this.radio.pendingFlag ? 0 : 4);
            this.radio.pendingFlag = !this.radio.pendingFlag;
        }
    }
}
