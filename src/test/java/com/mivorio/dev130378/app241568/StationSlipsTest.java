package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Slips mended in the stations Radio20173-20176, each through the station's own code. */
@RunWith(RobolectricTestRunner.class)
public class StationSlipsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Playlist playlist() {
        // Every call builds a new object from the same source and arrays.
        return new PlaylistBuilder(context).setSource("Radio20176/radio_playlist_241568_130378_20176")
                .setTracks(context, R.array.Radio20176_track_files, R.array.Radio20176_track_titles,
                        R.array.Radio20176_track_descriptions, R.array.Radio20176_track_types)
                .build();
    }

    /**
     * Radio20175 hands a reloaded playlist to the service: when the service still plays the old copy
     * of that playlist (another object, the same id), the playing track stays current in the new one.
     */
    @Test
    public void aReloadedPlaylistKeepsThePlayingTrackCurrent() {
        // The activity is only built, not set up, so syncServicePlaylist runs with the fields set
        // by the test alone.
        Radio20175 radio = Robolectric.buildActivity(Radio20175.class).get();
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        Playlist playing = playlist();
        playing.setCurrentIndex(1);
        service.setPlaylist(playing);
        // Marks the item at index 1 of the old copy as the service's playing track.
        service.currentItem = playing.getItem(1);
        radio.audioService = service;

        // A second object from the same source, with its current index not set by the test.
        radio.playlist = playlist();
        radio.syncServicePlaylist(radio.playlist);

        // The service switches to the new object, and the playing index 1 carries over.
        assertSame(radio.playlist, service.getPlaylist());
        assertEquals(1, radio.playlist.getCurrentIndex());
    }
}
