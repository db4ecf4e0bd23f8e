/*
 * Scrolls the given ScrollView to the saved vertical offset trackInfoScrollY, with the horizontal
 * position at zero.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class Radio20185ScrollRunnable implements Runnable {
    final ScrollView scrollView;
    final Radio20185 radio;

    Radio20185ScrollRunnable(Radio20185 activity, ScrollView view) {
        radio = activity;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
