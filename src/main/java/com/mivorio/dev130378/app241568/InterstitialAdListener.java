/*
 * An AdMob listener that reports interstitial results to its InterstitialManager. When the ad
 * closes, it drops the ad and may restart paused audio through AudioService. It then clears the
 * context shared in InterstitialHelperBase and notifies the owner.
 */
package com.mivorio.dev130378.app241568;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialManager owner;

    InterstitialAdListener(InterstitialManager owner0) {
        owner = owner0;
    }

    @Override
    public final void onAdClosed() {
        owner.interstitialAd = null;

        Context appContext = InterstitialHelperBase.adContext;
        // Audio handling runs only when a context is stored and resumeAudioAfterAd is set. If a
        // paused item exists, it is sent to AudioService and then cleared; otherwise only
        // audioPaused is reset.
        if (appContext != null && InterstitialHelperBase.resumeAudioAfterAd) {
            InterstitialHelperBase.onAdDismissed(appContext);

            if (InterstitialHelperBase.pausedAudioItem != null) {
                Intent intent = new Intent(
                    "com.mivorio.dev130378.app241568.audio.action.PLAY_IF_PAUSED",
                    null,
                    appContext,
                    AudioService.class
                );
                intent.putExtra("com.mivorio.dev130378.app241568.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                appContext.startService(intent);
                InterstitialHelperBase.pausedAudioItem = null;
            } else {
                InterstitialHelperBase.audioPaused = false;
            }
        }

        // The shared context is cleared on every close, before the owner is told, so it is not
        // reused for a later ad.
        InterstitialHelperBase.adContext = null;
        owner.onInterstitialClosed();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        String message = "onAdFailedToLoad " + errorCode;
        // The owner's state is refreshed before the failed ad is dropped and a reload is
        // scheduled.
        owner.refreshState();
        owner.interstitialAd = null;
        owner.scheduleReload();
    }

    @Override
    public final void onAdLoaded() {
        owner.refreshState();
    }
}
