package com.mivorio.dev130378.app241568;

final class BlinkRunnable10 implements Runnable {
    final Radio72163 radio;

    BlinkRunnable10(Radio72163 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips debugMode and shows or hides the view to match, so repeated posts make
        // the time label blink.
        boolean z = false;
        if (this.radio.timeView != null) {
            if (this.radio.debugMode) {
                this.radio.timeView.setVisibility(0);
            } else {
                // Value 4 is View.INVISIBLE, which keeps the layout space so surrounding views do
                // not shift while blinking.
                this.radio.timeView.setVisibility(4);
            }
            Radio72163 owner = this.radio;
            if (!this.radio.debugMode) {
                z = true;
            }
            owner.debugMode = z;
        }
    }
}
