package com.mivorio.dev130378.app241568;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network, as AdFallbackManager walks them. Its subclasses override one of two name sets
 * (isReady/attachView/attach/getHeight or isAvailable/tryShow/tryShowBanner/getPriority); the
 * second set stands for the first. Every network is switched off: nothing is ever shown.
 */
public abstract class AdProvider {
    /** The manager that chose this provider. */
    ActivityViewHandler manager;
    boolean enabled;

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * No network is ready by default, so nothing is shown.
     */
    protected boolean isReady() {
        return false;
    }

    protected boolean attachView(Activity activity, View view) {
        return false;
    }

    public boolean attach(Activity activity, ViewGroup container, AdSlot slot) {
        return false;
    }

    /** The layout that AdFallbackManager inflates in place of the container. */
    protected int getHeight() {
        return 0;
    }

    /**
     * The second name set calls the first, so a subclass that overrides only isReady, attachView,
     * attach and getHeight still answers through isAvailable, tryShow, tryShowBanner and
     * getPriority.
     */
    protected int getPriority() {
        return getHeight();
    }

    protected boolean isAvailable() {
        return isReady();
    }

    public boolean tryShowBanner(Activity activity, ViewGroup container, AdSlot slot) {
        return attach(activity, container, slot);
    }

    protected boolean tryShow(Activity activity, View view) {
        return attachView(activity, view);
    }
}
