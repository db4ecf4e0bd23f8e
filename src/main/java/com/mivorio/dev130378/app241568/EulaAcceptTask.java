/*
 * Records EULA acceptance by storing accepted_eula = true in the default shared preferences.
 * commit() writes synchronously, which is why the write runs in doInBackground, off the UI thread.
 */
package com.mivorio.dev130378.app241568;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

final class EulaAcceptTask extends AsyncTask<Void, Void, Void> {
    final Context context;

    EulaAcceptTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void ... voids) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("accepted_eula", true).commit();

        return null;
    }
}
