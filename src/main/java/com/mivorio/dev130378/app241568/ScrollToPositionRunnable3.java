package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info view.
 */
final class ScrollToPositionRunnable3 implements Runnable {

    private final Radio72165 radio;
    private final ScrollView scrollView;

    ScrollToPositionRunnable3(Radio72165 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // The saved offset is applied to the y axis only, with x fixed at 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
