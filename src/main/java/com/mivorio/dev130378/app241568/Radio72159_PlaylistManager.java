/*
 * Accepts playlist load, expand and save requests, runs them in order on the IntentService worker
 * thread and tells clients the result by broadcast. LOAD reads a stored playlist with
 * PlaylistStore, discards it when its timestamp is outside the allowed age, and makes it the
 * process-wide currentPlaylist. EXPAND builds a new playlist from the current one plus four
 * string-array resources via PlaylistExpander and can save it afterwards; SAVE writes
 * currentPlaylist with PlaylistStore. Every status change is kept in the instance field and
 * committed to SharedPreferences, where the static queries read it. CANCEL is handled in
 * onStartCommand on the main thread, which flags the request, cancels the task held and stops the
 * service.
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

public class Radio72159_PlaylistManager extends IntentService {

    private static class Constants {

        /**
         * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, small enough for int arithmetic; used only
         * when a LOAD intent has no max-age extra.
         */
        static final long MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // default time allowed for playlist to go stale

    }

	// Intent actions used from this service's clients
	static final String ACTION_LOAD = "com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.action.CANCEL";
	
	// Intent actions broadcast from this service
	static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.broadcast.ERROR";

	// Intent extras used from this service's clients
	static final String EXTRA_FILENAME = "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME";
	/**
	 * IDs of the string-array resources used by EXPAND; a missing extra reads as 0.
	 */
	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Only consulted when EXTRA_FILENAME is not the empty string.
	 */
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Zero or a negative value disables the age check in loadPlaylist.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// Intent extras broadcast from this service
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Holds status.name() at the moment the broadcast is built.
	 */
	static final String EXTRA_STATUS = "com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS";
	
	// Manages the playlist shared between this Service and its clients
	private static Playlist currentPlaylist;

    /**
     * Preferences file for the last status, read by getSavedStatus from other components and from
     * later instances of this service.
     */
    private static final String PREFS_NAME = "com.mivorio.dev130378.app241568.Radio72159.PlaylistManager";

    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so the playlist survives individual service instances and is shared by all callers
     * in the process; only a successful LOAD or EXPAND, or setCurrentPlaylist, replaces it.
     */
    static Playlist getCurrentPlaylist() {
		return currentPlaylist; 
	}

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
	
	/**
	 * Volatile because the worker thread writes them in onHandleIntent while the main thread reads
	 * or changes them in onStartCommand and onDestroy.
	 */
	private volatile PlaylistStatus status;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore storage;
	/**
	 * Becomes true on CANCEL and stays true for this instance, so every later LOAD or EXPAND
	 * before the service stops ends as cancelled.
	 */
	private volatile boolean cancelled;

	public Radio72159_PlaylistManager() {
		super("Radio72159_PlaylistManager");

        status = PlaylistStatus.UNKNOWN;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Stop the running tasks, if any
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()))
			storage.state = TaskState.CANCELLED;
		// While the status is SAVING the store is not touched, so a save is never marked cancelled
		// on destruction; the expander is cancelled if pending or running.
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day (86,400,000 ms) when no limit is sent.
				long MAX_AGE_MILLISECS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, Constants.MAX_AGE_MILLISECS);

				// A null filename is omitted from the error broadcast; an empty one is put in.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// Blocks until the store has loaded and sets STALE, FRESH, NOT_FOUND or
					// ERROR_LOADING; only FRESH comes with a non-null playlist.
					Playlist playlist = loadPlaylist(filename, MAX_AGE_MILLISECS);
					
					// Checked ahead of the result, so a cancel during the load takes precedence
					// over a returned playlist. An expander left over from an earlier EXPAND that
					// was cancelled also makes this load CANCELLED_LOADING.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						// Cancelled loading
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						// Loaded playlist
						if (playlist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so getCurrentPlaylist already returns it
							// when receivers react; status remains FRESH.
							currentPlaylist = playlist;
							localIntent.putExtra(EXTRA_FILENAME, filename);
			                sendBroadcast(localIntent);
						}
					} else {
						// Failed to load playlist
						Intent localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Reports what loadPlaylist left: STALE when too old, NOT_FOUND when the
						// file is missing, ERROR_LOADING on I/O failure, or LOADING when the store
						// failed without throwing.
						localIntent.putExtra(EXTRA_STATUS, status.name());
						localIntent.putExtra(EXTRA_FILENAME, filename);
		                sendBroadcast(localIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied to a local so a concurrent setCurrentPlaylist cannot change the source
				// during expansion.
				Playlist current = currentPlaylist;
				if (current != null) {
					Playlist playlist = null;
					boolean saveAfterExpanding = false;
					
					String playlistId = current.getId();

					// Each ID must refer to a string-array resource; a missing extra gives 0, for
					// which getStringArray throws Resources.NotFoundException.
					int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename also passes, so saving may be requested without a name,
					// which savePlaylist answers with ERROR_SAVING.
					if (!("".equals(filename)))
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// If a CANCEL was already handled, the request stops here with nothing read or
					// built.
					if (cancelled) {
						// Immediate -- weren't running, about to run, user told us to stop
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getId());
						return;
					} else if (current != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Assigned to the field before build() so a cancel from onStartCommand
							// or onDestroy can reach it.
							expander = new PlaylistExpander(current.getId(), current.getTitle());
							if (expander != null) {
								String[] files = resources.getStringArray(filesId);
								String[] titles = resources.getStringArray(titlesId);
								String[] descriptions = resources.getStringArray(descriptionsId);
								String[] trackTypes = resources.getStringArray(trackTypesId);
								// Copies owner class, repeat mode and playlist mode from the
								// current playlist and adds the tracks from the four arrays.
								playlist = expander
									.setOwnerClass(current.getOwnerClass())
									.setRepeatMode(current.getRepeatMode())
									.setPlaylistMode(current.getPlaylistMode())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					// Checked before the result, so cancelling during build() yields
					// CANCELLED_EXPANDING even with a built playlist.
					if (expander != null && expander.isCancelled()) {
						// Expanding was stopped by Cancel or Destroy
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// Expanding done!
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Swapped in before the broadcast so receivers get the expanded
							// playlist.
							currentPlaylist = playlist;
							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			                sendBroadcast(localIntent);
						}
					
						// Status goes EXPANDED, then SAVING, then SAVED or ERROR_SAVING, each
						// followed by a broadcast.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					} else {
						// Not cancelled and no playlist data
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// With no filename or id known, only EXTRA_STATUS is sent.
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// savePlaylist repeats SAVING and checks its inputs; a null playlist or missing
				// filename results in ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing; onStartCommand handles it
			}
		}
	}
	
	/**
	 * Gives back the stored playlist only if the load was not cancelled or failed and the data is
	 * within the age limit; otherwise null, with the cause in status. The store is kept in the
	 * field for CANCEL.
	 */
	private Playlist loadPlaylist(String filename, long MAX_AGE_MILLISECS) {
		Playlist playlist = null;
		
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// Captured before the read, so age counts from when the request started.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.isFailed()) {
					long age = now - storage.timestamp;
					
					// Default limit 86,400,000 ms: stored 90,000,000 ms ago is stale; stored 1,000
					// ms ahead of now gives age -1,000, also stale; a limit of 0 never marks data
					// stale.
					if (MAX_AGE_MILLISECS > 0 && (age < 0 || age > MAX_AGE_MILLISECS)) {
						// Stale data
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Must precede the IOException catch since it is a subclass; a missing file
				// becomes NOT_FOUND with no stack trace.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Refuses a null playlist or a null or empty filename; otherwise it saves through a new
	 * PlaylistStore, records SAVED or ERROR_SAVING and broadcasts accordingly.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);			
		} else {
			setStatus(PlaylistStatus.SAVING);
			
			// Kept in the field so a CANCEL can mark it; onDestroy skips it while SAVING.
			storage = new PlaylistStore(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent localIntent = new Intent();
					localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					localIntent.putExtra(EXTRA_FILENAME, filename);
	                sendBroadcast(localIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Executes on the main thread on arrival, whereas onHandleIntent processes the queue on
    	// the worker, so CANCEL affects the request already in progress.
    	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
    		cancelled = true;
    		if (storage != null) {
    			// The state is written directly; loadPlaylist and onHandleIntent observe it via
    			// isCancelled.
    			storage.state = TaskState.CANCELLED;
    		}
    		if (expander != null) {
    			expander.cancel();
    		}
    		// Triggers onDestroy, which cancels an expander that is still pending or running.
    		stopSelf();
    	}

    	// The CANCEL intent still gets queued; onHandleIntent ignores it.
    	return super.onStartCommand(intent, flags, startId);
    }

    /**
     * commit() is synchronous, so getSavedStatus immediately afterwards sees the new status.
     */
    private void setStatus(PlaylistStatus status) {
		this.status = status;

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
        	SharedPreferences.Editor editor = settings.edit();
        	if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
        	}
        }
    }
    
	/**
	 * Uses the current status field, so callers must set the status before calling; null arguments
	 * are left out of the extras.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			localIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(localIntent);
	}
	
	/**
	 * UNKNOWN when no status has been stored; valueOf throws IllegalArgumentException for a string
	 * that is not a PlaylistStatus constant name.
	 */
	static PlaylistStatus getSavedStatus(ContextWrapper context) {
		PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(PREF_STATUS)) {
        	savedStatus = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
		return savedStatus;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getSavedStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Based on the last stored status, which remains LOADING or EXPANDING until the request stores
	 * its outcome.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getSavedStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getSavedStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
}
