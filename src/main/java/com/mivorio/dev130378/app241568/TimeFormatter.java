package com.mivorio.dev130378.app241568;

/**
 * Formats a playback position in milliseconds as m:ss, or h:mm:ss from an hour on.
 * One name for this role: the callers' formatTime stands for format.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String format(int millis) {
        // Truncates to whole seconds: 75999 ms gives "1:15", 3725000 ms gives "1:02:05".
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format("%d:%02d", minutes, seconds % 60);
    }
}
