/*
 * Serves playlist LOAD, EXPAND and SAVE requests sequentially on the IntentService worker thread
 * and announces each result as a broadcast whose extras hold the filename, playlist id or status
 * name. setStatus stores every transition in a private preference file, which readStatus and the
 * is… helpers consult from any context. A static field holds the current playlist for all
 * instances; LOAD and EXPAND replace it on success and SAVE writes it out, so a LOAD or
 * setCurrentPlaylist must come before EXPAND or SAVE. A CANCEL handled in onStartCommand on the
 * main thread sets a flag and cancels the live store or expander, which the worker checks between
 * steps.
 */
package com.mivorio.dev130378.app241568;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio20176_PlaylistManager extends IntentService {
	/**
	 * onHandleIntent and onStartCommand compare these action strings exactly; unknown actions fall
	 * through and do nothing.
	 */
	static final String ACTION_LOAD = "com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.action.CANCEL";
	/**
	 * Carried on LOAD, EXPAND and SAVE requests and echoed on loaded, not-loaded, saved and error
	 * broadcasts.
	 */
	static final String EXTRA_FILENAME = "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME";
	/**
	 * A long limit on the stored data's age; zero or negative disables the check, and the default
	 * when absent, 86400000 ms, equals 24 hours.
	 */
	static final String EXTRA_MAX_AGE_MILLIS = "com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * These four ids select string arrays read during EXPAND; when an extra is absent, getIntExtra
	 * returns 0.
	 */
	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Always holds a PlaylistStatus name, so PlaylistStatus.valueOf recovers the enum on the
	 * receiving side.
	 */
	static final String EXTRA_STATUS = "com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID";
	static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.broadcast.ERROR";
	/**
	 * Preference file dedicated to the status key; setStatus writes it and readStatus reads it.
	 */
	private static final String PREFERENCES_FILE = "com.mivorio.dev130378.app241568.Radio20176.PlaylistManager";
	private static final String PREFERENCES_STATUS_KEY = "STATUS";
	/**
	 * Volatile since the main thread, in onStartCommand and onDestroy, cancels these while the
	 * worker thread is using them.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;
	/**
	 * Last status set by setStatus; broadcastError and the NOT_LOADED broadcast read it, so
	 * setStatus must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only a CANCEL sets this, and nothing here resets it, so any LOAD or EXPAND this instance
	 * handles afterwards ends as cancelled.
	 */
	private volatile boolean cancelled; 
	/**
	 * Shared across instances; replaced on the worker thread after a successful load or expansion
	 * and read by callers through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;



	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	/**
	 * Yields the playlist only when the store loaded without cancel or failure and the data is
	 * within maxAgeMillisecs; otherwise yields null with the reason in status. With now 20,000 and
	 * a timestamp of 5,000, age is 15,000: a 24-hour limit gives FRESH, a 10,000 limit gives
	 * STALE. A timestamp later than now makes age negative, which passes only when the limit is
	 * zero or negative.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		// The field is replaced before load so a CANCEL that arrives during loading reaches this
		// store.
		this.storage = new PlaylistStore();
		if (this.storage != null) {
			try {
				final long now = System.currentTimeMillis();
				this.storage.load(this, filename);
				// If the store ends cancelled or failed without an exception, status is untouched
				// and remains LOADING from onHandleIntent.
				if (!this.storage.isCancelled() && !this.storage.isFailed()) {
					final long ageMillisecs = now - this.storage.timestamp;
					if (maxAgeMillisecs <= 0 
					|| (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
						playlist = this.storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e) {
				// A missing file becomes NOT_FOUND, not an error; this catch has to precede the
				// general IOException catch.
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} // if (this.storage != null)
		return playlist;
	}

	
	/**
	 * Falls back to UNKNOWN when no status was ever committed; a stored string that is not an enum
	 * name makes valueOf throw IllegalArgumentException. Mode 0 is Context.MODE_PRIVATE.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(Radio20176_PlaylistManager.PREFERENCES_FILE, 0);
		if (preferences != null) {
			if (preferences.contains(Radio20176_PlaylistManager.PREFERENCES_STATUS_KEY)) {
				final String persistedStatusString = preferences.getString(Radio20176_PlaylistManager.PREFERENCES_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(persistedStatusString);
			}
		}
		return status;
	}

	
	/**
	 * Sets the playlist that a following EXPAND or SAVE will use, without a LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio20176_PlaylistManager.currentPlaylist = playlist;
	}

	
	/**
	 * A null playlist or a null or empty filename ends as ERROR_SAVING with an error broadcast.
	 * Otherwise a new store writes the playlist, and success sends PLAYLIST_SAVED with the
	 * filename while an IOException sends ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			// Set again here because EXPAND calls this directly; while status is SAVING, onDestroy
			// leaves the store running.
			setStatus(PlaylistStatus.SAVING);
			this.storage = new PlaylistStore(playlist);
			if (this.storage != null) {
				try {
					this.storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					final Intent intent = new Intent();
					intent.setAction(Radio20176_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(Radio20176_PlaylistManager.EXTRA_FILENAME, filename);
					sendBroadcast(intent);
				}
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	
	/**
	 * commit writes synchronously, so once this returns readStatus elsewhere sees the new status;
	 * each call costs a preference write on the worker thread.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		final SharedPreferences preferences = getSharedPreferences(Radio20176_PlaylistManager.PREFERENCES_FILE, 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(Radio20176_PlaylistManager.PREFERENCES_STATUS_KEY, status.name());
				editor.commit();
			}
		}
	}

	
	/**
	 * Broadcasts BROADCAST_ERROR with the current status name and adds filename and playlist id
	 * only if non-null, so both are optional for receivers.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(Radio20176_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Radio20176_PlaylistManager.EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(Radio20176_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(Radio20176_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	
	/**
	 * These helpers check the persisted status, so they answer from any context, with or without a
	 * live service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return Radio20176_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING;
	}

	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Radio20176_PlaylistManager.readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Radio20176_PlaylistManager.readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Radio20176_PlaylistManager() {
		super("Radio20176_PlaylistManager");
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	/**
	 * Called on the main thread when the service stops, such as after the queue empties or after
	 * stopSelf from a CANCEL. A store in use is left alone while status is SAVING so the write can
	 * finish; a pending or running expander is cancelled.
	 */
	@Override
	public void onDestroy() {
		// Cancel the current storage instance, if any (but not while saving).
		if (status != PlaylistStatus.SAVING) {
			if (this.storage != null && (this.storage.isPending() || this.storage.isRunning())) {
				this.storage.state = TaskState.CANCELLED;
			}
		}
		// Cancel the current expander instance, if any.
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	
	/**
	 * Executes on the one worker thread and handles queued intents in order, so requests never run
	 * concurrently in this service.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (Radio20176_PlaylistManager.ACTION_LOAD.equals(action)) {
				// LOADING goes in first so isLoadingOrExpanding is true throughout the request.
				setStatus(PlaylistStatus.LOADING);
				// Extract the filename and max age from the intent.
				final String filename = intent.getStringExtra(Radio20176_PlaylistManager.EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(Radio20176_PlaylistManager.EXTRA_MAX_AGE_MILLIS, 86400000L);
				// Load the playlist, if the filename is okay.
				Playlist playlist;
				// No filename, or an empty one, fails immediately with ERROR_LOADING and no store
				// is created.
				if (filename == null || "".equals(filename)) { 
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else if ((playlist = loadPlaylist(filename, maxAgeMillisecs)) != null
						&& !this.cancelled 
						&& (this.storage == null || !this.storage.isCancelled())
						&& (this.expander == null || !this.expander.isCancelled())) {
					// Here the playlist is non-null and neither the flag, the store nor the
					// expander shows a cancel; currentPlaylist is assigned before sending so
					// receivers see it via getCurrentPlaylist.
					final Intent broadcast = new Intent();
					broadcast.setAction(Radio20176_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					Radio20176_PlaylistManager.currentPlaylist = playlist;
					broadcast.putExtra(Radio20176_PlaylistManager.EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);
				}
				else { 
					// A cancel takes precedence over whatever loadPlaylist set and is reported as
					// CANCELLED_LOADING through the error broadcast.
					if (this.cancelled || (this.storage != null && this.storage.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						// NOT_LOADED reports the status loadPlaylist left, for example STALE or
						// NOT_FOUND, or LOADING when the store failed quietly.
						final Intent broadcast = new Intent();
						broadcast.setAction(Radio20176_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(Radio20176_PlaylistManager.EXTRA_STATUS, status.name());
						broadcast.putExtra(Radio20176_PlaylistManager.EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
					}
				}
			}
			else if (Radio20176_PlaylistManager.ACTION_EXPAND.equals(action)) {
				// Setting EXPANDING first makes isExpanding, isLoadingOrExpanding and
				// isSavingOrExpanding true for the duration.
				setStatus(PlaylistStatus.EXPANDING);
				// Reads the shared static playlist; if nothing was loaded or set, the request ends
				// as ERROR_EXPANDING with an error broadcast carrying no ids.
				final Playlist playlist = Radio20176_PlaylistManager.currentPlaylist;
				Playlist expandedPlaylist = null;
				// Extract the resource ids and the filename from the intent, if any.
				int filesResId = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;
				String playlistId = null, filename = null;
				boolean saveAfterExpanding = false;
				Resources resources;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, (String) null);
				}
				else {
					playlistId = playlist.getId();
					filesResId = intent.getIntExtra(Radio20176_PlaylistManager.EXTRA_FILES_RES_ID, 0); // no error check necessary
					titlesResId = intent.getIntExtra(Radio20176_PlaylistManager.EXTRA_TITLES_RES_ID, 0); // no error check necessary
					descriptionsResId = intent.getIntExtra(Radio20176_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0); // no error check necessary
					trackTypesResId = intent.getIntExtra(Radio20176_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0); // no error check necessary
					filename = intent.getStringExtra(Radio20176_PlaylistManager.EXTRA_FILENAME);
					// A non-empty filename keeps the save flag; a null filename also passes, and
					// savePlaylist later rejects it with ERROR_SAVING.
					if (!"".equals(filename) && intent.getBooleanExtra(Radio20176_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false)) {
						saveAfterExpanding = true;
					}
					// Expand the playlist if everything is okay.
					if (this.cancelled) { 
						// A cancel seen before building is reported here and the early return
						// skips the build and the result checks.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlist.getId());
						return;
					}
					else if (playlist == null) {
						// Nothing to do
					}
					else if ((resources = getResources()) == null) {
						// Nothing to do
					}
					else if ((this.expander = new PlaylistExpander(playlist.getId(), playlist.getTitle())) == null) {
						// Nothing to do
					}
					else {
						// By now the expander sits in the field, so a CANCEL or onDestroy on the
						// main thread can cancel it while it builds.
						final String[] files = resources.getStringArray(filesResId);
						final String[] titles = resources.getStringArray(titlesResId);
						final String[] descriptions = resources.getStringArray(descriptionsResId);
						final String[] trackTypes = resources.getStringArray(trackTypesResId);
						// The built playlist copies the source's id, title, owner class, repeat
						// mode and playlist mode, with tracks from the four arrays.
						expandedPlaylist = this.expander.setOwnerClass(playlist.getOwnerClass())
							.setRepeatMode(playlist.getRepeatMode())
							.setPlaylistMode(playlist.getPlaylistMode())
							.addTracks(files, 
								titles, 
								descriptions, 
								trackTypes) 
							.build(); 
					}
					// Save the expanded playlist if everything is okay.
					if ((this.expander != null && this.expander.isCancelled())) {
						// Because of the early return above, this is reached only when the flag
						// was clear before building; a cancel during the build shows in the
						// expander's state.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist == null) { 
						// A null result, or no build at all because getResources returned null, is
						// reported as ERROR_EXPANDING.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					else { 
						// currentPlaylist becomes the expanded playlist before PLAYLIST_EXPANDED
						// goes out, so later SAVE requests and getCurrentPlaylist callers see it.
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							final Intent broadcast = new Intent();
							broadcast.setAction(Radio20176_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							Radio20176_PlaylistManager.currentPlaylist = expandedPlaylist;
							broadcast.putExtra(Radio20176_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(broadcast);
						}
						if (saveAfterExpanding) {
							// Runs on the same worker thread straight after the broadcast; status
							// moves from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}
					}
				} // if (playlist == null) {} else {}
			} // if (Radio20176_PlaylistManager.ACTION_EXPAND.equals(action))
			else if (Radio20176_PlaylistManager.ACTION_SAVE.equals(action)) {
				// Writes the current static playlist; a null playlist or a missing filename ends
				// in ERROR_SAVING inside savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(Radio20176_PlaylistManager.EXTRA_FILENAME);
				savePlaylist(Radio20176_PlaylistManager.currentPlaylist, filename);
			}
			else if (Radio20176_PlaylistManager.ACTION_CANCEL.equals(action)) {
				// Do nothing because the onStartCommand() method is the one that handles cancellation.
			}
		} // if (intent != null)
	} // protected void onHandleIntent(Intent intent)

	
	/**
	 * Called on the main thread for each intent before it is queued, so a CANCEL acts on a request
	 * still running in onHandleIntent. It cancels the store even during a save, unlike onDestroy,
	 * and stops the service; the intent still passes to super and onHandleIntent then ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && Radio20176_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelled = true;
			if (this.storage != null) {
				this.storage.state = TaskState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	
}
