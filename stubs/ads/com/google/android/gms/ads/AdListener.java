// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (Google Play services ads,
// which no registry reachable here serves). Ads are switched off in this app, so nothing calls these
// callbacks; the class only lets InterstitialAdListener compile. Called members only.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
