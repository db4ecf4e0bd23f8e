/*
 * Scrolls a ScrollView to radio.trackInfoScrollY as read at run time, so the latest saved offset
 * is the one applied.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable {
    final Radio72158 radio;
    final ScrollView scrollView;

    ScrollToRunnable2(Radio72158 radio, ScrollView scroll) {
        this.radio = radio;
        this.scrollView = scroll;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
