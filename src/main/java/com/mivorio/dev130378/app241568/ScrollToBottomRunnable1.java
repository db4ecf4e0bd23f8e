/*
 * Scrolls the given ScrollView to Radio20183's saved trackInfoScrollY with x at 0, reading the
 * value when run rather than when built.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollToBottomRunnable1 implements Runnable {
    final Radio20183 radio;
    final ScrollView scrollView;

    ScrollToBottomRunnable1(Radio20183 radio20183, ScrollView scrollView) {
        this.radio = radio20183;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
