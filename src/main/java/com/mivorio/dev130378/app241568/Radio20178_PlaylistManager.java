/*
 * Handles playlist load, expand and save requests in order on the IntentService worker thread,
 * reporting results through broadcasts and a status kept in SharedPreferences. A LOAD reads a file
 * through PlaylistStore, rejects it when it is older than a maximum age, and on success replaces
 * the static current playlist. An EXPAND combines the current playlist with four string-array
 * resources through PlaylistExpander and can save the result; a SAVE writes the current playlist.
 * A CANCEL is handled in onStartCommand on the main thread, where it sets a volatile flag and
 * marks the worker's store and expander. Static helpers expose the persisted status to other
 * components.
 */
package com.mivorio.dev130378.app241568;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio20178_PlaylistManager extends IntentService {
	
	/**
	 * Static, so the last loaded or expanded playlist survives the service instance; it is written
	 * on the worker just before the LOADED and EXPANDED broadcasts and read or replaced by other
	 * classes through the static accessors.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile so that CANCEL handling and onDestroy on the main thread see the store and expander
	 * the worker most recently created.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL and never cleared in this class; once true, every later LOAD or EXPAND
	 * on this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last stored status; broadcastError sends its name, so the failure status has to
	 * be set before any error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	static Playlist getCurrentPlaylist() { return currentPlaylist;}
	
	/**
	 * Yields the playlist only when the read succeeds and the file is young enough; otherwise it
	 * yields null and leaves the reason in status. Using the default maximum age of 86400000 ms, a
	 * start at 100000000 against a saved timestamp of 10000000 gives 90000000 elapsed, which is
	 * too old and sets STALE. A maximum age of zero or less skips the check, and a saved timestamp
	 * ahead of the start time is treated as stale. A cancelled or failed read that throws nothing
	 * sets no status, leaving LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist p = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				// Taken before the read so the read time does not count toward the file's age.
				long startTimeMillis = System.currentTimeMillis();
		        store.load(this, filename);
		        if (!store.isCancelled() && !store.isFailed()) { // the read was neither cancelled nor failed
		        	// check timestamp on file
		        	long savedTimeMillis  = store.timestamp;
		        	long elapsedTimeMillis = startTimeMillis - savedTimeMillis;
		        	if (maxAgeMillis > 0
		        		&& (elapsedTimeMillis < 0 || elapsedTimeMillis > maxAgeMillis)) {
		        		// the file is too old
		        		setStatus(PlaylistStatus.STALE);
		        	} else {
		        		p = store.getPlaylist(this);
		        		setStatus(PlaylistStatus.FRESH);
		        	}
		        }
			} catch (FileNotFoundException e) {
				// Caught ahead of IOException, its superclass, so a missing file reports NOT_FOUND
				// rather than ERROR_LOADING; the reverse order would not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}
	
	// reads the last status stored by setStatus
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Stays UNKNOWN until setStatus has committed a value under STATUS in the same preference
		// file.
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		final SharedPreferences savedValues = context.getSharedPreferences(
			"com.mivorio.dev130378.app241568.Radio20178.PlaylistManager", MODE_PRIVATE);
		if (savedValues != null
			&& savedValues.contains("STATUS"))
		{
			String psName = savedValues.getString("STATUS", PlaylistStatus.UNKNOWN.name());			
			// valueOf throws IllegalArgumentException when the stored text matches no
			// PlaylistStatus constant.
			s = PlaylistStatus.valueOf(psName);
		}
		return s;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Radio20178_PlaylistManager.currentPlaylist = currentPlaylist;
	};
	
	/**
	 * Saves through a new PlaylistStore, then sets SAVED and broadcasts PLAYLIST_SAVED with the
	 * filename. A null playlist, a null or empty filename, or an IOException from save end in
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(p);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
		            broadcast.setAction("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.broadcast.PLAYLIST_SAVED");
		            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		            broadcast.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", filename);
		            sendBroadcast(broadcast);
		            // Leaves before the error report below, which only failed paths may reach.
		            return;
				} catch (IOException e) {
					e.printStackTrace();
					// and fall through to reporting the error
				}
			} else {
				return;
			}
		}
        // we only get to this point if something went wrong
		setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
	}
	
	/**
	 * commit is synchronous, so readStatus called from elsewhere right afterwards sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		final SharedPreferences savedValues = getSharedPreferences("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager", MODE_PRIVATE);
		if (savedValues != null) {
			SharedPreferences.Editor spf = savedValues.edit();
			if (spf != null) {
				spf.putString("STATUS", s.name());
				spf.commit();
			}
		}
	}
	
	/**
	 * The status extra is the current status, so callers must set the failure status first;
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
        	broadcast.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", filename);	
        }
        if (playlistId != null) {
        	broadcast.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID", playlistId);	
        }
        sendBroadcast(broadcast);
	}

	/**
	 * These read the persisted status, so any component with a context can check progress without
	 * holding the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * IntentService names its worker thread after this string.
	 */
	public Radio20178_PlaylistManager() {
		super("Radio20178_PlaylistManager");
	}

	@Override
    public void onCreate() {
		super.onCreate();
    }

    @Override
    public void onDestroy() {
    	if (status != PlaylistStatus.SAVING) { 
    		// a save in progress is left to finish
	    	if (store != null && (store.isPending() || store.isRunning())) {
	    		store.state = TaskState.CANCELLED;
	    	}
	    }
    	// The expander is cancelled regardless of status, while the store is left alone whenever
    	// the status is SAVING.
    	if (expander != null && (expander.isPending() || expander.isRunning())) {
    		expander.cancel();
    	}
    	super.onDestroy();
    }

    /**
     * Handles the LOAD, EXPAND and SAVE actions.
     */
	@Override
	protected void onHandleIntent(Intent intent) {
        // Called once per queued intent on the worker thread, in start order; a null intent does
        // nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.action.LOAD".equals(action)) {
            	// Stored first so isLoadingOrExpanding is true for the whole read.
            	setStatus(PlaylistStatus.LOADING);
            	String filename = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME");
            	// Falls back to 86400000 ms when absent; zero or less disables the age check.
            	long maxAgeMillis = intent.getLongExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        		if (filename == null || "".equals(filename)) {
        			setStatus(PlaylistStatus.ERROR_LOADING);
        			broadcastError(filename, null);
        		} else {
            	 	// stored status is set within loadPlaylist method
	        		Playlist p = loadPlaylist(filename, maxAgeMillis);
	        		// After the read, cancellation may come from the CANCEL flag, a cancelled
	        		// store, or an expander still cancelled from an earlier EXPAND on this
	        		// instance.
	        		if (!cancelled
	        			&& (store == null || !store.isCancelled()) 
	        			&& (expander == null || !expander.isCancelled()))
	        		{
	        			if (p != null) {
	                		// broadcast that a new playlist is available
	        				if (p != null) {
		                		Intent broadcast = new Intent();
		                        broadcast.setAction("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.broadcast.PLAYLIST_LOADED");
		                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		                        // Set before sending so a receiver that calls getCurrentPlaylist
		                        // gets the playlist just loaded.
		                        currentPlaylist = p;
		                        broadcast.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", filename);
		                        sendBroadcast(broadcast);
	        				}
	                	} else {
		                    // The status extra explains the miss: STALE, NOT_FOUND or
		                    // ERROR_LOADING, or LOADING if the store failed without an exception.
		                    Intent broadcast = new Intent();
		                    broadcast.setAction("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		                    broadcast.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS", status.name());
		                    broadcast.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", filename);
		                    sendBroadcast(broadcast);
	                	} 
	        		}  else {
	        			// Overwrites the status loadPlaylist stored, even FRESH, and the loaded
	        			// playlist is not installed.
	        			setStatus(PlaylistStatus.CANCELLED_LOADING);
	        			broadcastError(filename, null);
	        		}
        		}
            } else if ("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.action.EXPAND".equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	// Captured once as the base for the whole build; a null base skips to
            	// ERROR_EXPANDING with no filename or id in the broadcast.
            	Playlist current = currentPlaylist;
            	Playlist p = null;
            	String psId = null;
            	if (current != null) {
            		psId = current.getId();
            		// Absent extras give resource id 0, so all four must be supplied as
            		// string-array resources for getStringArray to succeed.
            		int filesResId = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME");
                    // Only an empty filename rules saving out; a missing one still reads the flag,
                    // so with SAVE_AFTER_EXPANDING true the playlist expands and broadcasts, and
                    // the save then reports ERROR_SAVING.
                    boolean saveAfterUpdating = (!("".equals(filename))
                    	? intent.getBooleanExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false);
	        		// An early cancellation is reported here, and the CANCELLED_EXPANDING status
	        		// it leaves is what the later test reads to avoid a second report; that test
	        		// is reliable because status was set to EXPANDING at the start of this action.
	        		if (cancelled) {
    	    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    	    			broadcastError(null, current.getId());
	        		} else if (current != null) {
        	            // get reference to resources for this app
        	        	Resources res = getResources();
        	        	if (res != null) {
        	        		 // The expanded playlist keeps the base's id and title and copies its
        	        		 // owner class, repeat mode and playlist mode before the resource
        	        		 // tracks are added.
        	        		 expander = new PlaylistExpander(current.getId(), current.getTitle());
    	        			if (expander != null) {
    	        	            String[] fileArray = res.getStringArray(filesResId);
    	        	            String[] titleArray = res.getStringArray(titlesResId);
    	        	            String[] descriptionArray = res.getStringArray(descriptionsResId);
    	        	            String[] trackTypeArray = res.getStringArray(trackTypesResId);        	      
    	        	            p = expander.setOwnerClass(current.getOwnerClass())
    	        	            	.setRepeatMode(current.getRepeatMode())
    	        	            	.setPlaylistMode(current.getPlaylistMode())
    	        	            	.addTracks(fileArray, titleArray, descriptionArray, trackTypeArray)
    	        	            	.build();
    	    	            } 
    	        		}
	        		}
	        		// test cancellation or error
	        		if (status == PlaylistStatus.CANCELLED_EXPANDING) {
	        			// cancellation was already reported above
	        		} else if (expander != null && expander.isCancelled()) {
	        			// An expander cancelled mid-build, by CANCEL or onDestroy, is reported
	        			// with the base playlist's id, whatever build returned.
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, psId);
	        		} else if (p != null) {
		            	setStatus(PlaylistStatus.EXPANDED);
		        		if (p != null) {
		            		// broadcast that a new playlist is available
		            		Intent broadcast = new Intent();
		                    broadcast.setAction("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		                    // Replaced before the broadcast, as in LOAD; the extra carries the new
		                    // playlist's id.
		                    currentPlaylist = p;
		                    broadcast.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID", p.getId());
		                    sendBroadcast(broadcast);
		        		}
		            	// save the expanded playlist if requested
		            	if (saveAfterUpdating) {
		            		// Runs after the EXPANDED broadcast, so the stored status then moves
		            		// to SAVING and on to SAVED or ERROR_SAVING.
		            		savePlaylist(p, filename);
		            	}
        			} else {
        				// Reached when nothing was built and no cancellation was seen.
        				setStatus(PlaylistStatus.ERROR_EXPANDING);
	        			broadcastError(null, psId);
        			}
        		} else {
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
        		}
            } else if ("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.action.SAVE".equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	// savePlaylist stores SAVING again when its inputs are valid; with no current
            	// playlist or no filename it reports ERROR_SAVING.
            	savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.action.CANCEL".equals(action)) {
            	// do nothing - cancelling is handled in onStartCommand
            }
        }
    }
	
	/**
	 * Called on the main thread before the intent is queued, which lets a CANCEL reach work
	 * already running on the worker; super queues the intent afterwards and onHandleIntent ignores
	 * it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.action.CANCEL".equals(action)) {
            	// Written through a volatile field so the worker's next check sees it.
            	cancelled = true;
	        	if (store != null) {
	        		store.state = TaskState.CANCELLED;
	        	}
	        	if (expander != null) {
	        		expander.cancel();
	        	}
	        	// stopSelf() with no start id stops the service even when other intents are still
	        	// waiting.
	        	stopSelf();
            }
        }
		return super.onStartCommand(intent, flags, startId);
	}
}
