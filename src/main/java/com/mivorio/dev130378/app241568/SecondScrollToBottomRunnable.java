/*
 * Scrolls the given ScrollView to the vertical offset stored in Radio72162's trackInfoScrollY,
 * with x fixed at 0.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class SecondScrollToBottomRunnable implements Runnable {
    final Radio72162 radio;
    final ScrollView scrollView;

    SecondScrollToBottomRunnable(Radio72162 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The field is read at run time, so the latest saved offset is applied.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
