/*
 * Handles playlist requests one at a time on the IntentService worker thread. LOAD reads a stored
 * playlist into a static field shared across the process. EXPAND combines that playlist with
 * tracks from string-array resources into a new one, optionally saving it. SAVE writes the current
 * playlist to a named file. setStatus persists a PlaylistStatus in this class's own
 * SharedPreferences file, where readStatus and its helpers read it, and every outcome is announced
 * by broadcast. CANCEL is handled in onStartCommand on the main thread, so the fields it touches
 * are volatile.
 */
package com.mivorio.dev130378.app241568;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves the shared playlist.
 * 
 * Results are reported through broadcasts, and the current status is kept in SharedPreferences.
 */
public class Radio72163_PlaylistManager extends IntentService {
    /**
     * Private action strings matched in onHandleIntent and onStartCommand. An intent carrying any
     * other action is ignored.
     */
    private static final String ACTION_LOAD 
            = "com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND
            = "com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE 
            = "com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL
            = "com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.action.CANCEL";
    /**
     * Public extra keys shared by senders and receivers. Unlike the actions and broadcasts, they
     * carry no class-specific prefix.
     */
    public static final String EXTRA_FILENAME
            = "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS
            = "com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS
            = "com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID
            = "com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID
            = "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID
            = "com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID";  
    public static final String EXTRA_DESCRIPTIONS_RES_ID
            = "com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; 
    public static final String EXTRA_TRACK_TYPES_RES_ID
            = "com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING
            = "com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Error broadcast used for every failure and cancellation. It carries the current status name,
     * plus a file name or playlist id when one is known.
     */
    private static final String BROADCAST_ERROR 
            = "com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED 
            = "com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED 
            = "com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED 
            = "com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED
            = "com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /*
    Use SharedPreferences to save and retrieve the manager's status
     */
    private static final String PREFS_NAME 
            = "com.mivorio.dev130378.app241568.Radio72163.PlaylistManager";
    /**
     * Preference key holding the enum name written by setStatus and parsed by readStatus.
     */
    private static final String PREF_STATUS
            = "STATUS";
    /**
     * Playlist shared by all users of the PlaylistManager.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are touched by the worker thread and by onStartCommand and onDestroy on the
     * main thread, so they are volatile to keep writes visible.
     */
    volatile private PlaylistExpander expander;
    volatile private PlaylistStore playlistStore;
    /**
     * Once a CANCEL sets this flag nothing resets it, so this instance reports every later LOAD or
     * EXPAND as cancelled.
     */
    volatile private boolean cancelled;
    /**
     * Mirrors the last persisted status. The error and not-loaded broadcasts read it, so setStatus
     * must run before they are sent.
     */
    volatile private PlaylistStatus status;
    
    /**
     * super receives the worker thread's name. Starting at UNKNOWN gives broadcastError a status
     * name even if no setStatus call has happened.
     */
    public Radio72163_PlaylistManager() {
        super("Radio72163_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }
    
    /**
     * 
     * @return True if the PlaylistManager is expanding the playlist.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }    
    
    /**
     * 
     * @return True while loading or expanding
     */
    static boolean isLoading(ContextWrapper ctx) {
        // Expanding counts as loading because it swaps in a new current playlist.
        switch (readStatus(ctx)) {
            case LOADING:
            case EXPANDING:
                return true;
            default: 
                return false;
        }
    }    
    
    /**
     * 
     * @return True while saving or expanding
     */
    static boolean isSaving(ContextWrapper ctx) {
        // Expanding counts as saving because it may finish with a save when
        // EXTRA_SAVE_AFTER_EXPANDING is true.
        switch (readStatus(ctx)) {
            case SAVING:
            case EXPANDING:
                return true;
            default: 
                return false;
        }
    }

    /**
     * Retrieve the current status of the playlist manager.
     * 
     * @param ctx Used to get access to the SharedPreferences
     * @return The last status set by PlaylistManager, or UNKNOWN if that is not available.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        // Uses the persisted value, not an instance field, so it reports whatever the last
        // instance wrote, even after that instance is gone.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            // valueOf throws IllegalArgumentException on an unknown name. Only setStatus writes
            // this key, and only with status.name().
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, 
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    /**
     * Yields a playlist only when the file loads and passes the age test. Otherwise it yields null
     * with the reason left in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore == null) return null;
        try {
            // Taking the time before load keeps the load's own duration out of the age.
            long now = System.currentTimeMillis();
            playlistStore.load(this, filename);
            // On cancel or failure, status stays LOADING. The caller then reports cancellation via
            // the store's flag, or not-loaded with LOADING.
            if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                // cancelled or failed: leave the status as it is
            } else {
                long age = now - playlistStore.timestamp;
                // maxAgeMillisecs of zero or less skips the test. For example, a limit of 3600000
                // ms with a file stamped 7200000 ms ago gives STALE, and a negative age from a
                // future stamp is also STALE.
                if (maxAgeMillisecs > 0 
                        && ((age<0) || age > maxAgeMillisecs)) {
                    // getPlaylist is never called for a stale file, so null is returned.
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistStore.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
        } catch (FileNotFoundException cause) {
            // FileNotFoundException extends IOException, so it must be caught first, or a missing
            // file would be reported as ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException cause) {
            cause.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }
    
    /**
     * Sets the Playlist object of the PlaylistManager.
     * 
     * @param playlist The playlist to be referenced by currentPlaylist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * Static accessor to find out if any PlaylistManager is holding a Playlist.
     * 
     * @return Reference to currentPlaylist, or null if there isn't one.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    
    /**
     * @param playlist The playlist to save
     * @param filename The file to save it to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Rejects a null playlist and a null or empty name up front with ERROR_SAVING and an error
        // broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The save store replaces any load store, so CANCEL and onDestroy now see this one.
        playlistStore = new PlaylistStore(playlist);
        if (playlistStore == null) return;
        try {
            // Only a save that returns normally leads to SAVED and the saved broadcast.
            playlistStore.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            // broadcast success
            Intent bcIntent = new Intent();
            bcIntent.setAction(BROADCAST_PLAYLIST_SAVED );
            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
            bcIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(bcIntent);
        } catch (IOException cause) {
            cause.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    /**
     * Keeps the field and the persisted value in step, so this instance and readStatus report the
     * same status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                // commit is synchronous, so the stored status is current before anything that
                // follows.
                editor.commit();
            }
        }
    }     
    
    /**
     * Extras for the file name and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent bcIntent = new Intent();
        bcIntent.setAction(BROADCAST_ERROR);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId !=null) {
            bcIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(bcIntent);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // During SAVING the store is left alone so a write can finish. Otherwise a pending or
        // running load store is cancelled by setting its state field.
        if (this.status != PlaylistStatus.SAVING 
                && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) { 
            playlistStore.state = TaskState.CANCELLED;
        }
        // Cancels the expander if it has not finished.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {

            Playlist playlist = null;
            // Recorded before validation, so an empty filename goes LOADING then ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            
            String filename 
                    = intent.getStringExtra(EXTRA_FILENAME);
            // A missing extra means a limit of 86400000 ms, that is 24 hours.
            long maxAgeMillisecs
                    = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, 86400000);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // load playlist if not cancelled
            playlist = loadPlaylist(filename, maxAgeMillisecs);

            // Cancellation takes priority over the result. It is detected from the service flag,
            // the store's flag, or an expander left cancelled by an earlier EXPAND on this
            // instance.
            if (cancelled 
                    || (playlistStore != null && playlistStore.isCancelled()) 
                    || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (playlist != null) {
                if (playlist != null) {
                    // broadcast success
                    Intent bcIntent = new Intent();
                    bcIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared static is updated before the broadcast, so receivers calling
                    // getCurrentPlaylist get the new playlist.
                    setCurrentPlaylist(playlist);
                    bcIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(bcIntent);
                }
            } else {
                // broadcast failure
                Intent bcIntent = new Intent();
                bcIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status extra explains the failure: STALE, NOT_FOUND, ERROR_LOADING, or
                // LOADING after a failed store.
                bcIntent.putExtra(EXTRA_STATUS, status.name());
                bcIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(bcIntent);
            }
                        
        } else if (ACTION_EXPAND.equals(action)) {
            
            // Persisting EXPANDING first makes isLoading and isSaving true throughout the expand.
            setStatus(PlaylistStatus.EXPANDING);
            // This local hides the static field within the branch.
            Playlist currentPlaylist = getCurrentPlaylist();
            Playlist newPlaylist = null;
            if (currentPlaylist != null) {
                String playlistId = currentPlaylist.getId();

                // The resource ids default to 0, which names no resource. Resources.getStringArray
                // throws NotFoundException for an unknown id, so all four must be sent.
                int filesResId
                        = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId
                        = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId
                        = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId
                        = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only "" disables saving. A null filename passes, and savePlaylist then records
                // ERROR_SAVING and broadcasts an error.
                boolean saveAfterExpanding 
                        = (!"".equals(filename)) 
                        && intent.getBooleanExtra(
                                EXTRA_SAVE_AFTER_EXPANDING, false);

                // This flag is checked only before building. A later cancel shows up as the
                // expander's cancelled flag.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.getId());
                    return;
                } else if (currentPlaylist != null) {
                    Resources rs = getResources();
                    if (rs != null) {
                        // Held in a field so a CANCEL or onDestroy can reach it during build.
                        expander 
                                = new PlaylistExpander(
                                        currentPlaylist.getId(), 
                                        currentPlaylist.getTitle());
                        if (expander != null) {
                            
                            String[] files = 
                                    rs.getStringArray(filesResId);
                            String[] titles = 
                                    rs.getStringArray(titlesResId);
                            String[] descriptions = 
                                    rs.getStringArray(descriptionsResId);
                            String[] trackTypes = 
                                    rs.getStringArray(trackTypesResId);
                            
                            // Owner class, repeat mode and playlist mode come from the current
                            // playlist. The four parallel arrays become tracks, and build returns
                            // the resulting playlist.
                            newPlaylist 
                                    = expander.setOwnerClass(currentPlaylist.getOwnerClass())
                                    .setRepeatMode(currentPlaylist.getRepeatMode())
                                    .setPlaylistMode(currentPlaylist.getPlaylistMode())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                // A cancelled expander is reported as cancelled even when build produced a
                // playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (newPlaylist != null) {
                    // The expanded playlist is published and broadcast before any save runs, so a
                    // failed save does not undo it.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (newPlaylist != null) {
                        // broadcast success
                        Intent bcIntent = new Intent();
                        bcIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        this.setCurrentPlaylist(newPlaylist);
                        bcIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                        sendBroadcast(bcIntent);
                    }
                    // Saving moves status past EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    // broadcast failure
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                // Expansion needs an existing playlist to copy, so it fails immediately without a
                // filename or id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        
        } else if (ACTION_SAVE.equals(action)) {
            // run playlist save task
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);    
            // Uses the static field. A null playlist ends in ERROR_SAVING inside savePlaylist.
            savePlaylist(currentPlaylist, filename);

        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // This runs on the main thread ahead of queueing, so CANCEL can reach a task the
            // worker is still running.
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // set cancelled flag and try cancelling the running tasks
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Flags are set before the stop request, so onDestroy sees tasks already marked
                // cancelled.
                stopSelf();
            }
        }
        // All intents, CANCEL too, are passed to super and queued. onHandleIntent then ignores
        // CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }    
    
  
}
