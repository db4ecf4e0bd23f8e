/*
 * Runs as a queued background service that loads a playlist from a saved file, expands the current
 * playlist with string-array resources, and saves a playlist back to a file, reporting each result
 * by broadcast. onHandleIntent takes LOAD, EXPAND and SAVE intents one at a time on the worker
 * thread, while onStartCommand handles CANCEL immediately on the main thread by raising a flag and
 * cancelling the live store or expander. setStatus records each step both in a field and in shared
 * preferences, which the static isExpanding-style helpers read. The static currentPlaylist carries
 * a playlist between steps: LOAD and EXPAND replace it on success, EXPAND and SAVE read it.
 */
package com.mivorio.dev130378.app241568;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// Manages loading, saving and expansion of playlists
public class Radio72157_PlaylistManager extends IntentService {

	/**
	 * Raised by a CANCEL intent and not reset anywhere in this class, so later LOAD or EXPAND work
	 * on the same service object reports cancellation. Volatile since it is written on the main
	 * thread and read on the worker thread.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Store for the latest load or save, replaced per call; onStartCommand and onDestroy may mark
	 * it cancelled from the main thread.
	 */
	private volatile PlaylistStore playlistFile;
	/**
	 * Expander from the most recent EXPAND; it stays after that intent ends, and LOAD also checks
	 * whether it is cancelled.
	 */
	private volatile PlaylistExpander expander; 
	
	/**
	 * Static, so it is shared across service objects and with code calling getCurrentPlaylist or
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist; 
	
	// Current status of the playlist being handled
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Radio72157_PlaylistManager() {
		super("Radio72157_PlaylistManager");
	}
	

	// Load a new playlist from saved file
	private Playlist loadPlaylist(String playlistFilename, long maxPlaylistAgeMillis) {
		// A zero or negative limit accepts any age; otherwise the age must lie between 0 and the
		// limit, so with the default 86400000 ms an age of 90000000 ms gives STALE and null,
		// 3600000 ms gives FRESH, and a future timestamp gives STALE. A cancelled or failed store
		// that does not throw returns null with the status unchanged.
		Playlist result = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				long now = System.currentTimeMillis();
				playlistFile.load(this, playlistFilename);
				if(!playlistFile.isCancelled() && !playlistFile.isFailed()){
					long playlistAge = now - playlistFile.timestamp;
					if (maxPlaylistAgeMillis <= 0 || (playlistAge >= 0 && playlistAge <= maxPlaylistAgeMillis)) {
						result = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught ahead of the general IOException so a missing file is reported as
				// NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		}
		
		return result;
	}

	/**
	 * Returns the status setStatus last stored in this preferences file, or UNKNOWN if none was
	 * stored, and needs no running service.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev130378.app241568.Radio72157.PlaylistManager", 0);
		if (preferences != null && preferences.contains("STATUS")) {
			result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}
	
	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}
		
	// Save a playlist to file
	private void savePlaylist(Playlist playlist, String playlistFilename) {
		// A null playlist, a null or empty filename, or an IOException from save all fall through
		// to ERROR_SAVING and an error broadcast; only a completed save broadcasts PLAYLIST_SAVED
		// and returns.
		if (playlist != null && playlistFilename != null && !"".equals(playlistFilename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile != null) {	
				try {
					playlistFile.save(this, playlistFilename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev130378.app241568.Radio72157.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", playlistFilename);
					sendBroadcast(broadcastIntent);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// If we got this far something must have gone wrong
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);
	}

	
	
	// Set the current status (and save the update to local SharedPreferences)
	private void setStatus(PlaylistStatus newState) {
		// The field is used for broadcast extras and the preferences copy for static readers;
		// commit is synchronous, so the new status is stored before this returns.
		status = newState;
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev130378.app241568.Radio72157.PlaylistManager", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	// Broadcast the current status, with the file name and playlist id when known
	private void broadcastError(String filename, String playlistId) {
		// The STATUS extra reflects the latest setStatus call, which is why each failure path sets
		// its status before calling this.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev130378.app241568.Radio72157.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		boolean result = false;
		
		result = readStatus(context) == PlaylistStatus.EXPANDING;
		
		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStatus(context); 
		result = status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
		
		return result;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean result = false;
		
		PlaylistStatus status = readStatus(context); 
		result = status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
		
		return result;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish
		if (status != PlaylistStatus.SAVING && playlistFile != null) {
			if (playlistFile.isPending() || playlistFile.isRunning()) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		// Only an expander still pending or running is cancelled; a finished one is left as it is.
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}


	
	/**
	 * Called on the worker thread for one queued intent at a time, so the three actions never run
	 * at once within one service; each sets a starting status so the static helpers can see the
	 * work in progress.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev130378.app241568.Radio72157.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String playlistFilename = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME");
				long maxPlaylistAgeMillis = intent.getLongExtra(
						"com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if (playlistFilename == null || "".equals(playlistFilename)){
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				} else {
				
					Playlist playlist = loadPlaylist(playlistFilename, maxPlaylistAgeMillis);
					// A CANCEL may land while the file loads, so the cancel flag, the store and
					// any leftover expander are all checked afterwards; any one cancelled gives
					// CANCELLED_LOADING even if a playlist was read.
					if (!cancelled &&  (playlistFile == null || !playlistFile.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev130378.app241568.Radio72157.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", playlistFilename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// With no playlist and no cancellation, the broadcast carries the
							// status from loadPlaylist, such as STALE, NOT_FOUND or ERROR_LOADING.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev130378.app241568.Radio72157.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", playlistFilename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					}
				}
				
			} else if ("com.mivorio.dev130378.app241568.Radio72157.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist p = currentPlaylist;	// In case it changes
				if (p != null) {
					String playlistId = p.getId();
					// Make a fresh playlist by combining an existing playlist with arrays of content
					int filesResId = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					String filename = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME");
					// If the filename extra is absent it is null and passes the empty-string test,
					// so the save still runs and ends in ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
							"com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					Playlist playlist = null;
					// A cancel raised before the expand reports and returns at once, so no
					// expander is built and the outcome checks below are skipped.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.getId());
						return;
					} else if (p!= null){
				
						Resources r = getResources();
						if (r != null) {
							expander = new PlaylistExpander(p.getId(), p.getTitle());
							if (expander != null) 
								playlist = expander.setOwnerClass(p.getOwnerClass())
											.setRepeatMode(p.getRepeatMode())
											.setPlaylistMode(p.getPlaylistMode())
											.addTracks(r.getStringArray(filesResId), r.getStringArray(titlesResId), r.getStringArray(descriptionsResId), 
														r.getStringArray(trackTypesResId))
											.build();
						}
					} 
					// The expander can be cancelled from onStartCommand during build, so its state
					// decides the outcome before any result is used.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// EXPANDED is set, currentPlaylist replaced and PLAYLIST_EXPANDED sent
						// before the optional save, which then moves the status to SAVING and
						// SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev130378.app241568.Radio72157.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No current playlist means nothing to expand, so neither filename nor id is
					// sent.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if ("com.mivorio.dev130378.app241568.Radio72157.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Uses the playlist held in currentPlaylist when this runs; a null playlist or
				// filename ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(
						"com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME"));

			} else if ("com.mivorio.dev130378.app241568.Radio72157.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Each intent passes through here on the main thread before being queued, letting CANCEL act
	 * while earlier work is still running; the CANCEL intent itself is still queued, and
	 * onHandleIntent does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		if (intent != null && "com.mivorio.dev130378.app241568.Radio72157.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (playlistFile != null ) {
				playlistFile.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}

			stopSelf();	
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
