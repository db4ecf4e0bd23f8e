/*
 * Carries out playlist commands in the background and tells other components the result through
 * broadcasts plus a status persisted in private shared preferences. onHandleIntent takes LOAD,
 * EXPAND and SAVE in order on the IntentService worker thread. onStartCommand intercepts CANCEL on
 * the main thread to stop work in progress. A loaded or expanded playlist is kept in the static
 * currentPlaylist, which EXPAND and SAVE then use. Every outcome is recorded through setStatus
 * before its broadcast, since broadcastError and the not-loaded broadcast read the status field.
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
 * Its single worker thread runs commands strictly one after another; the volatile fields connect
 * that thread to the cancel and destroy code on the main thread.
 */
public class Radio20180_PlaylistManager extends IntentService {

    private static final String PKG_NAME = "com.mivorio.dev130378.app241568";
	/**
	 * Broadcasts go out with CATEGORY_DEFAULT: ERROR and NOT_LOADED include EXTRA_STATUS, LOADED
	 * and SAVED the filename, EXPANDED the playlist id.
	 */
	public static final String BROADCAST_PLAYLIST_ERROR = PKG_NAME + ".Radio20180.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = PKG_NAME + ".Radio20180.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PKG_NAME + ".Radio20180.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PKG_NAME + ".Radio20180.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = PKG_NAME + ".Radio20180.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * onHandleIntent serves LOAD, EXPAND and SAVE; CANCEL takes effect in onStartCommand.
	 */
	public static final String ACTION_LOAD = PKG_NAME + ".Radio20180.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = PKG_NAME + ".Radio20180.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = PKG_NAME + ".Radio20180.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = PKG_NAME + ".Radio20180.PlaylistManager.action.CANCEL";


	/**
	 * The filename extra is read by LOAD, EXPAND and SAVE; the max age only by LOAD; the resource
	 * ids and the save flag only by EXPAND.
	 */
	public static final String EXTRA_FILENAME = PKG_NAME + ".PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = PKG_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = PKG_NAME + ".PlaylistManager.extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS = PKG_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = PKG_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = PKG_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = PKG_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = PKG_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = PKG_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Name of the preferences file where setStatus records the status and readStatus finds it,
     * independent of any running instance.
     */
    private static final String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev130378.app241568.Radio20180.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Survives the service because it is static; written by LOAD, by a successful EXPAND and by
     * setCurrentPlaylist, and read by EXPAND, SAVE and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread assigns these while the main thread reads them to cancel;
     * a new store is made for each load or save, a new expander for each expansion.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Holds the value last passed to setStatus, which the error and not-loaded broadcasts report.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set to true by CANCEL and never reset, so it affects all later commands in this instance.
	 */
	private volatile boolean cancelled;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Yields a playlist only when the store's load was neither failed nor cancelled and its age is
	 * within the limit; otherwise null. Example: with a limit of 3600000 and a timestamp 4000000
	 * ms before now, 4000000 exceeds 3600000, so status is STALE and the result null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		long now;
		Playlist playlist = null;

        // Stored in the field so a CANCEL or onDestroy can reach the store this load uses.
        playlistStore = new PlaylistStore();

		if (playlistStore != null)
		{
			try {
				// Taking the time before the load means the age counts from the start of loading.
				now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && ! playlistStore.isFailed()) {
                    long age = now - playlistStore.timestamp;

                    // A limit of zero or below disables the check; an age below zero, from a
                    // timestamp in the future, is treated as stale too.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
			}
			catch (FileNotFoundException e)
			{
                // Caught before IOException, its superclass, so a missing file is reported as
                // NOT_FOUND and not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

    /**
     * UNKNOWN is returned when no status has been stored; otherwise the stored text goes through
     * valueOf and must match a PlaylistStatus name, as written by setStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Fails with ERROR_SAVING and an error broadcast when the playlist is null or the filename is
     * null or empty; otherwise writes through a fresh store and broadcasts SAVED, or ERROR_SAVING
     * if an IOException occurs.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Assigned to the field so onDestroy sees it, though onDestroy does not cancel a store
            // while status is SAVING.
            playlistStore = new PlaylistStore(playlist);
            if(playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    // Recording SAVED before broadcasting lets a receiver that checks readStatus
                    // see the finished state.
                    setStatus(PlaylistStatus.SAVED);
                    Intent bcastIntent = new Intent();

                    bcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    bcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(bcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Sets the field and commits the name to preferences; commit() writes synchronously before
     * returning.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);

        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The broadcast reports the field's current status, so callers must set the failure status
     * beforehand; filename and id are attached only if non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent bcastIntent = new Intent();

        bcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(bcastIntent);
    }

    /**
     * Because EXPANDING also satisfies isLoading and isSaving, all three helpers are true during
     * an expansion.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * The name is passed to IntentService to name its worker thread.
     */
    public Radio20180_PlaylistManager() {
		super("Radio20180_PlaylistManager");
	}

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is pending or running is cancelled by setting its state directly, but not
        // while status is SAVING, so an ongoing write completes. An active expander is cancelled
        // in every case.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread for each queued intent; a null intent or unrecognised action
     * leads to no work.
     */
    @Override
	protected void onHandleIntent(Intent intent) {
        boolean saveAfterExpanding = false;

		if (intent != null)
		{

			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				final String filename;
                final long maxAgeMillis;
				Playlist playlist;
				Intent bcastIntent;

                // Stored first; if the store fails without throwing, LOADING remains the status
                // that gets reported.
                setStatus(PlaylistStatus.LOADING);
				
				filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age is one day.
                maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				// A null or empty filename is rejected immediately with ERROR_LOADING.
				if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
				} else {
                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is tested before the result, so a CANCEL arriving mid-load
                    // gives CANCELLED_LOADING even when a playlist was read; a cancelled expander
                    // from a prior EXPAND also lands here.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            bcastIntent = new Intent();

                            bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before broadcasting so a receiver can obtain it through
                            // getCurrentPlaylist.
                            currentPlaylist = playlist;
                            bcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(bcastIntent);
                        }
                    } else {
                        bcastIntent = new Intent();

                        bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The reason travels in EXTRA_STATUS, for example STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING after a non-throwing store failure.
                        bcastIntent.putExtra(EXTRA_STATUS, status.name());
                        bcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(bcastIntent);
                    }
				}
			} else if (ACTION_EXPAND.equals(action)) {
				final int filesId;
				final int titlesId;
				final int descriptionsId;
				final int trackTypesId;
                final String playlistId;
                final String filename;
                Playlist inputPlaylist, outputPlaylist;
                Resources res;
                Intent bcastIntent;
                String[] files, titles, descriptions, trackTypes;

                // Recording EXPANDING makes isLoading and isSaving true for as long as this
                // command runs.
                setStatus(PlaylistStatus.EXPANDING);

                // Requires a playlist set earlier by LOAD, EXPAND or setCurrentPlaylist; without
                // one it ends with ERROR_EXPANDING and an error broadcast carrying no filename or
                // id.
                inputPlaylist = currentPlaylist;

                if (inputPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    playlistId = inputPlaylist.getId();

                    // Each id defaults to 0 when its extra is absent, and 0 names no resource, so
                    // the sender must supply all four.
                    filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename passes this check as well, and savePlaylist then rejects it
                    // with ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        saveAfterExpanding = true;
                    }

                    // If CANCEL already arrived, the method returns here and the result checks
                    // further down are never reached.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.getId());
                        outputPlaylist = null;
                        return;
                    } else if (inputPlaylist == null) {
                        outputPlaylist = null;
                    } else {
                        res = getResources();
                        if (res == null) {
                            outputPlaylist = null;
                        } else {
                            playlistExpander = new PlaylistExpander(inputPlaylist.getId(), inputPlaylist.getTitle());
                            if(playlistExpander == null) {
                                outputPlaylist = null;
                            } else {
                                // The expanded playlist is built from the tracks of these four
                                // arrays; the current playlist gives its id, title, owner and
                                // modes.
                                files = res.getStringArray(filesId);
                                titles = res.getStringArray(titlesId);
                                descriptions = res.getStringArray(descriptionsId);
                                trackTypes = res.getStringArray(trackTypesId);
                                // Owner class, playlist mode and repeat mode are carried over from
                                // the input; if build() returns null the command ends in
                                // ERROR_EXPANDING.
                                outputPlaylist = playlistExpander.setOwnerClass(inputPlaylist.getOwnerClass()).setPlaylistMode(inputPlaylist.getPlaylistMode()).setRepeatMode(inputPlaylist.getRepeatMode()).addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation of the expander overrides any built playlist and is reported
                    // with the input playlist's id.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (outputPlaylist != null) {
                        // EXPANDED is recorded and broadcast first; an optional save afterwards
                        // changes the status to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (outputPlaylist != null) {
                            bcastIntent = new Intent();

                            bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The new playlist becomes currentPlaylist before the broadcast, which
                            // identifies it by id instead of a filename.
                            currentPlaylist = outputPlaylist;
                            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, outputPlaylist.getId());
                            sendBroadcast(bcastIntent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(outputPlaylist, filename);
                        }
                    } else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action) ) {
                // savePlaylist stores SAVING again when it proceeds, or ERROR_SAVING when there is
                // no current playlist or the filename is null or empty.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action) ) {
                // Handled in onStartCommand().
            }
		}
	}

    /**
     * Executes on the main thread before the intent is queued, so CANCEL can act on work in
     * progress on the worker thread. It sets the flag, cancels the current store and expander, and
     * stops the service. The superclass still queues the intent, where onHandleIntent's CANCEL
     * branch does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action) ) {
                cancelled = true;

                if (playlistStore != null) {
                    // Unlike onDestroy, this cancels the store even while a save is in progress.
                    playlistStore.state = TaskState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
