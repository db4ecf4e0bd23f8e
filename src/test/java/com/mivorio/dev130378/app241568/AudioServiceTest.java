/*
 * Drives AudioService under Robolectric by calling onStartCommand directly and advancing the main
 * looper's clock, then checks the broadcasts the service sends. setUp registers one receiver for
 * five broadcast actions, and it collects every intent into a shared list. states() and last()
 * read that list, and states() also empties it, so each assertion sees only what happened since
 * the previous states() call. Every media source gets a 5000 ms duration with no preparation
 * delay, so idling past five seconds ends a track. Binds to AudioCacheService are answered with
 * the binder of the instance the tests configure.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.StationServer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Three track URIs on the loopback address. setUp registers media info for each one, because
     * ShadowMediaPlayer needs that before it can prepare a data source.
     */
    private static final String A = "http://127.0.0.1/a.mp3";
    private static final String B = "http://127.0.0.1/b.mp3";
    private static final String C = "http://127.0.0.1/c.mp3";

    /**
     * Holds every intent received for the registered actions, in arrival order. Only states()
     * empties it.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private AudioService service;
    private AudioCacheService cache;
    private Playlist playlist;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(AudioService.BROADCAST_POSITION_CHANGED);
        filter.addAction(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        filter.addAction(AudioService.BROADCAST_TRACK_CHANGED);
        filter.addAction(AudioService.BROADCAST_ERROR);
        // An intent matches only if the filter lists every category the intent carries, so
        // broadcasts sent with the default category still reach this receiver.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        for (String uri : new String[] {A, B, C}) {
            // MediaInfo(5000, 0) sets a 5000 ms duration and a preparation delay of zero.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Any bindService for AudioCacheService now gets this instance's binder, so setPath and
        // setFlag on cache are what a bound client reads.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, AudioCacheService.class), cache.onBind(null));
        // The audio service is built after the cache binding is in place, so a bind made while it
        // is created already finds the cache.
        service = Robolectric.buildService(AudioService.class).create().get();
        playlist = new Playlist("test/playlist", "Test");
        // Each test starts with two URI tracks: A at index 0 and B at index 1.
        add("Track A", A, SourceType.URI);
        add("Track B", B, SourceType.URI);
    }

    /**
     * Appends an item to the shared playlist by writing directly to its items list.
     */
    private void add(String title, String uri, SourceType type) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.title = title;
        builder.url = uri;
        builder.sourceType = type;
        playlist.items.add(builder.build());
    }

    /**
     * Sends the action with a track index extra straight to onStartCommand, without going through
     * Context.startService. It then runs the main-looper tasks that are due now, so posted work
     * and broadcasts finish before the caller asserts.
     */
    private void command(String action, int index) {
        Intent intent = new Intent(action, null, service, AudioService.class);
        intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
        service.onStartCommand(intent, 0, 1);
        idle(0);
    }

    /**
     * The playlist is handed over and its change announced before the play command, so the index
     * is resolved against this playlist.
     */
    private void start(int index) {
        service.setPlaylist(playlist);
        service.notifyPlaylistChanged();
        command(service.getPlayAction(), index);
    }

    /**
     * Moves the shadow main looper's clock forward by millis and runs each task due by then. With
     * idle(0) it runs only the tasks due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The states broadcast since the last call, in order. */
    private String states() {
        StringBuilder states = new StringBuilder();
        for (Intent intent : broadcasts) {
            if (AudioService.BROADCAST_STATE_CHANGED.equals(intent.getAction())) {
                // Each state is followed by a space and trim drops the last one, so two states
                // read as "Preparing Playing" and none reads as the empty string.
                states.append(intent.getStringExtra(AudioService.EXTRA_STATE)).append(' ');
            }
        }
        broadcasts.clear();
        return states.toString().trim();
    }

    /** The extra of the last broadcast of action since the last states(). */
    private String last(String action, String extra) {
        // Returns null when no broadcast of the action arrived; otherwise the last matching
        // broadcast wins. String.valueOf turns an int extra such as the seek position into text,
        // and a missing extra into "null". Unlike states(), this method does not empty the list.
        String value = null;
        for (Intent intent : broadcasts) {
            if (action.equals(intent.getAction())) {
                value = String.valueOf(intent.getExtras().get(extra));
            }
        }
        return value;
    }

    private String lastText() {
        return last(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED, AudioService.EXTRA_NOW_PLAYING_TEXT);
    }

    @Test
    public void playsPausesResumesSkipsAndStopsAPlaylist() {
        start(0);
        assertEquals("Track A", lastText());
        // Starting a track is expected to give Preparing then Playing, with the track title as the
        // now-playing text.
        assertEquals("Preparing Playing", states());

        idle(2500);
        int position = Integer.parseInt(last(AudioService.BROADCAST_POSITION_CHANGED, AudioService.EXTRA_SEEK_POSITION));
        // After 2500 ms on the shadow clock, the check uses a lower bound of 2000 rather than
        // 2500, so it does not depend on exactly when the last position broadcast went out.
        assertTrue("position " + position, position >= 2000);

        // Pause and resume each give one state. The position is kept, so resuming does not restart
        // the track.
        command(service.getPauseAction(), 0);
        assertEquals("Paused", states());
        command(service.getPlayAction(), 0);
        assertEquals("Playing", states());
        assertTrue(service.getPosition() >= 2000);

        // Next and previous each load a different track, so each shows Preparing again.
        command(service.getNextAction(), 0);
        assertEquals("Track B", lastText());
        assertEquals("Preparing Playing", states());
        assertEquals(B, service.getCurrentItem().getUri());

        command(service.getPreviousAction(), 0);
        assertEquals("Preparing Playing", states());
        assertEquals(A, service.getCurrentItem().getUri());

        command(service.getStopAction(), 0);
        assertEquals("Stopped", states());
        // Stop must also show in the playlist's own playback state.
        assertEquals(PlaybackState.Stopped, playlist.getPlaybackState());
    }

    @Test
    public void theEndOfATrackFollowsTheRepeatMode() {
        start(1);
        // Index 1 is the last track. With repeat off, 6000 ms passes its 5000 ms end and playback
        // stops.
        idle(6000);
        assertEquals("repeat off stops after the last track", "Preparing Playing Stopped", states());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        start(1);
        idle(6000);
        // With ONE_TRACK, the end of track 1 prepares track 1 again and the index stays at 1.
        assertEquals("Preparing Playing Preparing Playing", states());
        assertEquals(1, playlist.getCurrentIndex());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // The repeated track restarted at about 5000 ms and is 1000 ms in at 6000. Another 6000 ms
        // ends it once at about 10000, wraps to index 0, and leaves track 0 playing about 2000 ms,
        // short of its own end.
        idle(6000);
        assertEquals("Preparing Playing", states());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void shuffleWithRepeatAllPlaysEveryTrackOnceARound() {
        // A third track makes the shuffle order more than a swap of two.
        add("Track C", C, SourceType.URI);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        start(0);
        Set<String> played = new HashSet<String>();
        for (int i = 0; i < 3; i++) {
            played.add(service.getCurrentItem().getUri());
            // Each 5500 ms step passes exactly one 5000 ms track end, so the loop samples three
            // consecutive tracks. A set of size three means no track repeated within the round,
            // and after the third end the test expects A again.
            idle(5500);
        }
        assertEquals(3, played.size());
        assertEquals(A, service.getCurrentItem().getUri());
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
    }

    @Test
    public void aSourceThatFailsGivesAnError() {
        // The shadow player throws this exception when B's source is set, so preparing B fails;
        // the service should report the title and go from Preparing straight to Stopped.
        ShadowMediaPlayer.addException(DataSource.toDataSource(B), new IOException("unreadable"));
        start(1);
        assertEquals("Unable to play Track B", last(AudioService.BROADCAST_ERROR, AudioService.EXTRA_ERROR_MESSAGE));
        assertEquals("Preparing Stopped", states());
    }

    @Test
    public void playIfPausedResumesOnlyThePausedItem() {
        start(0);
        command(service.getPauseAction(), 0);
        // Called only to discard the start and pause broadcasts.
        states();

        Intent other = new Intent(AudioService.ACTION_PLAY_IF_PAUSED, null, service, AudioService.class);
        other.putExtra(AudioService.EXTRA_AUDIO_ITEM, playlist.getItem(1));
        service.onStartCommand(other, 0, 1);
        idle(0);
        // An item other than the paused one must produce no state change.
        assertEquals("", states());

        Intent paused = new Intent(AudioService.ACTION_PLAY_IF_PAUSED, null, service, AudioService.class);
        paused.putExtra(AudioService.EXTRA_AUDIO_ITEM, playlist.getItem(0));
        service.onStartCommand(paused, 0, 1);
        idle(0);
        assertEquals("Playing", states());
    }

    @Test
    public void aCachedTrackAndAnAutoplayDownloadPlayFromTheirFiles() throws IOException {
        File fileA = File.createTempFile("track-a", ".mp3");
        File fileB = File.createTempFile("track-b", ".mp3");
        for (File file : new File[] {fileA, fileB}) {
            // The temp files get their own media info so the shadow player can prepare them by
            // path.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        cache.setPath(A, fileA.getPath());
        // Marking A as cached with a file path makes playback come from the file, so isStreaming
        // is false.
        cache.setFlag(A, true);
        start(0);
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());

        Intent downloaded = new Intent("com.mivorio.dev130378.app241568.AudioCache.broadcast.DOWNLOADED");
        downloaded.addCategory(Intent.CATEGORY_DEFAULT);
        downloaded.putExtra(AudioService.EXTRA_FROM_URI, B);
        downloaded.putExtra(AudioService.EXTRA_TO_PATH, fileB.getPath());
        downloaded.putExtra(AudioService.EXTRA_AUTOPLAY, true);
        // The broadcast goes out through cache's context with the default category. The test
        // expects autoplay to switch playback to B, played from fileB rather than streamed.
        cache.sendBroadcast(downloaded);
        idle(0);
        assertEquals(B, service.getCurrentItem().getUri());
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());
    }

    @Test
    public void aFailingLiveStreamIsRetriedThenStops() throws Exception {
        String stream = "http://127.0.0.1:9/live";
        // Every attempt to open this stream fails at once with the registered exception.
        ShadowMediaPlayer.addException(DataSource.toDataSource(stream), new IOException("refused"));
        playlist.items.clear();
        add("Dead Radio", stream, SourceType.STREAM);
        start(0);
        // Each pass sleeps briefly in real time for work on other threads, then moves the clock 10
        // s on, until the service stops or 500 passes go by.
        for (int i = 0; i < 500 && !service.isStopped(); i++) {
            Thread.sleep(10);
            idle(10000);
        }
        int errors = 0;
        for (Intent intent : broadcasts) {
            errors += AudioService.BROADCAST_ERROR.equals(intent.getAction()) ? 1 : 0;
        }
        // There must be one error broadcast per allowed retry, using the limit for whichever
        // connection type the helper reports.
        assertEquals(ConnectivityHelper.isWifiConnected(service) ? AudioService.MAX_RETRIES_WIFI
                : AudioService.MAX_RETRIES_MOBILE, errors);
        assertTrue(service.isStopped());
    }

    @Test
    public void aLiveStreamShowsItsIcyTitle() throws Exception {
        StationServer server = StationServer.start();
        try {
            String stream = StationServer.url("/stream");
            // A 600000 ms duration keeps the stream from ending while the test polls.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 0));
            playlist.items.clear();
            add("Stub Radio", stream, SourceType.STREAM);
            start(0);
            // The title is expected to arrive asynchronously. Real sleeps give other threads time,
            // and idle(0) delivers whatever they posted to the main looper.
            for (int i = 0; i < 500 && !StationServer.STREAM_TITLE.equals(service.getNowPlayingText()); i++) {
                Thread.sleep(10);
                idle(0);
            }
            assertEquals(StationServer.STREAM_TITLE, service.getNowPlayingText());
            assertEquals(StationServer.STREAM_TITLE, lastText());
            for (int i = 0; i < 500 && !service.isPlaying(); i++) {
                Thread.sleep(10);
                // Playing may come later, so here the clock also moves 600 ms per pass.
                idle(600);
            }
            assertTrue(service.isPlaying());
            assertTrue(service.isStreaming());
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
