package com.mivorio.dev130378.app241568;

import android.view.View;

final class BlinkRunnable12 implements Runnable {

    private final Radio72168 radio;

    BlinkRunnable12(Radio72168 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Each run flips timeHidden, so repeated runs alternate the view between visible and
        // invisible.
        if (radio.timeCurrentView != null) {
            // The view is shown when timeHidden is true and hidden when false.
            if (radio.timeHidden) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
