package com.mivorio.dev130378.app241568;

/**
 * Toggles the time view between visible (0) and invisible (4) on each run to make it blink; the
 * boolean field holds the blink phase.
 */
final class BlinkRunnable160 implements Runnable {
    final Radio72160 radio;

    BlinkRunnable160(Radio72160 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.shuffleEnabled)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            radio.shuffleEnabled = !radio.shuffleEnabled;
        }
    }
}
