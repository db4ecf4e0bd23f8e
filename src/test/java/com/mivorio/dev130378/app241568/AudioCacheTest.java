/*
 * Exercises the download cache and the ringtone service against a local StationServer. Services
 * started by the code under test do not run on their own: runStartedService takes the next started
 * intent, checks its class and runs it, and await pumps the main looper until a condition holds.
 * The receiver from setUp records each cache, saver and ringtone broadcast without the package
 * prefix.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StationServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * The package prefix shared by every action and extra name used here.
     */
    private static final String P = "com.mivorio.dev130378.app241568.";
    /**
     * A WAV on the stub server; its bytes are compared with stubs/server/download/tone.wav.
     */
    private static final String TONE = StationServer.url("/download/tone.wav");
    /**
     * Started once for the whole class and stopped after the last test.
     */
    private static StationServer server;

    private Application app;
    private final List<String> broadcasts = new ArrayList<>();
    /**
     * States in the order the cache listener reported them.
     */
    private final List<CacheState> states = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StationServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Storage is marked mounted before each test; before Q the ringtone copy writes to a
        // public external folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"AudioCache.broadcast.DOWNLOADING", "AudioCache.broadcast.DOWNLOADED",
                "AudioCache.broadcast.DELETED", "AudioCache.broadcast.LOADED", "AudioCache.broadcast.ERROR",
                "AudioCacheSaver.broadcast.SAVED",
                "SetRingtoneService.RINGTONE_SET", "SetRingtoneService.ERROR"}) {
            filter.addAction(P + action);
        }
        // SetRingtoneService adds CATEGORY_DEFAULT to its broadcasts, and an intent with a
        // category the filter lacks would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Strips P, so the full action for SetRingtoneService.ERROR is stored as
                // "SetRingtoneService.ERROR".
                broadcasts.add(intent.getAction().substring(P.length()));
            }
        }, filter);
    }

    @Test
    public void downloadIsFoundCachedAfterSaveAndLoadAndIsDeleted() throws Exception {
        ServiceController<AudioCacheService> first = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService cache = first.get();
        cache.setListener((url, state) -> states.add(state));
        // The loader must finish (LOADED) before the download starts.
        cache.requestLoad("Radio20169_cache.dat");
        runStartedService(AudioCacheLoader.class);
        await("AudioCache.broadcast.LOADED");

        // startDownload returns true when the request is accepted.
        assertTrue(cache.startDownload(TONE, false, false));
        runStartedService(FileDownloader.class);
        await("AudioCache.broadcast.DOWNLOADED");
        assertTrue(broadcasts.contains("AudioCache.broadcast.DOWNLOADING"));
        // The first state reported for a new download is QUEUED.
        assertEquals(CacheState.QUEUED, states.get(0));
        assertTrue(states.contains(CacheState.DOWNLOADING));
        // The cached file must match the served bytes exactly.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/download/tone.wav")),
                Files.readAllBytes(Paths.get(cache.getPath(TONE))));

        // Destroying the service starts AudioCacheSaver, which is run next.
        first.destroy();
        runStartedService(AudioCacheSaver.class);
        await("AudioCacheSaver.broadcast.SAVED");
        // Without this clear, the earlier LOADED broadcast would satisfy the second wait at once.
        broadcasts.clear();
        // A fresh instance knows the download only through the saved file.
        AudioCacheService again = Robolectric.buildService(AudioCacheService.class).create().get();
        again.requestLoad("Radio20169_cache.dat");
        runStartedService(AudioCacheLoader.class);
        await("AudioCache.broadcast.LOADED");
        assertTrue(again.isReady(TONE));
        // The item's flag survives the save-and-load round trip.
        assertTrue(again.getItem(TONE).isFlagged());
        File file = new File(again.getPath(TONE));
        assertTrue(file.exists());

        // isReady and getState part ways here: after deletion the file is gone and isReady is
        // false, yet getState reports READY.
        assertTrue(again.deleteCache(TONE));
        await("AudioCache.broadcast.DELETED");
        assertFalse(file.exists());
        assertFalse(again.isReady(TONE));
        assertEquals(CacheState.READY, again.getState(TONE));
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        cache.startDownload(TONE, false, false);
        // The downloader is kept so the cancel command can be delivered to the same instance.
        FileDownloader downloader = runStartedService(FileDownloader.class).get();
        // Waiting for DOWNLOADING makes the cancel hit a running transfer.
        await(() -> cache.getState(TONE) == CacheState.DOWNLOADING);

        cache.cancelDownload(TONE);
        // cancelDownload started another command; it goes to the running downloader with startId
        // 2, as the system would deliver it.
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        await(() -> cache.getState(TONE) == CacheState.CANCELLED);
        assertFalse(broadcasts.contains("AudioCache.broadcast.DOWNLOADED"));
        // Neither the final file nor its ".part" file may remain.
        assertFalse(new File(cache.getPath(TONE)).exists());
        assertFalse(new File(cache.getPath(TONE) + ".part").exists());
    }

    @Test
    public void anHtmlAnswerIsRefused() throws Exception {
        // A page served as HTML instead of audio.
        String page = StationServer.url("/download/moved.html");
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        cache.startDownload(page, false, false);
        runStartedService(FileDownloader.class);
        await("AudioCache.broadcast.ERROR");
        // The refusal leaves ERROR state, no ready entry and no file.
        assertEquals(CacheState.ERROR, cache.getState(page));
        assertFalse(cache.isReady(page));
        assertFalse(new File(cache.getPath(page)).exists());
    }

    @Test
    public void aDownloadedTrackBecomesTheDefaultRingtone() throws Exception {
        AudioItemBuilder builder = new AudioItemBuilder();
        // A remote item (not an asset) with no cached copy, so the service downloads it.
        builder.url = TONE;
        builder.title = "Tone";
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(P + "SetRingtoneService.AUDIO_ITEM", builder.build())
                .putExtra(P + "SetRingtoneService.AUDIO_FOLDER", "Radio20169")
                .putExtra(P + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // onHandleIntent runs on the IntentService worker thread; await pumps the looper until the
        // result broadcast arrives.
        Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
        await("SetRingtoneService.RINGTONE_SET");

        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The new default must point at a row under MediaStore's external audio URI.
        assertTrue(ringtone.toString(), ringtone.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"));
        try (InputStream in = app.getContentResolver().openInputStream(ringtone)) {
            // The row's content must be the served bytes.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/download/tone.wav")), in.readAllBytes());
        }
    }

    /** Runs the service that the code under test started last, as the system would. */
    private <T extends Service> ServiceController<T> runStartedService(Class<T> type) {
        // Each call consumes one queued started-service intent, so the calls must follow the order
        // the services were started.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Creates and starts the service with flags 0 and startId 1.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private void await(String broadcast) throws InterruptedException {
        await(() -> broadcasts.contains(broadcast));
        // On failure the broadcast name is the assertion message.
        assertTrue(broadcast, broadcasts.contains(broadcast));
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep, about ten seconds plus the looper work.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // Runs queued main-thread work, such as broadcast delivery and onPostExecute
            // callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails when the time runs out before the condition holds.
        assertTrue(condition.getAsBoolean());
    }
}
