/*
 * Each run flips the activity's current-time view between visible and invisible, so repeated runs
 * make it blink.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class BlinkRunnable161 implements Runnable {
    final Radio72161 radio;

    BlinkRunnable161(Radio72161 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.timeHidden)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            // The flag flips only when the view exists, so a missing view never desynchronises the
            // next toggle.
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
