/*
 * Handles the saver's SAVED, CANCELLED and ERROR broadcasts for the owning AudioCacheService. A
 * broadcast counts only when its file name equals the service's savingFileName. Each of the three
 * outcomes re-broadcasts the result, clears the saving state and then starts any load left in
 * pendingLoadName. This completes AudioCacheService.requestLoad, which saves the current cache
 * first and parks the requested name until the save ends, whatever its outcome.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService p_service) {
        service = p_service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev130378.app241568.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.FILENAME");
            if ( (fileName != null) && fileName.equals(service.savingFileName)) {
                service.broadcastSaved(fileName);
                service.saving = false;
                service.savingFileName = "";

                // Saving is cleared before loadCache runs. If loadCache's guards refuse the name,
                // for example because it equals loadingFileName, the line below still drops the
                // pending request.
                if ((service.pendingLoadName != null) && (service.pendingLoadName.length() > 0)) {
                    service.loadCache(service.pendingLoadName);
                    service.pendingLoadName = "";
                }
            }
        } else if ("com.mivorio.dev130378.app241568.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.FILENAME");
            if ( (fileName != null) && fileName.equals(service.savingFileName)) {
                service.broadcastCancelled(fileName);
                service.saving = false;
                service.savingFileName = "";

                // A cancelled save still releases the pending load, so the requested cache is
                // loaded even though the current one was not written.
                if ((service.pendingLoadName != null) && (service.pendingLoadName.length() > 0)) {
                    service.loadCache(service.pendingLoadName);
                    service.pendingLoadName = "";
                }
            }
        } else if ("com.mivorio.dev130378.app241568.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.FILENAME");
            if ( (fileName != null) && fileName.equals(service.savingFileName)) {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";

                // Same on error: the parked load goes ahead without a successful save.
                if ((service.pendingLoadName != null) && (service.pendingLoadName.length() > 0)) {
                    service.loadCache(service.pendingLoadName);
                    service.pendingLoadName = "";
                }
            }
        }
    }
}
