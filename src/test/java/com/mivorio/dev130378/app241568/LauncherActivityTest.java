/*
 * Runs the real launcher with HostServices shadowing the context, so service starts and binds
 * reach actual service instances. After StartApp.launch the latest dialog is taken to be the EULA.
 * The tests press its buttons and call StartApp.idle to run posted work, then check the
 * accepted_eula preference, the station list, and that each listed station opens and its home
 * button leads back to the launcher.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostServices.class)
public class LauncherActivityTest {
    @Test
    public void eulaAcceptShowsTheStationListAndIsNotAskedAgain() throws Exception {
        LauncherActivity launcher = (LauncherActivity) StartApp.launch();
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());

        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle();
        // The preference write may complete on another thread, so it is polled up to 500 times, 10
        // ms apart.
        for (int i = 0; i < 500 && !accepted(launcher); i++) {
            Thread.sleep(10);
        }
        assertTrue(accepted(launcher));
        assertFalse(eula.isShowing());
        assertFalse(launcher.isFinishing());
        // Once accepted, the list shows one row per title in the station title array.
        assertEquals(launcher.getResources().getStringArray(R.array.activity_000_titles).length,
                launcher.getListAdapter().getCount());

        // A second launch must not open a new dialog, so the latest dialog is still the first one.
        StartApp.launch();
        assertSame(eula, ShadowDialog.getLatestDialog());
    }

    @Test
    public void eulaDeclineClosesTheApp() throws Exception {
        Activity launcher = StartApp.launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartApp.idle();
        assertTrue(launcher.isFinishing());
        // Declining must leave the preference unset.
        assertFalse(accepted(launcher));
    }

    @Test
    public void eachStationOpensFromTheListAndItsHomeButtonComesBack() throws Exception {
        LauncherActivity launcher = (LauncherActivity) StartApp.launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle();
        String[] listed = launcher.getResources().getStringArray(R.array.activity_000_classes);
        TreeSet<String> declared = new TreeSet<String>();
        for (ActivityInfo info : launcher.getPackageManager().getPackageInfo(launcher.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            // Keeps manifest activities whose class name ends in Radio followed by digits and
            // stores their simple names. Both sides are compared as sets, so order and duplicates
            // do not matter.
            if (info.name.matches(".*\\.Radio\\d+")) declared.add(info.name.substring(info.name.lastIndexOf('.') + 1));
        }
        assertEquals("the manifest's stations in res/values/launcher.xml", declared, new TreeSet<String>(Arrays.asList(listed)));
        for (String name : listed) {
            Activity station = StartApp.open(launcher, name);
            assertEquals(name, station.getClass().getSimpleName());

            // Pressing the home item is expected to start LauncherActivity, which is read from the
            // station's next started intent.
            shadowOf(station).clickMenuItem(android.R.id.home);
            StartApp.idle();
            assertEquals(LauncherActivity.class.getName(),
                    shadowOf(station).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static boolean accepted(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("accepted_eula", false);
    }
}
