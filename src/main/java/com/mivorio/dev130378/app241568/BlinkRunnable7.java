/*
 * Toggles the visibility of Radio72157's currentTimeView on each run, so posting it repeatedly
 * makes the time blink; extraFlag records which state the next run applies.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class BlinkRunnable7 implements Runnable {
    final Radio72157 radio;

    BlinkRunnable7(Radio72157 radio) {
        this.radio = radio;
    }

    public final void run() {
        // With no view attached, nothing changes and extraFlag is left as it was.
        if(this.radio.currentTimeView != null) {
            if(this.radio.extraFlag) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.radio.extraFlag = !this.radio.extraFlag;
        }

    }
}
