/*
 * Makes Radio72162's current-time text blink: each run swaps the view between visible and
 * invisible and flips timeHidden to record which state it left.
 */
package com.mivorio.dev130378.app241568;

import android.widget.TextView;

final class BlinkRunnable9 implements Runnable {
    final Radio72162 radio;

    BlinkRunnable9(Radio72162 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no view, timeHidden is not toggled either.
        if (radio.currentTimeView != null) {
            // timeHidden true means the view was hidden by the previous run, so this run shows it
            // again.
            if (radio.timeHidden)
            {
                radio.currentTimeView.setVisibility(TextView.VISIBLE);
            } else
            {
                radio.currentTimeView.setVisibility(TextView.INVISIBLE);
            }
            // The inverse of timeHidden is stored so that the next run takes the opposite branch.
            boolean flag;
            if (!radio.timeHidden)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            radio.timeHidden = flag;
        }
    }
}
