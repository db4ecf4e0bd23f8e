package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

/**
 * Restores the scroll offset of Radio72168's track info dialog once it is laid out.
 */
final class ScrollRunnable72168 implements Runnable {

    private final Radio72168 radio;
    private final ScrollView scrollView;

    ScrollRunnable72168(Radio72168 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // Run after layout: ScrollView clamps scrollTo to its content, so an earlier call would
        // lose the offset.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
