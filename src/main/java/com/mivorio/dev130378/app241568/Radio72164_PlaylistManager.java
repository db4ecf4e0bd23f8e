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
 * An {@link IntentService} subclass for loading, expanding or saving a {@link Playlist} in a background process.
 * <p>
 * The outcome of each operation is reported through broadcasts, and the most recent status
 * is kept in the service's {@link SharedPreferences}.
 */
public class Radio72164_PlaylistManager extends IntentService {
	/**
	 * Action strings carry this class's own prefix, so each manager only reacts to intents
	 * addressed to it.
	 */
	private static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.mivorio.dev130378.app241568.Radio72164.PlaylistManager"
			+ ".broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev130378.app241568.Radio72164.PlaylistManager"
			+ ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev130378.app241568.Radio72164.PlaylistManager"
			+ ".broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.mivorio.dev130378.app241568.Radio72164.PlaylistManager"
			+ ".broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ACTION_ERROR = "com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.broadcast.ERROR";

	/**
	 * Each manager keeps its status in its own preferences file, so one manager's status never
	 * overwrites another's.
	 */
	private static final String PREFS_FILE = "com.mivorio.dev130378.app241568.Radio72164.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";

	/**
	 * The extra keys have no per-class prefix, so callers can build the same extras for any
	 * manager.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager"
			+ ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager"
			+ ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager"
			+ ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager"
			+ ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app241568.PlaylistManager"
			+ ".extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev130378.app241568.PlaylistManager"
			+ ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS";

	// 1000 milliseconds per second x 60 seconds per minute x 60 minutes per hour x 24 hours in a day 
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60 * 60 * 24;
	
	// The Playlist being managed, shared by all instances of this service
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore cache;
	private volatile PlaylistExpander builder;
	private volatile boolean cancelled;

	/**
	 * Returns the current Radio72164_PlaylistManager {@link Playlist}
	 * 
	 * @return  The persistent current Radio72164_PlaylistManager {@link Playlist}
	 */
	static Playlist getCurrentPlaylist() {return currentPlaylist;}
	
	/**
	 * Load a {@link Playlist} from the named cache file, unless the cache
	 * is older than the given maximum age.
	 * 
	 * @param filename   The filename of the cache file
	 * 
	 * @param maxAge	 The maximum age of any cached file to load, in milliseconds
	 *
	 * @return	A valid {@link Playlist} object - or {@code null} if
	 * 		the file does not exist, is stale, cannot be read or loading was cancelled
	 *
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		// The time is taken before the file is read, so a slow read does not count towards the
		// cache's age.
		long now;
		long age;

		Playlist loadedPlaylist = null;

		// Create a cache for loading a Playlist from local storage
		cache = new PlaylistStore();

		if (cache == null) {
			return null;
		}

		try {
			// Record now as the date/time as milliseconds since 01/01/1970
			now = System.currentTimeMillis();

			// Load the raw contents of the file into a PlaylistStore
			cache.load(this, filename);

			// A cancelled or failed read returns without setting a status; the caller then reports
			// CANCELLED_LOADING, or NOT_LOADED with the status still LOADING.
			if (cache.isCancelled() || cache.isFailed()) {
				return null;
			}

			// Has the cache aged
			age = now - cache.timestamp;

			// A max age of zero or less turns the age check off. A negative age means the
			// timestamp is in the future, and that also counts as stale. For example, a cache
			// written 10 hours ago has an age of 36,000,000, which is under the one-day default.
			if (maxAge > 0L) {
				if ((age < 0L) || (age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
			}

			// Unmarshal the loaded cached file into a Playlist
			loadedPlaylist = cache.getPlaylist(this);

			setStatus(PlaylistStatus.FRESH);
		}
		catch (FileNotFoundException e) {
			// A missing file is a normal outcome, so no stack trace is printed.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return loadedPlaylist;
	}
	
	/**
	 * Get saved status
	 * 
	 * @param context for getting shared preferences
	 * 
	 * @return Most recent status saved in SharedPreferences
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Without a stored value this returns UNKNOWN. A stored name that is not a PlaylistStatus
		// constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREFS_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS,
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Set the current {@link Playlist}
	 * 
	 * @param playlist  The {@link Playlist} to make the current Radio72164_PlaylistManager {@link Playlist}
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Save the passed in playlist to the named file through a {@link PlaylistStore},
	 * and broadcast the outcome.
	 * 
	 * @param playlist	The {@link Playlist} to save in the named file  
	 * 
	 * @param filename   The filename of a file to save the {@link Playlist} 
	 *
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Check that the parameters for saving the playlist are not blank
		if (playlist == null || filename == null || "".equals(filename)) {
			// The status is set before the broadcast because broadcastError sends the current
			// status.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// SAVING makes onDestroy leave the cache alone, so a destroy during the write does not
		// cancel it.
		setStatus(PlaylistStatus.SAVING);

		cache = new PlaylistStore(playlist);

		if (cache == null) {
			return;
		}

		try {
			cache.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			// Broadcast a notification indicating that the playlist is saved
			Intent intent = new Intent();
			// The SAVED status is committed before the broadcast, so a receiver that calls
			// readStatus sees SAVED.
			intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Add data
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Save the new status in SharedPreferences.
	 * 
	 * @param newStatus	The new status 
	 *
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// Save
		status = newStatus;

		// Commit to shared preferences
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_STATUS, status.name());

				// commit writes synchronously, so the static readStatus helpers see the new value
				// as soon as this returns.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts error parameters back to the receiver
	 * 
	 * @param filename  The filename of the file involved, or null
	 * 
	 * @param playlistId  The id of the {@link Playlist} involved, or null
	 * 
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Add data
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		sendBroadcast(intent);
	}

	/**
	 * Check if the most recent status was EXPANDING
	 * 
	 * @param context for getting shared preferences
	 * 
	 * @return true if the most recent status was EXPANDING
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Check if the most recent status was either LOADING
	 * or EXPANDING.  
	 *
	 * @param context for getting shared preferences
	 * 
	 * @return true if the most recent status was either LOADING
	 *         or EXPANDING
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (
				(status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING)
		);
	}

	/**
	 * Check if the most recent status was either SAVING
	 * or EXPANDING.  
	 *
	 * @param context for getting shared preferences
	 * 
	 * @return true if the most recent status was either SAVING
	 *         or EXPANDING
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (
				(status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING)
		);
	}

	/**
	 * Create an {@link IntentService} for
	 * loading or saving a single, persistent Radio72164_PlaylistManager
	 * {@link Playlist} object.
	 * 
	 *  @see IntentService
	 */
	public Radio72164_PlaylistManager() {
		// The name is used for the worker thread that handles the queued intents one at a time.
		super("Radio72164_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel any load still in progress, but let a save finish
		if (status != PlaylistStatus.SAVING) {
			if (cache != null) {
				if (cache.isPending() || cache.isRunning()) {
					cache.state = TaskState.CANCELLED;
				}
			}
		}
		if (builder != null) {
			// Cancel its operations
			if (builder.isPending() || builder.isRunning()) {
				builder.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Process extra info in the passed Intent and broadcast the status of the load/expand/save operation.
	 * 
	 * @param intent The value passed to {@link android.content.Context#startService(android.content.Intent)}.
	 * 
	 * @see Service#onStartCommand(Intent, int, int)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD_PLAYLIST.equals(action)) {
			// LOADING is committed first, so isLoadingOrExpanding is true for the whole load.
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// If no max age extra is given, the one-day default applies. Passing zero or less
			// disables the staleness check.
			final long maxAge = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS,
					DEFAULT_MAX_AGE_MILLISECS
			);

			// Check that the parameters for loading the playlist are not blank
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist loadedPlaylist = loadPlaylist(filename, maxAge);

			// The cancel flags are set from the main thread by onStartCommand, so they are checked
			// again after the load returns.
			if (cancelled
				|| (cache != null && cache.isCancelled())
				|| (builder != null && builder.isCancelled())
			) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			if (loadedPlaylist != null) {
				if (loadedPlaylist != null) {
					// Broadcast a notification indicating that the playlist is loaded
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);

					// Add data
					// Already checked loadedPlaylist is not null;
					currentPlaylist = loadedPlaylist;
					broadcast.putExtra(EXTRA_FILENAME, filename);

					sendBroadcast(broadcast);
				}
			}
			else {
				// Broadcast a notification indicating that the playlist is not loaded
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);

				// Add data
				broadcast.putExtra(EXTRA_STATUS, status.name());
				broadcast.putExtra(EXTRA_FILENAME, filename);

				sendBroadcast(broadcast);
			}
		}
		else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// Check if the current Playlist exists
			if (currentPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			// The id is taken here so error broadcasts can name the playlist.
			final String playlistId = currentPlaylist.getId();
			// Each resource id must name a string-array resource, because getStringArray is called
			// on all four ids.
			final int filesResourceId = intent.getIntExtra(
					EXTRA_FILES_RES_ID,
					0
			);
			final int titlesResourceId = intent.getIntExtra(
					EXTRA_TITLES_RES_ID,
					0
			);
			final int descriptionsResourceId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID,
					0
			);
			final int typesResourceId = intent.getIntExtra(
					EXTRA_TRACK_TYPES_RES_ID,
					0
			);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename still passes this test; savePlaylist then rejects it with
			// ERROR_SAVING.
			final boolean afterSaving = (
					!"".equals(filename)
					&&
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
			);

			Playlist resultPlaylist = null;

			// Build a full Playlist from the current Playlist
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, currentPlaylist.getId());
				return;
			}
			else if (currentPlaylist != null) {
				Resources res = getResources();
				if (res != null) {
					builder = new PlaylistExpander(
							currentPlaylist.getId(),
							currentPlaylist.getTitle()
					);

					if (builder != null) {
						final String[] playlistFiles = res.getStringArray(
								filesResourceId
						);
						final String[] playlistTitles = res.getStringArray(
								titlesResourceId
						);
						final String[] playlistDescriptions = res.getStringArray(
								descriptionsResourceId
						);
						final String[] playlistTypes = res.getStringArray(
								typesResourceId
						);

						resultPlaylist = builder.setOwnerClass(currentPlaylist.getOwnerClass())
								.setRepeatMode(currentPlaylist.getRepeatMode())
								.setPlaylistMode(currentPlaylist.getPlaylistMode())
								.addTracks(
										playlistFiles,
										playlistTitles,
										playlistDescriptions,
										playlistTypes
								)
								.build();
					}
				}
			}

			if ((builder != null) && builder.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			if (resultPlaylist != null) {
				// EXPANDED is committed and broadcast before any save, so receivers learn of the
				// expansion even if the save then fails.
				setStatus(PlaylistStatus.EXPANDED);
				// Broadcast a notification indicating that the playlist is expanded
				if (resultPlaylist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);

					// Add data
					// Already checked resultPlaylist is not null;
					currentPlaylist = resultPlaylist;
					broadcast.putExtra(EXTRA_PLAYLIST_ID, resultPlaylist.getId());

					sendBroadcast(broadcast);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			// This is reached only after a successful expand, so the expanded playlist is saved,
			// not the earlier one.
			if (afterSaving) {
				savePlaylist(resultPlaylist, filename);
			}
		}
		else if (ACTION_SAVE_PLAYLIST.equals(action)) {
			// SAVING is set here, before savePlaylist, so isSavingOrExpanding is true from the
			// start of the request.
			setStatus(PlaylistStatus.SAVING);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);

			savePlaylist(currentPlaylist, filename);
		}
		else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand()
		}
	}

	/**
	 * Cancels this IntentService's operations on a cancel action, and defers
	 * to the superclass to queue the passed Intent.
	 * 
	 * @see IntentService#onStartCommand(Intent, int, int) <p>
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches work
		// already running on the worker thread.
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				// Cancel its operations
				if (cache != null) {
					cache.state = TaskState.CANCELLED;
				}
				if (builder != null) {
					// Cancel its operations
					builder.cancel();
				}
				// The cancel intent is still passed to super and queued, and onHandleIntent
				// ignores it.
				stopSelf();
			}
		}

		// Delegate all other control processing
		return super.onStartCommand(intent, flags, startId);
	}

}
