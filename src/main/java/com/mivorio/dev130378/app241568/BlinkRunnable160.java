/*
 * Each run toggles the activity's time view between visible and invisible, so repeated runs make
 * the elapsed time blink.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class BlinkRunnable160 implements Runnable {
    final Radio72160 radio;

    BlinkRunnable160(Radio72160 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.timeView != null) {
            if (radio.timeHidden)
                radio.timeView.setVisibility(View.VISIBLE);
            else
                radio.timeView.setVisibility(View.INVISIBLE);
            // The flag is flipped after the change, so the next run does the opposite; with no
            // time view the flag stays put.
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
