/*
 * Each run flips the radio's current-time view between visible and invisible, using timeHidden to
 * remember the last step; a null view makes the run do nothing.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class CursorBlinkTask20173 implements Runnable {
    final Radio20173 radio;

    CursorBlinkTask20173(Radio20173 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.timeHidden) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);

            }
            // INVISIBLE keeps the view's layout space, so blinking does not shift nearby views.
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
