/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast whose extras carry a file name, a playlist id or a
 * status name. A load reads a PlaylistStore and keeps the result only when its timestamp is within
 * a maximum age. An expand rebuilds the shared current playlist from four string-array resources
 * through a PlaylistExpander, and can go on to a save. Each status change goes to an instance
 * field and to a private SharedPreferences entry, so the static query helpers can read progress
 * from any context. Cancel requests arrive on the main thread through onStartCommand, and the
 * worker sees them through volatile fields.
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

public class Radio20171_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives a single service instance. It is the input to ACTION_EXPAND and
     * ACTION_SAVE, and is replaced only after a successful load or expand, or through
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the persisted status. The error and not-loaded broadcasts read it, so it
     * must be set before they are sent; onDestroy reads it on the main thread while the worker
     * writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once ACTION_CANCEL sets it, it stays true for this instance and is checked after a load and
     * before an expand.
     */
    private volatile boolean cancelled;
    /**
     * Recreated by each loadPlaylist and savePlaylist call, so a cancel always reaches the latest
     * store.
     */
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistExpander expander;

    /**
     * Also serves as the SharedPreferences file name where setStatus writes and getStatus reads
     * the status.
     */
    private static final String NAME = "com.mivorio.dev130378.app241568.Radio20171.PlaylistManager";
    private static final String EXTRA_FILENAME = "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String SHARED_PREFS_NAME = NAME;
    private static final String STATUS_KEY = "STATUS";

    static final String ACTION_LOAD = "com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.action.CANCEL";
    static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = "com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.broadcast.ERROR";

    public Radio20171_PlaylistManager() {
        super(Radio20171_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker is still busy with an earlier request.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The flag, the store state and the expander are all set above because the worker
                // checks them at different points.
                stopSelf();
            }
        }
        // Calling super queues every intent for onHandleIntent, including the cancel itself, which
        // the worker then ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone; other store work that is running or pending is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isRunning() || playlistFile.isPending())
                    playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending())
                expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is 86,400,000 ms, which is 24 hours.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                    // Checked only after loadPlaylist returns, so a cancel during loading discards
                    // whatever was read and reports CANCELLED_LOADING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else {
                        // A cancel seen on the store or on an earlier expander also counts as a
                        // cancelled load, even without the flag.
                        if ((playlistFile == null || !playlistFile.isCancelled())
                                && (expander == null || !expander.isCancelled())) {
                            if (loadedPlaylist != null) {
                                if (loadedPlaylist != null) {
                                    final Intent broadcastIntent = new Intent();
                                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    currentPlaylist = loadedPlaylist;
                                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                    sendBroadcast(broadcastIntent);
                                }
                            } else {
                                // A null result covers STALE, NOT_FOUND and ERROR_LOADING; the
                                // status extra set by loadPlaylist tells receivers which one, and
                                // a stale playlist is never installed.
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            sendErrorBroadcast(filename, null);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding always starts from the shared current playlist; with none, it reports
                // ERROR_EXPANDING with neither id nor file name.
                final Playlist playlistToExpand = currentPlaylist;
                Playlist expandedPlaylist = null;
                String playlistId = null;
                if (playlistToExpand != null) {
                    playlistId = playlistToExpand.getId();
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty file name blocks the save here; a null one passes, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfter = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel that arrived before the build reports CANCELLED_EXPANDING and
                    // returns at once, so the outcome checks below never send a second broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistToExpand.getId());
                        return;
                    } else {
                        if (playlistToExpand != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                // The expander is put in the field before building, so a cancel
                                // arriving during build() can reach it.
                                expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getTitle());
                                if (expander != null) {
                                    String[] rawFiles = resources.getStringArray(filesResId);
                                    String[] rawTitles = resources.getStringArray(titlesResId);
                                    String[] rawDescriptions = resources.getStringArray(descriptionsResId);
                                    String[] rawTypes = resources.getStringArray(trackTypesResId);
                                    // Owner class, playlist mode and repeat mode are copied from
                                    // the playlist being expanded; only the tracks come from the
                                    // four resource arrays.
                                    expandedPlaylist = expander.setOwnerClass(playlistToExpand.getOwnerClass()).setPlaylistMode(playlistToExpand.getPlaylistMode()).setRepeatMode(playlistToExpand.getRepeatMode()).addTracks(rawFiles, rawTitles, rawDescriptions, rawTypes).build();
                                }
                            }
                        }
                    }
                    // A cancel during build() wins over any result, so a built playlist is dropped
                    // and currentPlaylist stays as it was.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast in the same worker call, so
                        // receivers get EXPANDED first, then SAVED or an error.
                        if (saveAfter) {
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current at this moment; if none, the result is
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the stored playlist only when loading was neither cancelled nor failed and the data
     * is fresh; every other path returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // The time is taken before loading, so the time spent reading is not counted in
                // the age.
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // If the store was cancelled or failed, no status is set here and it stays
                // LOADING.
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long age = now - playlistFile.timestamp;
                    // A maxAge of 0 or less turns the check off, and a future timestamp gives a
                    // negative age that also counts as stale. With maxAge 86,400,000 and a file
                    // saved 25 hours earlier, age is 90,000,000, so the status becomes STALE and
                    // the playlist is never read.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ee) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ee) {
                ee.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Succeeds only with a playlist and a non-empty file name. Every failure, including an
     * IOException from save, falls through to a single ERROR_SAVING status and error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    final Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                    // Returning here keeps the error report at the end from running after a
                    // success.
                    return;
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * commit() writes synchronously, so the stored status is up to date before the caller sends
     * any broadcast.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS_KEY, s.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name, so setStatus must be called first; file name and playlist
     * id are added only when not null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }

    /**
     * Reads the persisted status rather than an instance field, so any component can ask without a
     * reference to the service.
     */
    static boolean isExpanding(ContextWrapper activity) {
        return getStatus(activity) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper activity) {
        final PlaylistStatus status = getStatus(activity);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper activity) {
        final PlaylistStatus status = getStatus(activity);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN until something has been stored; otherwise it maps the stored name back to
     * the constant that setStatus wrote.
     */
    static PlaylistStatus getStatus(ContextWrapper activity) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = activity.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY))
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
}
