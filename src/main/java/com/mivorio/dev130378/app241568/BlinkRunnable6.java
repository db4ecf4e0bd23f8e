package com.mivorio.dev130378.app241568;

import android.view.View;

/**
 * Each run toggles timeHidden and shows or hides the time view to match, making it blink when
 * posted repeatedly.
 */
final class BlinkRunnable6
        implements Runnable
{
    final Radio72156 radio;

    BlinkRunnable6(Radio72156 radio) {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.timeCurrentView != null) {
            if (radio.timeHidden) {
                // 0 is VISIBLE and 4 is INVISIBLE, so the view keeps its layout space while
                // hidden.
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            boolean infoLoaded = !radio.timeHidden;
            radio.timeHidden = infoLoaded;
        }
    }
}
