/*
 * Shows the playback service's position and, while it is playing, reposts itself one second later,
 * so the updates stop on their own after pause or stop. When a seek bar exists, it is set to the
 * position and used for posting; otherwise the time text view is used.
 */
package com.mivorio.dev130378.app241568;

final class Radio20185ProgressRunnable implements Runnable {
    final Radio20185 radio;

    Radio20185ProgressRunnable(Radio20185 activity) {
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
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                }
            } else {
                int currentPosition = radio.audioService.getPosition();
                if (currentPosition != -1) {
                    radio.setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeText.postDelayed(radio.progressRunnable, 1000);
                }
            }
        }
    }
}
