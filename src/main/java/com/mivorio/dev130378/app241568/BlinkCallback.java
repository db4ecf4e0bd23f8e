package com.mivorio.dev130378.app241568;

import android.view.View;

/**
 * Radio20178's paused-time blink: each run shows or hides the time view and flips timeHidden.
 */
final class BlinkCallback
implements Runnable {
    final Radio20178 radio;

    BlinkCallback(Radio20178 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without a time view nothing changes, not even timeHidden.
        if (this.radio.currentTimeView != null) {
            // timeHidden true means the view is hidden now, so this run shows it.
            this.radio.currentTimeView.setVisibility(this.radio.timeHidden ? View.VISIBLE : View.INVISIBLE);
            this.radio.timeHidden = !this.radio.timeHidden;
        }
    }
}
