/*
 * Activity that lists a radio playlist and controls playback through the bound AudioService and
 * downloads through AudioCacheService. onCreate either asks Radio72153_PlaylistManager to load or
 * expand the list or builds a static one; the manager answers by broadcast, and the playlist
 * receiver installs the result through syncPlaylist and updateList. onStart binds both services
 * and registers three receivers, and onStop saves, unbinds and unregisters. Clicks and menus
 * become intents started on the services, while the audio receiver reflects the service state back
 * into the buttons, seek bar, blink and title. isPlaybackActive decides whether the shared
 * playlist field is the one the service plays.
 */
package com.mivorio.dev130378.app241568;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio72153 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugEnabled = true;

 	private static ResourceLookup resourceLookup = new ResourceLookup();    
	/**
	 * A value of -1 means not yet resolved. onCreate asks ActionBarHelper once, and the value is
	 * then reused by refreshTheme and by the app title in the share text.
	 */
	int themeId = -1;
 
	/**
	 * Replaced on every onStart with PodcastPreferences' default play mode.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	
	/**
	 * Ids passed to showDialog. onCreateDialog builds each dialog, and onPrepareDialog fills the
	 * track-info and loading dialogs.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOADING_TRACK_INFO = 3;
 
    /**
     * File name given to the playlist manager for load, save and expand requests.
     */
    private static final String PLAYLIST_FILENAME = "Radio72153_playlist.json";
	/**
	 * Source URI for both the static playlist built in onCreate and the empty shell that
	 * expandPlaylist hands to the manager.
	 */
	private static final String PLAYLIST_INTERNAL_URI = "Radio72153/radio_playlist_241568_130378_72153";

	/**
	 * Named store for PLAYLIST_MODE and REPEAT_MODE. The list scroll position and player state go
	 * to the activity's own getPreferences(0) store instead.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev130378.app241568.AudioActivity";
    
	/**
	 * Created lazily by showToast and then reused, so each new message replaces the text already
	 * shown.
	 */
	private Toast toast = null;

    /**
     * Builds the share text for an item and wraps it in the listening_to format. With a title, any
     * non-empty artist, album and year follow in parentheses, in that order: title Song, artist
     * Band, no album and year 1999 give Song (Band, 1999). The URI is then appended after a space
     * when includeUriInShare is set. Without a title the URI alone is used, with no parenthetical.
     * A null item gives empty inner text.
     */
    private String buildTrackTitle(AudioItem item) {
        String trackTitle;

		boolean haveArtist = false;
		boolean haveAlbum = false;
		boolean haveYear = false;

		if (item != null) {
            trackTitle = item.getTitle();
            if (trackTitle == null || trackTitle.length() <= 0) {
            	trackTitle = item.getUri();
            	if (trackTitle == null || trackTitle.length() <= 0) {
            		trackTitle = "";
            	} else {
            		trackTitle = item.getUri();
            	}
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                
            	if (artist != null && artist.length() > 0) {
            		haveArtist = true;
            	}
            	
            	if (album != null && album.length() > 0) {
            		haveAlbum = true;
            	}
            	
            	if (year != null && year.length() > 0) {
            		haveYear = true;
            	}
            	
            	if (haveArtist || haveAlbum || haveYear) {
            		trackTitle += " (";
            		if (haveArtist) {
            			trackTitle += artist;
            			if (haveAlbum) {
            				trackTitle += ", " + album;
            			}
            			if (haveYear) {
            				trackTitle += ", " + year;
            			}
            		} else if (haveAlbum) {
            			trackTitle += album;
            			if (haveYear) {
            				trackTitle += ", " + year;
            			}
            		} else if (haveYear) {
            			trackTitle += year;
            		}
            		trackTitle += ")";
            	}
            	
            	if (item.includeUriInShare()) {
            		if (trackTitle.length() > 0) {
            			trackTitle += " ";
            		}
            		trackTitle += item.getUri();
            	}
             }
             
        } else {
        	trackTitle = "";
        }
        
        String title = getString(R.string.listening_to, trackTitle);
        return title;
    }

   
	/**
	 * Null until the audio service is bound and again after onDestroy. Callers null-check it
	 * because clicks and broadcasts can arrive before binding completes.
	 */
	AudioService audioService = null;
	AudioCacheService cacheService = null;

	/**
	 * isNewTrack compares against this to decide whether stream metadata must be fetched again. It
	 * is saved across recreation under the LastBad7Html key.
	 */
	volatile String lastUrl;
  
    private View trackInfoView;
    /**
     * State of the track-info dialog. applyTrackInfo fills the trackInfo strings and
     * onPrepareDialog reads them. They are saved and restored with the instance state so the
     * dialog can be rebuilt after recreation, and scrollY holds the description's scroll offset.
     */
    boolean showingTrackInfo;    
    int scrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The metadata task in flight and the item it is for. showTrackInfo clears both, and so does a
     * failed asset open. onDestroy cancels the task, and pendingItem is saved under
     * GettingTrackInfo.
     */
    LoadTask currentTask;
    AudioItem pendingItem;

	/**
	 * Captured in onSaveInstanceState or onRestoreInstanceState, applied once in onResume and then
	 * dropped.
	 */
	private Parcelable listState = null;
	/**
	 * Added to list positions to get playlist indexes in click and context-menu handling, and
	 * subtracted when scrolling to the current track.
	 */
	private int listOffset;
	
	boolean serviceReady;
	/**
	 * onStop resets serviceBound after unbinding. bindRequested stops onStart and playTrack from
	 * issuing a second bind while one is pending, and onStop clears it together with serviceBound.
	 */
	boolean serviceBound = false;
    private boolean bindRequested = false;
	Playlist playlist;
	/**
	 * When set, the next updateList with a playlist and a service starts track 0 if the service is
	 * idle, or stopped on another list, and then clears the flag.
	 */
	boolean pendingSync;
    /**
     * True when the resource track list must be expanded through the manager. It decides whether
     * the refresh action exists, whether onStop saves the list and whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    
	/**
	 * seekBar is cleared in onStop and looked up again by resetProgress, so the receivers
	 * null-check it.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists. The receivers
	 * compare it with the no_track text, and it is saved as StatusText.
	 */
	String statusText;
    /**
     * refreshItem exists only while the menu keeps the refresh action, which needRefreshAction
     * decides. refreshSpinning records a spinner request made before that item existed, so
     * onCreateOptionsMenu can show the spinner later.
     */
    private MenuItem refreshItem;
    private boolean needRefreshAction;
    private boolean refreshSpinning;
     
	/**
	 * Set when a non-configuration instance is retained and cleared in every onPause.
	 */
	private boolean retainedConfig;

	/**
	 * Feature switches for the context menu. They decide which entries onCreateContextMenu adds
	 * and are checked again in onContextItemSelected. shareProviderEnabled chooses between the
	 * action bar share provider and removing the share item.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;

	// Flipped by the blink runnable on each tick while paused.
	boolean timeHidden;
	/**
	 * Drives the blink runnable while paused. The audio receiver starts it for Paused and stops it
	 * for every other state.
	 */
	ProgressTicker ticker = new ProgressTicker(new Radio72153BlinkRunnable(this));
	
	CacheMap cacheMap;
	
	/**
	 * Bound to the UI thread's looper, since the activity is constructed there. Track-info results
	 * and toasts are posted through it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask5 loadTask;

	private ImageView backgroundImage;
	
	// Current rotation
	private int rotation = -1;

	/**
	 * Created and registered in onStart only when null, then unregistered and nulled in onStop, so
	 * each start/stop pair registers each receiver exactly once.
	 */
	private Radio72153$PlaylistManagerReceiver playlistReceiver;
	private Radio72153$SetRingtoneReceiver ringtoneReceiver;
	private Radio72153$AudioServiceReceiver audioReceiver;
	
	// Defines callbacks for service binding, passed to bindService()
	private ServiceConnection audioConnection = new Radio72153ServiceConnection(this);
   
	private ServiceConnection cacheConnection = new Radio72153CacheConnection(this);

	/**
	 * updateNowPlaying posts this one second ahead while the service is playing.
	 */
	Runnable progressUpdater = new Radio72153ProgressRunnable(this);

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

		// Inflate player controls
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
	
		if (controls != null) {
			// setInflatedId(-1), View.NO_ID, lets the inflated root keep the id from its own
			// layout.
			controls.setLayoutResource(R.layout.radio_controls);
			controls.setInflatedId(-1);
			View playerFrame = controls.inflate();
 
			// When inflation yields no view, the stub is hidden.
			if (playerFrame == null) {
				controls.setVisibility(View.GONE);
			} else {
				// Set title text color
				TextView title = (TextView) playerFrame.findViewById(R.id.track_title);
				if (title != null) {
					try {
					    // If ColorParser rejects the value with IllegalArgumentException, the
					    // title keeps its default color.
					    title.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Do nothing
					}
				}
			}
		}
		
		// Each button is looked up only if it is not set yet. The activity is the click listener,
		// and onClick dispatches on the view id.
		if (playButton == null) {
		    playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
		   playButton.setOnClickListener(this);
		}
	
		if (pauseButton == null) {
		    pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
		   pauseButton.setOnClickListener(this);
		}
		
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The theme is resolved only on the first creation of this instance.
        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeId((Context) this);
        }
   
        ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		ActionBarHelper.setupHomeButton(actionBar, false, resourceLookup.lookup(this,
    				"button_grid"));
     		ActionBarHelper.applyTheme(this, actionBar, themeId);
 	  	}
    	
    	// Long-pressing a row opens the menu built in onCreateContextMenu.
    	ListView listView = getListView();
 		registerForContextMenu(listView);
 
 		View backgroundFrosting = findViewById(R.id.background_frosting);
  		if (backgroundFrosting != null) {
 			backgroundFrosting.setBackgroundColor(0x7F333333);
 		}

		// True when the previous instance was showing track info or still fetching it. In that
		// case the playlist is requested with a max age of 0 below.
		boolean trackInfoPending;
		if (savedInstanceState != null) {
		    // Reads back the keys that onSaveInstanceState wrote.
		    showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastUrl = savedInstanceState.getString("LastBad7Html");
			if (debugEnabled) {
			    String statusMsg = "got mLastBad7Html: " + lastUrl;
			}
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = (pendingItem != null) || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

 			statusText = savedInstanceState.getString("StatusText");
			// Only a saved non-null status is pushed into the title view.
			if (statusText != null) {
			   setTrackTitle(statusText);
			}
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady"); 
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		
		pendingSync = false;
 
		// With no manager load or expand running, one is started here or a static list is built.
		// Otherwise the manager's result will arrive by broadcast, and only the refresh state is
		// prepared.
		if (!Radio72153_PlaylistManager.isLoadingOrExpanding(this)) {
			// Load or expand playlist
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio72153_track_types,
					R.array.Radio72153_track_files);			
    		if (playlistExpandable) {
    			needRefreshAction = true;
    			// One day, 1000 x 60 x 60 x 24 = 86,400,000 ms, is passed as the allowed age of
    			// the saved playlist file; 0 is passed when track info is being restored.
    			long maxAge = (!showingTrackInfo && !trackInfoPending) ?
   				   		1000L * 60L * 60L * 24L : 0L;
 	    		loadPlaylist(maxAge);
    		} else {
				// Static playlist
				playlist = new PlaylistBuilder(this)
						.setSource(PLAYLIST_INTERNAL_URI)
						.setTracks(this, R.array.Radio72153_track_files,
										R.array.Radio72153_track_titles,
										R.array.Radio72153_track_descriptions,
										R.array.Radio72153_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
   						.setRepeatMode(RepeatMode.OFF)
   						.setOwnerClass(getClass().getName())
   						.build();

   				// The static list is complete at once, so the adapter can be set immediately. The
   				// expandable path sets it when PLAYLIST_LOADED or PLAYLIST_EXPANDED arrives.
   				updateList(listView);
			}
		} else {
			// Reconnect to active load/expand task
			if (savedInstanceState == null) {
				// Without saved state the expandability is recomputed; with saved state the
				// restored flags are kept.
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio72153_track_types,
						R.array.Radio72153_track_files);
				needRefreshAction = playlistExpandable;
   			}
 			// While an expansion runs, the spinner is shown, or marked pending until the menu
 			// exists.
 			if (Radio72153_PlaylistManager.isExpanding(this)) {
  				showRefreshSpinner();
   			}
		}

 		// Set volume control to media
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.showEulaIfNeeded(this);
     
		// The display rotation is stored in the rotation field; -1 remains when there is no
		// default display.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display defaultDisplay = wm.getDefaultDisplay();

		if (defaultDisplay != null) {
			rotation = defaultDisplay.getRotation();
		}

    }

    @Override
    public void onBackPressed() {
    	// LifecycleHelper is notified before the default back handling finishes the activity.
    	LifecycleHelper.onBackPressed(this);
     
		super.onBackPressed();
    }
	
	/**
	 * Asks SetRingtoneService to use a playlist item as the ringtone, notification or alarm sound.
	 * The checks run in order: external storage mounted, playlist present, index valid and item
	 * found, item not a live stream, and for TYPE_RINGTONE a device with telephony. The first
	 * check that fails shows a long toast and nothing is sent. The result comes back as a
	 * broadcast to Radio72153$SetRingtoneReceiver.
	 */
	private void requestSetRingtone(int offset, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
			    AudioItem item = null;
			    if (playlist.isValidIndex(offset)) {
	    		   item = playlist.getItem(offset);
			    }
			    if (item != null) {
				   boolean isStream = (item.getTrackType().isLiveStream());
				   if (isStream) {
					   Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
				   } else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
				      Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				   } else {
				       Intent intent = new Intent(this, SetRingtoneService.class);
				       intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
				       intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				       intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				       startService(intent);
  				   }
			    } else {
	        		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			    }
			} else {
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
         } else {
        	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
         }
	}

	/**
	 * Starts the manager's LOAD action for PLAYLIST_FILENAME with the given maximum age. The
	 * outcome arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver call
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.action.LOAD", null,
				this, Radio72153_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
 
	/** Called to load the track list and current state. */
    void updateList(ListView listView) {
    	if (listView == null) {
    		return;
    	}

      	// The first call creates the adapter. Later calls point the existing adapter at the
      	// current playlist object, which changes each time the manager delivers a list.
      	if (getListAdapter() == null) {
    		setListAdapter(
    				new PlaylistAdapter(this, playlist,
    						R.layout.audio_list_row_radio72153));
     	} else {

    		PlaylistAdapter adapter = ((PlaylistAdapter) getListAdapter());
    		if (adapter != null) {
    		   adapter.setPlaylist(playlist);
    		}
    	}
    	
    	// Scrolls back to the row and pixel offset stored by savePosition. Both default to 0, the
    	// top of the list.
    	SharedPreferences prefs = getPreferences(0);
		
    	// Get the old state and scroll the ListView
		if (prefs != null) {
    		int position = prefs.getInt("listIndex", 0);
    		int top = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(position, top);
		}
		
		// A pending sync starts track 0 only when the service is idle, or stopped while holding
		// another playlist, so playback already on this list is left alone. The flag is cleared
		// once service and playlist are both present.
		if (pendingSync && playlist != null && audioService != null) {
			boolean playlistIsCurrent = playlist.isSameAs(audioService.getPlaylist());

			if (audioService.isIdle() ||
				(audioService.isStopped() && !playlistIsCurrent)) {
			    playTrack(0);
			}
			pendingSync = false;
		}		 
    }
    
    /**
     * Clearing pendingItem and currentTask first means onDestroy has nothing left to cancel and a
     * later save records no lookup. The display work is then posted through the handler rather
     * than run inline.
     */
    void showTrackInfo(AudioItem item, StreamMetadata info) {
    	pendingItem = null;
    	currentTask = null;
    			
    	if (handler != null) {
    		handler.post(new Radio72153PlayRunnable(this, item, info));
    	}	
    }

    // Fills the track info fields from the item and its stream metadata
    void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
    	// Metadata counts only when it is neither null nor the shared empty instance. A song title
    	// is placed after the item title with a blank line between them. The Shoutcast text lists
    	// online or offline (a non-zero status is online), current and unique listeners, peak,
    	// maximum and bitrate, each on its own line.
    	if (metadata != null && metadata != StreamMetadata.empty()) {
    		String newline = System.getProperty("line.separator");
    		if (metadata.getSongTitle().length() > 0) {
    			trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
    		} else {
    			trackInfoTitle = item.getTitle();
    		}
    		trackInfoShoutcast = new StringBuilder()
    				.append(metadata.getStatus() != 0
    						? getString(R.string.metadata_status_online)
    						: getString(R.string.metadata_status_offline))
    				.append(newline)
    				.append(getString(R.string.metadata_current_listeners,
    						Integer.valueOf(metadata.getCurrentListeners()),
    						Integer.valueOf(metadata.getUniqueListeners())))
    				.append(newline)
    				.append(getString(R.string.metadata_peak_listeners,
    						Integer.valueOf(metadata.getPeakListeners())))
    				.append(newline)
    				.append(getString(R.string.metadata_max_listeners,
    						Integer.valueOf(metadata.getMaxListeners())))
    				.append(newline)
    				.append(getString(R.string.metadata_bitrate,
    						Integer.valueOf(metadata.getBitrate())))
    				.toString();
    	} else {
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Artist, album and year are always emptied, so onPrepareDialog hides those sections for
    	// tracks shown this way.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }
    
    /**
     * Applies the mode to the local playlist and to the service's playlist, which can be a
     * different object. The mode's name is then stored under PLAYLIST_MODE with a synchronous
     * commit. A null or empty message shows no toast, which is how the options menu calls it.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
     
	    if (playlist != null) {
            playlist.setPlaylistMode(mode);        	
	    }
	    Playlist activePlaylist = (audioService != null) ?
	    		   audioService.getPlaylist() : null;
	    if (activePlaylist != null) {
	   	    activePlaylist.setPlaylistMode(mode);
	   	}
    
	    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
	    if (prefs != null) {
			SharedPreferences.Editor prefEditor = prefs.edit();

			if (prefEditor != null) {
				prefEditor.putString("PLAYLIST_MODE", mode.name());
	     		prefEditor.commit();
			}
		
		}
	    if ((message != null) && (message.length() > 0)) {
	    	showToast(message);
	    }
	}

    /**
     * The service gets the mode through its own setter and the local playlist gets it directly.
     * The stored REPEAT_MODE name is what the repeat toggle in onClick reads back.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
    	if (audioService != null) {
   	        audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
     	}
    
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
    	if (prefs != null) {
  			SharedPreferences.Editor prefEditor = prefs.edit();
   			if (prefEditor != null) {
 				prefEditor.putString("REPEAT_MODE", mode.name());
     			prefEditor.commit();
   	    	}
   	    }
    
    	if ((message != null) && (message.length() > 0)) {
    		showToast(message);
    	}
 
    }
     
    /**
     * Pause is shown while playing and play otherwise. The state counts as playing only when
     * isPlaybackActive, so a service playing another playlist leaves the play button showing here.
     * When both buttons exist, exactly one is visible after the call.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
    	
		if (isPlaying && Radio72153.this.isPlaybackActive()) {
			isPlaying = true;
		} else {
			isPlaying = false;
		}

 		if (this.playButton == null) {
 		    this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
		   playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		
		if (this.pauseButton == null) {
 		    this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
		   pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
		
 	 }
    
    /**
     * True only when the service is bound, a playlist is loaded and isSameAs matches it with the
     * service's playlist.
     */
    final boolean isPlaybackActive() {
    	return ((audioService != null) && (playlist != null) &&
    			(playlist.isSameAs(audioService.getPlaylist())));
    }
 
    // The debug flag handed to the audio service when it connects.
    static boolean getPendingPosition() {
        return debugEnabled;
    }

    /**
     * A null URL is never new. Any other URL is new when it differs from lastUrl, including when
     * lastUrl is null.
     */
    boolean isNewTrack(String url) {
 	   return ((url != null) && !url.equals(lastUrl));
    }

    /**
     * Checks for a file at the path the cache service maps the URI to. Returns false without the
     * service, or for a null or empty URI.
     */
    boolean isCached(String uri) {
    	return cacheService != null && uri != null && uri.length() > 0
    			&& new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Makes offset the current index, hands the playlist to the service and starts its play action
     * with TRACK_INDEX. The item is read from the list adapter, so updateList must have set the
     * adapter first. Without an item or a service, nothing is started.
     */
    void playTrack(int offset) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(offset);
     	}

 		AudioItem item = (AudioItem) getListAdapter().getItem(offset);
  
		if ((item != null) && (audioService != null)) {
			
			audioService.setPlaylist(playlist);

  		    audioService.notifyPlaylistChanged();
 
		    audioService.setAutoResume(false);
  
	    	Intent intent = new Intent(audioService.getPlayAction(),
			    null, Radio72153.this, audioService.getClass());
	    	intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", offset);

 	    	startService(intent);   
	   
	    	// Dropping the cached title view makes updateNowPlaying look it up again and reset the
	    	// title.
	    	trackTitleView = null;
	    	
	    	// When the activity is not yet bound, the same play intent is used for an asynchronous
	    	// bind. Otherwise the UI is refreshed at once.
	    	if (!serviceBound) {
	    		// Async bind
	    		bindRequested = true;
	 	        bindService(intent, audioConnection,
				      Context.BIND_AUTO_CREATE);
	    	} else {
 		    	// Update UIs after state changes
		  	    updateNowPlaying();
	    	}
		} 
	   
    }

    // Keeps the service's playlist and current track in step with a newly loaded playlist
    void syncPlaylist(Playlist newPlaylist) {
    	if (audioService != null && newPlaylist != null) {
    		Playlist activePlaylist = audioService.getPlaylist();
    		if (activePlaylist != null) {
    			// When the service holds a playlist other than this.playlist, that list is
    			// replaced only if isSameAs matches the new one. Otherwise the method returns and
    			// the service keeps its list.
    			if (!activePlaylist.isIdentical((Object) playlist)) {
    				if (!activePlaylist.isSameAs(newPlaylist)) {
    					return;
    				}
    				// The service's index is kept while it still points at the playing item.
    				// Otherwise the playing item is searched for in the new list, first as an item
    				// and then by URI. For example, if index 3 no longer matches and the item is
    				// found at 5, the new list's current index becomes 5. Not found, or nothing
    				// playing, gives -1, which isValidIndex rejects.
    				int active = activePlaylist.getCurrentIndex();
    				if (active == -1 || !AudioItem.isSame(activePlaylist.getItem(active),
    						audioService.getCurrentItem())) {
    					AudioItem aiPlaying = audioService.getCurrentItem();
    					if (aiPlaying != null) {
    						active = newPlaylist.indexOf(aiPlaying);
    						if (active == -1) {
    							active = newPlaylist.indexOfUri(aiPlaying.getUri());
    						}
    					} else {
    						active = -1;
    					}
    				}
    				if (newPlaylist.isValidIndex(active)) {
    					newPlaylist.setCurrentIndex(active);
    				}
    			}
    			// The playback state is copied whenever the service has a playlist, even when it
    			// is the same object.
    			newPlaylist.setPlaybackState(audioService.getState());
    		}
    		// With no active playlist in the service, the new one is installed directly.
    		audioService.setPlaylist(newPlaylist);
    		audioService.notifyPlaylistChanged();
    	}
    }

    private void showToast(String message) {
     	if ((message != null) && (message.length() > 0)) {
             if (toast == null) {
        	    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
             }
             if (toast != null) {
        	    toast.setText(message);
        	    toast.show();
             }
         }
    }
     
    /**
     * Maps the three RingtoneManager types to display strings for error toasts; any other value
     * throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
    	String info;
    	switch (ringtoneType) {
    	  case RingtoneManager.TYPE_RINGTONE:
    		  info = getString(R.string.ringtone);
    		  break;
    	  case RingtoneManager.TYPE_NOTIFICATION:
     		  info = getString(R.string.notification_sound);
 		      break;
    	  case RingtoneManager.TYPE_ALARM:
     		  info = getString(R.string.alarm_sound);
    		  break;
   	  
    	  default:
    		  throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return info;
    }
     
    /**
     * Looks up the time view once and reuses it. The text is dropped when the layout has no such
     * view.
     */
    void setTimeText(String text) {
    	if (currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
 		}
    	if (currentTimeView != null) {
    	   currentTimeView.setText(text);
    	}
     
    }

    /**
     * Stops the ticker and forces the time view visible, whatever state the last blink tick left
     * it in. Nothing is stopped while currentTimeView has not been looked up yet.
     */
    void stopTimeBlink() {
    	if (ticker != null && currentTimeView != null) {
    		ticker.stop();
    		currentTimeView.setVisibility(View.VISIBLE);
    	}
    }

    void startTimeBlink() {
    	if (ticker != null) {
    		ticker.start();
    	}
    }

    /**
     * Looks up the seek bar again if onStop cleared it, then returns the bar and the time text to
     * the start.
     */
    void resetProgress() {
    	if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	setTimeText("0:00");
    }

    /**
     * statusText is updated even when no title view is found, so the text is still saved and
     * compared by the receivers.
     */
    final void setTrackTitle(String text) {
   	     
    	statusText = text;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
 		}
    	if (trackTitleView != null) {
    	   trackTitleView.setText(text);
    	}
 
    }
    
    /**
     * Asks the manager to rebuild the playlist from the resource arrays. An empty shell carrying
     * source, modes and owner is registered as the manager's current playlist. EXPAND is then
     * started with the resource ids and SAVE_AFTER_EXPANDING, and the spinner is shown. The
     * receiver's PLAYLIST_EXPANDED branch installs the result and hides the spinner.
     */
    final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio72153_PlaylistManager.class);
		
		Playlist playlist = new PlaylistBuilder(this)
    			.setSource(PLAYLIST_INTERNAL_URI)
    			.setExpandMode(ExpandMode.AUTOMATIC)
    			.setPlaylistMode(getPlaylistMode())
   			    .setRepeatMode(RepeatMode.OFF)
   			    .setOwnerClass(getClass().getName())
   			    .build();
    	
    	if (playlist != null) {
    		Radio72153_PlaylistManager.setCurrentPlaylist(playlist);
    		
    		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID",
				R.array.Radio72153_track_files);
    		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Radio72153_track_titles);
    		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio72153_track_descriptions);
    		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Radio72153_track_types);
    		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

    		startService(intent);

        	showRefreshSpinner();
    	} else {
    		// When no shell can be built, a toast is shown and the list is redrawn with the
    		// existing playlist.
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		
    		updateList(getListView());
    	}
	}
    
    @Override
	public void onClick(View view) {
    	if (view == null) {

    	} else {
    		int id = view.getId();
    		
    		if (id == R.id.play) {

              	// Play hands this playlist to the service and starts its play action at the
              	// playlist's current index, or at 0 without a playlist.
              	if (audioService != null) {
   			 	   audioService.setPlaylist(playlist);

				   audioService.notifyPlaylistChanged();

				   Intent intent = new Intent(audioService.getPlayAction(),
						   null, this, audioService.getClass());
				   intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX",
						   (playlist != null) ? playlist.getCurrentIndex() : 0);
				   intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);

				   startService(intent);
			    }
    			
    		} else if (id == R.id.pause) {
    			if (audioService != null) {
			       startService(new Intent(audioService.getPauseAction(),
 					   null, this, audioService.getClass()));
 			    }
   			} else if (id == R.id.stop){
   				if (audioService != null) {
   			       startService(new Intent(audioService.getStopAction(),
  					   null, this, audioService.getClass()));
  				}
			} else if (id == R.id.prev) {
    			// While the service is playing this list, it moves between tracks itself.
    			// Otherwise only the local current index moves, and the list is redrawn to show
    			// the change.
    			if (isPlaybackActive()) {
	 			   startService(new Intent(audioService.getPreviousAction(),
 					   null, this, audioService.getClass()));
	 			} else if (playlist != null) {
	 				playlist.previous();
	 				BaseAdapter adapter = (BaseAdapter) getListAdapter();
	 				
	 				if (adapter != null) {
    	   			   adapter.notifyDataSetChanged();
	 				}
    			} else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    			
    		} else if (id == R.id.next) {
    			if (isPlaybackActive()) {
	 			   startService(new Intent(audioService.getNextAction(),
 					   null, this, audioService.getClass()));
	 			} else if (playlist != null) {
	 				playlist.next(AdvanceReason.MANUAL);
	 				BaseAdapter adapter = (BaseAdapter) getListAdapter();
	 				
	 				if (adapter != null) {
    	   			   adapter.notifyDataSetChanged();
	 				}
   			   } else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    	    } else if (id == R.id.indicator_shuffle_box) {
    	    	
    	    	// Shuffle flips between SEQUENTIAL and SHUFFLE, starting from the mode
    	    	// getPlaylistMode reports.
    	    	PlaylistMode mode = getPlaylistMode();
 				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
    			
			} else if (id == R.id.indicator_repeat_box) {
    	    	
     			// The current mode is read from the saved REPEAT_MODE setting.
     			RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, 0)
     					.getString("REPEAT_MODE", RepeatMode.OFF.name()));
 		
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
				// each new mode. A stored name that is not a RepeatMode constant makes valueOf
				// throw.
				switch (mode) {
				 case OFF:
	  				setRepeatMode(RepeatMode.ONE_TRACK, 
	  						getString(R.string.repeating_current_song));
				     break;
				 case ONE_TRACK:
	 	  			setRepeatMode(RepeatMode.ALL_TRACKS, 
	 						getString(R.string.repeating_all_songs));
	 			     break;
				 case ALL_TRACKS: 
	  			    setRepeatMode(RepeatMode.OFF,
	  					getString(R.string.repeat_is_off));
				 default: // Ignore
				     break;
				}
    			
			} 

    	}
     
    }

     
    /**
     * The item id carries the list position and the group id selects the action. Groups 1, 2, 3, 4
     * and 6 are added in onCreateContextMenu; 11 to 19 are cache and playback actions. The
     * position plus listOffset gives the playlist index. Unknown groups and the id -1 go to the
     * superclass.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = false;
    	
    	AudioItem audioItem = null;
 
    	// ItemId is index into playlist
    	int itemId = item.getItemId();
    	
    	if (itemId == -1) {
    		handled = super.onContextItemSelected(item);
    	} else {
 
    	    int offset = itemId + this.listOffset;
    	    
			handled = true;
			switch (item.getGroupId()) {
			// A ringtone-type action whose feature switch is off does nothing, yet the event still
			// counts as handled.
			case 1:
				if (ringtoneEnabled) {
					requestSetRingtone(offset, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					requestSetRingtone(offset, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					requestSetRingtone(offset, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				if (shareEnabled) {
					Intent shareThisIntent = null;
					if (playlist != null) {
		 			    audioItem = playlist.getItem(offset);
						
					    if (audioItem == null) {
					    	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					    } else {
					        String trackTitle = buildTrackTitle(audioItem);
							if (trackTitle.length() == 0) {
								trackTitle = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this,
										themeId));
							}
							// The text is shared as a plain-text ACTION_SEND intent.
							shareThisIntent = new Intent(Intent.ACTION_SEND);
							shareThisIntent.setType("text/plain");
							shareThisIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
 					    }
					} else {
		        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareThisIntent != null) {
						startActivity(shareThisIntent);
					}
				}
				break;
			case 6: // Track info
				AudioItem ai = null;
 				if (playlist != null) {
					ai = playlist.getItem(offset);
					if (ai != null) {
						boolean isStream = ai.getTrackType().isLiveStream();

						// Stores the item for onPrepareDialog, which starts the metadata lookup
						// when the loading dialog is shown.
						pendingItem = ai;
						showDialog(DIALOG_LOADING_TRACK_INFO);
					}
				}

				break;
			case 11: // Download and play
				if (playlist != null) {
					ai = playlist.getItem(offset);
					
 					// Downloads are requested only for cacheable items that are not live streams.
 					// A bound cache service is called directly; otherwise its DOWNLOAD action is
 					// started with the URI. AUTOPLAY and the last startDownload argument are true
 					// here and false for group 12.
 					if (ai != null && ai.isCacheable() && !ai.getTrackType().isLiveStream()) {
 		                String uri = ai.getUri();

 						if (cacheService != null) {
							cacheService.startDownload(uri, false, true);
		     			} else {
							Intent cacheIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
		                	cacheIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", uri);
		                	cacheIntent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
 			                   
							startService(cacheIntent);
 						} 
 					}
				}				
			break;
			case 12: // Download
				if (playlist != null) {
					ai = playlist.getItem(offset);
					
					if (ai != null && ai.isCacheable() && !ai.getTrackType().isLiveStream()) {
						String uri = ai.getUri();
		  					if (cacheService != null) {
								cacheService.startDownload(uri, false, false);
			     			} else {
								Intent cacheIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
			                	cacheIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", uri);
			                	cacheIntent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
 				                   
								startService(cacheIntent);
		 					} 		
					}
				}
 				break;
		    case 13:
				// Cancelling needs a bound cache service; without one nothing happens.
				if (playlist != null && cacheService != null) {
					ai = playlist.getItem(offset);
					if (ai != null) {
						cacheService.cancelDownload(ai.getUri());
					}
 				}
			break;
			case 14: // Play
 				playTrack(offset);
 				break;
			 case 15: // Play
			     playTrack(offset);
				 break;
			 case 16: // Pause
     			 // Pause and stop act only when this playlist is the service's and the chosen row
     			 // is its current track.
     			 if ((audioService != null) && (playlist != null)) {
     		    	boolean isPlaying = playlist.isSameAs(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(offset);
						
     		    	if (isPlaying) {
              	       audioService.notifyPlaylistChanged();
  					   audioService.setAutoResume(false);
     			   
  					   startService(new Intent(audioService.getPauseAction(),
			     			   null, this, audioService.getClass()));
     		    	}
 			   }
		      break;
			  case 17: // Stop
	     			if ((audioService != null) && (playlist != null)) {
	     		    	boolean isPlaying = playlist.isSameAs(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(offset);
							
	     		    	if (isPlaying) {
	              	       audioService.notifyPlaylistChanged();
	  					   audioService.setAutoResume(false);
	     			   
	  					   startService(new Intent(audioService.getStopAction(),
				     			   null, this, audioService.getClass()));
	     		    	}
			     }  
 				break;
			case 18:
				// Group 18 resets progress. For the current track it also clears the service's
				// position, and in both cases the cache service's stored progress for that URI
				// goes to 0. The list is redrawn only if something changed.
				if (audioService != null && playlist != null) {
				   boolean updateNeeded = false;
				   boolean isPlaying = playlist.isSameAs(audioService.getPlaylist()) &&
						   playlist.isCurrentIndex(offset);

				   if (isPlaying) {
	         	       audioService.notifyPlaylistChanged();
	     			   audioService.setAutoResume(false);

	     			   audioService.clearPosition();

	     			   if (cacheService != null) {
	     				   cacheService.setProgress(playlist.getUri(offset),
	     						     0);
	     			   }
	     			   updateNeeded = true;
     			   } else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(offset),
							     0);
						updateNeeded = true;
					}
				   if (updateNeeded) {
					   BaseAdapter adapter = (BaseAdapter) getListAdapter();
					   if (adapter != null) {
	 				      adapter.notifyDataSetChanged();
					   }
				   }
				}
				break;
			case 19: // Delete
				if (playlist != null) {
					ai = playlist.getItem(offset);
					if (ai != null) {
						// Deletion goes to the bound cache service, or starts its DELETE action
						// when the service is not bound.
						if (cacheService != null) {
							cacheService.deleteCache(ai.getUri());
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
				            cacheIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", ai.getUri());
  			                   
				       		startService(cacheIntent);
						}
					}
				}
				break;
			default:
				handled = false;
				break;
			}
			if (!handled) {
				handled = super.onContextItemSelected(item);
			} 
 		}
	
    	return handled;
    }

     
    /**
     * Builds the long-press menu for a row. Every entry uses the row position as its item id,
     * which onContextItemSelected turns back into a playlist index. Nothing is added for an
     * invalid index. The header falls back to a generic title when the item is missing, and the
     * ringtone entry also needs a telephony device.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
         super.onCreateContextMenu(menu, v, menuInfo);

         AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
         int offset = info.position + listOffset;
         
         boolean haveEvent = (playlist != null) &&
        		 (playlist.isValidIndex(offset));
         
         if (haveEvent) {
        	 AudioItem item = null;
 		 
			item = playlist.getItem(offset);
 
		   	 if (item != null) {
		   		menu.setHeaderTitle(item.getTitle());
		 		
		   		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		   	 } else {
		   		menu.setHeaderTitle(R.string.audio_context_menu_title);
		   	 }
		   	 
    		 if (ringtoneEnabled) {
    			if (hasTelephony()) {
                   menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
    			}
    		 }
    		 
    		 if (notificationEnabled) {
    	   	      menu.add(2, info.position, 0,
    	   	    	   	   R.string.audio_context_menu_notification_sound);
    		 }
    		 
    		 if (alarmEnabled) {
    		     menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		 }
    		 
    		 if (shareEnabled) {
  		         menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    		 }

   	    }

     }

    /**
     * DIALOG_TRACK_INFO keeps its inflated view in trackInfoView so onPrepareDialog can fill it,
     * and its OK and cancel actions go to ClearLoadingOnClick and ClearLoadingOnCancel. The
     * loading dialog is an indeterminate progress dialog whose cancel goes to CancelLoadOnCancel.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
       Dialog dialog;
       
    	switch (id) {
          case DIALOG_ABOUT:
    		dialog = AboutDialog.createAboutDialog(this);
    		break;
    	  case DIALOG_TRACK_INFO:
    	 
   	         LayoutInflater factory = LayoutInflater.from(this);
 	         trackInfoView = factory.inflate(R.layout.audio_track_info, null);

    	 	 dialog = new AlertDialog.Builder(this)
   		         .setTitle(R.string.track_info_dialog_title)
   		     .setView(trackInfoView)
   		     .setPositiveButton(android.R.string.ok, new ClearLoadingOnClick(this))
	         .setOnCancelListener(new ClearLoadingOnCancel(this)).create();
   		     
    		break;
    	  case DIALOG_LOADING_TRACK_INFO:
    		ProgressDialog progressDialog = new ProgressDialog(this);
    		dialog = progressDialog;
    		progressDialog.setMessage(getString(R.string.getting_track_info));
    		progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelLoadOnCancel(this));
    		break;
    	  default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	
        return dialog;
    }

    /**
     * The share provider takes its intent from createShareIntent when the menu is created. The
     * refresh item is kept only when needRefreshAction is set, and a spinner requested before the
     * menu existed is shown now. When the item is dropped, refreshItem is nulled, so spinner calls
     * only record the flag.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.radio_list_options_menu, menu);

    	if (shareProviderEnabled) {
    		MenuItem shareItem = menu.findItem(R.id.share);
    		if (shareItem != null) {
    			ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
    			if (provider != null) {
    				provider.setShareHistoryFileName("share_history.xml");
    				provider.setShareIntent(createShareIntent());
    			}
    		}
    	} else {
    		menu.removeItem(R.id.share);
    	}

    	inflater.inflate(R.menu.default_options_menu, menu);

    	if (needRefreshAction) {
    		refreshItem = menu.findItem(R.id.refresh);
    		if (refreshSpinning) {
    			showRefreshSpinner();
    		}
    	} else {
    		refreshItem = null;
    		menu.removeItem(R.id.refresh);
    	}
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
       
		return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Track info is filled in only while showingTrackInfo is set and the view exists. Each of the
     * artist, album, year, Shoutcast and description sections shows its heading, divider and text
     * when its string is non-empty, and hides all three otherwise. The title always shows, falling
     * back to track_has_no_title.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
     
        	if (showingTrackInfo && trackInfoView != null) {
                String content = null;
                TextView text = null;
                View heading;
                View line;
                
   	   	        text = (TextView) trackInfoView.findViewById(R.id.title_text);
 
   	   	        if (text != null) {
   	   	        	content = trackInfoTitle;
   	   	        	if (content == null || content.length() <= 0) {
   	   	        		content = getString(R.string.track_has_no_title);
   	   	        	}
 	   	        	text.setText(content);
   	   	        }

   	   	        heading = trackInfoView.findViewById(R.id.artist_heading);
      	   	    line = trackInfoView.findViewById(R.id.artist_line);
 	   	        text = (TextView) trackInfoView.findViewById(R.id.artist_text);
   	   	        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
   	   	        	if (heading != null) {
 	   	        	   heading.setVisibility(View.VISIBLE);
   	   	        	}
   	   	        	if (line != null) {
 	   	        	   line.setVisibility(View.VISIBLE);
   	   	        	}
    	   	        if (text != null) {
    	   	        	text.setText(trackInfoArtist);
     	   	        	text.setVisibility(View.VISIBLE);
    	   	        }
   	   	        } else {
   	   	        	if (heading != null) {
                  	   heading.setVisibility(View.GONE);
    	   	        }
   	   	        	if (line != null) {
 	   	        	   line.setVisibility(View.GONE);
   	   	        	}
     	   	        if (text != null) {
 	   	        	   text.setVisibility(View.GONE);
    	   	        }
   	   	        }
   	   	        
   	            heading = trackInfoView.findViewById(R.id.album_heading);
      	   	    line = trackInfoView.findViewById(R.id.album_line);
 	   	        text = (TextView) trackInfoView.findViewById(R.id.album_text);
   	   	        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
   	   	        	if (heading != null) {
 	   	        	   heading.setVisibility(View.VISIBLE);
   	   	        	}
   	   	        	if (line != null) {
 	   	        	   line.setVisibility(View.VISIBLE);
   	   	        	}
    	   	        if (text != null) {
     	   	        	text.setText(trackInfoAlbum);
     	   	        	text.setVisibility(View.VISIBLE);
    	   	        }
   	   	        } else {
   	   	        	if (heading != null) {
                  	   heading.setVisibility(View.GONE);
    	   	        }
   	   	        	if (line != null) {
 	   	        	   line.setVisibility(View.GONE);
   	   	        	}
     	   	        if (text != null) {
 	   	        	   text.setVisibility(View.GONE);
    	   	        }
   	   	        }
   	   	    
     	   	 	heading = trackInfoView.findViewById(R.id.year_heading);
     	   	    line = trackInfoView.findViewById(R.id.year_line);
     	   	 	text = (TextView) trackInfoView.findViewById(R.id.year_text);
      	   	    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
   	   	        	if (heading != null) {
 	   	        	   heading.setVisibility(View.VISIBLE);
   	   	        	}
   	   	        	if (line != null) {
 	   	        	   line.setVisibility(View.VISIBLE);
   	   	        	}
    	   	        if (text != null) {
     	   	        	text.setText(trackInfoYear);
     	   	        	text.setVisibility(View.VISIBLE);
    	   	        }
   	   	        } else {
   	   	        	if (heading != null) {
                  	   heading.setVisibility(View.GONE);
    	   	        }
   	   	        	if (line != null) {
 	   	        	   line.setVisibility(View.GONE);
   	   	        	}
     	   	        if (text != null) {
 	   	        	   text.setVisibility(View.GONE);
    	   	        }
   	   	        }
   	   	    	heading = trackInfoView.findViewById(R.id.shoutcast_heading);
       	   	    line = trackInfoView.findViewById(R.id.shoutcast_line);
 	   	    	text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        	   	if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
   	   	        	if (heading != null) {
 	   	        	   heading.setVisibility(View.VISIBLE);
   	   	        	}
 	   	        	if (line != null) {
 	   	        	   line.setVisibility(View.VISIBLE);
   	   	        	}
     	   	       	if (text != null) {
 	   	        	   text.setText(trackInfoShoutcast);
 	   	        	   text.setVisibility(View.VISIBLE);
    	   	        }
   	   	        } else {
   	   	        	if (heading != null) {
 	   	        	   heading.setVisibility(View.GONE);
    	   	        }
         	   	    if (line != null) {
 	   	        	   line.setVisibility(View.GONE);
    	   	        }
   	   	        	if (text != null) {
 	   	        	   text.setVisibility(View.GONE);
    	   	        }
   	   	        }
        	   	
        	    heading = trackInfoView.findViewById(R.id.description_heading);
        	   	line = trackInfoView.findViewById(R.id.description_line);
        	   	text = (TextView) trackInfoView.findViewById(R.id.description_text);
        	   	if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
   	   	        	if (heading != null) {
 	   	        	   heading.setVisibility(View.VISIBLE);
   	   	        	}
     	   	       	if (line != null) {
 	   	        	   line.setVisibility(View.VISIBLE);
   	   	        	}
    	   	        if (text != null) {
 	   	        	   text.setText(trackInfoDescription);
 	   	        	   text.setVisibility(View.VISIBLE);
 	   	        	   
 	   	        	   ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

 	   	        	   if (scroller != null) {
 	   	        		  // Posted to the scroll view so it runs after the current message, once
 	   	        		  // the description text has been set.
 	   	        		  scroller.post(new ScrollToPositionTask(this, scroller));
 	   	        	   }
    	   	        }
   	   	        } else {
   	   	        	if (heading != null) {
 	   	        	   heading.setVisibility(View.GONE);
    	   	        }
   	   	        	if (line != null) {
 	   	        	   line.setVisibility(View.GONE);
   	   	        	}
		   	   	    if (text != null) {
 	   	        	   text.setVisibility(View.GONE);
    	   	        }
   	   	        }
     	   	    
           }
        } else if (id == DIALOG_LOADING_TRACK_INFO) {
		   // Starts the lookup for pendingItem. A live stream is fetched only when its URL differs
		   // from lastUrl; otherwise the info is shown at once with empty metadata. Other items
		   // are read from an asset or from their URL, and results return through listener or
		   // callback objects. A missing item posts a toast.
		   AudioItem ai = pendingItem;
		   boolean validItem = false;
		   
		   if (ai != null) {
		   	   validItem = true;
		   }
		   
		   if (validItem) {
  			  boolean isStream = ai.getTrackType().isLiveStream();
   			  if (isStream) {
  				 String requestUri = ai.getUri();
  				 boolean newTrack = isNewTrack(requestUri);
  				 if (newTrack) {
    					pendingItem = ai;
    					Radio72153LoadListener listener = new Radio72153LoadListener(this, ai);
    					MetadataFetchTask task = new MetadataFetchTask(listener);
   
	    				currentTask = task;
    					task.execute(ai.getUri());
    				} else {
    					showTrackInfo(ai, StreamMetadata.empty());
    				}
    			} else {
    				pendingItem = ai;
   					Radio72153InfoCallback callback = new Radio72153InfoCallback(this,
    									ai);
   					if (ai.isAsset()) {
   						MetadataExtractTask cTask = new MetadataExtractTask(callback);
   						currentTask = cTask;
    						
   						try {
				    		String uri = ai.getUri();
    	                    
  				    	    String playlistName = (playlist != null) ? playlist.getFolder() : null;

			    		    // Asset paths are relative to the playlist folder: folder radio and
			    		    // URI a.mp3 open radio/a.mp3. A null or empty folder uses the URI
			    		    // alone.
			    		    if ((playlistName != null) && !"".equals(playlistName)) {
 			     		       uri = playlistName + "/" + uri;

			    		    }
				    		AssetFileDescriptor fd =
				    	   			    getAssets().openFd(uri);
   		
				    	    cTask.execute(fd);

				    	} catch (IOException e) {
	 					   // If the asset cannot be opened, the lookup state is cleared and the
	 					   // info is shown from the item alone.
	 					   e.printStackTrace();
  						   currentTask = null;
   				           pendingItem = null;
  				           if (handler != null) {
   				     	      handler.post(new Radio72153ShowInfoRunnable(this, ai));
   				           }
 				    	}
  
   					} else {
     					UrlLoadTask cTask = new UrlLoadTask(callback);
    
   						currentTask = cTask;
   							    
 		    	      	cTask.execute(ai.getUri());    					
   					}
    			    
    			}
   		   } else {
     		     if (handler != null) {
 		    	     handler.post(new Radio72153ToastRunnable(this));
 		         }
 		    	 
 		     }
        } 
        
     }

 
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);     
    }

	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back. GettingTrackInfo is
	 * written only while a lookup is pending, so a missing key reads back as null.
	 * TrackInfoScrollY is written only while track info is showing; otherwise onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);
		
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastUrl);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && (trackInfoView != null)) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				scrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
 		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
	}
	
	/**
	 * For expandable playlists, resumes from the manager's stored status. EXPANDED expands again
	 * and SAVED reloads the file with a one-day max age; any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
		   LifecycleHelper.onRestart();
		   
			PlaylistStatus status = Radio72153_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
    			long maxAge = 1000L * 60L * 60L * 24L;
    		
    	 		loadPlaylist(maxAge);
			}
		}
	}
	
	/**
	 * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE means the device
	 * has none.
	 */
	private boolean hasTelephony() {
		TelephonyManager pm =
				  (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasPhone = (pm == null || (pm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
		return hasPhone;
		
	}
 
	/**
	 * Binds the audio service unless it is already bound or requested, binds the cache service,
	 * registers the receivers and refreshes the now-playing display. onStop undoes each of these
	 * steps.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);
                    
 		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
    	     
		playerMode = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to LocalService
		if (!serviceBound && !bindRequested) {	
		   bindRequested = true;
		   Intent intent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null,
				 this, AudioService.class);
		   intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
		   bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache binding is made on every start and released in every onStop.
		bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		
		if (audioReceiver == null) {
	   	   IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
	       filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
	       filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
	       filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
	       filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
	       filter.addCategory(Intent.CATEGORY_DEFAULT);

	  	   audioReceiver = new Radio72153$AudioServiceReceiver(this);
	   	   if (audioReceiver != null) {
 	   		  registerReceiver(audioReceiver, filter);
	   	   }
        }
		
		if (ringtoneReceiver == null) {
		   IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
  		   filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
		   filter.addCategory(Intent.CATEGORY_DEFAULT);

		   ringtoneReceiver = new Radio72153$SetRingtoneReceiver(this);
		   if (ringtoneReceiver != null) {
 			  registerReceiver(ringtoneReceiver, filter);
		   }
        }
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Radio72153$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
			   registerReceiver(playlistReceiver, filter);
			}
        }
		
 	  	updateNowPlaying();
	}
	
	 
	/**
	 * Saves the playlist unless the manager is already saving or expanding, cancels loadTask,
	 * unbinds and unregisters. Cached views are dropped so they are looked up again after a
	 * restart, and hideRefreshSpinner also clears refreshSpinning.
	 */
	@Override
	protected void onStop() {
	
		super.onStop();

		if (playlistExpandable) {
			if (!Radio72153_PlaylistManager.isSavingOrExpanding(this)) {
		        savePlaylist();
			}
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		unbindService(cacheConnection);
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		if (audioReceiver != null) {
		   unregisterReceiver(audioReceiver);
		   audioReceiver = null;
        }
		if (ringtoneReceiver != null) {
 		   unregisterReceiver(ringtoneReceiver);
		   ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
 		   unregisterReceiver(playlistReceiver);
		   playlistReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshSpinner();
		
		LifecycleHelper.onStop(this);

 	}
	
    @Override
	protected void onResume() {
		super.onResume();

		// The saved list scroll state is applied once and then discarded.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);

	}

	 
	@Override
	protected void onPause() {
	
		LifecycleHelper.onPause(this);    	 
		
		super.onPause();

		// The list position is saved on every pause so that updateList can restore it.
		savePosition();		
 		retainedConfig = false;
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService svcCopy = audioService;
 	 }
	
	 
	@Override
    protected void onDestroy() {

		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
		
  		// Cancels any metadata lookup and drops the references to the service and to the
  		// background image drawables.
  		if (currentTask != null) {
 			currentTask.cancel(true);
 			currentTask = null;
		}
		
		pendingItem = null;
		       
		audioService = null;

		// Clear the image
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
		
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) { 
   	   // Clicking a row plays it. The playlist index is the position plus listOffset, and negative
   	   // indexes are ignored.
   	   int offset = position + listOffset;
   	   if (offset >= 0) {
   	   	   playTrack(offset);
 	   }
       super.onListItemClick(l, v, position, id);
       
    }
    
    @Override
	public Object onRetainNonConfigurationInstance() {
    	retainedConfig = true;
   	 	return super.onRetainNonConfigurationInstance();
    }
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // The shuffle items leave consumed false, so ActionBarHelper and the superclass still see
       // them. The repeat items count as consumed only when there is a playlist.
       boolean consumed = false;

       switch (item.getItemId()) {
        case R.id.share:
        	startActivity(createShareIntent());
	   		consumed = true;
    	   break;
       case R.id.shuffle_mode_on:
    	   setPlaylistMode(PlaylistMode.SHUFFLE, null);
  	   	    break;
       case R.id.shuffle_mode_off:
    	   setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    	   break;           
       case R.id.repeat_mode_off:
 	   	   if (playlist != null) {
	   		   setRepeatMode(RepeatMode.OFF, null);
 	   		   consumed = true;
	   	   }
   	   	   break;
       case R.id.repeat_mode_single:
    	   if (playlist != null) {
	   		setRepeatMode(RepeatMode.ONE_TRACK, null);
  	   		consumed = true;
	   	  }
    	  break;
      case R.id.repeat_mode_all:
   	   	  if (playlist != null) {
	   		setRepeatMode(RepeatMode.ALL_TRACKS, null);
 	   		consumed = true;
	   	  }
   	   break;
  
      case R.id.goto_current_track:
    	  // Scrolls to the current track's row; without a valid current index it shows
    	  // no_current_track instead.
    	  if (playlist != null) {
	   		  int current = playlist.getCurrentIndex();
	   		  if (playlist.isValidIndex(current)) {
	   			  getListView().setSelection(current - listOffset);
	   			  consumed = true;
	   			  break;
	   		  }
  	   	  }
   	      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
   	   	  consumed = true;
   	   	  break;
  
       case R.id.stop:
     		if (audioService != null) {
		   	   startService(new Intent(audioService.getStopAction(),
	  			   null, this, audioService.getClass()));
     		}
	   		consumed = true;
   	   		break;

       case R.id.refresh:
   	 	 	// The scroll position is saved before expanding, so updateList can return to it when
   	 	 	// the new list arrives.
   	 	 	savePosition();
   	 	    expandPlaylist();
   	   		consumed = true;
   	   		break;
      } 

      return consumed || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
   }
    
	/**
	 * Stores the first visible row and its top edge in pixels: row 5 scrolled 20 px up gives
	 * listIndex 5 and listTop -20, which updateList passes to setSelectionFromTop. An empty list
	 * stores top 0. The playlist's playback state name and current index are stored as well.
	 */
	private void savePosition() {
		int currentPosition = getListView().getFirstVisiblePosition();
		View currentView = getListView().getChildAt(0);
		int top = (currentView == null) ? 0 : currentView.getTop();

		SharedPreferences prefs = getPreferences(0);
		// Get the state and save it!
	    if (prefs != null) {
	    	SharedPreferences.Editor prefEditor = prefs.edit();
  
	    	if (prefEditor != null) {
		    	prefEditor.putInt("listIndex", currentPosition);
	    		prefEditor.putInt("listTop", top);
	    		if (playlist != null) {
	                prefEditor.putString("playerState", playlist.getPlaybackState().name());
	    		    prefEditor.putInt("currentTrack", playlist.getCurrentIndex());
	        	}
	    		
		    	prefEditor.commit();
	    	}
	    }
		
	}
	
	/**
	 * Builds the share text from the first source that applies. That is the service's now-playing
	 * text, ignored when empty or equal to no_track, plus the item's URI when it should be shared.
	 * Next comes the local playlist's current item through buildTrackTitle, and last the
	 * listening_to text with the app title.
	 */
	private Intent createShareIntent() {
		String trackTitle = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String temp = audioService.getNowPlayingText();

			if ((temp != null) && (temp.length() > 0) &&
					!temp.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, temp);
         	}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.includeUriInShare()) {
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += audioItem.getUri();
         	}
	    } else if ((playlist != null) &&
	    		(playlist.getCurrentIndex() != -1)) {
			trackTitle = buildTrackTitle(playlist.getCurrentItem());
		}		

		String shareMessage = (trackTitle.length() == 0) ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this,
				themeId)) : trackTitle;

 		Intent msgIntent = new Intent(Intent.ACTION_SEND);
 		msgIntent.setType("text/plain");
 		
 		msgIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
 		
 		return msgIntent;
 	}

	/**
	 * Without a refresh item, the request is only recorded in refreshSpinning for
	 * onCreateOptionsMenu. With one, the spinner is shown at once and the flag is cleared.
	 */
	private void showRefreshSpinner() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshSpinning = false;
    	} else {
        	refreshSpinning = true;
        }
	}

	final void hideRefreshSpinner() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(null);
    	}
       	refreshSpinning = false;
	}

	/**
	 * Refreshes title, time and buttons only when this playlist is the service's. The title is set
	 * only after the title view reference was dropped by playTrack or onStop. A position of -1
	 * shows 0:00. While playing, progressUpdater is scheduled one second later on the time view.
	 */
	final void updateNowPlaying() {
		if ((audioService != null) && isPlaybackActive()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
             	   setTimeText(TimeFormatter.format(position));
				} else {
              	   setTimeText("0:00");
				}

				if (audioService.isPlaying()) {
							
				   if (currentTimeView != null) {
					   currentTimeView.postDelayed(progressUpdater, 1000);						
				   }
				}
			} else {
             	setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		} 
	}

	/**
	 * The playlist is registered as the manager's current one before SAVE starts, since the intent
	 * carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.action.SAVE", null,
				this, Radio72153_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
 		Radio72153_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
 	}

	final PlaylistMode getPlaylistMode() {
		// The mode comes from the playlist, then the service, and falls back to SEQUENTIAL.
		PlaylistMode value = null;
		
		if (value == null) {
       	     if (playlist != null) {
                value = playlist.getPlaylistMode();
       	    } else if (audioService != null) {
       		    value = audioService.getPlaylistMode();
       	    } else {
       	    	value = PlaylistMode.SEQUENTIAL;
       	    }

		}
		return value;
	}
}
