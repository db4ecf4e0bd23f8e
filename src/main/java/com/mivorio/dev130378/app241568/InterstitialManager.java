package com.mivorio.dev130378.app241568;

/**
 * Holds the interstitial between two screens. Ads are switched off: no ad is ever loaded, so
 * interstitialAd stays null and a screen change runs at once. InterstitialAdListener reports
 * to it when an ad closes or fails.
 */
final class InterstitialManager {
    /** The loaded interstitial; null while none is loaded. */
    Object interstitialAd;
    private Runnable afterAd;

    /** Runs next at once, or when the interstitial that is shown closes. */
    void show(Runnable next) {
        if (interstitialAd == null) {
            // Runs at once on the caller's thread.
            next.run();
        } else {
            // Only one runnable waits; a second show while an ad is loaded replaces the first.
            afterAd = next;
        }
    }

    void onInterstitialClosed() {
        // Cleared before running, so a runnable that calls show again is neither lost nor run
        // twice.
        Runnable next = afterAd;
        afterAd = null;
        if (next != null) {
            next.run();
        }
    }

    /** No ad network is switched on, so there is no load state to refresh. */
    void refreshState() {
    }

    /** No ad network is switched on, so nothing is reloaded. */
    void scheduleReload() {
    }
}
