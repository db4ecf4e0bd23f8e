/*
 * A Robolectric test of Radio72168's track-info dialog, id 3, which reads the activity's
 * pendingTrackItem. With an asset item that can't be read, the dialog shows that item's own title
 * and description. With no item, a toast with unable_to_get_track_info appears instead. The
 * station is opened through StartApp against a fresh StationServer, and await polls for work done
 * on other threads.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ListActivity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StationServer;

/** The slips mended in Radio72164-72168, each seen from the station's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostServices.class)
public class Stations72164To72168Test {
    private StationServer server;

    @Before
    public void start() throws Exception {
        server = StationServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("accepted_eula", true).commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Radio72168 posted its two track-info runnables the other way round: an asset that can't be
     * read shows the item's own info, and a request with no item left ends in the toast.
     */
    @Test
    public void radio72168ShowsAnUnreadableAssetsInfoAndToastsWithoutAnItem() throws Exception {
        Radio72168 radio = (Radio72168) StartApp.open((ListActivity) StartApp.launch(), "Radio72168");
        // The test waits for more than one list row, so the station's playlist is loaded before
        // the dialog is requested.
        await(() -> radio.getListAdapter() != null && radio.getListAdapter().getCount() > 1);

        // Its title and description are the values the dialog is expected to show when the asset
        // can't be read.
        radio.pendingTrackItem = PlaylistBuilder.track("missing.wav", "Missing Asset", "Not shipped", SourceType.ASSET);
        // Dialog id 3 builds the track info from pendingTrackItem.
        radio.showDialog(3);
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Missing Asset", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Not shipped", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
        // The first dialog is dismissed before the second request, so that request is checked on
        // its own.
        info.dismiss();

        // A null item means no track is left to describe, so a toast is expected instead of a
        // dialog.
        radio.pendingTrackItem = null;
        radio.showDialog(3);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(radio.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    private static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            StartApp.idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
