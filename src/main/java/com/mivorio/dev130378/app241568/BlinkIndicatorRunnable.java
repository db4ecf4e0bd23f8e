/*
 * Each run flips the current-time view between visible and invisible and inverts radio.timeHidden
 * to match; while timeCurrentView is null nothing changes, not even the flag.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
    final Radio20176 radio;

    BlinkIndicatorRunnable(final Radio20176 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean z = true;
        if (this.radio.timeCurrentView != null) {
            if (this.radio.timeHidden) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Radio20176 radio20176 = this.radio;
            if (this.radio.timeHidden) {
                z = false;
            }
            radio20176.timeHidden = z;
        }
    }
}
