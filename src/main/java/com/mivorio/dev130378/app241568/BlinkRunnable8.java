/*
 * Flips the visibility of Radio72159's current-time view on each run, so repeated runs make the
 * time blink; while the view is null, timeHidden is not toggled either.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class BlinkRunnable8 implements Runnable {
    final Radio72159 radio;

    BlinkRunnable8(Radio72159 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.timeHidden) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // timeHidden holds the blink phase here: true means the view is hidden.
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
