/*
 * Native ad provider that does nothing: it never reports ready, attaches no view, and gives a
 * height of 0.
 */
package com.mivorio.dev130378.app241568;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdNative extends AdProvider {
    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected boolean attachView(Activity activity, View view) {
        return false;
    }

    @Override
    public boolean attach(Activity activity, ViewGroup view, AdSlot slot) {
        return false;
    }

    @Override
    protected int getHeight() {
        return 0;
    }
}
