package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info view.
 */
final class ScrollRunnable2 implements Runnable {

    private final Radio72164 radio;
    private final ScrollView scrollView;

    ScrollRunnable2(Radio72164 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // Only the vertical offset is restored; the horizontal position is always reset to 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
