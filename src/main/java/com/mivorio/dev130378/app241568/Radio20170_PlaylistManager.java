/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. It also writes a status into private shared preferences
 * so other components can poll it through the static helpers. The working playlist lives in a
 * static field shared with callers: a successful load replaces it, and an expand builds a new
 * playlist from four string-array resources and replaces it. A save writes that playlist to a
 * file. A cancel intent is acted on in onStartCommand on the main thread, where it sets flags that
 * the worker checks after loading or expanding.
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

public class Radio20170_PlaylistManager extends IntentService {

	/**
	 * Request actions handled in onHandleIntent. The cancel action does nothing there, because
	 * onStartCommand acts on it before it is queued.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.action.CANCEL";

	/**
	 * Outcome broadcasts. Each one is sent with CATEGORY_DEFAULT, so receivers must match that
	 * category.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys used by both incoming requests and outgoing broadcasts. The file name travels
	 * both ways, while the status and playlist id only go out.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Last status set on this instance. It is volatile because onDestroy and onStartCommand read
	 * or touch these fields on the main thread while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The store used by the latest load or save. It is kept in a field so a cancel can mark it
	 * CANCELLED from the main thread.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set by a cancel intent and never cleared in this instance. Until the service is recreated,
	 * every later load therefore reports CANCELLED_LOADING and every later expand stops early.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it outlives a single service instance and is shared through getCurrentPlaylist
	 * and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	
	public Radio20170_PlaylistManager() {
		super("Radio20170_PlaylistManager");
	}
	

	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	
	/**
	 * Returns a playlist only when the read neither throws nor reports cancel or failure and the
	 * file is young enough. Otherwise it returns null with status STALE, NOT_FOUND or
	 * ERROR_LOADING. If the store reports cancelled or failed without throwing, the status stays
	 * LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist result = null;
        
	    // Stored in the field before reading so that onStartCommand can cancel this read while it
	    // runs.
	    playlistFile = new PlaylistStore();
	    if (playlistFile != null) {
            try {
                // Save the current time:
                long currentTime = System.currentTimeMillis();
                
                // Read the playlist file:
                playlistFile.load(this, fileName);
                // Make sure the read wasn't cancelled and didn't fail:
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    // Check the timestamp of the file:
                    long elapsed = currentTime - playlistFile.timestamp;
                    // A maxAgeMillis of zero or less accepts any age, and a negative elapsed (a
                    // timestamp later than now) counts as stale. Example: with the default
                    // 86400000 and a file written 90000000 ms before currentTime, elapsed exceeds
                    // the limit, so the result is STALE.
                    if ((maxAgeMillis <= 0L) || ((elapsed >= 0L) && (elapsed <= maxAgeMillis))) {
                        result = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // Too old:
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                
            } catch (FileNotFoundException nf) {
                // This catch must come before the IOException catch, since FileNotFoundException
                // is its subclass; the reverse order does not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }    	        
	    }
        
        return result;        
	}
	
	
    /**
     * Reads the value setStatus last wrote from any instance, using the same file name and the
     * "STATUS" key. It gives UNKNOWN if nothing was written yet, and it works while the service is
     * not running.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        
        SharedPreferences prefs = 
            context.getSharedPreferences("com.mivorio.dev130378.app241568.Radio20170.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS"))
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        
        return result;
    }

    
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
    
    
    /**
     * A null playlist or a null or empty file name skips straight to ERROR_SAVING plus an error
     * broadcast, as does an IOException. SAVING is set again here because the save-after-expand
     * path arrives with status EXPANDED.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if ((playlist != null) && (fileName != null) && !"".equals(fileName)) {
            // Set the status:
            setStatus(PlaylistStatus.SAVING);
            
            // Allocate a cache to write the playlist to a file:
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, fileName);
                
                // Successfully saved:
                setStatus(PlaylistStatus.SAVED);

                // Broadcast a message that the playlist was saved:
                Intent intent = new Intent();
                // The saved broadcast carries only the file name, not the playlist id.
                intent.setAction(ACTION_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, fileName);
                sendBroadcast(intent);
                
                // Success:
                return;
                
            } catch (IOException e) {
                e.printStackTrace();
            }                
        }
        
        // Error:
        setStatus(PlaylistStatus.ERROR_SAVING);
        // The error broadcast picks up ERROR_SAVING from the status field, so this call must
        // follow setStatus.
        broadcastError(fileName, null);
    }
    
    
    /**
     * Updates the field and persists the name with commit, which writes synchronously. A getStatus
     * call on another thread therefore sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        
        SharedPreferences prefs = 
            this.getSharedPreferences("com.mivorio.dev130378.app241568.Radio20170.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }        
    }
    
    
    /**
     * Takes the status from the field, not from a parameter, so callers set it first. Null file
     * names or ids are left out of the intent rather than sent as empty extras.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)
            intent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);        
    }
    
    
    /**
     * These helpers, like the two below, read the persisted status, so any component can query
     * them without binding to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }
    
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }
    

    /**
     * A store that is saving is left alone so an in-progress write is not cancelled. A pending or
     * running load store and any running expander are cancelled before the service goes away.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if ((playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Called on the worker thread, one queued intent at a time, so loads, expands and saves
        // never overlap within one instance.
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
                // Loading a playlist file:
                setStatus(PlaylistStatus.LOADING);
                
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // The default age is 24*60*60*1000 = 86400000 ms, which is one day.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
                if ((fileName != null) && !"".equals(fileName)) {
                    // The cancel check after this call also looks at playlistExpander, which may
                    // be left over from an earlier expand in this instance.
                    Playlist newPlaylist = loadPlaylist(fileName, maxAgeMillis);
                    // Make sure we haven't been cancelled:
                    if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((playlistExpander != null) && playlistExpander.isCancelled())) {
                        // We were cancelled:
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (newPlaylist != null) {
                        // Success:
                        if (newPlaylist != null) {
                            // Broadcast a message that the playlist was loaded:
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before sendBroadcast, so receivers
                            // calling getCurrentPlaylist see the new one.
                            currentPlaylist = newPlaylist;
                            broadcast.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcast);
                        }
                        
                    } else {
                        // Not successful:
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(broadcast);
                    }
                } else {
                    // Filename was not specified:
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
                
            } else if (ACTION_EXPAND.equals(action)) {
                // Expand the playlist:
                setStatus(PlaylistStatus.EXPANDING);
                
                // A local snapshot of the static field, so the whole branch works on one playlist
                // even if setCurrentPlaylist is called meanwhile.
                final Playlist currentPlaylist = Radio20170_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.getId();
                    
                    // Get the resource IDs for the data we will use to expand the playlist:
                    final Resources resources = this.getResources();
        
                    // Each id is expected to name a string-array resource. A missing extra yields
                    // 0.
                    final int filesResId = 
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = 
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = 
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = 
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);        
                    
                    Playlist expandedPlaylist = null;
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes this test because "".equals(null) is false.
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(fileName) && 
                         intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    
                    // There are certain conditions under which we cannot expand. Fundamentally, 
                    // we can't expand if the input playlist is null, or if we have no resources 
                    // to work with.
                    // Check for the "we're-already-cancelled" state:
                    if (cancelled) {
                        // The user has cancelled us: do not start the expansion:
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Reports the id of the playlist that was not expanded and returns before
                        // any expander is built.
                        broadcastError(null, currentPlaylist.getId());
                        return;
                        
                    } else if (currentPlaylist != null) {
                        // The input playlist is fine.
                        if (resources != null) {
                            // Looks okay so far. Build the playlist:
                            playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
                            if (playlistExpander != null) {
                                // The arrays go to addTracks in the order files, titles,
                                // descriptions, track types. Owner class, repeat mode and playlist
                                // mode are copied from the current playlist, so only the tracks
                                // differ.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                
                                // Expand the playlist (creating a new playlist):
                                expandedPlaylist = playlistExpander
                                    .setOwnerClass(currentPlaylist.getOwnerClass())
                                    .setRepeatMode(currentPlaylist.getRepeatMode())
                                    .setPlaylistMode(currentPlaylist.getPlaylistMode())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();                                
                            }
                        }
                    }
                    
                    // Check for success:
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        // It was cancelled:
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Cancellation is tested before the result, so a cancel during build wins
                        // even if build returned a playlist.
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // Success:
                        setStatus(PlaylistStatus.EXPANDED);
                        
                        // Broadcast a message that the playlist was expanded:
                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes the current one before the broadcast,
                            // which carries its id.
                            Radio20170_PlaylistManager.currentPlaylist = expandedPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcast);
                        }
                        
                        // Saving runs after the expanded broadcast. Receivers then get a second
                        // broadcast, either saved or error, and the status ends as SAVED or
                        // ERROR_SAVING rather than EXPANDED.
                        if (saveAfterExpanding) {
                            // Save the playlist.
                            // This method will broadcast an error if it fails:
                            savePlaylist(expandedPlaylist, fileName);
                        }
                        
                    } else {
                        // Unsuccessful:
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // We couldn't expand because there was no current playlist:
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No playlist id exists here, so the error broadcast carries only the status.
                    broadcastError(null, null);
                }
                
            } else if (ACTION_SAVE.equals(action)) {
                // Saving a playlist:
                setStatus(PlaylistStatus.SAVING);

                // Saves the static current playlist. If none is set, savePlaylist reports
                // ERROR_SAVING.
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Save method will broadcast an error if it fails:
                savePlaylist(currentPlaylist, fileName);
                
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so the flags take effect while
        // the worker may still be busy. The cancel intent is still passed to super and later
        // reaches onHandleIntent, where it does nothing.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            // The user has cancelled:
            cancelled = true;
            // Marking the store, together with cancelling the expander below, lets the worker's
            // isCancelled checks report cancellation after the running task returns.
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (playlistExpander != null)
                playlistExpander.cancel();
            // Stop service:
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
