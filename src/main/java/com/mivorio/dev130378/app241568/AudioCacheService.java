/*
 * Keeps a map of audio URLs to local files and their download state, and coordinates separate
 * worker services that save, load and download it. Clients reach it through start intents handled
 * in onStartCommand or through the binder, and it learns outcomes from three receivers registered
 * in onCreate, which write directly into its package-private fields. Saving and loading are each
 * tracked by a flag plus the file name in progress, and requestLoad chains a save of the current
 * cache before loading another via pendingLoadName. Results are re-announced as AudioCache
 * broadcasts, and the CacheMap methods delegate to the inner map, falling back to defaults once
 * onDestroy has nulled it.
 */
package com.mivorio.dev130378.app241568;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheMap {
    /**
     * Name of the cache file whose contents are in cache; it stays empty until a LOADED broadcast
     * sets it, and requestLoad reads empty as nothing loaded yet.
     */
    String cacheFileName = "";
    /**
     * Stored only by setListener; the inner map's listener is set separately in onCreate and by
     * the loader receiver.
     */
    StateListener cacheListener;
    /**
     * Replaced wholesale by the loader receiver with the map parceled in the LOADED broadcast, and
     * set to null in onDestroy, which is why every accessor below checks for null.
     */
    CacheMap cache = new AudioCacheMap();
    boolean saving;
    /**
     * File being saved; saveCache refuses a second save of this same name until a saver broadcast
     * or onDestroy clears it.
     */
    String savingFileName;
    boolean loading;
    /**
     * File being loaded; loadCache refuses a second load of this name until a loader broadcast or
     * onDestroy clears it.
     */
    String loadingFileName;

    /**
     * Cache file to load once the current save ends; empty means none. It is set by requestLoad
     * and consumed by the saver receiver.
     */
    String pendingLoadName = "";

    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Each broadcast helper builds an intent with no target component and adds CATEGORY_DEFAULT,
     * so it reaches receivers whose filters name the action and that category.
     */
    final void broadcastSaved(String fileName) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app241568.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app241568.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app241568.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev130378.app241568.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app241568.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev130378.app241568.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", autoPlay);
        sendBroadcast(intent);
    }

    /**
     * Uses the same ERROR action as broadcastErrorFile and broadcastErrorMessage; the three differ
     * only in the FILE and ERROR_MESSAGE extras, and here FILE is empty.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app241568.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app241568.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastErrorFile(String fileName) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app241568.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app241568.extra.FILE", fileName);
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String fromUri, String errorMessage) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app241568.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.mivorio.dev130378.app241568.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app241568.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app241568.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app241568.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev130378.app241568.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app241568.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app241568.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    /**
     * The state travels as the enum constant's name, so a receiver can turn it back with
     * CacheState.valueOf.
     */
    final void broadcastStatusChange(String url, CacheState state) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app241568.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app241568.extra.STATUS", state.name());
        intent.putExtra("com.mivorio.dev130378.app241568.extra.FILE", url);
        sendBroadcast(intent);
    }

    /**
     * Hands the whole map to the AudioCacheSaver service inside the intent and marks the save as
     * running; the outcome returns through AudioCacheService$AudioCacheSaverReceiver. It is
     * skipped for an empty name, a null cache, or a name already being saved.
     */
    private void saveCache(String fileName) {
        if ( (fileName != null) && (fileName.length() > 0) && (cache != null) && (!fileName.equals(savingFileName)) ) {
            final Intent intent = new Intent(this, AudioCacheSaver.class);
            // The field's type is CacheMap, so it is cast to AudioCacheMap to go into the intent
            // as a parcelable extra.
            intent.putExtra("com.mivorio.dev130378.app241568.extra.AUDIO_CACHE", (AudioCacheMap)cache);
            intent.putExtra("com.mivorio.dev130378.app241568.extra.FILENAME", fileName);
            // The state is set before startService so that a repeat call for this name is refused
            // by the duplicate check above.
            saving = true;
            savingFileName = fileName;
            startService(intent);
        }
    }

    /**
     * Starts AudioCacheLoader for fileName. The cache field is not changed here; it changes later,
     * when the loader receiver gets LOADED for this name.
     */
    final void loadCache(String fileName) {
        if ( (fileName != null) && (fileName.length() > 0) && (cache != null) && (!fileName.equals(loadingFileName)) ) {
            final Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev130378.app241568.extra.FILENAME", fileName);
            loading = true;
            loadingFileName = fileName;
            startService(intent);

            // A direct load of the parked name makes the pending entry redundant.
            if (fileName.equals(pendingLoadName)) {
                pendingLoadName = "";
            }
        }
    }

    /**
     * Null or empty names are ignored. Example: with cacheFileName 'a.dat' and a request for
     * 'b.dat', pendingLoadName becomes 'b.dat' and 'a.dat' is saved, then the saver receiver calls
     * loadCache('b.dat'). With nothing loaded yet, 'b.dat' is loaded at once without a save. A
     * request for the already loaded name only drops any pending load.
     */
    public final void requestLoad(String requestedFileName) {
        if ((requestedFileName != null) && (requestedFileName.length() > 0)) {
            if ((cacheFileName == null) || (cacheFileName.length() == 0)) { // Means cache has not been loaded yet
                loadCache(requestedFileName);
            } else { // cache must already be loaded
                if (!requestedFileName.equals(cacheFileName)) { // Filename is not the same so store and go
                    pendingLoadName = requestedFileName; //Set pending load filename
                    saveCache(cacheFileName);
                } else { // Filename is the same so just changed pending to none
                    pendingLoadName = "";
                }

            }
        }
    }

    final private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // Replaces a null map, or the shared AudioCacheMap.EMPTY instance, with a fresh map before
        // attaching the listener.
        if ((cache == null) || (cache == AudioCacheMap.EMPTY)) {
            cache = new AudioCacheMap();
        }
        cache.setListener(new ServiceStateListener(this));

        // Each receiver is created and registered only while its field is null, and onDestroy
        // unregisters and nulls it, so each registration has a matching unregistration.
        if (downloaderReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app241568.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev130378.app241568.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev130378.app241568.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev130378.app241568.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerReceiver(downloaderReceiver, intentFilter);
            }
        }
        if (saverReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app241568.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.mivorio.dev130378.app241568.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev130378.app241568.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerReceiver(saverReceiver, intentFilter);
                saving = false;
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app241568.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev130378.app241568.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev130378.app241568.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerReceiver(loaderReceiver, intentFilter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered first, so the outcome of the save started below is not
        // delivered to this instance.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Clearing savingFileName lets the final saveCache pass its duplicate check even if a
            // save of the same name was in progress.
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }

        //Always save the cache when service is stopped.
        saveCache(cacheFileName);

        if (cache != null) {
            cache.setListener(null);
        }
        // From here on, the delegating CacheMap methods return their defaults.
        cache = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again later.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // getAction is used without a null check, so every start intent has to carry an action.
        final String action = intent.getAction();

        // START and SET_ITEM do nothing beyond starting the service.
        if(action.equals("com.mivorio.dev130378.app241568.AudioCache.action.START")) {

        } else if (action.equals("com.mivorio.dev130378.app241568.AudioCache.action.SAVE_CACHE")) {
            String cacheName = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.FILENAME");
            if ((cacheName == null) || (cacheName.length() == 0)) {
                // A missing or empty FILENAME falls back to the default cache file name, and
                // LOAD_CACHE uses the same default.
                cacheName = "com.mivorio.dev130378.app241568_cache.dat";
            }
            saveCache(cacheName);
        } else if (action.equals("com.mivorio.dev130378.app241568.AudioCache.action.LOAD_CACHE")) {
            String cacheName = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.FILENAME");
            if ((cacheName == null) || (cacheName.length() == 0)) {
                cacheName = "com.mivorio.dev130378.app241568_cache.dat";
            }
            // This goes straight to loadCache, not to requestLoad, so the current cache is not
            // saved first.
            loadCache(cacheName);
        } else if (action.equals("com.mivorio.dev130378.app241568.AudioCache.action.SET_ITEM")) {

        } else if (action.equals("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD")) {
            final String item = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.FROM_URI");
            final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
            final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev130378.app241568.extra.OVERWRITE", false);
            // Unknown actions fall through to the return with no effect.
            startDownload(item, overwrite, autoPlay);
        } else if (action.equals("com.mivorio.dev130378.app241568.AudioCache.action.DELETE")) {
            final String item = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.FROM_URI");
            deleteCache(item);
        }
        // The system does not recreate the service after killing it unless further start intents
        // are pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * Returns true whenever the key is READY, even though an existing file is deleted later by
     * DeleteFileTask, with the outcome going to DeleteCallback. Returns false when storage is not
     * writable or the item is not ready; with an empty stored path it returns true and does
     * nothing.
     */
    public final boolean deleteCache(String key) {
        boolean result = false;
        if ( (cache != null) && (key != null) && (key.length() > 0) ) {
            if (FileUtils.isExternalStorageWritable()) {
                if (cache.isReady(key)) {
                    result = true;
                    final String fileName = cache.getPath(key);
                    if ( (fileName != null) && (fileName.length() > 0)) {
                        final java.io.File file = new java.io.File(fileName);
                        if (file.exists()) {
                            new DeleteFileTask(new DeleteCallback(this, key, fileName)).execute(fileName);
                        } else {
                            // The file is already gone, so the entry is reset at once: its flag is
                            // cleared and it stays READY.
                            cache.setFlag(key, false);
                            cache.setState(key, CacheState.READY);
                        }
                    }
                }
            }
        }

        return  result;
    }

    /**
     * Sends CANCEL to FileDownloader only for an item in the DOWNLOADING state; queued items and
     * every other state are left alone. The item's state changes only when the receiver gets a
     * CANCELLED broadcast from the downloader.
     */
    public final void cancelDownload(String key) {
        if ( (cache != null) && (key != null) && (key.length() > 0) ) {
            final CacheState state = cache.getState(key);
            if ( (state != CacheState.QUEUED) && (state == CacheState.DOWNLOADING) ){
                final Intent intent = new Intent("com.mivorio.dev130378.app241568.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", key);
                startService(intent);
            }
        }
    }

    /**
     * Returns true when the file is already present, announcing ALREADY_IN_CACHE instead of
     * downloading, or when a download was handed to FileDownloader. Returns false for bad input or
     * unwritable storage. With overwrite set, the existing-file check is skipped and a new
     * download is started.
     */
    public final boolean startDownload(String item, boolean overwrite, boolean autoplay) {
        boolean result = false;
        if ((cache != null) && (item != null) && (item.length() > 0)) {

            // See if the item is already cached
            if(!overwrite && cache.isReady(item)) {
                // Well it is already cached so lets see if the file exists.
                String path = cache.getPath(item);
                final java.io.File file = new java.io.File(path);
                // A READY entry whose file has been removed falls through and is downloaded again.
                if (file.exists()) {
                    //Reset state to READY.
                    cache.setState(item , CacheState.READY);

                    // Broadcast that this file is already in the cache.
                    final Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev130378.app241568.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", item);
                    intent.putExtra("com.mivorio.dev130378.app241568.extra.TO_PATH", path);
                    intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);

                    return true;
                }
            }

            if (FileUtils.isExternalStorageWritable()) {

                // QUEUED is set before the downloader starts; the receiver later moves the item to
                // DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
                cache.setState(item, CacheState.QUEUED);
                new java.io.File(cache.getDirectory()).mkdirs(); //Make sure the cache folder exists!
                // The stored path comes from getUrl for the item and is read back through getPath
                // for the TO_PATH extra.
                String fileName = cache.getUrl(item); // Get built filename
                cache.setPath(item, fileName);

                final Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", item);
                intent.putExtra("com.mivorio.dev130378.app241568.extra.TO_PATH", cache.getPath(item));
                intent.putExtra("com.mivorio.dev130378.app241568.extra.ACCEPT_HEADER", "audio/*"); // Only accept audio content

                intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", autoplay);
                // overwrite only bypasses the existing-file check above; it is never passed on to
                // the downloader.
                intent.putExtra("com.mivorio.dev130378.app241568.extra.OVERWRITE", false); // Never overwrite.

                ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev130378.app241568.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                startService(intent);
                result = true;
            }
        }
        return result;
    }

    /**
     * The CacheMap methods below delegate to the inner map. After onDestroy nulls it, they return
     * false, empty strings, CacheItem.empty() or CacheState.NONE, and the setters do nothing.
     */
    @Override
    public final boolean isCached(String url) {
        boolean result = false;
        if (cache != null) {
            result = cache.isCached(url);
        }
        return result;
    }

    @Override
    public final boolean isReady(String url) {
        boolean result = false;
        if (cache != null) {
            result = cache.isReady(url);
        }
        return result;
    }

    @Override
    public final void setFlag(String url, boolean flag) {
        if (cache != null) {
            cache.setFlag(url, flag);
        }
    }

    @Override
    public final void setProgress(String url, int progress) {
        if (cache != null) {
            cache.setProgress(url, progress);
        }
    }

    @Override
    public final void setState(String url, CacheState state) {
        if (cache != null) {
            cache.setState(url, state);
        }
    }

    @Override
    public final void setStatus(String url, int progress, CacheState state) {
        if (cache != null) {
            cache.setStatus(url, progress, state);
        }
    }

    @Override
    public final void setListener(StateListener listener) {
        // Unlike the other setters, this does not reach the inner map, which keeps the listener
        // set in onCreate or by the loader receiver.
        cacheListener = listener;
    }

    @Override
    public final void setPath(String url, String fileName) {
        if (cache != null) {
            cache.setPath(url, fileName);
        }
    }

    @Override
    public final CacheItem getItem(String url) {
        CacheItem result;
        if (cache != null) {
            result = cache.getItem(url);
        } else {
            result = CacheItem.empty();
        }
        return result;
    }

    @Override
    public final String getDirectory() {
        String result = "";
        if (cache != null) {
            result = cache.getDirectory();
        }
        return result;
    }

    @Override
    public final String getFileName(String url) {
        String result = "";
        if (cache != null) {
            result = cache.getFileName(url);
        }
        return result;
    }

    @Override
    public final String getPath(String url) {
        String result = "";
        if (cache != null) {
            result = cache.getPath(url);
        }
        return result;
    }

    @Override
    public final String getUrl(String url) {
        String result = "";
        if (cache != null) {
            result = cache.getUrl(url);
        }
        return result;
    }

    @Override
    public final CacheState getState(String url) {
        CacheState result = CacheState.NONE;
        if (cache != null) {
            result = cache.getState(url);
        }
        return result;
    }
}
