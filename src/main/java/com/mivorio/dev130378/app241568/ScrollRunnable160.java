/*
 * Scrolls the given view to the activity's trackInfoScrollY, always at x 0. The offset is read
 * when the runnable runs, not when it is built.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollRunnable160 implements Runnable {
    final Radio72160 radio;
    final ScrollView scrollView;

    ScrollRunnable160(Radio72160 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
