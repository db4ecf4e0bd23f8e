/*
 * Runs a list screen that shows a playlist of radio tracks and drives a separate audio service to
 * play them. On creation it either builds the playlist from packaged track arrays or asks a
 * playlist manager service to load a saved JSON copy or expand one; the manager's broadcasts hand
 * the result back through a receiver that stores it in playlist and syncs it into the service.
 * onStart binds the audio and cache services and registers three receivers, and onStop undoes all
 * of this; the receivers and connection helpers read and write package-visible fields such as
 * audioService, seekBar, ticker and statusText. Clicks, list taps, context and options menus
 * become service intents or playlist changes, and list position and modes are kept in shared
 * preferences.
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

public class Radio72166 extends SherlockListActivity implements View.OnClickListener {
	private static boolean firstLaunch = true;
	
	/**
	 * Holds the list view state between onRestoreInstanceState and onResume, which applies it once
	 * and sets it back to null.
	 */
	private Parcelable listState;
	
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, or when that item is removed;
	 * showRefreshProgress falls back to the startProgressWhenReady flag while it is null.
	 */
	private MenuItem refreshMenuItem;
	
	private static ResourceLookup sLayoutHelper = new ResourceLookup();

	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once.
	 */
	int themeId = -1;
	
	/** The playlist shown in the list */
	Playlist playlist;
	
	/** Set while the activity is retained for a configuration change */
	private boolean retainingInstance;
    
    /** Blinks the time display while paused */
    ProgressTicker ticker = new ProgressTicker(new BlinkRunnableAlt(this));
	
    /** Handler for posting to the UI thread */
    private final Handler uiHandler = new Handler();
    /**
     * Posted on timeCurrentView one second later by updateNowPlaying, and only while the service
     * is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnableAlt(this);

    /** Offset added to list positions to get playlist indexes */
    private int listOffset;
    
    /** Result of playlist expansion is saved to external file and reloaded next time */
    private boolean playlistExpandable;
    
	/** The title of the current track or playlist or notice */
	String statusText;

    /** The interface to the service */
    AudioService audioService;
    
    /** Track the player type */
	private PlayerType playerMode = PlayerType.STREAM;

	/** Used to show status messages */
	private Toast statusToast = null;		

	/** Service binding status */
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before the connection reports back, so onStart does
	 * not bind a second time; onStop clears it only when serviceBound was true.
	 */
	private boolean bindRequested = false; 
	
    /** Whether current RINGTONE context menu item is enabled */
    private boolean ringtoneAllowed = false;

    /** Whether current NOTIFICATION SOUND context menu item is enabled */
    private boolean notificationSoundAllowed = false;

    /** Whether current ALARM SOUND context menu item is enabled */
    private boolean alarmSoundAllowed = false;

    /** Whether current SHARE context menu item is enabled */
    private boolean shareAllowed = true;

    /** Whether the ActionBar share provider has been enabled. */
    private boolean shareProviderEnabled = false;

    /** The view for the track info dialog */
    private View trackInfoView;
    
    /** The text that was displayed in the track info dialog */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    
    /**
     * Restored from the saved state; onPrepareDialog fills the track info dialog only while this
     * is true.
     */
    boolean showingTrackInfo;
    
    /** The current audio item being used to extract info */
    AudioItem trackInfoItem;
    
    /** Address of the last stream whose track info could not be read */
    volatile String lastFetchedHtml;

    /** Async tasks */
    private RadioCacheSyncTask2 expandTask;
    CacheMap cacheMap;
    LoadTask infoTask;
    
    /** Track UI state */ 
    boolean timeHidden = false;
    /**
     * When true, the next populateList call that has a playlist and a service may start track 0,
     * then clears it; onCreate starts it as false.
     */
    boolean pendingSelectionSync;
    /**
     * Remembers a spinner request made before the refresh menu item existed, so
     * onCreateOptionsMenu can start it later.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; set for expandable playlists.
     */
    private boolean needRefreshAction;
    	
	/** Player controls */
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView timeCurrentView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
    private ImageButton stopButton;
	
	/** Receiver for status updates */
	private Radio72166$AudioServiceReceiver audioServiceReceiver;
    private Radio72166$SetRingtoneReceiver setRingtoneReceiver;
    private Radio72166$PlaylistManagerReceiver playlistManagerReceiver;
	
	/** Connection to the audio service */
	private ServiceConnection playerConnection = new PlaybackServiceConnectionAlt(this);
	
	/**
	 * Null until the cache connection delivers the service; callers fall back to sending intents
	 * to the cache service instead.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);
	
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;

	// **************************************************************************************
	    
	/**
	 * Expand the playlist from the packaged track arrays and save it to a file.
	 */
	final void expandPlaylist() {
		// The intent is built first but sent only if the builder returns a playlist; the playlist
		// itself goes to the manager through its static setter, while the intent carries only
		// resource ids and the file name.
		Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72166.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio72166_PlaylistManager.class);  

		// No playlist provided so we have to make our own
        PlaylistBuilder builder = new PlaylistBuilder(this);
        // No tracks are given to the builder here; the manager gets them from the resource arrays
        // passed as extras.
        Playlist newPlaylist = builder
                .setSource("Radio72166/radio_playlist_241568_130378_72166")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(this.getClass().getName())
                .build();
        
        if (newPlaylist != null) {
    		// The playlist must be stored in the manager before startService so the expansion
    		// works on this object.
    		Radio72166_PlaylistManager.setPlaylist(newPlaylist);
    		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio72166_track_files);
    		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio72166_track_titles);
    		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio72166_track_descriptions);
    		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio72166_track_types);
    		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72166_playlist.json");
    		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            // The manager answers with PLAYLIST_EXPANDED or an ERROR broadcast, and the playlist
            // receiver hides the spinner started next in both cases.
            startService(intent);
            
    		// If the menu is not built yet, this only sets the deferred spinner flag.
    		showRefreshProgress();
    		
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // On failure the list is still populated with whatever the playlist field currently
            // holds.
            populateList(getListView());
        }
	}

	/** 
	 * Load the playlist data from a JSON file, this prevents the delay of
	 * playlist expansion. Once the activity is stopped then the playlist is 
	 * saved. 
	 */
	private void loadPlaylist(long maxAge) {
		// The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; the
		// receiver calls expandPlaylist for the second, so a missing or too old file leads to
		// expansion. maxAge is in milliseconds, so 86400000 is one day.
		Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72166.PlaylistManager.action.LOAD", null, this, Radio72166_PlaylistManager.class);  
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72166_playlist.json");
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/** 
	 * Save the playlist to a JSON file, this preserves the track data to 
	 * prevent the delay of playlist expansion when recreating the activity.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72166.PlaylistManager.action.SAVE", null, this, Radio72166_PlaylistManager.class);  
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72166_playlist.json");
		// The manager saves the playlist it holds statically, so the current one is put there
		// before the save intent starts.
		Radio72166_PlaylistManager.setPlaylist(playlist);
        startService(intent);
	}
	
	/**
	 * Load the list from the Playlist object 
	 */
    void populateList(ListView view) {
    	// With a null view nothing happens, not even the pending sync, so pendingSelectionSync
    	// stays set for a later call.
    	if (view == null)
    		return;
    	
        // The first call creates the adapter; later calls only swap its data set, so the same
        // adapter object stays attached to the list.
        if (getListAdapter() == null) {
	        PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist,  R.layout.audio_list_row_radio72166);
	        setListAdapter(playlistAdapter);
        } else {
        	// Just change the data set
	        PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
	        if (playlistAdapter != null) {
		        playlistAdapter.setPlaylist(playlist);
	        }
        }
        
        // Restore the list position
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
        	// Values written by savePlaybackState; both default to 0, which puts the first row at
        	// the top.
        	int savedListOffset = prefs.getInt("listIndex", 0);
        	int savedTop = prefs.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(savedListOffset, savedTop);
        }
        
        // Sync with previous playlist
        if (pendingSelectionSync && playlist != null && audioService != null) {
        	boolean playingThis = playlist.isSameAs(audioService.getPlaylist());
        	// && binds tighter than ||, so this plays track 0 when the service has played nothing yet, or
        	// when it is stopped on a different playlist.
        	if (audioService.isIdle() || audioService.isStopped() && !playingThis) {
        	   // Track 0 is read from the adapter, so the adapter created above must already hold
        	   // the playlist.
        	   playTrack(0);
        	}
        	
        	// Sync completed
        	pendingSelectionSync = false;
        }
    }

    /**
     * Show the track info dialog with the metadata or general information 
     */
    void showTrackInfo(final AudioItem item, StreamMetadata metadata) {
    	// Reset tasks
    	infoTask = null;
        // Clearing both fields means onSaveInstanceState no longer stores a pending item, so a
        // recreated activity will not treat the fetch as still running.
        trackInfoItem = null;
        
        // Display the info
		if (uiHandler != null) {
			// The dialog is shown from a message posted on the main thread's queue rather than
			// directly from the caller.
			uiHandler.post(new PlayTrackRunnableAlt(this, item, metadata));
		}
    }

    /**
     * Fill the track info texts from the item and the stream metadata
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
    	// empty() serves as a sentinel compared by reference, so an empty metadata object other
    	// than that instance still goes through the first branch.
    	if (metadata != null && metadata != StreamMetadata.empty()) {
    		String lineSeparator = System.getProperty("line.separator");
    		if (metadata.getSongTitle().length() > 0) {
    			// Example: item title "Jazz FM" and song title "Blue" give "Jazz FM", two line
    			// separators, then "Blue".
    			trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
    		} else {
    			trackInfoTitle = item.getTitle();
    		}
    		// A nonzero status shows the online text; the listener counts and bitrate follow on
    		// separate lines, each formatted from a string resource.
    		trackInfoShoutcast = new StringBuilder()
    				.append(metadata.getStatus() != 0
    						? getString(R.string.metadata_status_online)
    						: getString(R.string.metadata_status_offline))
    				.append(lineSeparator)
    				.append(getString(R.string.metadata_current_listeners,
    						Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
    				.append(lineSeparator)
    				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
    				.append(lineSeparator)
    				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
    				.append(lineSeparator)
    				.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
    				.toString();
    	} else {
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Artist, album and year are always blanked, so onPrepareDialog hides those three sections
    	// for every track.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	// The description comes from the item in both branches.
    	trackInfoDescription = item.getDescription();
    }
    
    /**
     * Set the type of playlist to use.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            // The activity's playlist and the service's playlist may be different objects, so the
            // mode is set on each one that exists.
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
        	servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
        	servicePlaylist.setPlaylistMode(mode);
        }
        
        // Save
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
            	editor.putString("PLAYLIST_MODE", mode.name());
            	editor.commit();
            }
        }
        
        // A null or empty message means the change is silent, as it is for the options menu items.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Set the repeat mode to use.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // The service and the local playlist are both updated, so the mode holds whichever of them
        // is used next.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        // Save
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
            	editor.putString("REPEAT_MODE", mode.name());
            	editor.commit();
            }
        }
        
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
	/**
	 * Exactly one of play and pause is shown when both exist: pause only when loaded is true and
	 * the service is playing this playlist. Example: loaded is true but the service plays another
	 * list, so play is shown.
	 */
	void updatePlayPauseButtons(boolean loaded) {
        boolean showPause = loaded && isServicePlayingThis();
        // Buttons are looked up lazily in case they were not found yet.
        if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
	        if (showPause) {
	            playButton.setVisibility(View.GONE);
	        } else {
	        	playButton.setVisibility(View.VISIBLE);
	        }
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
	        if (showPause) {
	        	pauseButton.setVisibility(View.VISIBLE);
	        } else {
	        	pauseButton.setVisibility(View.GONE);
	        }
        }
    }

    /**
     * Whether the file for the given address is in the audio cache
     */
    boolean isCached(String uri) {
    	// Short-circuiting returns false without touching the file system when there is no cache
    	// service or the address is null or empty.
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Returns true only for a non-null value that differs from lastFetchedHtml; null returns
     * false. Example: with lastFetchedHtml "a", passing "a" gives false and "b" gives true.
     */
    boolean isNewHtml(String html) {
    	boolean isNew = true;
    	
    	if (html != null) {
    		if (html.equals(lastFetchedHtml)) {
    			isNew = false;
    		}
    	} else {
    		isNew = false;
    	}
    	
    	return isNew;
    }

    static boolean syncPlaybackState() {
    	return true;
    }

    static RepeatMode getDefaultRepeatMode() {
    	return RepeatMode.OFF;
    }

	/**
	 * position is used both as a playlist index and as an adapter position, so the list adapter
	 * must already be set.
	 */
	void playTrack(int position) {
        
        if (playlist != null) {
        	// The current index moves even when the service is not connected yet.
        	playlist.setCurrentIndex(position);
        }
        
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			// Update player states
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoResume(false);
			
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", position);
			startService(intent);		
			// updateNowPlaying sets the title only while trackTitleView is null, so clearing it
			// lets the next update write the new track's title.
			trackTitleView = null;
			// If the service is not bound yet, the same play intent is used to bind; otherwise the
			// display is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Point the service playlist at the same track as the given playlist and hand it to the service
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens unless both the service and the new playlist exist; if the service has
		// no playlist yet, the new one is handed over directly.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service's list is not identical to the current playlist field, the
				// track index is carried over only if it is the same as the new list; any other
				// list returns before anything is handed to the service.
				if (!servicePlaylist.isIdentical(playlist)) {
					// A completely different list is left alone
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The same track is playing, point the list to it
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service list's own index is trusted only if it points at the item the
					// service is actually playing; otherwise the playing item is searched in the
					// new list by item, then by address.
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						// Find the index by matching the playing track with the list
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							trackIndex = newPlaylist.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index that is still -1 or out of range is not applied, and the new list
					// keeps its own current index.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Each list must be in sync with the player state
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Setting the playlist and then notifying is the same pair of calls used before every
			// play, pause or stop request in this class.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

    /**
     * Displays a message, by default a Toast.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            // One Toast is created lazily and reused, so a new message replaces the shown text
            // instead of queueing another toast.
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }
	
	/**
	 * The time view is looked up lazily, and the text is dropped if the layout has no such view.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
    
    /**
     * Convert a type to a localized string
     */
    private String soundTypeName(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }
    
	/**
	 * Display the title of the track
	 */
	final void setTrackTitle(String text) {
		// Save text
		statusText = text;
		
		// Update UI
		if (trackTitleView == null) {
			// statusText is saved before the view check, so the title survives into the saved
			// state even when the view is missing.
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Get the playlist mode to use
	 */
	final PlaylistMode getPlaylistMode() {
		// Defaults to sequential
		PlaylistMode playlistMode = null;
        // The mode is taken from the playlist, then the service, and otherwise SEQUENTIAL.
        if (playlistMode == null) {
	        if (playlist != null) {
	        	playlistMode = playlist.getPlaylistMode();
	        } else if (audioService != null) {
	        	playlistMode = audioService.getPlaylistMode();
	        } else {
	        	playlistMode = PlaylistMode.SEQUENTIAL;
	        }
        }
        
        return playlistMode;
	}
	
	final boolean isServicePlayingThis() {
		// False when either the service or the playlist is missing; otherwise it depends on the
		// playlist comparing the same as the service's list.
		boolean playingThis = (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));    			
		return playingThis;
	}
	
	private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony, so the ringtone option stays
        // available; only PHONE_TYPE_NONE returns false.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE; 
    }
	
	/**
	 * Text comes first from the service's current track, then from the playlist's current item,
	 * then from the app title. Example: now playing "Song" with an item that includes its address
	 * gives the listening_to text for "Song", a space, then the address.
	 */
	private Intent createShareIntent() {
		String actionText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			// The no-track placeholder is never shared as a track title.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				actionText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.includeUriInShare()) {
				if (actionText.length() > 0) {
					actionText = actionText + " ";
				}
				actionText = actionText + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// No currently playing song, tell friend what was last song listened to
			AudioItem item = playlist.getCurrentItem();
			actionText = buildListeningText(item);
		}
		String trackText = actionText;
		// Empty text falls back to the app title from ActionBarHelper.
		if (trackText.length() == 0) {
			String title = ActionBarHelper.getAppTitle(this, themeId);
			trackText = getString(R.string.listening_to, title);
		}
		
		// Create the intent
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackText);
        
        return intent;
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	

	/**
	 * Add common menu options
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {        
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share item is kept only when the share provider is enabled and is removed otherwise.
        if (shareProviderEnabled) {
        	MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
	        	ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
	        	if (shareProvider != null) {
	                shareProvider.setShareHistoryFileName("share_history.xml");
	        		// The share intent is built once here, when the menu is created.
	        		shareProvider.setShareIntent(createShareIntent());
	        	}
	        }
        } else {
        	menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
    	// The refresh item exists only when needRefreshAction is set; removing it also leaves
    	// refreshMenuItem null, so any later spinner request is only deferred.
    	if (needRefreshAction) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        // A spinner requested before the menu existed is started now that the item is
	        // available.
	        if (startProgressWhenReady) {
	        	showRefreshProgress();
	        }
    	} else {
    		refreshMenuItem = null;
	        menu.removeItem(R.id.refresh);
    	}
	    
        return super.onCreateOptionsMenu(menu);
	}
	
    // **************************************************************************************
	
	private void showRefreshProgress() {
        // Without a menu item the request is remembered and replayed by onCreateOptionsMenu.
        if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		startProgressWhenReady = false;
        } else {
        	startProgressWhenReady = true;
        }
	}
	
	final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(null);
        }
        // The deferred flag is always cleared, so a spinner hidden before the menu exists will not
        // appear later.
        startProgressWhenReady = false;
	}

	/**
	 * Show the current track title and position and schedule position updates
	 */
	final void updateNowPlaying() {
		// Nothing is updated unless the service is connected and playing this playlist.
		if (audioService != null && isServicePlayingThis()) {
			if (audioService.hasCurrentTrack()) {
				// The title is set only when the view has not been looked up since the last reset,
				// so repeated updates do not overwrite titles set by broadcasts.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 from the service is shown as 0:00.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					// The next position update is scheduled one second ahead, and only while the
					// service reports playing.
					timeCurrentView.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			// The buttons follow isPlaying, so pause shows only while audio is actually playing.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	
	/**
	 * Build the beginning of the text used when sharing with information about current listening
	 */
	private String buildListeningText(AudioItem item) {
        // Tell the user what track is playing and where
        String currentTrack = "";
        if (item != null) {
	        // Track name
        	currentTrack = item.getTitle();
	        if (currentTrack != null && currentTrack.length() > 0) {			        
		        // Start with the track name 
		        String albumName = item.getAlbum();
		        // trackNumber holds the artist value returned by getArtist.
		        String trackNumber = item.getArtist();
		        String year = item.getYear();
		        boolean hasAlbum = albumName != null && albumName.length() > 0;
		        boolean hasTrackNumber = trackNumber != null && trackNumber.length() > 0;
		        boolean hasYear = year != null && year.length() > 0;
		        if (hasAlbum || hasTrackNumber || hasYear) {
		        	currentTrack += " (";
			        if (hasAlbum) {
			        	currentTrack += albumName;
			        	if (hasTrackNumber) {
			        		currentTrack += ", " + trackNumber;
			        	}
			        	if (hasYear) {
			        		currentTrack += ", " + year;
			        	}
			        } else if (hasTrackNumber) {
			        	currentTrack += trackNumber;
			        	if (hasYear) {
			        		currentTrack += ", " + year;
			        	}
			        } else if (hasYear) {
			        	currentTrack += year;
			        }
		        	currentTrack += ")";
		        }	    
		        // The address is added only for items that allow it in shares, with a space after
		        // any text before it.
		        if (item.includeUriInShare()) {
		        	if (currentTrack.length() > 0) {
		        		currentTrack += " ";
		        	}
		        	currentTrack += item.getUri();
		        }
        	} else {
		        // No title, use the file name
        		String fileName = item.getUri();
		        if (fileName != null && fileName.length() > 0) {
		        	currentTrack = item.getUri();
		        } else {
		        	currentTrack = "";
		        }
        	}			        
        }
        
        // Assemble the text we are listening to, even if there is no track
        return getString(R.string.listening_to, currentTrack);
	}

	/**
	 * Set the selected track as a ringtone, notification or alarm sound
	 */
	private void setAsSound(final int position, int type) {
		// Make sure external storage is available
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Setting a sound is supported	
			if (playlist != null) {
				
				// Get the audio file to use
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
						// The item, playlist folder and sound type go to SetRingtoneService, whose
						// result broadcasts reach SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class); 
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", type);
						
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// External storage is required to set the ringtone
			String soundTypeName = soundTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName), Toast.LENGTH_LONG).show();
		}
	}
	

	// **************************************************************************************

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Inflate the radio controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// NO_ID keeps the inflated controls' own id instead of replacing it.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// ColorParser throws IllegalArgumentException for text it cannot parse,
						// which leaves the layout's color in place.
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
			}
		}
		
		// The controls are inflated before these lookups so the buttons come from the stub layout;
		// each one found gets this activity as its click handler.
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
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		// The theme is resolved only once, while themeId is still -1.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, sLayoutHelper.lookup(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		// Registering the list makes long presses on rows call onCreateContextMenu.
		registerForContextMenu(listView);
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		
		// Restore the track info state
		boolean trackInfoRequested;
		// The track info fields and refresh flags come back from the saved state, using the same
		// keys onSaveInstanceState writes.
		if (savedInstanceState != null) {
			boolean showing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastFetchedHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastFetchedHtml;
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// The track info counts as requested when a fetch was pending or the dialog was
			// showing.
			trackInfoRequested = trackInfoItem != null ? true : showing;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The saved title is shown only when one was stored.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoRequested = false;
		}
		
		pendingSelectionSync = false;
		// While the manager is already loading or expanding, no new request is sent; its broadcast
		// will deliver the playlist.
		if (!Radio72166_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandable playlists go through the manager; others are built here directly from the
			// track arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio72166_track_types, R.array.Radio72166_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A one-day maximum age is used normally, and 0 is passed instead when track info
				// was showing or being fetched.
				loadPlaylist(!showingTrackInfo && !trackInfoRequested ? 86400000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this)
						.setSource("Radio72166/radio_playlist_241568_130378_72166")
						.setTracks(this, R.array.Radio72166_track_files, R.array.Radio72166_track_titles,
								R.array.Radio72166_track_descriptions, R.array.Radio72166_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName())
						.build();
				populateList(listView);
			}
		} else {
			// On a fresh start the flags are worked out from the resources, while on recreation
			// they were restored above.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio72166_track_types, R.array.Radio72166_track_files);
			}
			// Only a running expansion shows the spinner; a running load does not.
			if (Radio72166_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.showEulaIfNeeded(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	// **************************************************************************************
	// Build the menu that allows user to select ring tone for list item.
	
	@Override public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position is the row; adding listOffset gives the playlist index. The row itself is
		// stored as the item id and the group picks the action, and onContextItemSelected adds
		// listOffset again. Example: offset 2 and row 3 give index 5.
		int position = info.position + listOffset;
		
		// Add the options
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The track info entry is offered only when the row has an item.
				menu.add(6, info.position, 0,  R.string.audio_context_menu_track_info);				
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

        	// Make ringtone an option (or not)
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
		    
			// SHARE - tell a friend what track is being listened to
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}


	@Override public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean handled = true;
	    
	    // The item id carries the row position; -1 is passed to the superclass.
	    int position = item.getItemId();
	    if (position != -1) {
			position += listOffset;
			
	    	switch (item.getGroupId()) {
	    		// Deletes the row's cached file, through the bound cache service when connected,
	    		// otherwise through a DELETE intent.
	    		case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(audioItem.getUri());
							} else {
				                Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
				                startService(intent);
							}
						}
					}
					break;
	                
	            // Starts a download with autoplay, and only for cacheable items that are not live
	            // streams; without a bound cache service it sends a DOWNLOAD intent instead.
	            case 11:
	                if (playlist != null) {
	                    AudioItem audioItem = playlist.getItem(position);
	                    if (audioItem != null) {
	                    	if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
		                    	if (audioCacheService != null) {
		                    		audioCacheService.startDownload(audioItem.getUri(), false, true);
		                    	} else {
					                Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		                            intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
		                            intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
					                startService(intent);
		                    	}
	                    	}
	                    }
	                }
	                break;
	                
	            // Same as the previous case but without autoplay.
	            case 12:
	                if (playlist != null) {
	                    AudioItem audioItem = playlist.getItem(position);
	                    if (audioItem != null) {
	                    	// Can only cache files that aren't streams
	                    	if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
		                    	if (audioCacheService != null) {
		                    		audioCacheService.startDownload(audioItem.getUri(), false, false);
		                    	} else {
					                Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		                            intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
		                            intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
					                startService(intent);
		                    	}
	                    	}
	                    }
	                }
	            	break;
	            
	            // Cancelling needs a bound cache service; there is no intent fallback here.
	            case 13:
	            	if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
	            	}
					break;

	            case 14:
	                playTrack(position);
	            	break;
	            case 15:
	                playTrack(position);
	            	break;
	            case 6:
	                if (playlist != null) {
	                    AudioItem audioItem = playlist.getItem(position);
	                    if (audioItem != null) {
	                    	audioItem.getTrackType().isLiveStream();
	                    	
	                    	// trackInfoItem must be set before showDialog because onPrepareDialog
	                    	// for the progress dialog reads it to start the fetch.
	                    	trackInfoItem = audioItem;
	                    	showDialog(3);
	                    }     	
	                }     
	            	break;
	            	
	            case 1:
	            	// The allowed flags are checked again here, not only when the menu was built.
	            	if (ringtoneAllowed) {
	            		setAsSound(position, RingtoneManager.TYPE_RINGTONE);
	            	}
	            	break;
	            	
	            case 2:
	            	if (notificationSoundAllowed) {
	            		setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
	            	}
	            	break;

	            case 3:
	            	if (alarmSoundAllowed) {
	            		setAsSound(position, RingtoneManager.TYPE_ALARM);
	            	}
	            	break;

	            case 4:
	            	if (shareAllowed) {
						Intent intent = null;
						if (playlist == null) {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						} else {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String listeningTo = buildListeningText(audioItem);
								String trackTitle = listeningTo;
								// This fallback runs only if buildListeningText returns an empty
								// string.
								if (trackTitle.length() == 0) {
									String title = ActionBarHelper.getAppTitle(this, themeId);
									trackTitle = getString(R.string.listening_to, title);
								}
								
		                        // Create the intent
								intent = new Intent(Intent.ACTION_SEND);
		                        intent.setType("text/plain");
		                        intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						
		                if (intent != null) {
		                	startActivity(intent);
		                }
	            	}
					break;
					
	            case 16:
	            	// Pause applies only when the row is the current track of the playlist the
	            	// service is playing.
	            	if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
		    			audioService.notifyPlaylistChanged();
		    			audioService.setAutoResume(false);
	                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                    startService(intent);
	            	}
	            	break;
	            	
	            case 17:
	            	// Stop uses the same condition as pause.
	            	if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
		    			audioService.notifyPlaylistChanged();
		    			audioService.setAutoResume(false);
	                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	                    startService(intent);
	            	}
	            	break;
	            	
	            case 18:
	            	if (audioService != null && playlist != null) {
	            		// Resetting the position clears the service position when the row is
	            		// playing, and sets cached progress to 0 whenever a cache service exists;
	            		// the list redraws only if either happened.
	            		boolean playing = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
		    			boolean refresh = false;
		        		if (playing) {
			    			audioService.notifyPlaylistChanged();
			    			audioService.setAutoResume(false);
			    			audioService.clearPosition();
			    			if (audioCacheService != null) {
			    				audioCacheService.setProgress(playlist.getUri(position), 0);
			    			}
			    			refresh = true;
		        		} else if (audioCacheService != null) {
		    				audioCacheService.setProgress(playlist.getUri(position), 0);
        					refresh = true;
		        		}
        				if (refresh) {        					
				            BaseAdapter adapter = (BaseAdapter) getListAdapter();
				            if (adapter != null) {
				            	adapter.notifyDataSetChanged();
				            }
        				}
	            	}
	            	break;
	            	
	            default:
	                handled = super.onContextItemSelected(item);
	                break;
	        }
	    } else {
	        handled = super.onContextItemSelected(item);    
	    }

	    return handled;
	}

	// **************************************************************************************
	// Dialogs

	@Override protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// Dialog 0 is the about dialog, 2 shows track info and 3 is the progress shown while
			// fetching.
			case 0:
				dialog = AboutDialog.createAboutDialog(this);
				break;
			case 2:
				// The inflated view is kept so onPrepareDialog can fill it each time the dialog is
				// shown.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new RadioDialogOkListener(this))
						.setOnCancelListener(new RadioCancelListener(this))
						.create();
				break;
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog is handled by RadioDownloadCancelListener.
				progressDialog.setOnCancelListener(new RadioDownloadCancelListener(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Fill the track info dialog
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						// An empty title shows the no-title string rather than an empty field.
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Restore the scroll position
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Restoring is posted to the view's queue rather than done at once, so
							// it runs after the new text is applied.
							scrollView.post(new RadioScrollTask(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Start reading the track info
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						trackInfoItem = item;
						RadioTrackListener listener = new RadioTrackListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						infoTask = task;
						task.execute(new String[]{item.getUri()});
					} else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					trackInfoItem = item;
					RadioInfoCallback listener = new RadioInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(listener);
						infoTask = task;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "music" and file "a.mp3" give "music/a.mp3"; a null
							// or empty folder gives "a.mp3".
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new RadioPlayTask(this, item));
							}
						}
					} else {
						UrlLoadTask task = new UrlLoadTask(listener);
						infoTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else if (uiHandler != null) {
				// Without an item, RadioTrackErrorTask is posted.
				uiHandler.post(new RadioTrackErrorTask(this));
			}
		}
	}
	
	// **************************************************************************************

	// **************************************************************************************
	// Menu Handling
	
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = true;
	    switch (item.getItemId()) {
	    	case R.id.stop:
    	    	if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
    	    	}
    	    	break;
    	    	
	    	case R.id.refresh:
    	    	// The list position is saved before expanding, so populateList can restore it when
    	    	// the expanded playlist arrives.
    	    	savePlaybackState();
	    		expandPlaylist();
	    		break;
	    		
	    	case R.id.share:
				startActivity(createShareIntent());
	    		break;
	    		
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                // handled stays false after changing shuffle, so the item is also passed to
                // ActionBarHelper and the superclass.
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
        		break;
        		
            case R.id.repeat_mode_off:
                // Repeat items are treated as handled only when a playlist exists.
                if (playlist != null) {
                	setRepeatMode(RepeatMode.OFF, null);
                } else {
                	handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                	handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                	handled = false;
                }
                break;      
                
            case R.id.goto_current_track:
            	if (playlist != null) {
            		int current = playlist.getCurrentIndex();
            		if (playlist.isValidIndex(current)) {
            			// The list row is the playlist index minus listOffset; break is reached
            			// only for a valid index.
            			getListView().setSelection(current - listOffset);
            			break;
            		}
	            }
        		// This toast is shown when there is no valid current track.
        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

	    	default:
	    		handled = false;
	    }

	    // Must check specific options first before calling this generic one
	    return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
    @Override
    public void onBackPressed() {
    	LifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    }
	
	
    /**
     * Called after startActivityForResult() is complete to respond to the user's actions.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    // **************************************************************************************

	
	// **************************************************************************************
	// Orientation Handling
	
    @Override public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
        // Save the list position and state
        listState = getListView().onSaveInstanceState();
        // The list state goes into the bundle and comes back in onRestoreInstanceState.
        outState.putParcelable("listState", listState);
        
        // Save the track info state
        if (trackInfoItem != null) {
        	// A pending fetch item is saved only while one exists; onCreate treats its presence as
        	// a request for track info.
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastFetchedHtml);
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
        	if (trackInfoView != null) {
	            View scrollView = trackInfoView.findViewById(R.id.scrollview);
	            if (scrollView != null) {
	            	// The scroll position is read from the live view only while the dialog is
	            	// showing; otherwise nothing is stored and onCreate reads 0.
	            	trackInfoScrollY = scrollView.getScrollY();
	        		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	            }
        	} 
        }
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Save the refresh state
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		// Just save the status text to re-show it later
		outState.putString("StatusText", statusText);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Kept until onResume applies it to the list.
    	listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Called when the activity is temporarily destroyed to allow for configuration changes
     */
    @Override public Object onRetainNonConfigurationInstance() {
    	retainingInstance = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
	@Override protected void onRestart() {
		super.onRestart();
		
		// Force a refresh 
	    if (playlistExpandable) {
		    // Only expandable playlists are refreshed: EXPANDED triggers a new expansion and SAVED
		    // a load with a one-day maximum age; any other status does nothing.
		    LifecycleHelper.onRestart();
		    PlaylistStatus playlistStatus = Radio72166_PlaylistManager.readStatus(this);
		    if (playlistStatus == PlaylistStatus.EXPANDED) {
			    expandPlaylist();
		    } else if (playlistStatus == PlaylistStatus.SAVED) {
			    loadPlaylist(86400000L);
		    }
        }
	}

	@Override protected void onResume() {
		super.onResume();
		
		// Restore the list state
		if (listState != null) {
			// Applied once, then dropped so a later resume does not restore the list again.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position and track are stored on every pause, so populateList can restore them.
		savePlaybackState();
		retainingInstance = false;
	}
	
	@Override
	protected void onDestroy() {
    	LifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
		AudioService audioService = this.audioService;
    	    	
    	// Cancel the track info task and clear resources
    	if (infoTask != null) {
    		// cancel(true) also asks the task to interrupt its worker thread.
    		infoTask.cancel(true);
    		infoTask = null;
        }
    	trackInfoItem = null;
		// Code that checks audioService for null treats the service as gone from here on.
		this.audioService = null;
		
		// The album art drawables are detached so the view no longer holds onto them.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}


	@Override protected void onStart() {
		// Activity must be started before being bound
		super.onStart();

    	LifecycleHelper.onStart(this);
		
    	// The theme is applied again on every start.
    	ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
    	
		// Get the preference
		playerMode = PodcastPreferences.getDefaultPlayMode(this);
    	
		// Bind to the service (start it)
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			
			Intent intent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start with no guard, matching the unconditional
		// unbind in onStop.
		bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		
		// Register to get service status
		if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio72166$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
		}
		        
		// Register to get SetRingtoneService status
        if (setRingtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio72166$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
	        	registerReceiver(setRingtoneReceiver, filter);
	        }
        }
        
        if (playlistManagerReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.Radio72166.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev130378.app241568.Radio72166.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev130378.app241568.Radio72166.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev130378.app241568.Radio72166.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev130378.app241568.Radio72166.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Radio72166$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	        	registerReceiver(playlistManagerReceiver, filter);
	        }
        }
        
		// Immediately set up the UI
        updateNowPlaying();
	}


    @Override protected void onStop() {
		super.onStop();
		
        // Save the playlist away last time to restore play position
        if (playlistExpandable && !Radio72166_PlaylistManager.isSavingOrExpanding(this)) {
    		savePlaylist();
        }
        
		if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }
    	
		// Disconnect the service and clear resources
		unbindService(cacheConnection);
        // The player connection is unbound only when bound, and both binding flags are cleared so
        // the next onStart binds again.
        if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
        }
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
        if (setRingtoneReceiver != null) {
        	unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
		// The views are forgotten so later code looks them up again; the receiver's Stopped case
		// looks up the seek bar again.
		trackTitleView = null;
        seekBar = null;
        
        // Hiding the spinner here also drops any deferred request.
        hideRefreshProgress();
        
    	LifecycleHelper.onStop(this);
    }
	
	@Override protected void onUserLeaveHint() {
	}

    // **************************************************************************************


    
    // **************************************************************************************
	// Option and context menu handling
	
    /**
     * Called when a song list item is selected.
     */
	@Override protected void onListItemClick(ListView parent, View view, int position, long id) {
		// Adds listOffset to turn the row into a playlist index; negative results are ignored.
		int listPosition = position + listOffset;
		if (listPosition >= 0) {
			playTrack(listPosition);
		}
		super.onListItemClick(parent, view, position, id);
	}

	// **************************************************************************************
	
	// **************************************************************************************
	// Button and keys
	
    /**
     * Handles button click events.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The current playlist index is sent, or 0 when there is no playlist.
                    intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", (playlist != null ?  playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
            	// Previous and next go to the service only when it plays this playlist; otherwise
            	// they just move the local list index and redraw the list.
            	if (isServicePlayingThis()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);			    	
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
            	if (isServicePlayingThis()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
    	    	} else if (playlist != null) {
	        		// Playlist only
	            	playlist.next(AdvanceReason.MANUAL);
	        		BaseAdapter adapter = (BaseAdapter) getListAdapter();
	        		if (adapter != null) {
	        			adapter.notifyDataSetChanged();
	        		}
	            } else {
	            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }

            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The current mode is read from the saved setting, and each click moves to the next one.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // Each click moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back
                // to OFF, with a toast for each.
                switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                    
                default:
                	break;
                }
            }
        }
    }

    // **************************************************************************************
    
	/**
	 * Save the playback state 
	 */
	private void savePlaybackState() {
		// Save the List Position and track if it is not empty
    	int listIndex = getListView().getFirstVisiblePosition();
        // The top offset is the first child's pixel offset, negative when that row is partly
        // scrolled off. Example: row 7 scrolled 20 px up stores 7 and -20, which populateList
        // later passes to setSelectionFromTop.
        View topItem = getListView().getChildAt(0);
        int listTop = (topItem == null) ? 0 : topItem.getTop();
        
        // Store UI states
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
	            editor.putInt("listIndex", listIndex);
	            editor.putInt("listTop", listTop);
	            // The player state and current track are stored only when a playlist exists.
	            if (playlist != null) {
		            editor.putString("playerState", playlist.getPlaybackState().name());
		            editor.putInt("currentTrack", playlist.getCurrentIndex());
	            }
	            editor.commit();
            }
        }
	}
    
}
