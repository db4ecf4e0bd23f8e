/*
 * Handles playlist requests one at a time on an IntentService worker thread. LOAD accepts a cached
 * file only within a maximum age, EXPAND turns the current playlist into a full one built from
 * string-array resources, and SAVE writes the current playlist to a file. Outcomes go out as
 * broadcasts, while the playlist itself passes between requests through a static field that LOAD
 * and EXPAND fill and that EXPAND and SAVE read. Each step persists its PlaylistStatus so other
 * components can poll it. A CANCEL handled on the main thread marks the running store or expander,
 * and the expand path reports such a cancel at most once.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio20184_PlaylistManager extends IntentService {
    /*
     * pub constants
     */
    // actions
    public static final String ACTION_CANCEL = "com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = "com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD = "com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.action.SAVE";
    // broadcasts
    public static final String BROADCAST_MANAGER_ERROR =
            "com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.broadcast.ERROR";
    /**
     * All results are broadcast with CATEGORY_DEFAULT. BROADCAST_MANAGER_ERROR carries the status
     * name, and adds the filename or playlist id when the caller supplies one.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.broadcast.PLAYLIST_SAVED";
    // SharedPreferences
    public static final String PREFERENCES =
            "com.mivorio.dev130378.app241568.Radio20184.PlaylistManager";
    /**
     * setStatus writes status.name() under this key in the private PREFERENCES file, and
     * readStatus parses it back with valueOf.
     */
    public static final String PREF_PLAYLIST_STATUS = "STATUS";
    // extras
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * The filename extra names the file in both directions, on requests and on the broadcasts that
     * answer them.
     */
    public static final String EXTRA_FILENAME =
            "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
            "com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * 86,400,000 ms is one day; as an int product it stays below 2,147,483,647. It is used when
     * LOAD carries no max-age extra.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 60 * 60 * 24 * 1000;

    /*
     * fields
     */
    private static Playlist currentPlaylist;
    /**
     * The current store, kept in a field so the main-thread cancel paths can set its state. It is
     * volatile because the worker thread writes it.
     */
    private volatile PlaylistStore fileCache;
    /**
     * Assigned only while expanding. A later LOAD in the same instance also checks it for a
     * cancelled state.
     */
    private volatile PlaylistExpander expander;
    /**
     * Once true it stays true for this instance, so every later LOAD ends as CANCELLED_LOADING,
     * and every EXPAND with a current playlist ends as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * broadcastError and onDestroy read this copy. The persisted copy serves readStatus in other
     * components.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * constructor
     */
    public Radio20184_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio20184_PlaylistManager");
    }

    /**
     * gets the last loaded&expanded playlist
     * @return the last loaded&expanded playlist
     */
    static Playlist getCurrentPlaylist() {
        // Static so the playlist survives the service stopping once its queue empties, and a new
        // instance handling the next request still finds it.
        return currentPlaylist;
    }

    /**
     * loads playlist from cache, but only if no more than maxAgeMillisecs old
     * sets status to FRESH, STALE, NOT_FOUND or ERROR_LOADING
     * @param fileName
     * @param maxAgeMillisecs
     * @return the cached playlist, or null if not loaded because of some error or because the
     * playlist is stale
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist result = null;
        // Each load gets its own store, so a CANCELLED mark on an old store cannot leak into this
        // one.
        fileCache = new PlaylistStore();
        if (fileCache != null) {
            try {
                // The time is taken before reading, so the read's own duration does not count
                // toward age.
                long now = System.currentTimeMillis();
                fileCache.load(this, fileName);
                // A store that is cancelled or failed without an exception leaves status at the
                // caller's LOADING and yields null.
                if (!(fileCache.isCancelled() || fileCache.isFailed())) {
                    long age = now - fileCache.timestamp;
                    // Age checking applies only for a positive maximum, and a timestamp in the
                    // future counts as stale. Example: with max 86,400,000, an age of 100,000,000
                    // gives STALE and null, while an age of 1,000 gives FRESH and the playlist.
                    if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = fileCache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException subclasses IOException, so it has to be caught first for a
                // missing file to yield NOT_FOUND; Java rejects the reverse order.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * reads the PlaylistStatus from SharedPreferences
     * @return STATUS as read from shared preferences
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when nothing was ever stored. Since this reads the shared file, any
        // ContextWrapper can call it.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(Radio20184_PlaylistManager.PREFERENCES,
                Context.MODE_PRIVATE);
        if ((sharedPrefs != null) && sharedPrefs.contains(Radio20184_PlaylistManager.PREF_PLAYLIST_STATUS)) {
            // Only setStatus writes this key, always with status.name(), so valueOf gets back a
            // valid constant. The default is unused, because contains was already true.
            result = PlaylistStatus.valueOf(sharedPrefs.getString(
                    Radio20184_PlaylistManager.PREF_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * sets the global currentPlaylist variable to the playlist most recently loaded & expanded
     * @param playlist the newly loaded & expanded playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // The single shared slot; each successful LOAD or EXPAND overwrites it.
        Radio20184_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * saves the playlist to the given file and broadcasts the result
     *
     * @param playlist the playlist to save
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // Input is checked first. A null playlist or a null or empty filename ends as
        // ERROR_SAVING, without a store being made.
        if ((playlist != null) && (fileName != null) && !"".equals(fileName)) {
            // Persisting SAVING before the write keeps onDestroy from marking the store cancelled
            // mid-write.
            setStatus(PlaylistStatus.SAVING);
            fileCache = new PlaylistStore(playlist);
            if (fileCache == null) {
                return;
            }
            try {
                // If the write throws, control leaves the try and reaches the ERROR_SAVING tail.
                // On success, the return below skips it.
                fileCache.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                // broadcast playlist saved
                Intent playlistSaved = new Intent();
                playlistSaved.setAction(BROADCAST_PLAYLIST_SAVED);
                playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSaved.putExtra(Radio20184_PlaylistManager.EXTRA_FILENAME, fileName);
                this.sendBroadcast(playlistSaved);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * sets the status of the PlaylistManager and stores in SharedPreferences (since those persist)
     * @param status
     */
    private void setStatus(PlaylistStatus status) {
        // The field is updated before the preferences so that a broadcastError right after reports
        // this status.
        this.status = status;
        SharedPreferences sharedPrefs = this.getSharedPreferences(Radio20184_PlaylistManager.PREFERENCES,
                Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(Radio20184_PlaylistManager.PREF_PLAYLIST_STATUS, status.name());
                // commit is synchronous, so the new status is visible to readStatus as soon as
                // this returns.
                editor.commit();
            }
        }
    }

    /**
     * broadcasts a PlaylistManager error
     * @param fileName (nullable) filename of file being loaded or saved
     * @param playlistId (nullable) id of playlist being expanded
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent managerError = new Intent();
        managerError.setAction(BROADCAST_MANAGER_ERROR);
        managerError.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read from the field, which is why every caller sets the status before
        // broadcasting.
        managerError.putExtra(Radio20184_PlaylistManager.EXTRA_STATUS, status.name());
        if (fileName != null) {
            managerError.putExtra(Radio20184_PlaylistManager.EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            managerError.putExtra(Radio20184_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(managerError);
    }

    /*
     * status checks based on the status stored in SharedPreferences
     */
    static boolean isExpanding(ContextWrapper context) {
        // Based on the persisted status, these report the last value any instance wrote, even
        // after that instance has stopped.
        return (Radio20184_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Radio20184_PlaylistManager.readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Radio20184_PlaylistManager.readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to complete. Other pending or running store work is marked
        // CANCELLED, and a live expander is cancelled.
        if (this.status != PlaylistStatus.SAVING) {
            if ((this.fileCache != null) && (this.fileCache.isPending() || this.fileCache.isRunning())) {
                this.fileCache.state = TaskState.CANCELLED;
            }
        }
        if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Radio20184_PlaylistManager.ACTION_LOAD.equals(action)) {
                // LOADING is persisted at once, so isLoadingOrExpanding holds for the whole
                // request.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(Radio20184_PlaylistManager.EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(Radio20184_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                        Radio20184_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS);
                Playlist loadedPlaylist = null;
                // The store is consulted only with a non-empty filename; otherwise the result is
                // ERROR_LOADING.
                if ((fileName != null) && !"".equals(fileName)) {
                    loadedPlaylist = loadPlaylist(fileName, maxAgeMillisecs);
                    // Checked after loading, so a cancel that arrives mid-read wins over a
                    // successful read. An expander cancelled by an earlier EXPAND in this instance
                    // triggers it too.
                    if (this.cancelled || ((this.fileCache != null) && this.fileCache.isCancelled())
                            || ((this.expander != null) && this.expander.isCancelled())
                            ) { // check if cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (loadedPlaylist != null) { // if a playlist was successfully loaded
                        if (loadedPlaylist != null) {
                            // broadcast playlist loaded
                            Intent playlistLoaded = new Intent();
                            playlistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                            playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is set before broadcasting, so receivers can
                            // fetch it straight away.
                            Radio20184_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
                            playlistLoaded.putExtra(Radio20184_PlaylistManager.EXTRA_FILENAME, fileName);
                            this.sendBroadcast(playlistLoaded);
                        }
                    } else { // playlist not loaded
                        // broadcast playlist not loaded
                        Intent playlistNotLoaded = new Intent();
                        playlistNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here explains the miss: STALE, NOT_FOUND or ERROR_LOADING. It
                        // is LOADING if the store failed silently, and FRESH if it returned null.
                        playlistNotLoaded.putExtra(Radio20184_PlaylistManager.EXTRA_STATUS, status.name());
                        playlistNotLoaded.putExtra(Radio20184_PlaylistManager.EXTRA_FILENAME, fileName);
                        this.sendBroadcast(playlistNotLoaded);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (Radio20184_PlaylistManager.ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Radio20184_PlaylistManager.getCurrentPlaylist();
                // The id is captured once, for the error broadcasts further down.
                String playlistId = (playlist != null ? playlist.getId() : null);
                if (playlist != null) {
                    // Each of these IDs has to name a string-array resource. With the default 0,
                    // getStringArray throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(Radio20184_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(Radio20184_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(Radio20184_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(Radio20184_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(Radio20184_PlaylistManager.EXTRA_FILENAME);
                    // A null filename passes this test. In that case savePlaylist refuses it and
                    // reports ERROR_SAVING after the EXPANDED broadcast.
                    boolean save = (!"".equals(fileName) &&
                            intent.getBooleanExtra(Radio20184_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist expandedPlaylist = null;
                    // The flag is read once into a local, so the outcome checks below see the same
                    // value as this check. A cancel that arrives later is left to the expander's
                    // own state.
                    boolean cancelledEarly = this.cancelled;
                    if (cancelledEarly) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // make a PlaylistExpander to expand the playlist
                            this.expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The id and title come from the constructor. The owner class,
                                // repeat mode and playlist mode are copied from the current
                                // playlist, and the four resource arrays become track data.
                                expandedPlaylist = this.expander.setOwnerClass(playlist.getOwnerClass())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setPlaylistMode(playlist.getPlaylistMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // An early cancel already produced its status and broadcast, so this skips all
                    // other outcomes and no second broadcast is sent.
                    if (cancelledEarly) {
                        // already reported above
                    } else if ((this.expander != null) && this.expander.isCancelled()) {
                        // A cancel during build is reported even when build returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) { // if a playlist was successfully expanded
                        // broadcast success and save the playlist if requested
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            // broadcast playlist expanded
                            Intent playlistExpanded = new Intent();
                            playlistExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes current, so a later SAVE writes the
                            // expanded tracks.
                            Radio20184_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                            playlistExpanded.putExtra(Radio20184_PlaylistManager.EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.getId());
                            this.sendBroadcast(playlistExpanded);
                        }
                        if (save) {
                            // Saving runs only after the EXPANDED broadcast, and adds its own
                            // SAVED or error broadcast.
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        // Reached when the resources were unavailable or build returned null
                        // without a cancel.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (Radio20184_PlaylistManager.ACTION_SAVE.equals(action)) {
                // Uses the static current playlist. When it is null, savePlaylist records
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(Radio20184_PlaylistManager.EXTRA_FILENAME);
                savePlaylist(Radio20184_PlaylistManager.getCurrentPlaylist(), fileName);
            } else if (Radio20184_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // nothing to do here, cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before queueing, so a cancel reaches work that is already
        // underway on the worker, instead of waiting in line behind it.
        if ((intent != null) && // guard against a null intent
                this.ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.fileCache != null) {
                this.fileCache.state = TaskState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf requests shutdown, which leads to onDestroy. The CANCEL intent is still
            // passed to super and is ignored by onHandleIntent.
            this.stopSelf();
        }

        // super.onStartCommand() queues the intent for onHandleIntent(intent)
        return super.onStartCommand(intent, flags, startId);
    }
}
