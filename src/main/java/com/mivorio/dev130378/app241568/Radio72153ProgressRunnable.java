/*
 * Shows the playback service's position and, while it is playing, reposts progressUpdater one
 * second later, so the updates stop on their own after pause or stop. When a seek bar exists, it
 * is set to the position and used for posting; otherwise currentTimeView is used.
 */
package com.mivorio.dev130378.app241568;

final class Radio72153ProgressRunnable implements Runnable {
    final Radio72153 radio;

    Radio72153ProgressRunnable(Radio72153 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 shows 0:00 as the time text.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                int currentPosition = radio.audioService.getPosition();
                if (currentPosition != -1) {
                    radio.setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
