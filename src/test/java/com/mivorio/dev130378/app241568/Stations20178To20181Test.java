/*
 * Robolectric tests that open station screens through StartApp, play rows against a local
 * StationServer and read each station's AudioService. They check that the time label blinks only
 * while paused, and that a station takes the service's playlist object only when that playlist is
 * its own. Every test runs the same way: open launches a station and waits for its list, play
 * clicks a row and waits until the service plays that index, and await polls between steps. A
 * fresh server is started before each test and stopped after it.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.StationServer;

/** The slips mended in Radio20178-20181, each seen from the station's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostServices.class)
public class Stations20178To20181Test {
    private StationServer server;

    @Before
    public void start() throws Exception {
        server = StationServer.start();
        // Each media source reports a 60000 ms duration with a zero preparation delay, so the
        // shadow player can prepare and play at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // commit() writes synchronously, so the flag is stored before any activity in the test is
        // launched.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("accepted_eula", true).commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Radio20178 called the ticker's start and stop the other way round: it blinked while playing. */
    @Test
    public void radio20178BlinksTheTimeOnlyWhilePaused() throws Exception {
        Radio20178 radio = (Radio20178) open("Radio20178");
        // Row 1 always exists here, because open waits for more than one row.
        play(radio, 1);
        // A one-element set means the label was visible in all 20 samples over two seconds.
        assertEquals("steady while playing", Set.of(View.VISIBLE), visibilities(radio));

        radio.findViewById(R.id.pause).performClick();
        await(() -> radio.audioService.isPaused());
        // Seeing both values means the label changed state at least once within the two seconds.
        assertEquals("blinking while paused", Set.of(View.VISIBLE, View.INVISIBLE), visibilities(radio));
    }

    /**
     * A connecting station takes the service's copy of its own playlist (the one playing), and
     * leaves another station's playlist alone (Radio20179's connection's differsFrom stood for
     * "same").
     */
    @Test
    public void aStationTakesTheServicesCopyOfItsOwnPlaylistOnly() throws Exception {
        Radio20180 other = (Radio20180) open("Radio20180");
        // Radio20180 plays first, so the service holds Radio20180's playlist when Radio20179
        // connects.
        play(other, 1);
        Radio20179 first = (Radio20179) open("Radio20179");
        assertNotSame(other.playlist, first.playlist);
        // The service still reports the other station's playlist object, so connecting replaced
        // nothing.
        assertSame(other.playlist, first.audioService.getPlaylist());

        play(first, 1);
        Radio20179 again = (Radio20179) open("Radio20179");
        // The reopened activity holds the same instance as the one that played, taken from the
        // service.
        assertSame(first.playlist, again.playlist);
        ListAdapter rows = again.getListAdapter();
        // Row 1 is the row that play started, and its icon view must show in the new activity's
        // list.
        assertEquals(View.VISIBLE, rows.getView(1, null, again.getListView()).findViewById(R.id.icon).getVisibility());

        // Radio20181's connection (an anonymous class) had lost both steps.
        Radio20181 third = (Radio20181) open("Radio20181");
        // Radio20179's playlist is still in the service, so Radio20181 keeps a separate object.
        assertNotSame(first.playlist, third.playlist);
        play(third, 1);
        assertSame(third.playlist, ((Radio20181) open("Radio20181")).playlist);
    }

    private static Activity open(String station) throws Exception {
        // StartApp.launch() returns the launcher list, and StartApp.open selects the station by
        // its name there.
        Activity radio = StartApp.open((ListActivity) StartApp.launch(), station);
        ListView list = (ListView) radio.findViewById(android.R.id.list);
        // The wait needs more than one row, because the helpers and tests click row 1.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return radio;
    }

    private static void play(ListActivity radio, int position) throws Exception {
        // The view is null, and both the position and the id are the row position.
        radio.getListView().performItemClick(null, position, position);
        await(() -> {
            AudioService service = audio(radio);
            // The service may still be null until the activity's connection has been made.
            return service != null && service.isPlaying() && service.getPlaylist().isCurrentIndex(position);
        });
    }

    private static AudioService audio(Activity radio) {
        try {
            // get() is called without setAccessible, so the concrete class's audioService field
            // must be visible from this package.
            return (AudioService) radio.getClass().getDeclaredField("audioService").get(radio);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The time label's visibilities over two seconds. */
    private static Set<Integer> visibilities(Activity radio) throws Exception {
        Set<Integer> seen = new HashSet<Integer>();
        // Twenty samples 100 ms apart cover two seconds of main-looper time.
        for (int i = 0; i < 20; i++) {
            seen.add(radio.findViewById(R.id.time_current).getVisibility());
            // idleFor advances the paused main looper's clock, so runnables the ticker posts run
            // between samples.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return seen;
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Up to 1000 rounds of 10 ms sleep plus StartApp.idle(), about ten seconds, because
        // service and network work finish on other threads.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            StartApp.idle();
        }
        // The final check turns a timeout into a failed assertion instead of a silent pass.
        assertTrue(condition.getAsBoolean());
    }
}
