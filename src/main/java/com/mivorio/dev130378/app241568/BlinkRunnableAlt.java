/*
 * Flips the time view between VISIBLE and INVISIBLE on each run, keeping radio.timeHidden in step,
 * so repeated posts make it blink; nothing happens while timeCurrentView is null.
 */
package com.mivorio.dev130378.app241568;

/**
 * Toggles visibility of the time display to create a blinking effect.
 */
final class BlinkRunnableAlt implements Runnable {

    private final Radio72166 radio;

    BlinkRunnableAlt(Radio72166 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            if (radio.timeHidden) {
                radio.timeCurrentView.setVisibility(android.view.View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(android.view.View.INVISIBLE);
            }
            // The flag is flipped after the view changes, so it records whether the view is now
            // hidden and two runs return it to where it started.
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
