/*
 * Robolectric tests that set up station activities, the audio service and the audio cache service
 * by assigning their fields directly, then call one station method or cache task at a time. The
 * first test gives the service an older copy of a playlist and hands a station a fresh copy. The
 * second maps the first track to a missing file and runs five stations' cache tasks against one
 * shared cache.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Slips mended in the stations, each through the station's own code. */
@RunWith(RobolectricTestRunner.class)
public class StationSlipsTest {
    /**
     * Application context supplied by Robolectric, used for every playlist build.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new Playlist object from the same source and the same four parallel track
     * arrays, so two calls give separate copies of one playlist.
     */
    private Playlist playlist() {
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
        // Only constructed with get(), never created, so no lifecycle callbacks run and the fields
        // set below are the only state the test relies on.
        Radio20175 radio = Robolectric.buildActivity(Radio20175.class).get();
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        Playlist playing = playlist();
        // The service plays the old copy at index 1, with its current item pointing at that copy's
        // item 1.
        playing.setCurrentIndex(1);
        service.setPlaylist(playing);
        service.currentItem = playing.getItem(1);
        radio.audioService = service;

        // The fresh copy's current index is never set here, so the index of 1 checked at the end
        // has to come from the sync.
        radio.playlist = playlist();
        radio.syncServicePlaylist(radio.playlist);

        // assertSame requires the service to hold the station's new object itself, not the old
        // copy or another equal one.
        assertSame(radio.playlist, service.getPlaylist());
        assertEquals(1, radio.playlist.getCurrentIndex());
    }

    /**
     * A station's cache pass clears the saved flag of a cached track whose file is gone, with the
     * audio service bound and without it (it checked the info page's last failed URL instead).
     */
    @Test
    public void aCachedTrackWhoseFileIsGoneLosesItsFlag() {
        // External storage is reported as mounted while the cache tasks below run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        AudioService bound = Robolectric.buildService(AudioService.class).create().get();
        Playlist playlist = playlist();
        String uri = playlist.getItem(0).getUri();
        // No file is ever written at this path, so the cache entry names a missing file.
        cache.setPath(uri, new File(context.getCacheDir(), "gone.wav").getPath());
        // Each station runs once with no audio service and once with a created one.
        for (AudioService service : new AudioService[] {null, bound}) {
            Radio72159 radio72159 = Robolectric.buildActivity(Radio72159.class).get();
            radio72159.playlist = playlist;
            radio72159.cacheService = cache;
            radio72159.audioService = service;
            CacheSyncTask159 task72159 = new CacheSyncTask159();
            task72159.radio = radio72159;
            // The flag is set again before every task, so each assertion shows only that task's
            // effect and not an earlier task's.
            cache.setFlag(uri, true);
            // Called directly on the test thread, so the flag can be checked as soon as it
            // returns.
            task72159.doInBackground(new Object[0]);
            assertFalse(cache.getItem(uri).isFlagged());

            Radio72156 radio72156 = Robolectric.buildActivity(Radio72156.class).get();
            radio72156.playlist = playlist;
            radio72156.audioCacheService = cache;
            radio72156.audioService = service;
            PlaylistCacheSyncTask2 task72156 = new PlaylistCacheSyncTask2();
            task72156.radio = radio72156;
            cache.setFlag(uri, true);
            task72156.doInBackground(new Object[0]);
            assertFalse(cache.getItem(uri).isFlagged());

            Radio72166 radio72166 = Robolectric.buildActivity(Radio72166.class).get();
            radio72166.playlist = playlist;
            radio72166.audioCacheService = cache;
            radio72166.audioService = service;
            RadioCacheSyncTask2 task72166 = new RadioCacheSyncTask2();
            task72166.radio = radio72166;
            cache.setFlag(uri, true);
            task72166.doInBackground(new Object[0]);
            assertFalse(cache.getItem(uri).isFlagged());

            Radio72158 radio72158 = Robolectric.buildActivity(Radio72158.class).get();
            radio72158.playlist = playlist;
            radio72158.audioCacheService = cache;
            radio72158.audioService = service;
            CacheRefreshTask task72158 = new CacheRefreshTask();
            task72158.radio = radio72158;
            cache.setFlag(uri, true);
            task72158.doInBackground(new Object[0]);
            assertFalse(cache.getItem(uri).isFlagged());

            Radio72155 radio72155 = Robolectric.buildActivity(Radio72155.class).get();
            // This station uses m-prefixed field names for the same three references the other
            // stations receive.
            radio72155.mPlaylist = playlist;
            radio72155.mCacheService = cache;
            radio72155.mService = service;
            CacheSyncTask6 task72155 = new CacheSyncTask6();
            task72155.radio = radio72155;
            cache.setFlag(uri, true);
            task72155.doInBackground(new Object[0]);
            assertFalse(cache.getItem(uri).isFlagged());
        }
    }
}
