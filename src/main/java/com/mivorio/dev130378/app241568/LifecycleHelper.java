package com.mivorio.dev130378.app241568;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Forwards each activity's lifecycle to the ad layer (AdFallbackManager's dispatch hooks) and
 * attaches its view handler to the screen's content layout. Ads are switched off, so no provider
 * is ever created and the hooks find nothing to do.
 * One name for this role: the callers' ActivityHooks and the attach/notifyX/onActivityX/setupLayout
 * forms stand for these members.
 */
public final class LifecycleHelper {
    /**
     * Static, so every activity shares one ad handler.
     */
    private static final AdFallbackManager adHandler = new AdFallbackManager();
    /**
     * One manager for the process, so a waiting screen change survives a switch between
     * activities.
     */
    private static final InterstitialManager interstitials = new InterstitialManager();

    private LifecycleHelper() {
    }

    public static void onCreate(Activity activity, LinearLayout contentLayout) {
        AdFallbackManager.dispatchCreate(activity);
        // Attached after dispatchCreate has seen the activity.
        adHandler.attach(activity, contentLayout);
    }

    /** Runs after the EULA check of a screen's start; nothing is set up while ads are off. */
    public static void setup(Activity activity) {
        // Kept as a hook, so screens call the same sequence whether ads are on or off.
        AdFallbackManager.doNothing();
    }

    public static void onStart(Activity activity) {
        AdFallbackManager.doNothing();
    }

    public static void onResume(Activity activity) {
        AdFallbackManager.dispatchResume(activity);
    }

    public static void onPause(Activity activity) {
        AdFallbackManager.dispatchPause();
    }

    public static void onStop(Activity activity) {
        AdFallbackManager.dispatchStop();
    }

    public static void onDestroy(Activity activity) {
        AdFallbackManager.dispatchDestroy(activity);
    }

    /** The next attach starts the fallback search from the first provider again. */
    public static void onRestart() {
        adHandler.hide();
    }

    public static void onBackPressed(Activity activity) {
        AdFallbackManager.doNothing();
    }

    /** Readies an interstitial for the next screen change. */
    public static void prepare() {
        interstitials.refreshState();
    }

    /** Runs the screen change, after the interstitial when one is shown. */
    public static void schedule(Activity activity, Runnable next) {
        // The activity is not used; the runnable alone decides what happens next.
        interstitials.show(next);
    }
}
