/*
 * Robolectric tests of four station screens: Radio20184's time label blinks only while paused, a
 * cancel from Radio20183's context menu stops a running download and leaves no file, Radio20183's
 * track-info dialog resets its scroll without writing a playlist file, and Radio20184's stream
 * info leaves the now-playing title alone. Context menu choices are driven by contextItem, which
 * hands the activity a fake item carrying a group and a row. Each test starts its own
 * StationServer and mounts external storage first, and await polls for work done on other threads.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.StationServer;

/** The slips mended in Radio20183-20185 and Radio72153, each seen from the station's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostServices.class)
public class Stations20183To72153Test {
    /**
     * StationServer serves this file in 1 KB pieces about 50 ms apart, so a download stays in
     * DOWNLOADING long enough to be cancelled.
     */
    private static final String TONE = StationServer.url("/download/tone.wav");
    private StationServer server;

    @Before
    public void start() throws Exception {
        server = StationServer.start();
        // Storage is reported as mounted, so code that checks the external storage state finds it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("accepted_eula", true).commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Radio20184 called the ticker's start and stop the other way round: it blinked while playing. */
    @Test
    public void radio20184BlinksTheTimeOnlyWhilePaused() throws Exception {
        Radio20184 radio = (Radio20184) open("Radio20184");
        radio.getListView().performItemClick(null, 1, 1);
        // The wait needs a service that is both bound and playing before sampling starts.
        await(() -> radio.audioService != null && radio.audioService.isPlaying());
        assertEquals("steady while playing", Set.of(View.VISIBLE), visibilities(radio));

        radio.findViewById(R.id.pause).performClick();
        await(() -> radio.audioService.isPaused());
        assertEquals("blinking while paused", Set.of(View.VISIBLE, View.INVISIBLE), visibilities(radio));
    }

    /** Radio20183's cancel item (group 13, as in its siblings) deleted the download instead. */
    @Test
    public void radio20183CancelStopsARunningDownload() throws Exception {
        Radio20183 radio = (Radio20183) open("Radio20183");
        // The menu is used only after the cache service is bound and its loading flag has cleared.
        await(() -> radio.audioCacheService != null && !radio.audioCacheService.loading);
        // Group 12 on row 1 must bring TONE to DOWNLOADING, and the next await checks that.
        contextItem(radio, 12, 1);
        await(() -> radio.audioCacheService.getState(TONE) == CacheState.DOWNLOADING);

        contextItem(radio, 13, 1);
        await(() -> radio.audioCacheService.getState(TONE) == CacheState.CANCELLED);
        // The cached file's path must not exist after cancelling.
        assertFalse(new File(radio.audioCacheService.getPath(TONE)).exists());
    }

    /** Radio20183's track-info callback saved the station's playlist where it reset the dialog's scroll. */
    @Test
    public void radio20183TrackInfoWritesNoPlaylistFile() throws Exception {
        Radio20183 radio = (Radio20183) open("Radio20183");
        // A nonzero scroll makes the reset to 0 observable.
        radio.trackInfoScrollY = 40;
        contextItem(radio, 6, 1);
        // Both the flag and the dialog's title view are awaited, since the dialog fills its views
        // after it is shown.
        await(() -> radio.showingTrackInfo && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        assertEquals(0, radio.trackInfoScrollY);
        // getFileStreamPath resolves the name in the app's private files directory.
        assertFalse(radio.getFileStreamPath("Radio20183_playlist.json").exists());
    }

    /** Radio20184's stream-info runnable wrote the stream's URL into the now-playing title. */
    @Test
    public void radio20184StreamInfoLeavesTheNowPlayingTitle() throws Exception {
        Radio20184 radio = (Radio20184) open("Radio20184");
        // The title is captured before the menu action so it can be compared afterwards.
        String title = ((TextView) radio.findViewById(R.id.track_title)).getText().toString();
        // Row 0 here is the live stream, which StationServer's playlists list as "Stub Radio
        // Live".
        contextItem(radio, 6, 0);
        await(() -> radio.showingTrackInfo);
        assertTrue(radio.trackInfoTitle.startsWith("Stub Radio Live"));
        assertEquals(title, ((TextView) radio.findViewById(R.id.track_title)).getText().toString());
    }

    private static Activity open(String station) throws Exception {
        Activity radio = StartApp.open((ListActivity) StartApp.launch(), station);
        ListView list = (ListView) radio.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return radio;
    }

    /** Selects the context menu item of group on row position, as a long press does. */
    private static void contextItem(Activity radio, int group, int position) {
        // The item's id carries the row position and its group id picks the action, as the
        // activity reads them in onContextItemSelected.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        radio.onContextItemSelected(item);
        // Work posted by the selection runs before the caller checks anything.
        StartApp.idle();
    }

    /** The time label's visibilities over two seconds. */
    private static Set<Integer> visibilities(Activity radio) {
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 20; i++) {
            seen.add(radio.findViewById(R.id.time_current).getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return seen;
    }

    private static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            StartApp.idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
