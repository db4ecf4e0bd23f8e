package com.mivorio.dev130378.app241568;

import android.view.View;

final class BlinkRunnable10 implements Runnable {
    final Radio72163 radio;

    BlinkRunnable10(Radio72163 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips timeHidden and shows or hides the view to match, so repeated posts make
        // the time label blink.
        boolean z = false;
        if (this.radio.timeView != null) {
            if (this.radio.timeHidden) {
                this.radio.timeView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the layout space, so surrounding views do not shift while
                // blinking.
                this.radio.timeView.setVisibility(View.INVISIBLE);
            }
            Radio72163 owner = this.radio;
            if (!this.radio.timeHidden) {
                z = true;
            }
            owner.timeHidden = z;
        }
    }
}
