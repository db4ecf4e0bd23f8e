package com.mivorio.dev130378.app241568;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The stations' action bar: the screen index, its title, the home button (the button_grid
 * drawable, back to the launcher screen), and the menu items that every screen shares (About,
 * settings). The screen index is the activity's place among the activities of the manifest, and
 * its title is that activity's label.
 * One name for this role: the callers' AppUtils and the other names of these members stand for them.
 */
public final class ActionBarHelper {
    /**
     * Dialog id 0 is the About dialog of every station; activities build it in their own dialog
     * code.
     */
    private static final int DIALOG_ABOUT = 0;

    private ActionBarHelper() {
    }

    /** The screen index of this activity, or -1 when the manifest doesn't declare it. */
    public static int getThemeId(Context context) {
        // The index is the activity's place in the manifest, so reordering activities there
        // changes every screen's index and title.
        ActivityInfo[] activities = getActivities(context);
        for (int i = 0; i < activities.length; i++) {
            // Matched by class name, so a subclass or alias not declared under its own name gets
            // -1.
            if (activities[i].name.equals(context.getClass().getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The title of screen idx: its activity's label, else the app's label. */
    public static String getAppTitle(Context context, int idx) {
        ActivityInfo[] activities = getActivities(context);
        PackageManager packageManager = context.getPackageManager();
        // An out-of-range index, including the -1 from getThemeId, falls back to the app's label.
        if (idx >= 0 && idx < activities.length) {
            return activities[idx].loadLabel(packageManager).toString();
        }
        return context.getApplicationInfo().loadLabel(packageManager).toString();
    }

    public static void setupHomeButton(ActionBar actionBar, boolean showUp, int iconId) {
        // Enabled even when showUp is false, so tapping the icon still sends android.R.id.home to
        // handleMenuItem.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(showUp);
        // 0 when no drawable is called button_grid: the app icon stays.
        if (iconId != 0) {
            actionBar.setIcon(iconId);
        }
    }

    public static void applyTheme(Activity activity, ActionBar actionBar, int idx) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getAppTitle(activity, idx));
    }

    /** Puts the screen's title back when the screen starts again. */
    public static void refreshTheme(ActionBar actionBar, int idx) {
        // Any context of this package works here; it is only used for the package's activities and
        // labels.
        actionBar.setTitle(getAppTitle(actionBar.getThemedContext(), idx));
    }

    public static void configureDisplay(ActionBar actionBar, boolean showTitle, boolean showHomeAsUp) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    /**
     * The menu items that every screen shares: home opens the launcher screen, about shows the
     * About dialog (dialog 0 of every station), settings opens PodcastPreferences.
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            ActivityLauncher.launchActivity(activity, "LauncherActivity", activity.getString(R.string.app_name));
        } else if (id == R.id.about) {
            activity.showDialog(DIALOG_ABOUT);
        } else if (id == R.id.settings) {
            activity.startActivity(new Intent(activity, PodcastPreferences.class));
        } else {
            // Items this class doesn't know are left to the caller's own menu handling.
            return false;
        }
        return true;
    }

    private static ActivityInfo[] getActivities(Context context) {
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            // The package info has null activities when none is declared; an empty array keeps
            // callers free of null checks.
            return activities != null ? activities : new ActivityInfo[0];
        } catch (PackageManager.NameNotFoundException e) {
            return new ActivityInfo[0];
        }
    }
}
