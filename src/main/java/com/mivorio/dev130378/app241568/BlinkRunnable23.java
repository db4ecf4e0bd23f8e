package com.mivorio.dev130378.app241568;

import android.view.View;

final class BlinkRunnable23 implements Runnable {
    final Radio72164 radio;

    BlinkRunnable23(Radio72164 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips timeHidden and shows or hides the view to match, so repeated posts
        // make the current-time label blink.
        boolean z = false;
        if (this.radio.currentTimeView != null) {
            if (this.radio.timeHidden) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the layout space, so surrounding views do not shift while
                // blinking.
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Radio72164 owner = this.radio;
            if (!this.radio.timeHidden) {
                z = true;
            }
            owner.timeHidden = z;
        }
    }
}
