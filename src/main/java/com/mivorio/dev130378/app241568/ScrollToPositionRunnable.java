/*
 * Moves the given ScrollView to x 0 and radio.trackInfoScrollY; the offset is read at run time, so
 * the latest saved value is used.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Radio20175 radio;
    final ScrollView view;

    ScrollToPositionRunnable(final Radio20175 radio, final ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
