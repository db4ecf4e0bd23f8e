/*
 * Scrolls a ScrollView to the vertical offset saved in radio.trackInfoScrollY, reading it when run
 * rather than when constructed, so the latest saved value is the one applied.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class AltScrollToRunnable implements Runnable {

    final Radio72159 radio;
    final ScrollView scrollView;

    AltScrollToRunnable(Radio72159 radio, ScrollView scroll) {
        this.radio = radio;
        this.scrollView = scroll;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
