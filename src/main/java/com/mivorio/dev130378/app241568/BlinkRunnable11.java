package com.mivorio.dev130378.app241568;

/**
 * Toggles the time display between VISIBLE and INVISIBLE to make it blink.
 */
final class BlinkRunnable11 implements Runnable {

    private final Radio72165 radio;

    BlinkRunnable11(Radio72165 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Without a time view the phase flag is not flipped either, so blinking resumes in the
        // same phase.
        if (radio.timeCurrentView != null) {
            // The flag tracks the blink phase: each run shows the view if it was hidden and hides
            // it otherwise.
            if (radio.paused) {
                radio.timeCurrentView.setVisibility(android.view.View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(android.view.View.INVISIBLE);
            }
            radio.paused = !radio.paused;
        }
    }
}
