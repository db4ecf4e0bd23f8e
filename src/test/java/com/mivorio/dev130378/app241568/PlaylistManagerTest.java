/*
 * Tests two station playlist manager services and PlaylistExpander. It calls onHandleIntent
 * directly with actions built from the station number, then reads the STATUS value each manager
 * stores in its own shared preferences and the broadcasts Robolectric recorded. The manager
 * subclasses replace getStringArray so resource ids 1 to 4 return the ARRAYS rows of locations,
 * titles, descriptions and track types. flow runs an expand with save, a load, and a cancel
 * followed by a load on one manager. Other tests cover load results for bad files, a cancel sent
 * before an expand, and cancelling an expansion blocked on a slow download.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import stubs.StationServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix for actions, extras and broadcast names. Actions and broadcasts include the station,
     * while extras share one prefix across both managers.
     */
    private static final String APP = "com.mivorio.dev130378.app241568.";
    private static final String EXTRA = APP + "PlaylistManager.extra.";
    /** The station's four arrays, served under resource ids 1 to 4. */
    private static final String[][] ARRAYS = {
            { StationServer.url("/radio.m3u"), StationServer.url("/radio.pls"), "intro.mp3" },
            { "M3U", "PLS", "Intro" }, { "m3u entry", "pls entry", "asset entry" },
            { "PLAYLIST", "playlist", "ASSET" } };

    private static StationServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StationServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * id - 1 indexes ARRAYS, so id 1 gives the first row. An id outside 1 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    static Resources withArrays(Resources base) {
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                return ARRAYS[id - 1];
            }
        };
    }

    /**
     * Overrides getResources so the manager reads ARRAYS instead of the app's own arrays.
     */
    public static class Manager20169 extends Radio20169_PlaylistManager {
        @Override
        public Resources getResources() {
            return withArrays(super.getResources());
        }
    }

    public static class Manager72155 extends Radio72155_PlaylistManager {
        @Override
        public Resources getResources() {
            return withArrays(super.getResources());
        }
    }

    @Test
    public void expandSaveLoadAndCancelThroughTwoManagers() throws IOException {
        // Both managers run the same flow, each with its own static accessors for the current
        // playlist.
        flow(new Manager20169(), "20169", Radio20169_PlaylistManager::setCurrentPlaylist,
                Radio20169_PlaylistManager::getCurrentPlaylist);
        flow(new Manager72155(), "72155", Radio72155_PlaylistManager::setCurrentPlaylist,
                Radio72155_PlaylistManager::getCurrentPlaylist);
    }

    private void flow(IntentService manager, String station, Consumer<Playlist> setCurrent,
            Supplier<Playlist> getCurrent) throws IOException {
        // The manager is created first so it has a context before onHandleIntent runs.
        IntentServiceController.of(manager, null).create();
        Application app = RuntimeEnvironment.getApplication();
        String file = "Radio" + station + "_playlist.json";
        // The current playlist is set before the expand, and the id and owner class checked
        // afterwards must come from it.
        setCurrent.accept(new PlaylistBuilder(app).setSource("Radio" + station + "/list")
                .setExpandMode(ExpandMode.AUTOMATIC).setOwnerClass("Owner" + station).build());

        // Passes all four array ids, a file name, and a request to save after expanding.
        handle(manager, station, "EXPAND", new Intent().putExtra(EXTRA + "FILES_RES_ID", 1)
                .putExtra(EXTRA + "TITLES_RES_ID", 2).putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4).putExtra(EXTRA + "FILENAME", file)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
        // STATUS must end at SAVED, and both the expanded and the saved broadcasts must have been
        // sent.
        assertEquals("SAVED", status(station));
        assertTrue(broadcast(station, "PLAYLIST_EXPANDED") && broadcast(station, "PLAYLIST_SAVED"));
        Playlist expanded = getCurrent.get();
        assertEquals("Radio" + station + "/list", expanded.getId());
        assertEquals("Owner" + station, expanded.getOwnerClass());
        // Three array entries give five items: two from the .m3u, two from the .pls, and one for
        // the asset.
        assertEquals(5, expanded.size());
        // The .m3u names its file relative to itself, the .pls absolutely; length -1 is a live stream.
        assertTrack(expanded.getItem(0), "/stream", "Stub Radio Live", SourceType.STREAM);
        assertTrack(expanded.getItem(1), "/download/tone.wav", "Stub Tone", SourceType.URI);
        assertTrack(expanded.getItem(2), "/stream", "Stub Radio Live", SourceType.STREAM);
        assertTrack(expanded.getItem(3), "/download/tone.wav", "Stub Tone", SourceType.URI);
        // The description comes from the array entry that named the playlist file.
        assertEquals("pls entry", expanded.getItem(3).getDescription());
        assertEquals("intro.mp3", expanded.getItem(4).getUri());
        // The asset keeps its name as given instead of being resolved against the server.
        assertTrue(expanded.getItem(4).isAsset());

        // With the current playlist cleared, the load has to rebuild it from the saved file.
        setCurrent.accept(null);
        handle(manager, station, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", file));
        // A file saved moments ago loads as FRESH.
        assertEquals("FRESH", status(station));
        assertTrue(broadcast(station, "PLAYLIST_LOADED"));
        Playlist loaded = getCurrent.get();
        assertEquals(expanded.getId(), loaded.getId());
        assertEquals(expanded.getOwnerClass(), loaded.getOwnerClass());
        assertEquals(expanded.size(), loaded.size());
        for (int i = 0; i < expanded.size(); i++) {
            AudioItem a = expanded.getItem(i);
            AudioItem b = loaded.getItem(i);
            // Each loaded item must match the expanded one by isSameAs and by title, description
            // and track type together.
            assertTrue(a.isSameAs(b));
            assertEquals(a.getTitle() + a.getDescription() + a.getTrackType(),
                    b.getTitle() + b.getDescription() + b.getTrackType());
        }

        // The cancel goes through onStartCommand while the load goes straight to onHandleIntent.
        // The test expects the cancel to be in effect when the load runs.
        manager.onStartCommand(new Intent(APP + "Radio" + station + ".PlaylistManager.action.CANCEL"), 0, 1);
        handle(manager, station, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", file));
        assertEquals("CANCELLED_LOADING", status(station));
    }

    @Test
    public void staleFutureMissingAndBrokenFiles() throws IOException {
        Manager20169 manager = IntentServiceController.of(new Manager20169(), null).create().get();
        long now = System.currentTimeMillis();
        // The first file is two days old (2 × 86400000 ms) and the second an hour ahead (3600000
        // ms), and both must read as STALE. A missing file gives NOT_FOUND and truncated JSON
        // gives ERROR_LOADING.
        String[] expected = { "STALE", "STALE", "NOT_FOUND", "ERROR_LOADING" };
        String[] contents = { "{\"timestamp\":" + (now - 2 * 86400000L) + ",\"id\":\"a\",\"tracks\":[]}",
                "{\"timestamp\":" + (now + 3600000L) + ",\"id\":\"a\",\"tracks\":[]}", null, "{\"timestamp\":" };
        for (int i = 0; i < contents.length; i++) {
            String file = "case" + i + ".json";
            // A null entry means no file is written for that case.
            if (contents[i] != null) {
                try (FileOutputStream out = manager.openFileOutput(file, Context.MODE_PRIVATE)) {
                    out.write(contents[i].getBytes("UTF-8"));
                }
            }
            handle(manager, "20169", "LOAD", new Intent().putExtra(EXTRA + "FILENAME", file));
            assertEquals(expected[i], status("20169"));
            // None of the cases may set a current playlist.
            assertNull(Radio20169_PlaylistManager.getCurrentPlaylist());
        }
        // At least one not-loaded broadcast was sent across the four cases.
        assertTrue(broadcast("20169", "PLAYLIST_NOT_LOADED"));
    }

    @Test
    public void aCancelBeforeTheExpandIsReportedOnce() {
        Manager20169 manager = IntentServiceController.of(new Manager20169(), null).create().get();
        Radio20169_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(RuntimeEnvironment.getApplication())
                .setSource("Radio20169/list").setExpandMode(ExpandMode.AUTOMATIC).build());
        // The cancel arrives before the expand is handled.
        manager.onStartCommand(new Intent(APP + "Radio20169.PlaylistManager.action.CANCEL"), 0, 1);
        handle(manager, "20169", "EXPAND", new Intent().putExtra(EXTRA + "FILES_RES_ID", 1)
                .putExtra(EXTRA + "TITLES_RES_ID", 2).putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4));
        assertEquals("CANCELLED_EXPANDING", status("20169"));
        // Exactly one ERROR broadcast for this station must be recorded.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> (APP + "Radio20169.PlaylistManager.broadcast.ERROR").equals(sent.getAction())).count());
    }

    @Test
    public void cancelStopsAnExpansionWaitingForItsPlaylist() throws Exception {
        CountDownLatch requested = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler sends the m3u header line, flushes, signals requested, then holds the
        // response open for up to 10 s. This leaves the expander waiting for the rest of the body.
        slow.createContext("/slow.m3u", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("#EXTM3U\n".getBytes());
            exchange.getResponseBody().flush();
            requested.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // stopped
            }
            exchange.close();
        });
        slow.start();
        try {
            // The expander has one PLAYLIST-typed entry that points at the slow URL.
            PlaylistExpander expander = new PlaylistExpander("id", "title").addTracks(
                    new String[] { "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.m3u" },
                    new String[] { "Slow" }, new String[] { "" }, new String[] { "PLAYLIST" });
            // result starts non-null, so a null afterwards shows build returned null rather than
            // never finishing.
            Playlist[] result = { new Playlist("x", "") };
            // build runs on its own thread because it blocks on the slow response.
            Thread worker = new Thread(() -> result[0] = expander.build());
            worker.start();
            assertTrue(requested.await(5, TimeUnit.SECONDS));
            assertTrue(expander.isRunning());
            // A cancel from the test thread must end the blocked build within 3 s.
            expander.cancel();
            worker.join(3000);
            assertFalse(worker.isAlive());
            assertNull(result[0]);
            assertTrue(expander.isCancelled());
        } finally {
            // Releasing the handler and stopping the server in finally keeps a failed assertion
            // from leaving the handler thread waiting.
            release.countDown();
            slow.stop(0);
        }
    }

    private static void assertTrack(AudioItem item, String path, String title, SourceType type) {
        // The expected URI is the server URL for the given path.
        assertEquals(StationServer.url(path), item.getUri());
        assertEquals(title, item.getTitle());
        assertEquals(type, item.getTrackType());
    }

    private static void handle(IntentService manager, String station, String action, Intent intent) {
        // The station's action is set on the intent and onHandleIntent runs on the calling thread,
        // so status and broadcasts are in place when the call returns.
        intent.setAction(APP + "Radio" + station + ".PlaylistManager.action." + action);
        if (manager instanceof Radio20169_PlaylistManager) {
            ((Radio20169_PlaylistManager) manager).onHandleIntent(intent);
        } else {
            ((Radio72155_PlaylistManager) manager).onHandleIntent(intent);
        }
    }

    private static String status(String station) {
        // Reads STATUS from the preferences file named after the station's manager. It returns
        // null if STATUS was never written.
        return RuntimeEnvironment.getApplication().getSharedPreferences(APP + "Radio" + station + ".PlaylistManager",
                Context.MODE_PRIVATE).getString("STATUS", null);
    }

    private static boolean broadcast(String station, String name) {
        // The recorded list also holds broadcasts from earlier calls in the same test, so this is
        // true if any of them matches.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            if ((APP + "Radio" + station + ".PlaylistManager.broadcast." + name).equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
