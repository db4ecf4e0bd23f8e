/*
 * Progress tick for Radio72157. It reads the service position and writes it to the seek bar, when
 * present, and to the current-time text. While the service is playing it posts positionUpdater
 * again after 1000 ms, so ticks stop once playback stops. Nothing happens without a service.
 */
package com.mivorio.dev130378.app241568;

final class ProgressUpdateRunnable5 implements Runnable {
    final Radio72157 radio;

    ProgressUpdateRunnable5(Radio72157 radio) {
        this.radio = radio;
    }

    public final void run() {
        if(this.radio.audioService != null) {
            if(this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 is passed to the seek bar as-is, but the text shows 0:00
                // instead of a formatted value.
                if(position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime(this.radio.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar, the service state is refreshed first and the next tick is
                // posted on currentTimeView, which must then be non-null.
                this.radio.refreshServiceState();
                int position = this.radio.audioService.getPosition();
                if(position != -1) {
                    this.radio.setCurrentTime(this.radio.formatTime(position));
                } else {
                    this.radio.setCurrentTime("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }

    }
}
