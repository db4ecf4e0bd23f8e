/*
 * Serves playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each result through default-category broadcasts. Loaded and expanded playlists are
 * stored in the static currentPlaylist. Expand and save read that field, so they depend on an
 * earlier successful load, expand or setCurrentPlaylist. Every status change goes both into an
 * in-memory field used for broadcast extras and into SharedPreferences, where the static
 * readStatus helpers let any Context query it. Cancellation is handled in onStartCommand on the
 * main thread, where it flags the active store and expander for the worker to notice.
 */
package com.mivorio.dev130378.app241568;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio72153_PlaylistManager extends IntentService {

	/**
	 * Preferences file holding only the latest status; persistStatus and readStatus must agree on
	 * this name.
	 */
	private static final String PREF_NAME     = "com.mivorio.dev130378.app241568.Radio72153.PlaylistManager";
	/**
	 * Key for the PlaylistStatus constant name, stored as a string.
	 */
	private static final String PREF_STATUS	  = "STATUS"; 
	
	// -------------------------------------------------------------------------
	// Actions that will be received
	// -------------------------------------------------------------------------
	public static final String ACTION_CANCEL  = 
			"com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.action.CANCEL";
	/**
	 * Loads the file named in EXTRA_FILENAME and accepts it only when it is within
	 * EXTRA_MAX_AGE_MILLISECS of now.
	 */
	public static final String ACTION_LOAD   = 
			"com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.action.LOAD";
	/**
	 * Writes currentPlaylist to the file named in EXTRA_FILENAME.
	 */
	public static final String ACTION_SAVE   = 
			"com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.action.SAVE";
	/**
	 * Builds a new currentPlaylist from tracks in four string-array resources whose ids come in
	 * the extras.
	 */
	public static final String ACTION_EXPAND   = 
			"com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.action.EXPAND";
	
	
	// -------------------------------------------------------------------------
	// Broadcasts that will be sent
	// -------------------------------------------------------------------------
	public static final String BROADCAST_PLAYLIST_LOADED = 
			"com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Sent when loading yields no playlist; EXTRA_STATUS holds the status left by loading, for
	 * example STALE, NOT_FOUND or ERROR_LOADING.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			"com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = 
			"com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = 
			"com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Carries EXTRA_STATUS and, when known, EXTRA_FILENAME or EXTRA_PLAYLIST_ID.
	 */
	public static final String BROADCAST_ERROR = 
			"com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.broadcast.ERROR";
	
	// -------------------------------------------------------------------------
	// Extra data that needs to be sent with the requesting intents
	// -------------------------------------------------------------------------
	public static final String EXTRA_FILENAME    = 
			"com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME";
	/**
	 * Defaults to 0, which is not a valid resource id, so all four resource ids must be supplied
	 * for an expand request.
	 */
	public static final String EXTRA_FILES_RES_ID    = 
			"com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID    = 
			"com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID    = 
			"com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID    = 
			"com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Falls back to 86400000 ms (24 hours); zero or a negative value disables the freshness check.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS    = 
			"com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Honoured only when EXTRA_FILENAME is not the empty string; with no filename at all the test
	 * passes and savePlaylist reports ERROR_SAVING.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING    = 
			"com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// -------------------------------------------------------------------------
	// Extra data that will be sent with broadcast messages 
	// -------------------------------------------------------------------------
	public static final String EXTRA_STATUS = 
			"com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = 
			"com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID";

	// -------------------------------------------------------------------------
	// Shared objects
	// -------------------------------------------------------------------------
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static accessor; it yields null before any successful load or expand and before any
	 * setCurrentPlaylist call.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Static, so it stays set across service instances for the life of the process.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written by onStartCommand on the main thread and read by the worker thread. Nothing sets it
	 * back to false, so later load or expand requests handled by this instance report
	 * cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Latest store, held in a field so that cancel and onDestroy can reach it while the worker
	 * uses it.
	 */
	private volatile PlaylistStore store;
	/**
	 * Latest expander, held for the same reason as store.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Returns the playlist only when the load was neither cancelled nor failed and the data is
	 * fresh; otherwise it returns null and leaves the cause in the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{
		Playlist pl = null;
		// Published to the field before loading, so a cancel arriving mid-read can mark this
		// store.
		store = new PlaylistStore();
		try {
			if (store != null) {
				// Taking the time before load keeps read duration out of the computed age.
				long nowMilliSecs  = System.currentTimeMillis();
				store.load(this, filename);
				// A cancelled or failed load sets no status here, so LOADING remains and null is
				// returned.
				if (!store.isCancelled() && !store.isFailed()) {
					long ageMilliSecs = nowMilliSecs - store.timestamp;
					
					// Example with maxAge 86400000: data saved 3 hours ago gives age 10800000,
					// which is accepted and marked FRESH; a future timestamp gives a negative age
					// and is marked STALE; with maxAge of zero or less, anything is accepted.
					if (maxAgeMilliSecs <= 0 || (ageMilliSecs >= 0 && ageMilliSecs <= maxAgeMilliSecs)) {
						pl = store.getPlaylist(this);
						persistStatus(PlaylistStatus.FRESH);
					}
					else {
						persistStatus(PlaylistStatus.STALE);
					}
					
				}
			}
		} catch (FileNotFoundException fnf) {
			// Must be caught ahead of IOException, since FileNotFoundException extends it.
			persistStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			persistStatus(PlaylistStatus.ERROR_LOADING);
		} 
		return pl;
	}
	
	/**
	 * Installs a playlist for later expand or save requests.
	 */
	static void setCurrentPlaylist(Playlist pl)
	{
		currentPlaylist = pl;
	}

	/**
	 * Ends in one of two ways: SAVED plus a PLAYLIST_SAVED broadcast, or ERROR_SAVING plus an
	 * ERROR broadcast.
	 */
	private void savePlaylist(Playlist pl, String filename)
	{
		boolean saved = false;
		if (pl != null && filename != null && !"".equals(filename)) {
			persistStatus(PlaylistStatus.SAVING);
			// Replaced while status is SAVING, which onDestroy checks before cancelling the store.
			store = new PlaylistStore(pl);
			if (store == null) {
				return;
			}
			try {
				store.save(this, filename);
				saved = true;
				persistStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached for a null playlist, a null or empty filename, or an IOException during the
		// write.
		if (!saved) {
			persistStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Updates the in-memory status used in broadcast extras, then commits synchronously so
	 * readStatus sees the value once commit returns.
	 */
	private void persistStatus(PlaylistStatus stat)
	{
		status = stat; // also kept in memory for the broadcasts
		SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString(PREF_STATUS, stat.name());
				ed.commit();
			}
		}
	}
	
	/**
	 * EXTRA_STATUS comes from the in-memory status, so callers must persist the error status
	 * first.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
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
	 * Returns UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException on a string
	 * that is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if (sp != null && sp.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(sp.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper ctx)
	{
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Based on the persisted value, so a load interrupted by process death keeps this true until a
	 * later request overwrites the status.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus stat = readStatus(ctx);
		return (stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus stat = readStatus(ctx);
		return (stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING);
	}
	
    // -------------------------------------------------------------------------
    // Constructor passes the worker thread name to the base class
    // -------------------------------------------------------------------------
	public Radio72153_PlaylistManager() {
		// Worker thread name.
		super("Radio72153_PlaylistManager");
	}

    // -------------------------------------------------------------------------
    // Service interface
    // -------------------------------------------------------------------------
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Stops a running or pending store unless it is saving; a running or pending expander is
		// always cancelled.
		if (status != PlaylistStatus.SAVING  && 
			(store != null && (store.isRunning() || store.isPending()))) {
				store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
				expander.cancel();
		}
		super.onDestroy();
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// Persisted before the filename check, so the request reads as loading from its
            	// start.
            	persistStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	final long maxAgeMiliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            	if (filename == null || "".equals(filename)) {
            		persistStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	}
            	else {
                	Playlist pl = loadPlaylist(filename, maxAgeMiliSecs);
                	// Checked once the load returns. An expander left from an earlier expand
                	// request is also examined.
                	if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                		persistStatus(PlaylistStatus.CANCELLED_LOADING);
                		broadcastError(filename, null);
                	}
                	else {
                		if (pl != null) {
                    		if (pl != null) {
                    			Intent broadcast = new Intent();
                    			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    			// Assigned before broadcasting, so receivers calling
                    			// getCurrentPlaylist get the loaded playlist.
                    			currentPlaylist = pl;
                    			broadcast.putExtra(EXTRA_FILENAME, filename);
                				sendBroadcast(broadcast);
                    		}
                    	}
                    	else {
                			Intent broadcast = new Intent();
                			broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                			// Status as left by loadPlaylist.
                			broadcast.putExtra(EXTRA_STATUS, status.name());
                			broadcast.putExtra(EXTRA_FILENAME, filename);
                			sendBroadcast(broadcast);
                		}
                	}
            	}
            } 
            else if (ACTION_EXPAND.equals(action)) {
            	persistStatus(PlaylistStatus.EXPANDING);
            	Playlist pl = currentPlaylist;
            	if (pl == null) {
            		persistStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
            	else {
            		// Initialised to the current playlist; the failure paths below reset it to
            		// null.
            		Playlist expandedPl = pl;
                	final String plId = pl.getId();
                	final int filesResId  = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                	final int titlesResId  = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                	final int descriptionsResId  = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                	final int trackTypesResId  = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                	final String filename = intent.getStringExtra(EXTRA_FILENAME);
                	final boolean saveAfterExpanding =  !"".equals(filename) && 
                						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            		// Checked before any resource is read; returning leaves CANCELLED_EXPANDING as
            		// the final status.
            		if (cancelled) {
                		persistStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, pl.getId());
                		expandedPl = null;
                		return;
            		}
            		else if (pl != null) {
                    	Resources resources = getResources();
                    	if (resources != null) {
                    		// Put in the field before building, so a cancel can interrupt it.
                    		expander = new PlaylistExpander(pl.getId(), pl.getTitle());
                    		if (expander != null) {
                    			String[] files = resources.getStringArray(filesResId);
                    			String[] titles = resources.getStringArray(titlesResId);
                    			String[] descriptions = resources.getStringArray(descriptionsResId);
                    			String[] trackTypes = resources.getStringArray(trackTypesResId);
                    			// Copies owner class, repeat mode and playlist mode from the
                    			// current playlist, then adds tracks from the four arrays as
                    			// given.
                    			expandedPl = 
                    					expander.setOwnerClass(pl.getOwnerClass()).
                    					setRepeatMode(pl.getRepeatMode()).
                    					setPlaylistMode(pl.getPlaylistMode()).
                    					addTracks(files, titles, descriptions, trackTypes).
                    					build();
                    		}
                    		else {
                    			expandedPl = null;
                    		}
                    	}
                    	else {
                    		expandedPl = null;
                    	}
                	}
            		// Cancellation during the build takes priority over a finished result.
            		if (expander != null && expander.isCancelled()) {
                		persistStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, plId);
            		}
            		else if (expandedPl != null) {
                		persistStatus(PlaylistStatus.EXPANDED);
            			if (expandedPl != null) {
	        				Intent broadcast = new Intent();
	        				broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
	        				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        					// Replaced before broadcasting, for the same reason as in the load
        					// branch.
        					currentPlaylist = expandedPl;
	            			broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPl.getId());
	        				sendBroadcast(broadcast);
	        			}
            			// Saving happens in this same worker call, so the EXPANDED broadcast is
            			// followed by SAVED or ERROR.
            			if (saveAfterExpanding) {
                			savePlaylist(expandedPl, filename);
                		}
            		}
            		else {
                		// Covers a missing Resources object or expander.
                		persistStatus(PlaylistStatus.ERROR_EXPANDING);
                		broadcastError(null, plId);
            		}
            	}
            }
            else if (ACTION_SAVE.equals(action)) {
            	// SAVING is set here and again inside savePlaylist, which then moves it to SAVED
            	// or ERROR_SAVING.
            	persistStatus(PlaylistStatus.SAVING);
            	final Playlist pl = currentPlaylist;
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(pl, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
            	// ignore, already handled during onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread ahead of the queue, so a cancel reaches the store or expander
     * currently in use by the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
        		cancelled = true;
        		if (store != null) {
        			store.state = TaskState.CANCELLED;
        		}
        		if (expander != null) {
        			expander.cancel();
        		}
        		// Stopping the service leads to onDestroy.
        		stopSelf();
            }
        }	
        // The cancel intent is still queued by the superclass, so onHandleIntent also receives it
        // and ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
