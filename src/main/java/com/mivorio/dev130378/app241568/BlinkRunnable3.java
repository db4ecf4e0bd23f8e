package com.mivorio.dev130378.app241568;

import android.view.View;

final class BlinkRunnable3
implements Runnable {
    final Radio20179 radio;

    BlinkRunnable3(Radio20179 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            // Each run shows or hides the time view by timeHidden, then flips timeHidden. Repeated runs
            // alternate VISIBLE and INVISIBLE.
            if (this.radio.timeHidden) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Radio20179 radio = this.radio;
            boolean bl = !this.radio.timeHidden;
            radio.timeHidden = bl;
        }
    }
}
