/*
 * Shows the playback position once, then posts the activity's tickRunnable again after 1000 ms
 * while the service is playing. With a seek bar it updates both progress and time text and posts
 * through the seek bar. Without one it updates only the text and posts through the time view.
 * Nothing happens while no audio service is bound.
 */
package com.mivorio.dev130378.app241568;

final class TimeUpdater160 implements Runnable {
    final Radio72160 radio;

    TimeUpdater160(Radio72160 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int pos = radio.audioService.getPosition();
                // A position of -1 shows 0:00, though the seek bar still receives -1 unchanged.
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    radio.showTime(TimeFormatter.format(pos));
                } else {
                    radio.seekBar.setProgress(pos);
                    radio.showTime("0:00");
                }
                // Once playback stops, no further post is made, so updates end until tickRunnable
                // is posted again.
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.tickRunnable, 1000L);
            } else {

                int pos = radio.audioService.getPosition();
                if (pos != -1)
                    radio.showTime(TimeFormatter.format(pos));
                else
                    radio.showTime("0:00");
                // Here the time view must exist, since it is the only view left to post through.
                if (radio.audioService.isPlaying())
                    radio.timeView.postDelayed(radio.tickRunnable, 1000L);
            }
        }
    }
}
