/*
 * Runs playlist work for the app on the single worker thread of an IntentService: loading a saved
 * playlist with an age check, expanding the current playlist with tracks read from string-array
 * resources, and saving it. Each request is an intent whose action picks a branch in
 * onHandleIntent, and each outcome is reported by a broadcast carrying the filename, playlist id
 * or status. The working playlist is held in a static field, so it lasts between requests, and
 * expand and save act on whatever a load or earlier expand left there. Every status change is also
 * written to SharedPreferences, so other components can query progress through the static status
 * checks. A cancel request is handled in onStartCommand, outside the worker queue, by flagging the
 * service and the current store or expander and then stopping the service.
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

public class Radio72160_PlaylistManager extends IntentService {

    /**
     * Actions accepted by onHandleIntent; ACTION_CANCEL takes effect earlier, in onStartCommand,
     * and does nothing once it reaches the worker queue.
     */
    static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.action.CANCEL";

    /**
     * Extra keys read from incoming intents and written into outgoing broadcasts; EXTRA_STATUS
     * carries a PlaylistStatus constant name.
     */
    static final String EXTRA_FILENAME = "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS";

    /**
     * Broadcast actions sent with CATEGORY_DEFAULT; BROADCAST_ERROR covers failed and cancelled
     * loads, expands and saves alike, with the exact cause in EXTRA_STATUS.
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_ERROR = "com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.broadcast.ERROR";

    /**
     * Private preferences file that setStatus writes and readStatus reads, under the key STATUS.
     */
    static final String SHARED_PREFS_STORE_NAME = "com.mivorio.dev130378.app241568.Radio72160.PlaylistManager";
    static final String STATUS = "STATUS";
    /**
     * Empty filename, treated like a missing one when deciding whether to load or save.
     */
    static final String NONE = "";
    /**
     * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
     * onHandleIntent assigns and runs them on the worker thread.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * Set by a cancel request and never cleared in this class, so for the rest of this service
     * instance later loads and expands report cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Static, so every instance shares it and it is kept between requests while the process lives;
     * a load or expand replaces it only on success.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status given to setStatus; broadcasts read it, so it must be set
     * before each broadcast is built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio72160_PlaylistManager() {
        super("Radio72160_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only if it is no older than maxAgeMillisecs, otherwise null with
     * the reason left in status. A maxAgeMillisecs of zero or less turns the age check off. If the
     * store ends cancelled or failed without throwing, status is left as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist result = null;

        // Load the store
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Sampled before load, so time spent reading the file does not count toward the
                // age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = now - store.timestamp;
                    // With the one-day default of 86400000, a store saved 25 hours ago gives age
                    // 90000000, which exceeds it, so the result is STALE and null; a timestamp in
                    // the future gives a negative age and is also STALE.
                    if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Convert
                        result = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than as a load error, and without
                // a stack trace.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Returns the persisted status, or UNKNOWN when none has been written, so any component can
     * check progress without a reference to the service. A stored string that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences store = context.getSharedPreferences(SHARED_PREFS_STORE_NAME, Context.MODE_PRIVATE);
        if (store != null) {
            if (store.contains(STATUS)) {
                String statusStr = store.getString(STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusStr);
            }
        }

        return status;
    }

    /**
     * Lets other classes install the playlist that the next expand or save will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from the store all fall through
     * to ERROR_SAVING and BROADCAST_ERROR. The store field is replaced, so onDestroy and a cancel
     * request now see this save store.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Create a save store
        if ((playlist != null) && (filename != null) && !NONE.equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store == null) {
                return;
            }
            try {
                // SAVED is persisted before the broadcast, so a receiver that calls readStatus
                // sees the final state.
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Send the broadcast
                Intent localIntent = new Intent();
                localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(localIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit() writes synchronously on the calling thread, so the persisted value is in place
     * before the next step runs.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences store = getSharedPreferences(SHARED_PREFS_STORE_NAME, Context.MODE_PRIVATE);
        if (store != null) {
            SharedPreferences.Editor editor = store.edit();
            if (editor != null) {
                editor.putString(STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Puts the current status name in EXTRA_STATUS, so callers must set the failure status first;
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(localIntent);
    }

    /**
     * These checks read the persisted status, which outlives the service instance, so they report
     * the last status written.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Cancel each running task
        // Do not cancel the save task
        if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning())) {
            // Only a pending or running store is marked cancelled; loadPlaylist checks isCancelled
            // after load returns.
            store.state = TaskState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles one queued intent at a time on the worker thread; each branch sets a starting
     * status, does the work and ends with a final status and a broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD_PLAYLIST.equals(action)) {

            // Status
            setStatus(PlaylistStatus.LOADING);

            // Load the playlist; the default maximum age is one day
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A value of zero or less disables the age check in loadPlaylist.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            Playlist loadedPlaylist = null;
            // A null or empty filename skips loading and is reported as ERROR_LOADING.
            if ((filename != null) && !NONE.equals(filename)) {

                // Load the playlist
                loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

                // Cancellation wins over any result: even a playlist that loaded is dropped and
                // CANCELLED_LOADING is reported.
                if (cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (loadedPlaylist != null) {

                    // Broadcast
                    if (loadedPlaylist != null) {

                        // FRESH was already set inside loadPlaylist.
                        Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Remember the playlist
                        currentPlaylist = loadedPlaylist;

                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(localIntent);
                    }
                } else {

                    // Broadcast
                    Intent localIntent = new Intent();
                    // EXTRA_STATUS tells why nothing was loaded: STALE, NOT_FOUND, ERROR_LOADING,
                    // LOADING if the store failed without throwing, or FRESH if the store produced
                    // no playlist.
                    localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra(EXTRA_STATUS, status.name());
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(localIntent);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }

        } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {

            // Status
            setStatus(PlaylistStatus.EXPANDING);

            // Get the current playlist
            Playlist playlist = currentPlaylist;
            // With no current playlist, ERROR_EXPANDING is reported without a playlist id.
            Playlist expandedPlaylist = null;
            // Captured up front so every error broadcast names the original playlist.
            final String playlistId = (playlist != null) ? playlist.getId() : null;
            if (playlist != null) {

                // Resource ids of the string arrays to read
                final int fileResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                // Each extra must name a string-array resource; a missing one defaults to 0, which
                // getStringArray cannot resolve, so it throws Resources.NotFoundException.
                final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                // Other items
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename still passes this test, because NONE.equals(null) is false;
                // savePlaylist then rejects it and reports ERROR_SAVING.
                final boolean saveAfterExpanding = !NONE.equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // Expand, unless cancelled
                if (cancelled) {
                    // A cancel that arrived earlier stops the expand before any resources are
                    // read.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    return;
                } else if (playlist != null) {

                    final Resources resources = this.getResources();
                    if (resources != null) {

                        // Expand the playlist
                        expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                        if (expander != null) {

                            expandedPlaylist = null;

                            // Read the strings from the resources
                            final String[] files = resources.getStringArray(fileResourceId);
                            // The expander is already in the field while these arrays are read and
                            // the build runs, so a cancel request can reach it.
                            final String[] titles = resources.getStringArray(titlesResourceId);
                            final String[] descriptions = resources.getStringArray(descriptionsResourceId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResourceId);

                            // Build the expanded playlist from the current one and the resource arrays
                            expandedPlaylist = expander.setOwnerClass(playlist.getOwnerClass()).setPlaylistMode(playlist.getPlaylistMode())
                                    .setRepeatMode(playlist.getRepeatMode())
                                    .addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                } else {
                    expandedPlaylist = null;
                }

                // Result
                if ((expander != null) && expander.isCancelled()) {
                    // Checked first, so a build that finishes after a cancel is still reported as
                    // CANCELLED_EXPANDING and currentPlaylist is kept.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // Broadcast
                    if (expandedPlaylist != null) {
                        Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Remember the playlist
                        currentPlaylist = expandedPlaylist;

                        // Receivers get only the id; the playlist itself is available through
                        // getCurrentPlaylist.
                        localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                        sendBroadcast(localIntent);
                    }

                    // If desired, save the playlist
                    if (saveAfterExpanding) {
                        // Status then moves on from EXPANDED to SAVED or ERROR_SAVING, after the
                        // expanded broadcast has gone out.
                        savePlaylist(expandedPlaylist, filename);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }

        } else if (ACTION_SAVE_PLAYLIST.equals(action)) {

            // Status
            setStatus(PlaylistStatus.SAVING);

            // Save the playlist
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever currentPlaylist holds; with none, savePlaylist reports ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);

        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread as each start request arrives, before the intent is queued, so a
     * cancel takes effect while onHandleIntent is still busy with earlier work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                // Cancel each running task
                if ((store != null)) {
                    // Here the store is marked cancelled whatever its state or the current status.
                    store.state = TaskState.CANCELLED;
                }
                if ((expander != null)) {
                    expander.cancel();
                }

                // Stop the service
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, and it reaches onHandleIntent as a
        // no-op.
        return super.onStartCommand(intent, flags, startId);
    }

}
