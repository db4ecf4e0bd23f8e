/*
 * Each run flips timeText between visible and invisible and stores the opposite state in
 * timeHidden, so posting it repeatedly makes the time blink; a null timeText leaves both view and
 * flag unchanged.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class Radio20185BlinkRunnable implements Runnable {
    final Radio20185 radio;

    Radio20185BlinkRunnable(Radio20185 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (radio.timeText != null) {
            if (radio.timeHidden) {
                radio.timeText.setVisibility(View.VISIBLE);
            } else {
                radio.timeText.setVisibility(View.INVISIBLE);
            }
            Radio20185 radio20185 = radio;
            if (!radio.timeHidden) {
                z = true;
            }
            // Inverts timeHidden so the next run shows the opposite visibility.
            radio20185.timeHidden = z;
        }
    }
}
