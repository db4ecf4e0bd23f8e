/*
 * Robolectric tests that Radio72156's and Radio72158's stream-info runnables fill the track info
 * once and post nothing further, and that Radio72158's service connection starts track 0 and
 * clears a pending restore. Here open also waits until the activity's audioService field is set,
 * read by reflection. That read can throw a checked exception, which is why await takes a
 * Condition instead of a BooleanSupplier. runAtMost runs queued main-looper tasks one at a time,
 * up to a fixed cap.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.StationServer;

/** The slips mended in Radio72155-72159, each seen from the station's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostServices.class)
public class Stations72155To72159Test {
    private StationServer server;

    @Before
    public void start() throws Exception {
        server = StationServer.start();
        // Each source reports 60000 ms with no preparation delay, so playback starts without
        // waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("accepted_eula", true).commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * PlayTrackRunnable4 (Radio72156) and PlayTrackRunnableB (Radio72158) called their station's
     * deliverer, which posts them again: they fill the stream's track info once and show it.
     */
    @Test
    public void theStreamInfoRunnablesFillTheDialogOnce() throws Exception {
        Radio72156 first = (Radio72156) open("Radio72156");
        // Item 0 with empty metadata is the live stream entry, so the title must come from the
        // entry itself.
        first.loadTrackInfo(first.playlist.getItem(0), StreamMetadata.empty());
        // A runnable that posted itself again would keep the looper busy past 20 tasks, so this
        // would return false.
        assertTrue("nothing posted again", runAtMost(20));
        // "Stub Radio Live" is the name StationServer's playlists give the stream.
        assertEquals("Stub Radio Live", first.trackInfoTitle);

        Radio72158 second = (Radio72158) open("Radio72158");
        second.finishTrackInfoLoad(second.playlist.getItem(0), StreamMetadata.empty());
        assertTrue("nothing posted again", runAtMost(20));
        assertEquals("Stub Radio Live", second.trackInfoTitle);
    }

    /** Radio72158's service connection saved and expanded its playlist where it auto-plays track 0. */
    @Test
    public void radio72158PlaysItsFirstTrackWhenTheServiceConnectsWithAPendingRestore() throws Exception {
        Radio72158 radio = (Radio72158) open("Radio72158");
        // The flag is set by hand so the connection sees a pending restore.
        radio.restoreSelectionPending = true;
        // The connection is called directly with the binder from the already created service's
        // onBind(null), instead of waiting for a system bind.
        new PlayerServiceConnectionB(radio).onServiceConnected(new ComponentName(radio, AudioService.class),
                radio.audioService.onBind(null));
        // The flag must already be cleared when onServiceConnected returns.
        assertFalse(radio.restoreSelectionPending);
        // Playback of index 0 is awaited, because it starts asynchronously after connecting.
        await(() -> !radio.audioService.isStopped() && radio.audioService.getPlaylist().isCurrentIndex(0));
    }

    private static Activity open(String station) throws Exception {
        Activity radio = StartApp.open((ListActivity) StartApp.launch(), station);
        ListView list = (ListView) radio.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
                && radio.getClass().getDeclaredField("audioService").get(radio) != null);
        return radio;
    }

    /** Runs the main looper's due tasks, at most tasks of them; true when none is left. */
    private static boolean runAtMost(int tasks) {
        // The loop stops early once the looper is idle: with 3 queued tasks and none posted again,
        // it runs 3 and returns true.
        for (int i = 0; i < tasks && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return shadowOf(Looper.getMainLooper()).isIdle();
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void await(Condition condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.holds(); i++) {
            Thread.sleep(10);
            StartApp.idle();
        }
        assertTrue(condition.holds());
    }
}
