package com.mivorio.dev130378.app241568;

import android.content.Context;

/**
 * What an interstitial needs to put the audio back when it closes (InterstitialAdListener):
 * the context it was shown from, and the audio it paused. Ads are switched off, so none is shown
 * and nothing here is ever set.
 */
public class InterstitialHelperBase {
    /**
     * Static, so these describe one ad for the whole process, whichever screen showed it.
     */
    static Context adContext;
    static boolean resumeAudioAfterAd;
    static boolean audioPaused;
    static AudioItem pausedAudioItem;

    /** The ad was closed; with ads switched off there is no ad state to release. */
    static void onAdDismissed(Context context) {
    }
}
