package com.mivorio.dev130378.app241568;

import android.view.View;

/**
 * Toggles currentTimeView between visible and invisible each run to make it blink. The
 * timeHidden flag is used as the toggle.
 */
final class Radio72153BlinkRunnable implements Runnable {
    final Radio72153 radio;

    Radio72153BlinkRunnable(Radio72153 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (radio.currentTimeView != null) {
            if (radio.timeHidden) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Radio72153 radio72153 = radio;
            if (!radio.timeHidden) {
                z = true;
            }
            // Inverts timeHidden so the next run shows the opposite visibility.
            radio72153.timeHidden = z;
        }
    }
}
