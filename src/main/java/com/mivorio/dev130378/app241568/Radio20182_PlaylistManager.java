/*
 * A second copy of the playlist service, with the same load, expand and save logic, whose actions,
 * broadcasts and preferences file use the Radio20182 names, so its status and static playlist are
 * kept apart from the Radio20181 copy. LOAD accepts a stored playlist only within a maximum age,
 * EXPAND builds a full playlist from the current one and four string-array resources, and SAVE
 * writes the current playlist. Every status change goes to a field and to private
 * SharedPreferences for the static query helpers. CANCEL is handled in onStartCommand, on the main
 * thread, by flagging and cancelling the active store or expander.
 */
package com.mivorio.dev130378.app241568;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio20182_PlaylistManager extends IntentService {
    /**
     * Static and shared across instances through the getter and setter. A successful LOAD or
     * EXPAND updates it, and EXPAND and SAVE consume it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the main thread reads it in onStartCommand and onDestroy while the worker
     * thread builds with it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by CANCEL and never cleared here. After it is set, LOAD and EXPAND on the same
     * instance finish as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStore storage;
    /**
     * The last status set. onDestroy and the error and not-loaded broadcasts read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Radio20182_PlaylistManager() {
        super("Radio20182_PlaylistManager");
    }
    
    /**
     * Produces a playlist only for a successful, fresh load, otherwise null with STALE, NOT_FOUND
     * or ERROR_LOADING. A store that ends cancelled or failed without throwing gives null and
     * leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        
        // Stored in the field so a cancel arriving on the main thread can flag this load.
        storage = new PlaylistStore();
        if (null == storage) {
            return playlist;
        }
        
        try {
            // Reading the clock before the load keeps the load's own duration out of the age.
            long now = System.currentTimeMillis();
            storage.load(this, filename);
            if (!storage.isCancelled() && !storage.isFailed()) {
                long age = now - storage.timestamp;
                // Example: with maxAge 3600000 and a timestamp 4000000 ms old, age exceeds maxAge
                // and the playlist is stale. A negative age, from a future timestamp, is also
                // stale.
                boolean isStale = (age < 0 || age > maxAge);
                // A non-positive maxAge skips the freshness test.
                if (maxAge > 0 && isStale) {
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    playlist = storage.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
        }
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }
 
    /**
     * Mirrors setStatus's preferences file and key, so callers without a service instance can poll
     * progress. Returns UNKNOWN when no status has been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus ps = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev130378.app241568.Radio20182.PlaylistManager", Context.MODE_PRIVATE);
        if (null != prefs && prefs.contains("STATUS")) {
            ps = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return ps;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Guards against a null playlist and a null or empty filename, reporting ERROR_SAVING with an
     * error broadcast. On success it broadcasts PLAYLIST_SAVED carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (null == playlist ||
                null == filename ||
                "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // The SAVING status makes onDestroy spare this store, so the write can finish.
        setStatus(PlaylistStatus.SAVING);

        // Overwrites the field so cancellation targets the save instead of an earlier load.
        storage = new PlaylistStore(playlist);
        if (null == storage) {
            return;
        }

        try {
            storage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent savedIntent = new Intent();
            savedIntent.setAction("com.mivorio.dev130378.app241568.Radio20182.PlaylistManager.broadcast.PLAYLIST_SAVED");
            savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            savedIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(savedIntent);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit is synchronous, so the stored value is current as soon as this returns.
     */
    private void setStatus(PlaylistStatus thisStatus) {
        status = thisStatus;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.Radio20182.PlaylistManager", Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString("STATUS", thisStatus.name());
                editor.commit();
            }
        }
    }
    
    /**
     * Sends the current status field, so the caller must already have set the failing status. Null
     * filename or ID extras are left out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent err = new Intent();
        err.setAction("com.mivorio.dev130378.app241568.Radio20182.PlaylistManager.broadcast.ERROR");
        err.addCategory(Intent.CATEGORY_DEFAULT);
        err.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS", status.name());
        if (null != filename) {
            err.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", filename);
        }
        if (null != playlistId) {
            err.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(err);
    }
 
    /**
     * Based on the persisted status, so these helpers report whatever any instance of this service
     * wrote last.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus ps = getStatus(context);
        return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus ps = getStatus(context);
        return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A pending or running store is cancelled unless the status is SAVING. An active expander is
     * always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING &&
            null != storage &&
            (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if (null != expander && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
 
    /**
     * Runs on the IntentService worker thread, so LOAD, EXPAND and SAVE never run at the same
     * time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app241568.Radio20182.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                // Load previously saved expanded playlist from file
                final String filename = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, one day.
                final long maxAge = intent.getLongExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist whatLoaded = null;
                if (null != filename && !"".equals(filename)) {
                    whatLoaded = loadPlaylist(filename, maxAge);
                    // Checked once loading returns, including against an expander left from an
                    // earlier EXPAND in this instance.
                    if (cancelled || (null != storage && storage.isCancelled()) || (null != expander && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (null != whatLoaded) {
                        if (null != whatLoaded) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.mivorio.dev130378.app241568.Radio20182.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = whatLoaded;
                            loadedIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loadedIntent);
                        }
                    }
                    else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.mivorio.dev130378.app241568.Radio20182.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notLoadedIntent);
                    }
                } else {
                    // Reached for a null or empty filename, without touching storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.mivorio.dev130378.app241568.Radio20182.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                // EXPAND needs a playlist already set by LOAD or setCurrentPlaylist.
                Playlist compressedPlaylist = currentPlaylist;
                if (null != compressedPlaylist) {
                    String playlistId = compressedPlaylist.getId();
                    // Expand compressed playlist
                    final int filesArrayId = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesArrayId = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsArrayId = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesArrayId = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME");
                    // False for an empty filename. A null filename still yields true when
                    // requested, and savePlaylist later reports it as ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Stops before reading resources if a cancel already arrived.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, compressedPlaylist.getId());
                        return;
                    }
                    else if (null != compressedPlaylist) {
                        Resources resources = getResources();
                        if (null != resources) {
                            // Stored in the field so a CANCEL or onDestroy can cancel it
                            // mid-build.
                            expander = new PlaylistExpander(compressedPlaylist.getId(), compressedPlaylist.getTitle());
                            if (null != expander) {
                                String[] files = resources.getStringArray(filesArrayId);
                                String[] titles = resources.getStringArray(titlesArrayId);
                                String[] descriptions = resources.getStringArray(descriptionsArrayId);
                                String[] trackTypes = resources.getStringArray(trackTypesArrayId);
                                // The compressed playlist's owner class and modes carry over, and
                                // tracks come from the four parallel resource arrays.
                                expandedPlaylist = expander
                                    .setOwnerClass(compressedPlaylist.getOwnerClass())
                                    .setRepeatMode(compressedPlaylist.getRepeatMode())
                                    .setPlaylistMode(compressedPlaylist.getPlaylistMode())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }
                    // A cancel during the build is detected here, after build returns.
                    if (null != expander && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (null != expandedPlaylist) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (null != expandedPlaylist) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.mivorio.dev130378.app241568.Radio20182.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the static playlist makes later SAVE requests write the
                            // expanded form.
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // The save follows the expanded broadcast, so receivers hear about the
                        // expansion first.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // No current playlist, so neither filename nor ID accompanies the error.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if ("com.mivorio.dev130378.app241568.Radio20182.PlaylistManager.action.SAVE".equals(action)) {
                // Saves the current static playlist, and a null one ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.mivorio.dev130378.app241568.Radio20182.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app241568.Radio20182.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (null != storage) {
                    storage.state = TaskState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }
                // Ends the service, and onDestroy then cancels the remaining running work.
                stopSelf();
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }
}
