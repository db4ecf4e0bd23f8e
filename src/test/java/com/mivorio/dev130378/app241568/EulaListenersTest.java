/*
 * Checks the two EULA dialog listeners on a plain activity. AcceptEulaListener must store the
 * accepted_eula preference and dismiss the dialog without finishing the activity, and
 * CancelExitListener must finish it. The loop polls the preference up to 500 times, 10 ms apart,
 * because the write may complete off the calling thread.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EulaListenersTest {
    @Test
    public void acceptStoresTheEulaAndDeclineClosesTheActivity() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();

        new AcceptEulaListener(activity).onClick(dialog, 0);
        for (int i = 0; i < 500 && !accepted(activity); i++) {
            Thread.sleep(10);
        }
        assertTrue(accepted(activity));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        new CancelExitListener(activity).onClick(dialog, 0);
        assertTrue(activity.isFinishing());
    }

    private static boolean accepted(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("accepted_eula", false);
    }
}
