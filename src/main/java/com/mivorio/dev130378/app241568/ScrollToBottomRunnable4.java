/*
 * Scrolls the given ScrollView to the saved trackInfoScrollY offset with x fixed at 0, so an
 * offset of 0 shows the top.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollToBottomRunnable4 implements Runnable {
    final Radio72163 radio;
    final ScrollView view;

    ScrollToBottomRunnable4(Radio72163 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
