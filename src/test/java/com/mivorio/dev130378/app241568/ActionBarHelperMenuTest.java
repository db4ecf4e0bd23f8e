/*
 * Drives the shared options menu through a minimal host activity. Choosing About must show dialog
 * 0 with its build label. Choosing Settings must start PodcastPreferences, whose DEFAULT_PLAY_MODE
 * list maps its stored value to a PlayerType and keeps its summary in step.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionBarHelperMenuTest {
    /** Joins the menu as every station does: the shared items go to ActionBarHelper, dialog 0 is About. */
    public static class Host extends SherlockListActivity {
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // ActionBarHelper handles the item first; anything it declines falls back to the
            // default handling.
            return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        @Override
        protected Dialog onCreateDialog(int id) {
            // Id 0 is the only dialog this host builds, so the About check passes only if
            // ActionBarHelper shows dialog 0.
            return id == 0 ? AboutDialog.createAboutDialog(this) : super.onCreateDialog(id);
        }
    }

    @Test
    public void aboutShowsTheAboutDialog() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // clickMenuItem returns true only when the click was handled.
        assertTrue(shadowOf(host).clickMenuItem(R.id.about));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The exact label is pinned, so this line must change along with the app's version.
        assertEquals("Build 4.6.2/336", ((TextView) dialog.findViewById(R.id.build_version)).getText().toString());
    }

    @Test
    public void settingsOpensTheDefaultPlayMode() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertTrue(shadowOf(host).clickMenuItem(R.id.settings));

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), started.getComponent().getClassName());
        // The preferences screen is built from the intent that was actually started.
        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class, started).setup().get();
        // With nothing stored, the default is Stream, both in the summary and as
        // PlayerType.STREAM.
        assertEquals("Stream", prefs.findPreference("DEFAULT_PLAY_MODE").getSummary().toString());
        assertEquals(PlayerType.STREAM, PodcastPreferences.getDefaultPlayMode(prefs));

        ((ListPreference) prefs.findPreference("DEFAULT_PLAY_MODE")).setValue("DOWNLOAD");
        // setValue stores the choice, and getDefaultPlayMode reads it back as DOWNLOAD.
        assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(prefs));
        // The summary follows the new value.
        assertEquals("Download first", prefs.findPreference("DEFAULT_PLAY_MODE").getSummary().toString());
    }
}
