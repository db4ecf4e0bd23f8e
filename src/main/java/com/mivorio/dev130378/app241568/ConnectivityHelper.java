package com.mivorio.dev130378.app241568;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells AudioService's stream retries whether they run on wifi or on a mobile connection. */
final class ConnectivityHelper {

    private ConnectivityHelper() {
    }

    static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as not on wifi.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A wifi network that is still connecting counts as not connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
