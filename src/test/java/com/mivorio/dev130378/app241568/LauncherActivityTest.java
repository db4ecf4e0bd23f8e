package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Test
    public void eulaAcceptShowsTheStationListAndIsNotAskedAgain() throws Exception {
        LauncherActivity launcher = (LauncherActivity) StartApp.launch();
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());

        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle();
        for (int i = 0; i < 500 && !accepted(launcher); i++) {
            Thread.sleep(10);
        }
        assertTrue(accepted(launcher));
        assertFalse(eula.isShowing());
        assertFalse(launcher.isFinishing());
        assertEquals(launcher.getResources().getStringArray(R.array.activity_000_titles).length,
                launcher.getListAdapter().getCount());

        StartApp.launch();
        assertSame(eula, ShadowDialog.getLatestDialog());
    }

    @Test
    public void eulaDeclineClosesTheApp() throws Exception {
        Activity launcher = StartApp.launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartApp.idle();
        assertTrue(launcher.isFinishing());
        assertFalse(accepted(launcher));
    }

    private static boolean accepted(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("accepted_eula", false);
    }
}
