/*
 * Handles playlist work delivered as intents on a background worker. LOAD reads a stored playlist
 * and checks its age. EXPAND builds a new playlist from four string-array resources on top of the
 * one in memory. SAVE writes the in-memory playlist to a file, and CANCEL stops the running job.
 * Loaded and expanded playlists live in one static field shared by all instances, so EXPAND and
 * SAVE need an earlier LOAD or setPlaylist. updateStatus keeps each step's state in a field and in
 * private shared preferences, which the static helpers read back. Results go out as
 * default-category broadcasts.
 */
package com.mivorio.dev130378.app241568;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio72167_PlaylistManager extends IntentService {


    /**
     * IntentService uses this name for its worker thread, which handles intents one by one in the
     * order they arrive.
     */
    public Radio72167_PlaylistManager() {
        super("Radio72167_PlaylistManager");
    }

    /*
     * Command constants
     */
    public static final String ACTION_LOAD = "com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.action.CANCEL";
    /**
     * These extra keys, unlike the action and broadcast names, have no service-specific part.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS";

    /*
     * Broadcast events
     */
    public static final String BROADCAST_EVENT_LOADED =
            "com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Receivers distinguish outcomes by action. NOT_LOADED and ERROR also carry EXTRA_STATUS with
     * the status name as it was when sent.
     */
    public static final String BROADCAST_EVENT_NOT_LOADED =
            "com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_EVENT_EXPANDED =
            "com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_EVENT_SAVED =
            "com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_EVENT_ERROR =
            "com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.broadcast.ERROR";

    /*
     * The playlist currently in memory is used by all instances of this service.
     */
    private static Playlist currentPlaylist;

    // Whether request to stop this service has been received
    private volatile boolean cancelled;

    // Current state of this service
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Storage to read/write raw playlists. Used for playlist loading and saving.
    private volatile PlaylistStore storage;

    // Playlist expander
    private volatile PlaylistExpander expander;

    /**
     * Returns the shared playlist, which stays null until a load, an expansion or setPlaylist
     * stores one.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Setting the playlist here decides what the next EXPAND or SAVE job uses, because both read
     * the field when they start.
     */
    static void setPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored and no broadcast is sent.
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the maximum age is 86400000 ms, or 24 hours. Zero or a
                // negative value disables the age check in loadPlaylist.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Returns null for a missing, stale, failed or cancelled load, with the reason
                    // left in status.
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // This check comes after the load because a cancel handled by onStartCommand
                    // on the main thread can set the flag or cancel the store while loading runs.
                    // A loaded playlist is then thrown away.
                    if (cancelled  ||
                            (storage != null && storage.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // Send broadcast
                            if (playlist != null) {
                                Intent restult = new Intent();
                                restult.setAction(BROADCAST_EVENT_LOADED);
                                restult.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a successful load replaces the shared playlist. After a
                                // failure the previous one stays.
                                currentPlaylist = playlist;
                                restult.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(restult);
                            }
                        } else {
                            // EXTRA_STATUS explains the failure: NOT_FOUND, STALE or
                            // ERROR_LOADING. A store failure without an exception leaves status at
                            // LOADING, and that is what is sent.
                            Intent result = new Intent();
                            result.setAction(BROADCAST_EVENT_NOT_LOADED);
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            result.putExtra(EXTRA_STATUS, status.name());
                            result.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(result);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);

                // Expansion builds on the playlist currently in the shared field. Its id, title,
                // owner class, repeat mode and playlist mode carry over to the result.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = playlist.getId();
                    // A missing extra gives resource id 0, which is never valid, so getStringArray
                    // would throw Resources.NotFoundException. All four ids must be provided.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so with the save flag on savePlaylist
                    // still runs and reports ERROR_SAVING. An empty filename silently skips the
                    // save.
                    boolean savePlaylist = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;

                    // A cancel received before expansion starts stops the job here, before
                    // resources are read.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Create the expander
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());

                            if (expander != null) {
                                // addTracks receives the arrays in the order file names, titles,
                                // descriptions, track types.
                                String[] fileNames = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Expand the playlist
                                expandedPlaylist = expander.setOwnerClass(playlist.getOwnerClass())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setPlaylistMode(playlist.getPlaylistMode())
                                        .addTracks(fileNames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // If the expander was cancelled, any built playlist is discarded and the
                    // shared one is kept.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);

                        // Send broadcast
                        if (expandedPlaylist != null) {
                            Intent restult = new Intent();
                            restult.setAction(BROADCAST_EVENT_EXPANDED);
                            restult.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared field is updated before the EXPANDED broadcast, so
                            // receivers calling getPlaylist get the expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            restult.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(restult);
                        }

                        // Saving comes after the EXPANDED broadcast, so receivers see EXPANDED
                        // before SAVED or ERROR.
                        if (savePlaylist) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }

            } else if (ACTION_SAVE.equals(action)) {
                updateStatus(PlaylistStatus.SAVING);

                // SAVE writes the shared playlist. With none held, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread while onHandleIntent may still be working, so the
        // cancel takes effect here at once rather than queuing behind the current job.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (storage != null) {
                // The LOAD branch detects this cancelled state through storage.isCancelled.
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            // stopSelf with no start id stops the service even if other jobs are queued. onDestroy
            // then cancels pending or running work.
            stopSelf();
        }

        // The intent is still passed to the superclass, so CANCEL also reaches onHandleIntent,
        // where it has no effect.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the store is not cancelled, so an ongoing save is allowed to
        // finish. A pending or running load is cancelled.
        if (status != PlaylistStatus.SAVING
            && storage != null
            && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;

        }

        if (expander != null
            && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Every load uses a new store, held in the shared field so that cancellation reaches the
     * current one.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        storage = new PlaylistStore();
        if (storage == null) {
            return null;
        }

        Playlist result = null;

        try {
            // The clock is read before loading. For example, a timestamp 1,000 ms before now with
            // the 86,400,000 ms default gives age 1,000, so the result is FRESH.
            long now = System.currentTimeMillis();

            storage.load(this, filename);
            if (!storage.isCancelled() && !storage.isFailed()) {
                long age = now - storage.timestamp;

                // A negative age, from a timestamp in the future, is treated as STALE unless the
                // check is off.
                if (maxAge <= 0 ||
                        age >= 0 && age <= maxAge) {
                    result = storage.getPlaylist(this);
                    updateStatus(PlaylistStatus.FRESH);
                } else {
                    updateStatus(PlaylistStatus.STALE);
                }
            }
        } catch (FileNotFoundException fe) {
            // A missing file yields NOT_FOUND instead of ERROR_LOADING.
            updateStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_LOADING);
        }

        return result;
    }

    /**
     * Rejects a null playlist, a null filename or an empty filename with ERROR_SAVING and an error
     * broadcast before creating any storage.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        updateStatus(PlaylistStatus.SAVING);

        // Prepare storage to save the playlist
        storage = new PlaylistStore(playlist);
        if (storage == null) {
            return;
        }

        try {
            // The store used here sits in the shared field, so onStartCommand can mark it
            // cancelled during the save.
            storage.save(this, filename);
            updateStatus(PlaylistStatus.SAVED);

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_EVENT_SAVED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Stores the status in the field and in shared preferences. commit is synchronous, so
     * readStatus elsewhere sees the new value once this returns.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences prefs;
        prefs = getSharedPreferences("com.mivorio.dev130378.app241568.Radio72167.PlaylistManager",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Uses the status already in the field, so callers set it first with updateStatus. The
     * filename and playlist id are included only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_EVENT_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the last status stored by any instance, or UNKNOWN if none. valueOf throws
     * IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs;
        prefs = ctx.getSharedPreferences("com.mivorio.dev130378.app241568.Radio72167.PlaylistManager",
                MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }


    /**
     * These helpers read the persisted status, so they report the last recorded step, which
     * persists after the service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }
}
