/*
 * Moves the given ScrollView to x 0 and y equal to Radio20184's trackInfoScrollY, using that
 * field's value at run time.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollToEndRunnable22 implements Runnable {
    final Radio20184 radio;
    final ScrollView scrollView;

    ScrollToEndRunnable22(Radio20184 radio20184, ScrollView scrollView) {
        this.radio = radio20184;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
