/*
 * Updates the seek bar and the elapsed-time text from the playback service's position. While the
 * service is playing, it schedules positionUpdater again one second later, so the display ticks
 * each second until playback stops.
 */
package com.mivorio.dev130378.app241568;

final class ProgressUpdateRunnable8 implements Runnable {

    private final Radio72168 radio;

    ProgressUpdateRunnable8(Radio72168 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService == null) {
            return;
        }

        if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 shows 0:00 instead of a formatted time.
            if (position != -1) {
                radio.seekBar.setProgress(position);
                radio.setTimeText(TimeFormatter.format(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            }
            return;
        }

        // Without a seek bar only the time text is updated, and the repost goes through
        // timeCurrentView, which must then be non-null.
        int position = radio.audioService.getPosition();
        if (position != -1) {
            radio.setTimeText(TimeFormatter.format(position));
        } else {
            radio.setTimeText("0:00");
        }

        if (radio.audioService.isPlaying()) {
            radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
        }
    }
}
