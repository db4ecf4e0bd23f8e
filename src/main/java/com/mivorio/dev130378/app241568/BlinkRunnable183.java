package com.mivorio.dev130378.app241568;

import android.view.View;

/**
 * Toggles Radio20183's current-time label each run, for a blinking display while paused.
 */
final class BlinkRunnable183 implements Runnable {
    final Radio20183 radio;

    BlinkRunnable183(Radio20183 radio20183) {
        this.radio = radio20183;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Without a label the flag stays unchanged, so the next run starts from the same phase.
        if (this.radio.timeCurrentView != null) {
            if (this.radio.timeHidden) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipped after every run, so the label alternates shown and hidden.
            this.radio.timeHidden = !this.radio.timeHidden;
        }
    }
}
