package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

/**
 * Restores the scroll offset of Radio20180's track info dialog once it is laid out.
 */
final class ScrollToEndRunnable
implements Runnable {
    final Radio20180 radio;
    final ScrollView scrollView;

    ScrollToEndRunnable(Radio20180 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Must run after layout, since ScrollView clamps the offset to content it doesn't have
        // yet.
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
