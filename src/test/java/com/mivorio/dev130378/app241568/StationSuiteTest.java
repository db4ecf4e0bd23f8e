/*
 * Runs the same screen checks on each station named in stations(), one parameterized run per name.
 * Before each test, open() ensures the shared StationServer is running, mounts storage and marks
 * the EULA accepted. It also registers 60-second media for the stream and tone URLs, then opens
 * the station from the launcher and waits until Stub Tone is listed. Tests drive the station
 * through clicks, menus and context items, then poll with await. After each test the AsyncTask
 * pool is waited empty, and the server stops after the class.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.StationServer;

/**
 * The station suite: each job of a station screen, on every station of the build, each opened
 * from the launcher's list with the stand-in server running and the app's services run by
 * HostServices.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = HostServices.class)
public class StationSuiteTest {
    /**
     * These exact strings are the keys given to ShadowMediaPlayer in open() and to the cache
     * service in the download test. They must therefore equal the URIs the stations play.
     */
    private static final String STREAM = StationServer.url("/stream");
    private static final String TONE = StationServer.url("/download/tone.wav");
    // Context menu groups of the stations (their CONTEXT_MENU_* constants).
    private static final int RINGTONE = 1, SHARE = 4, TRACK_INFO = 6, DOWNLOAD_AND_PLAY = 11, DOWNLOAD = 12, CANCEL_DOWNLOAD = 13,
            RESET_POSITION = 18, DELETE_DOWNLOAD = 19;

    /**
     * The name pattern {0} labels each run with its station. Each array's single element becomes
     * the constructor argument.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> stations() {
        List<Object[]> stations = new ArrayList<Object[]>();
        for (String station : new String[] {"Radio20169", "Radio20170", "Radio20171", "Radio20172",
                "Radio20173", "Radio20174", "Radio20175", "Radio20176",
                "Radio20178", "Radio20179", "Radio20180", "Radio20181",
                "Radio20183", "Radio20184", "Radio20185", "Radio72153",
                "Radio72160", "Radio72161", "Radio72162", "Radio72163",
                "Radio72164", "Radio72166", "Radio72167", "Radio72168",
                "Radio72155", "Radio72156", "Radio72158", "Radio72159"}) {
            stations.add(new Object[] {station});
        }
        return stations;
    }

    // One server for the whole suite: a station's background work may outlive its test.
    private static StationServer server;
    private final String station;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The opened station. open() replaces it if the first attempt never lists the tone.
     */
    private SherlockListActivity radio;

    public StationSuiteTest(String station) {
        this.station = station;
    }

    /** A station's tasks finish within its test, so no result of theirs reaches the next test. */
    @After
    public void finishBackgroundWork() {
        // AsyncTask's shared pool is a ThreadPoolExecutor, so an active count of zero and an empty
        // queue mean no task is running or waiting. The idle afterwards delivers any results the
        // tasks posted to the main looper before the next test begins.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        StartApp.idle();
    }

    @AfterClass
    public static void stopServer() {
        // The null check and the reset ensure each started server is stopped at most once.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Before
    public void open() throws Exception {
        // Started by the first test and kept until stopServer, so work still running from an
        // earlier test keeps finding the server.
        if (server == null) {
            server = StationServer.start();
        }
        // Set before the station opens, so anything that checks external storage during startup
        // sees it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("accepted_eula", true).commit();
        for (String uri : new String[] {STREAM, TONE}) {
            // MediaInfo(60000, 0) gives each source a 60 s duration and no preparation delay, so
            // playback advances the time display at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ListActivity launcher = (ListActivity) StartApp.launch();
        radio = (SherlockListActivity) StartApp.open(launcher, station);
        // The adapter is null until the station sets it, so that is checked first. The list counts
        // as ready once a row titled Stub Tone exists.
        BooleanSupplier listed = () -> radio.getListAdapter() != null && position("Stub Tone") >= 0;
        // Under load the test host can still lose a playlist manager's first broadcast (its receiver not
        // matched): a station that lists nothing after 20 s is opened again from the launcher.
        if (!waitFor(listed, 20000)) {
            radio.finish();
            radio = (SherlockListActivity) StartApp.open(launcher, station);
        }
        // The second attempt gets the full minute, and failing here fails the test's setup.
        await(listed);
    }

    @Test
    public void theListShowsTheTracksAndRefreshExpandsAgain() throws Exception {
        View row = radio.getListAdapter().getView(position("Stub Tone"), null, radio.getListView());
        assertEquals("Stub Tone", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(position("Stub Radio Live") >= 0);

        Menu menu = new MenuBuilder(radio);
        radio.onCreateOptionsMenu(menu);
        // Only stations whose station-prefixed track_types and track_files arrays make the
        // playlist expandable offer Refresh. array() returns 0 where a station lacks one of these
        // arrays.
        if (Playlist.isExpandable(radio, array("track_types"), array("track_files"))) {
            // The first item object is kept so the wait can detect a rebuilt list by identity,
            // even when the titles come back the same.
            Object shown = radio.getListAdapter().getItem(0);
            assertTrue(radio.onOptionsItemSelected(menu.findItem(R.id.refresh)));
            await(() -> radio.getListAdapter().getItem(0) != shown);
            assertTrue(position("Stub Tone") >= 0);
        } else {
            assertNull(menu.findItem(R.id.refresh));
        }
    }

    @Test
    public void aTappedTrackPlaysAndTheControlsDriveIt() {
        ListView list = radio.getListView();
        int tone = position("Stub Tone");
        // The row view is passed as null, and both the position and the id are the tone's index.
        list.performItemClick(null, tone, tone);
        StartApp.idle();
        assertEquals("Stub Tone", text(R.id.track_title));
        // 2.5 s of simulated time lets the player report progress, so the time label must have
        // moved past 0:00.
        idle(2500);
        assertNotEquals("0:00", text(R.id.time_current));

        click(R.id.pause);
        View time = radio.findViewById(R.id.time_current);
        // Visibility is read before idling 600 ms, so the comparison spans at least one 500 ms
        // blink toggle.
        int visibility = time.getVisibility();
        idle(600);
        assertNotEquals("the time blinks while paused", visibility, time.getVisibility());

        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, service(AudioService.class).getState());
        assertEquals("0:00", text(R.id.time_current));

        list.performItemClick(null, tone, tone);
        StartApp.idle();
        idle(1500);
        assertTrue(((SeekBar) radio.findViewById(R.id.seekbar)).getProgress() > 0);
        contextItem(RESET_POSITION, "Stub Tone");
        // After 1.5 s of play, resetting the position must bring playback under one second.
        assertTrue(service(AudioService.class).getPosition() < 1000);
        click(R.id.prev);
        // Previous moves to the row above the tone, so Stub Tone must not be the first row. Next
        // then returns to it.
        assertEquals(tone - 1, playlist().getCurrentIndex());
        click(R.id.next);
        assertEquals("Stub Tone", text(R.id.track_title));

        Menu menu = new MenuBuilder(radio);
        radio.onCreateOptionsMenu(menu);
        // The item must find a current track: no "no current track" toast appears, and the list
        // selection lands on the tone's row.
        assertTrue(radio.onOptionsItemSelected(menu.findItem(R.id.goto_current_track)));
        assertNotEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        assertEquals(tone, list.getSelectedItemPosition());
    }

    @Test
    public void shuffleAndRepeatToggleWithTheirToasts() {
        // click drains the main looper, so the toast and the mode are read after the click handler
        // has run.
        click(R.id.indicator_shuffle_box);
        assertEquals(radio.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, playlist().getPlaylistMode());
        click(R.id.indicator_repeat_box);
        assertEquals(radio.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, playlist().getRepeatMode());
        // A second tap goes on from the mode set: shuffle off, repeat all, then repeat off.
        click(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SEQUENTIAL, playlist().getPlaylistMode());
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(radio.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.OFF, playlist().getRepeatMode());

        Menu menu = new MenuBuilder(radio);
        radio.onCreateOptionsMenu(menu);
        // These menu items set a mode directly, whatever the current one is: repeat all, then
        // shuffle off.
        radio.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_all));
        radio.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_off));
        assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
        assertEquals(PlaylistMode.SEQUENTIAL, playlist().getPlaylistMode());
    }

    @Test
    public void trackInfoShowsTheStreamsStatusAndTheFilesTags() {
        // For the live row, the title joins the row title with the stream title the server
        // reports, and the status text includes the server's bitrate.
        contextItem(TRACK_INFO, "Stub Radio Live");
        Dialog info = awaitDialog();
        String title = ((TextView) info.findViewById(R.id.title_text)).getText().toString();
        assertTrue(title, title.startsWith("Stub Radio Live") && title.endsWith(StationServer.STREAM_TITLE));
        String status = ((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString();
        assertTrue(status, status.contains(String.valueOf(StationServer.STREAM_BITRATE)));
        // The info runnables fill the dialog; they neither post themselves again nor set the title.
        assertEquals(radio.getString(R.string.no_track), text(R.id.track_title));
        info.dismiss();
        // Robolectric prepares a managed dialog only when it creates it (Android does on each show).
        radio.removeDialog(2);

        // Registered before the dialog is requested, so the tone's artist tag comes from this
        // entry.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(TONE),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Stub Artist");
        contextItem(TRACK_INFO, "Stub Tone");
        info = awaitDialog();
        assertEquals("Stub Tone", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Stub Artist", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        // A file row has no stream status, so that view is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void aDownloadIsCancelledOrPlayedFromTheCacheAndDeleted() throws IOException {
        AudioCacheService cache = service(AudioCacheService.class);
        // The download steps begin only after the cache service clears its loading flag.
        await(() -> !cache.loading);
        contextItem(DOWNLOAD, "Stub Tone");
        await(() -> cache.getState(TONE) == CacheState.DOWNLOADING);
        contextItem(CANCEL_DOWNLOAD, "Stub Tone");
        await(() -> cache.getState(TONE) == CacheState.CANCELLED);
        File file = new File(cache.getPath(TONE));
        // A cancelled download leaves no file at the cache path.
        assertFalse(file.exists());

        // Playing the tone URL directly now throws. Playback can therefore succeed only from the
        // downloaded file, whose media info is registered next.
        ShadowMediaPlayer.addException(DataSource.toDataSource(TONE), new IOException("not the cached file"));
        contextItem(DOWNLOAD_AND_PLAY, "Stub Tone");
        // The download and the player work on other threads, so await gives them time before
        // isPlaying is checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        await(() -> service(AudioService.class).isPlaying());
        assertTrue(file.exists());
        assertEquals("Stub Tone", text(R.id.track_title));

        contextItem(DELETE_DOWNLOAD, "Stub Tone");
        // Deleting must remove both the file and the cache's ready state for the URL.
        await(() -> !file.exists() && !cache.isReady(TONE));
    }

    /** The stations offer no ringtone items (a flag switched off in each); the test switches it on. */
    @Test
    public void aRingtoneIsRefusedForALiveStreamAndSetForAFile() throws Exception {
        // Every boolean field of the station whose name contains "ringtone" is set true by
        // reflection, so no single exact field name is relied on.
        for (java.lang.reflect.Field flag : radio.getClass().getDeclaredFields()) {
            if (flag.getName().toLowerCase().contains("ringtone") && flag.getType() == boolean.class) {
                flag.setAccessible(true);
                flag.setBoolean(radio, true);
            }
        }
        contextItem(RINGTONE, "Stub Radio Live");
        assertEquals(radio.getString(R.string.unable_to_set_live_stream, radio.getString(R.string.ringtone)),
                ShadowToast.getTextOfLatestToast());

        contextItem(RINGTONE, "Stub Tone");
        // Setting a file as the ringtone completes in the background, so the test polls until the
        // system's default ringtone URI is non-null.
        await(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null);
    }

    @Test
    public void theShareIntentCarriesTheTrack() {
        contextItem(SHARE, "Stub Tone");
        // Share starts an ACTION_SEND activity whose text begins with the listening_to string for
        // the track title.
        Intent share = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(radio.getString(R.string.listening_to, "Stub Tone")));
    }

    private int array(String name) {
        // Resources are looked up under the station name as a prefix, e.g. Radio20169_track_types.
        // getIdentifier returns 0 when no such array exists.
        return radio.getResources().getIdentifier(station + "_" + name, "array", radio.getPackageName());
    }

    /**
     * Returns the first row whose AudioItem title matches exactly, or -1, which callers treat as
     * "not listed yet".
     */
    private int position(String title) {
        for (int i = 0; i < radio.getListAdapter().getCount(); i++) {
            if (title.equals(((AudioItem) radio.getListAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** The service's playlist, or the station's own while the service holds none (Radio20181). */
    private Playlist playlist() {
        // When the service holds no playlist, this falls back to the playlist field declared on
        // the station's own class, read by reflection.
        Playlist playlist = service(AudioService.class).getPlaylist();
        try {
            return playlist != null ? playlist : (Playlist) radio.getClass().getDeclaredField("playlist").get(radio);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private String text(int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        radio.findViewById(id).performClick();
        StartApp.idle();
    }

    /** Selects the context menu item of group on the row titled title, as a long press does. */
    private void contextItem(int group, String title) {
        // The menu item carries the row position as its id and the action as its group id.
        RoboMenuItem item = new RoboMenuItem(position(title));
        item.setGroupId(group);
        radio.onContextItemSelected(item);
        StartApp.idle();
    }

    private Dialog awaitDialog() {
        // Only a showing dialog that contains title_text counts, so some other dialog does not
        // satisfy the wait.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The app's one running instance of a service (HostServices runs them as the system does). */
    @SuppressWarnings("unchecked")
    private <T extends Service> T service(Class<T> type) {
        // HostServices returns the running instance started for the intent's component class.
        return (T) HostServices.service(new Intent(app, type));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the app (and its services' background work) until condition holds, a minute at most. */
    private void await(BooleanSupplier condition) {
        // The limit is a minute of wall-clock time. The assertion fails the test if the condition
        // never holds.
        assertTrue(waitFor(condition, 60000));
    }

    private static boolean waitFor(BooleanSupplier condition, long millis) {
        // Each round drains the main looper, then sleeps 10 ms so background threads can post
        // results. The condition is evaluated once more after the loop, so the return value
        // reflects the final state even at the deadline.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
            StartApp.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return condition.getAsBoolean();
    }
}
