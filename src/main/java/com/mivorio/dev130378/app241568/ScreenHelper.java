/*
 * Shows a one-time license dialog when the activity was started as a launch, then runs
 * LifecycleHelper.setup. A launch means the starting intent has the LAUNCHER category or the MAIN
 * action. Acceptance is remembered in the default shared preferences under accepted_eula. The
 * dialog can't be cancelled; its buttons go to AcceptEulaListener and CancelExitListener. Links in
 * its message use a movement method built from the failed_to_open_url string.
 */
package com.mivorio.dev130378.app241568;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.TextView;

public final class ScreenHelper {
    public static void showEulaIfNeeded(Activity activity) {
        // A null activity does nothing at all, not even the lifecycle setup.
        if (activity != null) {
            boolean isLaunch = false;
            if (activity != null) {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    // The category is checked first and the action only if the category is absent.
                    // A null intent or null action counts as not a launch.
                    isLaunch = intent.hasCategory("android.intent.category.LAUNCHER");
                    if (!isLaunch) {
                        String action = intent.getAction();
                        if (action != null) {
                            isLaunch = action.equals("android.intent.action.MAIN");
                        }
                    }
                }
            }

            if (isLaunch) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // A missing key reads as false, so the dialog shows until it has been accepted.
                if (!prefs.getBoolean("accepted_eula", false)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(R.string.eula_title)
                        .setMessage(Html.fromHtml(activity.getString(R.string.eula_text)))
                        .setCancelable(false);
                    builder.setIcon(R.drawable.ic_launcher_icon);
                    builder.setPositiveButton(R.string.accept, new AcceptEulaListener(activity))
                        .setNegativeButton(R.string.decline, new CancelExitListener(activity));

                    AlertDialog dialog = builder.show();
                    if (dialog != null) {
                        // The message view is looked up after show(), once the dialog content has
                        // been built. A null view just leaves the message without the link
                        // handler.
                        TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
                        if (messageView != null) {
                            String message = activity.getString(R.string.failed_to_open_url);
                            LinkToastMovementMethod.getInstance();
                            messageView.setMovementMethod(LinkToastMovementMethod.withFormat(message));
                        }
                    }
                }
            }

            // This runs for every non-null activity, whether or not the dialog was shown or
            // accepted.
            LifecycleHelper.setup(activity);
        }
    }
}
