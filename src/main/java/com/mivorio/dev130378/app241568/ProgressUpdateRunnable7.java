package com.mivorio.dev130378.app241568;

/**
 * Updates the playback position display on the ui thread.
 *
 * Uses the seek bar when present, otherwise only the time text, and
 * reschedules itself every second while playing.
 */
final class ProgressUpdateRunnable7 implements Runnable {

    private final Radio72165 radio;

    ProgressUpdateRunnable7(Radio72165 radio) {
        this.radio = radio;
    }

    @Override public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                // The position from the service is used both as the seek bar progress and as the
                // time text.
                int position = radio.audioService.A();
                // -1 means no position is available
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    String text = Radio72165.formatTime(position);
                    Radio72165.setTimeText(radio, text);
                } else {
                    // The seek bar is still given -1, while the text falls back to 0:00.
                    radio.seekBar.setProgress(position);
                    Radio72165.setTimeText(radio, "0:00");
                }
                // Keep updating the timer while playing
                if (radio.audioService.B()) {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else {
                // Sync play state before proceeding in case we've stopped since the previous update
                Radio72165.syncPlaybackState();
                int position = radio.audioService.A();

                if (position != -1) {
                    Radio72165.setTimeText(radio, Radio72165.formatTime(position));
                } else {
                    Radio72165.setTimeText(radio, "0:00");
                }
                // Schedule the next update
                if (radio.audioService.B()) {
                    // Here the timer is posted on the time view, so this path assumes
                    // timeCurrentView is not null.
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
