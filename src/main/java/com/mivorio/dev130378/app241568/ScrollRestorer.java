/*
 * Runs as a posted task that scrolls the given ScrollView to the saved vertical offset
 * trackInfoScrollY, with x always 0.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollRestorer
        implements Runnable
{
    final Radio72155 radio;
    final ScrollView scrollView;

    ScrollRestorer(Radio72155 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
