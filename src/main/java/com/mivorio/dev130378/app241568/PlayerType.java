package com.mivorio.dev130378.app241568;

/** Default play mode of PodcastPreferences: stream a track or download it into the cache first. */
public enum PlayerType {
    STREAM, DOWNLOAD
}
