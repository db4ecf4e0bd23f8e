/*
 * Scrolls the given ScrollView to x 0 and radio.trackInfoScrollY; the offset is read when the
 * runnable runs, not when it is created.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class RadioScrollToPositionRunnable implements Runnable {
    final Radio20176 radio;
    final ScrollView view;

    RadioScrollToPositionRunnable(final Radio20176 radio, final ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
