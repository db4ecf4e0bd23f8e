/*
 * Reacts to the loader's LOADED, CANCELLED and ERROR broadcasts for the owning AudioCacheService,
 * writing straight into its package-private fields. Each branch acts only when the broadcast's
 * file name matches the service's loadingFileName, so results from a load the service is no longer
 * waiting for are dropped. On LOADED it swaps in the parceled cache, clears a matching pending
 * load and re-broadcasts the outcome before clearing the loading state.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService p_service) {
        service = p_service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev130378.app241568.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.FILENAME");
            // The null check comes first because getStringExtra returns null when the extra is
            // absent; the match against loadingFileName rejects stale or foreign results.
            if ( (fileName != null) && fileName.equals(service.loadingFileName)) {
                service.cacheFileName = fileName; //Change current cacheFileName
                //Get the cache
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev130378.app241568.extra.AUDIO_CACHE");

                // Set pending load to blank if it equals the current cache file name
                if (fileName.equals(service.pendingLoadName)) {
                    service.pendingLoadName = "";
                }
                //Make sure we are listening to changes
                service.cache.setListener(new LoaderStateListener(this));

                // The outcome is broadcast before the loading state is cleared; both fields are
                // reset together so a later loadCache of the same name is not blocked by its
                // duplicate check.
                service.broadcastLoaded(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev130378.app241568.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.FILENAME");
            if ( (fileName != null) && fileName.equals(service.loadingFileName)) {
                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev130378.app241568.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.FILENAME");
            if ( (fileName != null) && fileName.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
