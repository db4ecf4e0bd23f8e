/*
 * An AdProvider that never shows anything: it reports itself unavailable with priority 0, and both
 * show attempts return false without touching the activity or views.
 */
package com.mivorio.dev130378.app241568;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdNetworkFive extends AdProvider {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean tryShow(Activity activity, View root) {
        return false;
    }

    @Override
    public final boolean tryShowBanner(Activity activity, ViewGroup container, AdSlot slot) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}
