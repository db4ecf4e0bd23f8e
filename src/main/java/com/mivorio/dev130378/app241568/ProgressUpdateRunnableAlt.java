package com.mivorio.dev130378.app241568;

/**
 * Updates the playback position display: seek bar position and elapsed time text.
 *
 * <p>Uses the seek bar when present, otherwise only the time text, and
 * reschedules itself every 1000ms while playing.
 */
final class ProgressUpdateRunnableAlt implements Runnable {

    private final Radio72166 radio;

    ProgressUpdateRunnableAlt(Radio72166 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
                if (radio.seekBar != null) {
                    int audioPos = radio.audioService.getPosition();
                    // -1 means no position is available
                    if (audioPos != -1) {
                        radio.seekBar.setProgress(audioPos);
                        String formattedTime = TimeFormatter.format(audioPos);
                        radio.setTimeText(formattedTime);
                    } else {
                        radio.seekBar.setProgress(audioPos);
                        String formattedTime = "0:00";
                        radio.setTimeText(formattedTime);
                    }
                    // Keep updating the timer while playing
                    if (radio.audioService.isPlaying()) {
                        radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                    }
                } else {
                    // Sync play state before proceeding in case we've stopped since the previous update
                    int audioPos = radio.audioService.getPosition();
                    if (audioPos != -1) {
                        String formattedTime = TimeFormatter.format(audioPos);
                        radio.setTimeText(formattedTime);
                    } else {
                        radio.setTimeText("0:00");
                    }
                    if (radio.audioService.isPlaying()) {
                        // Keep updating the timer while playing
                        radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                    }
                }

        }
    }
}
