/*
 * Restores the Radio20179 track info scroll position by scrolling the held ScrollView to
 * trackInfoScrollY on the left edge.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollToPositionRunnable22
implements Runnable {
    final Radio20179 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable22(Radio20179 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
