/*
 * Keeps a context and an intent, and starts the activity only when run, so the start can be
 * scheduled as a Runnable.
 */
package com.mivorio.dev130378.app241568;

import android.content.Context;
import android.content.Intent;

/**
 * Runnable, ktorý spustí aktivitu.
 */
public final class StartActivityRunnable implements Runnable {
    private final Context context;
    private final Intent intent;

    public StartActivityRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // Any exception from startActivity, such as no matching activity, reaches whoever runs
        // this.
        context.startActivity(intent);
    }
}
