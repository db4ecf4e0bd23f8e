/*
 * Mirrors FileDownloader progress broadcasts into the service's cache map and forwards them as
 * AudioCache broadcasts. Each branch reads the source URI, ignores null or empty values and any
 * URI the map does not hold, then updates that item's CacheState. DOWNLOADING and DOWNLOADED are
 * re-broadcast with the target path, and DOWNLOADED also sets the item's flag and passes the
 * autoplay choice through. CANCELLED only updates the state, while ERROR updates it and reports
 * the downloader's message when one was sent.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService p_service) {
        service = p_service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev130378.app241568.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String item = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.FROM_URI");
            if ((item != null) && (item.length() > 0)) {
                // Only URIs already in the map are touched; any other URI passes without a state
                // change or a broadcast.
                if (service.cache.isCached(item)) {
                    final String path = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.TO_PATH");
                    service.cache.setState(item, CacheState.DOWNLOADING);
                    service.broadcastDownloading(item, path);
                }
            }
        }
        if ("com.mivorio.dev130378.app241568.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String item = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.FROM_URI");
            if ( (item != null) && (item.length() > 0)) {
                if (service.cache.isCached(item)) {
                    final String path = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.TO_PATH");
                    // The flag set here is set false again by AudioCacheService.deleteCache when
                    // the item's file turns out to be gone.
                    service.cache.setFlag(item, true);
                    service.cache.setState(item, CacheState.DOWNLOADED);
                    // Defaults to false when the downloader sent no AUTOPLAY extra.
                    final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(item, path, autoPlay);
                }
            }
        } else if ("com.mivorio.dev130378.app241568.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String item = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.FROM_URI");
            if ( (item != null) && (item.length() > 0)) {
                if (service.cache.isCached(item)) {
                    service.cache.setState(item, CacheState.CANCELLED);
                }
            }
        } else if ("com.mivorio.dev130378.app241568.FileDownloader.broadcast.ERROR".equals(action)) {
            final String item = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.FROM_URI");
            if ((item != null) && (item.length() > 0)) {
                if (service.cache.isCached(item)) {
                    service.cache.setState(item, CacheState.ERROR);

                    // A non-empty message goes out in the FILE extra via broadcastErrorFile;
                    // otherwise broadcastError sends the same ERROR action with an empty FILE.
                    String errorMsg = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
                    if ((errorMsg != null) && (errorMsg.length() > 0)) {
                        service.broadcastErrorFile(errorMsg);
                    } else {
                        service.broadcastError();
                    }
                }
            }
        }
    }
}
