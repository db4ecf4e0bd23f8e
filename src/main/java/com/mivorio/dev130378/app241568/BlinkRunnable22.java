package com.mivorio.dev130378.app241568;

import android.view.View;

final class BlinkRunnable22
implements Runnable {
    final Radio20180 radio;

    BlinkRunnable22(Radio20180 radio20180) {
        this.radio = radio20180;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            // timeHidden serves as the blink phase. Each run shows or hides the time view by
            // it, then flips the flag.
            if (this.radio.timeHidden) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Radio20180 radio20180 = this.radio;
            boolean bl = !this.radio.timeHidden;
            radio20180.timeHidden = bl;
        }
    }
}
