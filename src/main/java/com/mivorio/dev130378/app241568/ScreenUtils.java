/*
 * Decides whether a display is small. It reads metrics from the activity's window when given an
 * Activity and from the context's resources otherwise.
 */
package com.mivorio.dev130378.app241568;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenUtils {
	// True only for a known display at most 500 pixels high.
	public static boolean isSmallScreen(final Context context) {
		boolean result = true;
		DisplayMetrics metrics = new DisplayMetrics();
		if(context != null) {
			// An Activity is measured through its window's default display. Any other context uses
			// its resources' display metrics.
			if(context instanceof Activity) {
				WindowManager windowManager = ((Activity)context).getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				display.getMetrics(metrics);
			} else {
				Resources resources = context.getResources();
				metrics = new DisplayMetrics();
				if(resources != null) {
					DisplayMetrics displayMetrics = resources.getDisplayMetrics();
					metrics = displayMetrics;
				}
			}
		}

		// A null context gives false. Example: a display 480 pixels high gives true, and one 800
		// pixels high gives false.
		if(!(context != null && metrics != null)) {
			result = false;
		} else if(metrics.heightPixels > 500) {
			result = false;
		}

		return result;
	}
}
