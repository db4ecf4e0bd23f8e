/*
 * Performs the same LOAD, EXPAND, SAVE and CANCEL work as the Radio72154 manager, under its own
 * action and broadcast names and its own preferences file. Jobs run one at a time on the
 * IntentService worker thread and report each outcome by broadcast. A playlist that loads or
 * expands is held in a static field for getCurrentPlaylist. The status is stored in a field and in
 * SharedPreferences, so static helpers can check it, while CANCEL is handled in onStartCommand on
 * the main thread before it is queued.
 */
package com.mivorio.dev130378.app241568;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio72155_PlaylistManager extends IntentService
{
	// Actions this service can perform
	  public static final String ACTION_LOAD 				= "com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.action.LOAD";
	  public static final String ACTION_EXPAND 				= "com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.action.EXPAND";
	  public static final String ACTION_SAVE 				= "com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.action.SAVE";
	  public static final String ACTION_CANCEL 				= "com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.action.CANCEL";

	// Broadcasts sent by this service
	  public static final String BROADCAST_PLAYLIST_LOADED 	= "com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.broadcast.PLAYLIST_LOADED";
	  public static final String BROADCAST_PLAYLIST_NOT_LOADED 	= "com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	  public static final String BROADCAST_PLAYLIST_EXPANDED 	= "com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	  public static final String BROADCAST_PLAYLIST_SAVED 		= "com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.broadcast.PLAYLIST_SAVED";
	  public static final String BROADCAST_ERROR 				= "com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.broadcast.ERROR";
	  
	  /**
	   * These extra key strings match the Radio72154 manager's, since they contain no
	   * class-specific part.
	   */
	  public static final String EXTRA_FILENAME 			= "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME";
	  /**
	   * When the extra is missing, LOAD uses one day (86,400,000 ms); 0 or a negative value
	   * disables the age check.
	   */
	  public static final String EXTRA_MAX_AGE_MILLISECS 	= "com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS";
	  /**
	   * Ids of string arrays for EXPAND; each of the four reads as 0 when the extra is absent.
	   */
	  public static final String EXTRA_FILES_RES_ID 		= "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID";
	  public static final String EXTRA_TITLES_RES_ID 		= "com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID";
	  public static final String EXTRA_DESCRIPTIONS_RES_ID 	= "com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	  public static final String EXTRA_TRACK_TYPES_RES_ID 	= "com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	  /**
	   * Ignored when the filename extra is the empty string; see the saveFile test in the EXPAND
	   * branch.
	   */
	  public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	  /**
	   * Carries PlaylistStatus.name(), which receivers can convert back with
	   * PlaylistStatus.valueOf.
	   */
	  public static final String EXTRA_STATUS 				= "com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS";
	  public static final String EXTRA_PLAYLIST_ID			= "com.mivorio.dev130378.app241568.PlaylistManager.extra.PLAYLIST_ID";

	  /**
	   * Unique to this class, so this manager's persisted status does not mix with the Radio72154
	   * manager's.
	   */
	  public static final String PREF_FILENAME = "com.mivorio.dev130378.app241568.Radio72155.PlaylistManager";
	  public static final String PREF_STATUS = "STATUS";
	  
	  public Radio72155_PlaylistManager()
	  {
		    // Used to name the worker thread, important only for debugging.
		    super("Radio72155_PlaylistManager");
	  }

	  // The current playlist.  This is set by the service when a playlist file is loaded or a playlist is expanded,
	  // and through setCurrentPlaylist.
	  private static Playlist					currentPlaylist			= null;

	  /**
	   * Holds the last LOADed or EXPANDed playlist or the value given to setCurrentPlaylist, and
	   * is null until one of them assigns it.
	   */
	  static Playlist getCurrentPlaylist()
	  {
		  return currentPlaylist; 
	  }
	  	  
	  /**
	   * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it
	   * on the main thread. Every load or save creates a new store, so cancellation affects only
	   * the newest one.
	   */
	  private volatile PlaylistStore			playlistFile			= null;
	  private volatile PlaylistExpander			expander				= null;
	  /**
	   * Only onStartCommand sets it and nothing resets it, so after a CANCEL each later LOAD or
	   * EXPAND on this instance is reported as cancelled.
	   */
	  private volatile boolean					cancelled				= false;
	  /**
	   * In-memory copy of the persisted status. Error and NOT_LOADED broadcasts include it, and
	   * onDestroy checks it for a running save.
	   */
	  private volatile PlaylistStatus			status					= PlaylistStatus.UNKNOWN;
	  
	  /**
	   * Gives back the playlist only when loading succeeded and the age check passed, otherwise
	   * null. The status becomes FRESH, STALE, NOT_FOUND or ERROR_LOADING, or stays as it was when
	   * the store is cancelled or failed.
	   */
	  private Playlist loadPlaylist(String filename, long maxAgeMillis)
	  {
		  Playlist result = null;
		  playlistFile = new PlaylistStore();
		  if (playlistFile != null)
		  {
			try
			{
				// Captured before loading, so a slow load does not make the file look older.
				long t = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (playlistFile.isCancelled() || playlistFile.isFailed())
				{
					// nothing to read
				}
				else
				{
					long tFileMillis = playlistFile.timestamp;
					long ageMillis = t - tFileMillis;
					// Example: with maxAgeMillis 86,400,000, a file 90,000,000 ms old fails the
					// check and becomes STALE. A file stamped in the future has a negative age and
					// is STALE too.
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						result = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// This catch has to precede the IOException one because FileNotFoundException
				// extends it; reversed, the code would not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	  }
	  
	  /**
	   * Falls back to UNKNOWN when the key is absent. valueOf throws IllegalArgumentException if
	   * the stored name is not a PlaylistStatus constant.
	   */
	  static PlaylistStatus readStatus(ContextWrapper context)
	  {
			final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		  	PlaylistStatus status = defaultStatus;
		    SharedPreferences prefs = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
		    if (prefs != null)
		    {
		    	if (prefs.contains(PREF_STATUS))
		    	{
		    		String s = prefs.getString(PREF_STATUS, defaultStatus.name());
		    		status = PlaylistStatus.valueOf(s);
		    	}
		    }
		    return status;
	  }

	  /**
	   * Supplies the playlist that a later EXPAND expands or a later SAVE writes.
	   */
	  static void setCurrentPlaylist(Playlist value)
	  {
		  Radio72155_PlaylistManager.currentPlaylist =  value;
	  }
	  
	  /**
	   * Synchronous on the worker thread. A null playlist, a null or empty filename, or an
	   * IOException leads to ERROR_SAVING and an error broadcast with the filename.
	   */
	  private void savePlaylist(Playlist playlist, String filename)
	  {
		  boolean ok = false;
		  if (playlist != null && filename != null && !"".equals(filename))
		  {
			  // Set before the store is created, so onDestroy does not cancel this store
			  // mid-write.
			  setStatus(PlaylistStatus.SAVING);
		      playlistFile = new PlaylistStore(playlist);
		      if (playlistFile != null)
		      {
				try
				{
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					ok = true;

				    Intent outIntent = new Intent();  
				    outIntent.setAction(BROADCAST_PLAYLIST_SAVED);  
				    outIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    outIntent.putExtra(EXTRA_FILENAME, filename);
				    // Only reached when save completed without an exception.
				    sendBroadcast(outIntent);	
				} 
				catch (IOException e)
				{
						e.printStackTrace();
				}
		      }
		  }
		  if (!ok)
		  {
			  setStatus(PlaylistStatus.ERROR_SAVING);
			  broadcastError(filename, null);
		  }
	  }

	  /**
	   * The field changes first and the name is then committed synchronously, so readStatus
	   * already returns the new value by the time any following broadcast arrives.
	   */
	  private void setStatus(PlaylistStatus value)
	  {
		  status = value;
		    SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
		    if (prefs != null)
		    {
		    	SharedPreferences.Editor prefEditor = prefs.edit();
		    	if (prefEditor != null)
		    	{
		    	    prefEditor.putString(PREF_STATUS, value.name());	
		    	    prefEditor.commit();
		    	}
		    }
	  }
	  
	  /**
	   * The status extra reflects the field at call time, so every caller sets the error status
	   * first. Null filename or id values are left out of the intent.
	   */
	  private void broadcastError(String filename, String playlistId)
	  {
		    Intent outIntent = new Intent();  
		    outIntent.setAction(BROADCAST_ERROR);  
		    outIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    outIntent.putExtra(EXTRA_STATUS, status.name());
		    if (filename != null)
		    	outIntent.putExtra(EXTRA_FILENAME, filename);
		    if (playlistId != null)
		    	outIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		    sendBroadcast(outIntent);	
	  }
	  
	  /**
	   * These read SharedPreferences rather than the field, so they still answer after the service
	   * has stopped, giving the last status written.
	   */
	  static boolean isExpanding(ContextWrapper context)
	  {
		  return (readStatus(context) == PlaylistStatus.EXPANDING);
	  }
	  
	  static boolean isLoadingOrExpanding(ContextWrapper context)
	  {
		  PlaylistStatus status = readStatus(context);
		  return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	  }

	  static boolean isSavingOrExpanding(ContextWrapper context)
	  {
		  PlaylistStatus status = readStatus(context);
		  return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	  }
	  
	  @Override
	  public void onCreate()
	  {
	    super.onCreate();
	  }

	  /**
	   * A save in progress is protected: the store is cancelled, by setting its state, only when
	   * the status is not SAVING and the store is pending or running. The expander is cancelled
	   * regardless.
	   */
	  @Override
	  public void onDestroy()
	  {
		  if (status != PlaylistStatus.SAVING)
		  {
		  	  if (playlistFile != null)
		  		  if (playlistFile.isPending() || playlistFile.isRunning())
		  			  playlistFile.state = TaskState.CANCELLED;
		  }
		  if (expander != null)
			  if (expander.isPending() || expander.isRunning())
				  expander.cancel();
	    super.onDestroy();
	  }

	  // This describes what will happen when service is triggered
	  @Override
	  protected void onHandleIntent(Intent workIntent)
	  {
	    final String filenameKey = EXTRA_FILENAME;

	    if (workIntent != null)
	    {
	    	String action = workIntent.getAction();
		    if (ACTION_LOAD.equals(action))
		    {
		    	setStatus(PlaylistStatus.LOADING);
			    String filename = workIntent.getStringExtra(filenameKey);
			    long maxAgeMillisecs = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			    // A null or empty filename ends the job with ERROR_LOADING before any store is
			    // created.
			    if (filename == null || "".equals(filename))
			    {
			    	setStatus(PlaylistStatus.ERROR_LOADING);
			    	broadcastError(filename, null);
			    }
			    else
			    {

			      Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			      
			      // Any sign of cancellation gives CANCELLED_LOADING even when a playlist was
			      // read: the flag, the store, or an expander remaining from an earlier EXPAND on
			      // this instance.
			      if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled()))
			      {
			    	  // cancelled
			    	  setStatus(PlaylistStatus.CANCELLED_LOADING);
				      broadcastError(filename, null);
			      }
			      else if (playlist != null)
			      {
				      if (playlist != null)
				      {
				          // Broadcasts the Intent to receivers in this application.
				    	  Intent outIntent = new Intent();  
				          outIntent.setAction(BROADCAST_PLAYLIST_LOADED);  
				          outIntent.addCategory(Intent.CATEGORY_DEFAULT);
				          // Assigned before sendBroadcast, so receivers that call
				          // getCurrentPlaylist see this playlist.
				          currentPlaylist = playlist;
				          outIntent.putExtra(EXTRA_FILENAME, filename);
				          sendBroadcast(outIntent);	
				      }
			      }
			      else
			      {
			    	  // Not loaded - e.g. too old
				      Intent outIntent = new Intent();  
				      // Covers STALE, NOT_FOUND, ERROR_LOADING and a failed store; in the last
				      // case the status is still LOADING, and EXTRA_STATUS shows which.
				      outIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);  
				      outIntent.addCategory(Intent.CATEGORY_DEFAULT);
				      outIntent.putExtra(EXTRA_STATUS, status.name());
				      outIntent.putExtra(EXTRA_FILENAME, filename);
				      sendBroadcast(outIntent);						    	  
			      }
			   }
		    }
		    else if (ACTION_EXPAND.equals(action))
		    {	
		    	// Expansion starts from currentPlaylist; if that is null, the job reports
		    	// ERROR_EXPANDING with no playlist id.
		    	setStatus(PlaylistStatus.EXPANDING);
		    	Playlist playlist = currentPlaylist;
		    	if (playlist != null)
		    	{
			    	String playlistId = playlist.getId();
			        // Resources.getStringArray throws NotFoundException for ids that do not exist,
			        // so all four extras have to be set by the caller.
			        int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			        int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			        int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			        int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			        String filename = workIntent.getStringExtra(filenameKey);
			        // When the filename extra is missing, null is not equal to "", so a true save
			        // flag still leads to savePlaylist, which then reports ERROR_SAVING.
			        boolean saveFile = !"".equals(filename) && workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			        Playlist expandedPlaylist = null;
			        // An earlier CANCEL ends the job here, before any expander exists.
			        if (cancelled)
			        {
				    	  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					      broadcastError(null, playlist.getId());			        	
					      return;
			        }
			        else if (playlist != null)
			        {
				        Resources res = getResources();
				        if (res != null)
				        {
				        	// The result takes the source's id and title, then its owner class,
				        	// repeat mode and playlist mode through the builder, and tracks from
				        	// the four arrays.
				        	expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());  
					        if (expander != null)
					        {
						        String[] files = res.getStringArray(filesResId);
						        String[] titles = res.getStringArray(titlesResId);
						        String[] descriptions = res.getStringArray(descriptionsResId);
						        String[] trackTypes = res.getStringArray(trackTypesResId);
						        expandedPlaylist = expander.setOwnerClass(playlist.getOwnerClass())
						      			  .setRepeatMode(playlist.getRepeatMode())
						      			  .setPlaylistMode(playlist.getPlaylistMode())
						      			  .addTracks(files, titles, descriptions, trackTypes)
						      			  .build();
					        }
				        }
			        }
			        // Tested after build, so a cancel during building yields CANCELLED_EXPANDING
			        // instead of the new playlist.
			        if (expander == null || !expander.isCancelled())
			        {
				        if (expandedPlaylist != null)
				        {
				        	setStatus(PlaylistStatus.EXPANDED);
				        	if (expandedPlaylist != null)  
					        {
				        		// Broadcasts the Intent to receivers in this application.
						    	Intent outIntent = new Intent();  
						        outIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);  
						        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
						        // The expanded playlist is stored before the broadcast, so
						        // getCurrentPlaylist already returns it when receivers react.
						        currentPlaylist = expandedPlaylist;
						        outIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
						        sendBroadcast(outIntent);	
					        }
				        	// Runs after the EXPANDED broadcast, so SAVED or a save error follows
				        	// it.
				        	if (saveFile)
				            	// Synchronous call - will not return until saving is complete
				        		savePlaylist(expandedPlaylist, filename);			        	
				        }
				        else
				        {
					    	// Covers a null result from build and a missing Resources object.
					    	setStatus(PlaylistStatus.ERROR_EXPANDING);
					        broadcastError(null, playlistId);			        	
				        }
			        }
			        else
			        {
			        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					    broadcastError(null, playlistId);			        	
			        }
		    	}
		    	else
		    	{
			    	setStatus(PlaylistStatus.ERROR_EXPANDING);
			        broadcastError(null, null);
		    	}
		    }
		    else if (ACTION_SAVE.equals(action))
		    {	
		    	// Setting SAVING first keeps onDestroy from cancelling a store; savePlaylist
		    	// repeats it and finishes with SAVED or ERROR_SAVING.
		    	setStatus(PlaylistStatus.SAVING);
		        String filename = workIntent.getStringExtra(filenameKey);
		        // Synchronous call - will not return until saving is complete
		    	savePlaylist(currentPlaylist, filename);		    	
		    }
		    else if (ACTION_CANCEL.equals(action))
		    {	
		    }
	    }
	  }

	  /**
	   * Called on the main thread ahead of queuing, which lets CANCEL act on a job the worker
	   * thread is already running. The CANCEL intent is still handed to super and queued for
	   * onHandleIntent.
	   */
	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId)
	  {
	  	  if (intent != null)
	  	  {
		    String action = intent.getAction();
		    if (ACTION_CANCEL.equals(action))
		    {
		    	cancelled = true;
			  	  // This marks the store cancelled even when a save is running, unlike onDestroy.
			  	  if (playlistFile != null)
			  		  playlistFile.state = TaskState.CANCELLED;
			  	  if (expander != null)
			  		  expander.cancel();
			  	  stopSelf();
		    }	    
	  	  }
	    return super.onStartCommand(intent, flags, startId);
	  }  
}
