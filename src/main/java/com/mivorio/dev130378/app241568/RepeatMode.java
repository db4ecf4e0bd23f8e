/*
 * Repeat setting: off, repeat the current track, or repeat the whole list.
 */
package com.mivorio.dev130378.app241568;

public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
