/*
 * Toggles the current-time view between visible and invisible on each run. The shared timeHidden
 * flag on Radio20184 records which state was last set, and nothing happens while that view is
 * null.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    final Radio20184 radio;

    BlinkRunnable5(Radio20184 radio20184) {
        this.radio = radio20184;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.timeHidden) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.radio.timeHidden = !this.radio.timeHidden;
        }
    }
}
