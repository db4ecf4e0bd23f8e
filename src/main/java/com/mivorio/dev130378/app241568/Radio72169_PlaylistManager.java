/*
 * Runs queued LOAD, EXPAND and SAVE actions on the IntentService worker thread. LOAD reads a
 * playlist file through PlaylistStore, EXPAND builds a new playlist from the current one plus four
 * string-array resources through PlaylistExpander, and SAVE writes through a fresh store. Outcomes
 * go out as broadcasts, and each status change is persisted to its own preferences file for the
 * static query helpers. EXPAND and SAVE depend on the static currentPlaylist that LOAD or
 * setCurrentPlaylist filled earlier. CANCEL is handled in onStartCommand on the main thread by
 * setting volatile flags that the worker thread reads.
 */
package com.mivorio.dev130378.app241568;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
* Remember that this service doesn't run in the main thread of its process.
 */
public class Radio72169_PlaylistManager extends IntentService {
	/**
	 * These fields are volatile because they are shared between the main thread, where
	 * onStartCommand and onDestroy run, and the worker thread that runs onHandleIntent.
	 * broadcastError and onDestroy read this status.
	 */
	private volatile PlaylistStatus			status = PlaylistStatus.UNKNOWN;
	/**
	 * Points at the store of the latest load or save, so cancellation can set its state.
	 */
	private volatile	PlaylistStore			store;
	private volatile	PlaylistExpander	expander;
	/**
	 * Raised only by a CANCEL intent; LOAD tests it after loading and EXPAND tests it before
	 * building.
	 */
	private volatile	boolean						cancelled;

	/**
	 * Static, so it survives each instance and is the shared input for EXPAND and SAVE.
	 */
	private static	Playlist			currentPlaylist;

	public Radio72169_PlaylistManager() {
		super("Radio72169_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// ==== LOADING ==================================================

	private Playlist loadPlaylist(String playlistFilename, long maxAgeMilis) {
		// Null is returned unless the store finishes without cancel or failure and the age check
		// passes. Status then ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING, or is left
		// unchanged when the store reports a problem without throwing.
		Playlist playlist = null;
		this.store = new PlaylistStore();
		if (this.store != null) {
			try {
				// Taken before loading, so the read time is not added to the computed age.
				long	timeNow = System.currentTimeMillis();
				this.store.load(this, playlistFilename);
				if (!this.store.isCancelled() && !this.store.isFailed()) {
					long	playlistAgeMilis = timeNow - this.store.timestamp;
					// For example, maxAge 86400000 and data saved 90000000 ms ago give an age over
					// the limit, so the result is STALE. Data saved 1000 ms ago is FRESH. A clock
					// behind the timestamp gives a negative age, which is STALE. maxAge 0 or less
					// skips the check.
					if (maxAgeMilis > 0 && (playlistAgeMilis < 0L || playlistAgeMilis > maxAgeMilis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = this.store.getPlaylist(this);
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
		}
				
		return playlist;
	}

	/**
	 * Looks the status up in preferences instead of the field, so it answers for any context. The
	 * result is UNKNOWN when nothing is stored, and valueOf throws if the stored name matches no
	 * constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus	status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = c.getSharedPreferences("com.mivorio.dev130378.app241568.Radio72169.PlaylistManager", 0);
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	// ==== SAVING ===================================================

	private void savePlaylist(Playlist playlistToSave, String playlistFilenameToWriteTo) {
		// A null playlist or a null or empty filename falls through to ERROR_SAVING and an error
		// broadcast.
		if (playlistToSave != null && playlistFilenameToWriteTo != null && !"".equals(playlistFilenameToWriteTo)) {
			setStatus(PlaylistStatus.SAVING);
			// The save store stays in the field, and onDestroy does not cancel it while the status
			// is SAVING.
			this.store = new PlaylistStore(playlistToSave);
			if (this.store != null) {
				try {
					this.store.save(this, playlistFilenameToWriteTo);
					setStatus(PlaylistStatus.SAVED);
					Intent i = new Intent();
					i.setAction("com.mivorio.dev130378.app241568.Radio72169.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", playlistFilenameToWriteTo);
					sendBroadcast(i);
					// Returning skips the error path; the lines below run only on rejected input
					// or an IOException.
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilenameToWriteTo, null);
	}

	/**
	 * commit stores the value synchronously, so readStatus reflects it before any later broadcast
	 * goes out.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences	prefs = getSharedPreferences("com.mivorio.dev130378.app241568.Radio72169.PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor	editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status extra reflects this.status at send time, so callers always change the status
	 * before calling this. The optional extras are added only when they are non-null.
	 */
	private void broadcastError(String playlistFilename, String currentPlaylistID) {
		Intent	i = new Intent();
		i.setAction("com.mivorio.dev130378.app241568.Radio72169.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS", this.status.name());
		if (playlistFilename != null)
			i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", playlistFilename);
		if (currentPlaylistID != null)
			i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID", currentPlaylistID);
		sendBroadcast(i);
	}

	/**
	 * Like readStatus, these helpers work from components other than this service.
	 */
	static boolean isExpanding(ContextWrapper c) {
		return readStatus(c) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper c) {
		PlaylistStatus ps = Radio72169_PlaylistManager.readStatus(c);
		return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper c) {
		PlaylistStatus ps = Radio72169_PlaylistManager.readStatus(c);
		return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Saves are allowed to complete, while a pending or running load or expansion is
		// cancelled.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.store != null && (this.store.isPending() || this.store.isRunning()))
				this.store.state = TaskState.CANCELLED;
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) 
			this.expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents are processed one after another on a single worker thread, so the actions never
		// run at the same time within one instance.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev130378.app241568.Radio72169.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String playlistFilename = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME");
				// With no extra the maximum age is 86400000 ms, which is 24 hours.
				long maxAgeMilis = intent.getLongExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				Playlist playlist = null;
				if (playlistFilename != null && !"".equals(playlistFilename)) {
					playlist = loadPlaylist(playlistFilename, maxAgeMilis);
					// Checking cancellation before the result means a cancel always wins over a
					// playlist that was loaded.
					if (this.cancelled || this.store != null && this.store.isCancelled() || this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev130378.app241568.Radio72169.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting, so receivers reading getCurrentPlaylist see
							// the new playlist.
							currentPlaylist = playlist;
							i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", playlistFilename);
							sendBroadcast(i);
						}
					}
					else {
						Intent i = new Intent();
						i.setAction("com.mivorio.dev130378.app241568.Radio72169.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The status extra explains the miss: STALE, NOT_FOUND or ERROR_LOADING,
						// or LOADING if the store failed without an exception.
						i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS", this.status.name());
						i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", playlistFilename);
						sendBroadcast(i);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				}
			}
			else if ("com.mivorio.dev130378.app241568.Radio72169.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A LOAD or setCurrentPlaylist must run first; with nothing loaded the result is
				// ERROR_EXPANDING with no playlist ID.
				Playlist	itemsLoadedPlaylist = currentPlaylist;
				if (itemsLoadedPlaylist != null) {
					// Captured before building, so error broadcasts can still name the playlist
					// that was being expanded.
					String oldPlaylistID = itemsLoadedPlaylist.getId();
					int arrayResID = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", 0);
					int namesResID = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResID = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypeResID = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String playlistFilenameToWriteTo = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME");
					// A null filename passes this test because "".equals(null) is false, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(playlistFilenameToWriteTo) && intent.getBooleanExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist playlistWithUpdatedItems = null;
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, itemsLoadedPlaylist.getId());
						return;
					}
					else if (itemsLoadedPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// The expander takes the old ID and title, and the chain copies the
							// owner class, repeat mode and playlist mode, then passes the four
							// arrays to addTracks.
							this.expander = new PlaylistExpander(itemsLoadedPlaylist.getId(), itemsLoadedPlaylist.getTitle());
							if (this.expander != null) {
								String[]	fileNames = res.getStringArray(arrayResID);
								String[]	names = res.getStringArray(namesResID);
								String[]	descriptions = res.getStringArray(descriptionsResID);
								String[]	types = res.getStringArray(trackTypeResID);
								playlistWithUpdatedItems = this.expander.setOwnerClass(itemsLoadedPlaylist.getOwnerClass())
										.setRepeatMode(itemsLoadedPlaylist.getRepeatMode())
										.setPlaylistMode(itemsLoadedPlaylist.getPlaylistMode())
										.addTracks(fileNames, names, descriptions, types).build();
							}
						}
					}
					// An expander cancelled from the main thread during build makes the result
					// count as cancelled, even if one was built.
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistID);
					}
					else if (playlistWithUpdatedItems != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlistWithUpdatedItems != null) {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev130378.app241568.Radio72169.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlistWithUpdatedItems;
							i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID", playlistWithUpdatedItems.getId());
							sendBroadcast(i);
						}
						// Saving comes after the EXPANDED broadcast, so receivers get EXPANDED
						// before any save outcome.
						if (saveAfterExpanding)
							savePlaylist(playlistWithUpdatedItems, playlistFilenameToWriteTo);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistID);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev130378.app241568.Radio72169.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// SAVING is set again inside savePlaylist; a null currentPlaylist leads to
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev130378.app241568.Radio72169.PlaylistManager.action.CANCEL".equals(action)) {
				// do nothing because cancel works in onStartCommand()
			}
		}
	}

	@Override
	public	int	onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before queueing, so the flags reach work already running.
		// The CANCEL intent is still queued by super, and onHandleIntent ignores it.
		if (intent != null && "com.mivorio.dev130378.app241568.Radio72169.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			this.cancelled = true;
			if (this.store != null)
				this.store.state = TaskState.CANCELLED;
			if (this.expander != null)
				this.expander.cancel();
			// Stopping triggers onDestroy, which cancels any remaining pending task.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
