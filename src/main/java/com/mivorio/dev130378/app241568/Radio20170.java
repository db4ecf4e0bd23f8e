/*
 * Shows a radio playlist in a list and controls playback through a bound AudioService, with an
 * AudioCacheService used for downloads. The playlist either comes straight from resource arrays
 * or, when expandable, is loaded, expanded and saved by the Radio20170_PlaylistManager service.
 * That service's broadcasts return through Radio20170$PlaylistManagerReceiver, which replaces the
 * shared playlist field. onStart binds both services and registers the three receivers, and onStop
 * saves, unbinds and unregisters them, so service-driven updates happen only between those calls.
 * Playback commands go to the service as intents, and the screen follows the service only while
 * isPlayingFromService holds.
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
import android.text.format.DateUtils;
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

public class Radio20170 extends SherlockListActivity implements View.OnClickListener {
	static boolean sFirstRun = true;
	
	/**
	 * Shared by every instance; onCreate uses it to resolve the button_grid resource for the home
	 * button.
	 */
	private static ResourceLookup sThemeHelper = new ResourceLookup();

	/**
	 * Playlist shown by the list adapter. It is replaced when the playlist manager reports a load
	 * or expansion, and it is compared with the service's playlist by isSameAs to decide whether
	 * the screen mirrors playback.
	 */
	Playlist playlist;
	
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing. It is saved in
	 * the bundle and compared with the no_track string by the audio receiver.
	 */
	String statusText;

	/**
	 * Null until assigned and again after onDestroy; each use in this class first checks it for
	 * null or goes through isPlayingFromService.
	 */
	AudioService audioService;
	
	/**
	 * Each flag gates both the matching context menu entry and its handler in
	 * onContextItemSelected.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	
	/**
	 * shareAllowed gates the Share context entry; showShareAction decides whether the options menu
	 * keeps its share item with a ShareActionProvider or removes it.
	 */
	private boolean shareAllowed = true;
	private boolean showShareAction = false;
	boolean timeHidden = false;

	/**
	 * True when the resource arrays describe a playlist that the manager must expand. It drives
	 * loading in onCreate, saving in onStop and reloading in onRestart, and it is saved under
	 * CAN_REFRESH_KEY.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Added to list row positions to get playlist indexes and subtracted to go back; with the
	 * default 0, rows and indexes match.
	 */
	private int listOffset;
	
	boolean isReady;

	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Null while the cache service is not bound; download and delete actions then fall back to
	 * startService intents.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Created and registered in onStart, then unregistered and nulled in onStop, so a null field
	 * means the receiver is not registered.
	 */
	private Radio20170$AudioServiceReceiver audioServiceReceiver;
	private Radio20170$SetRingtoneReceiver setRingtoneReceiver;
	private Radio20170$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * One Toast object reused by showToast for every message.
	 */
	private Toast toast = null;
	
	/**
	 * Track info dialog content, inflated in onCreateDialog and filled in onPrepareDialog.
	 */
	private View trackInfoView;
	/**
	 * Track info dialog state; each value is written to the bundle in onSaveInstanceState and read
	 * back in onCreate so the dialog can be refilled after recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Item whose info is being fetched, and its running task. pendingItem is saved in the bundle
	 * so the item survives recreation. Both are cleared when loadTrackInfo runs or an asset fetch
	 * fails.
	 */
	AudioItem pendingItem;
	LoadTask pendingTask;
	
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper before theming the action
	 * bar.
	 */
	int themeId = -1;

	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask metadataTask;
	
	/**
	 * Volatile, so a write on any thread is visible to the UI thread. A URI equal to this value is
	 * not fetched again, as decided by isNewTrack; the value is saved under BAD_HTML_KEY.
	 */
	volatile String lastBadHtml;
	
	/**
	 * Bundle keys: each is written in onSaveInstanceState and read in onCreate, so both sides must
	 * use the same constant.
	 */
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String BAD_HTML_KEY = "LastBad7Html";
	private static final String ITEM_TO_FETCH_KEY = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String PROGRESS_WANTED_KEY = "StartProgressWhenActionReady";	
	private static final String REFRESH_NEEDED_KEY = "NeedRefreshAction";	
	private static final String CAN_REFRESH_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";
	
	/**
	 * Created while the activity is constructed, so it posts to the main thread; track info
	 * results and errors reach the UI through it.
	 */
	private final Handler mainHandler = new Handler();
	
	/**
	 * Display rotation recorded at creation, or -1 when no display is available.
	 */
	private int rotation = -1;
	
	/**
	 * Keys in the shared preferences file written by setPlaylistMode and setRepeatMode; the repeat
	 * key also seeds the repeat button's cycle in onClick.
	 */
	private static final String PREF_KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_KEY_REPEAT_MODE = "REPEAT_MODE";
    
    /**
     * Managed dialog ids handled in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
	/**
	 * serviceBinding marks a bind request in flight so that onStart does not bind twice; onStop
	 * clears both flags only when serviceBound is set.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	/**
	 * Connection for the audio service, used by onStart and playTrack and released in onStop.
	 */
	private ServiceConnection audioConnection = new PlaylistServiceConnection(this);
	

    /**
     * Called on first creation of this activity.
     *
     * @param savedInstanceState - a Bundle with the activity's state when
     * last running.
     */
	@Override public void onCreate(final Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls stub is optional. When present it is inflated with the radio controls
		// layout, and -1 (View.NO_ID) keeps the id defined inside that layout.
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.radio_controls);
			musicControlsStub.setInflatedId(-1);
			View controls = musicControlsStub.inflate();
			if (controls == null) {
				musicControlsStub.setVisibility(View.GONE);
			} else {
				TextView view = (TextView) controls.findViewById(R.id.track_title);
				if (view != null) {
					// A parse failure leaves the title at its layout colour.
					try {
						view.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) { }
				}
			}
		}
		
		// Buttons are cached and routed to onClick; updatePlayButtons looks the same fields up
		// again if they are still null.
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
		
		if (themeId == -1) {
	    	themeId = ActionBarHelper.getThemeId(this);
		}

	    ActionBar actionBar = this.getSupportActionBar();
	    if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, sThemeHelper.lookup(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
	    }
		ListView listView = getListView();

		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
			    
		boolean wantTrackInfo = false;
		// Restores what onSaveInstanceState wrote; wantTrackInfo is true when a fetch was pending
		// or the info dialog was open.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			lastBadHtml = savedInstanceState.getString(BAD_HTML_KEY);
			String debugMessage = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable(ITEM_TO_FETCH_KEY);
			wantTrackInfo = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			// A restored title is pushed to both the view and statusText at once.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWanted = savedInstanceState.getBoolean(PROGRESS_WANTED_KEY);
			refreshNeeded = savedInstanceState.getBoolean(REFRESH_NEEDED_KEY);
			playlistExpandable = savedInstanceState.getBoolean(CAN_REFRESH_KEY);
		}
		// needsSync starts false, so a refreshList triggered here never starts playback by itself.
		needsSync = false;
		// When the manager is already loading or expanding, nothing new is started; its broadcast
		// delivers the playlist later.
		boolean loading = Radio20170_PlaylistManager.isLoadingOrExpanding(this);
		if (!loading) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio20170_track_types, R.array.Radio20170_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// Normal starts accept a saved playlist up to a day old; when the track info
				// dialog will reappear the limit drops to 0.
				long maxAge = (!showingTrackInfo && !wantTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0;
				loadPlaylist(maxAge);
			} else {
				// A playlist that needs no expansion is built directly from the resource arrays
				// and shown at once.
				playlist = new PlaylistBuilder(this).
					setSource("Radio20170/radio_playlist_241568_130378_20170").
					setTracks(this, R.array.Radio20170_track_files, R.array.Radio20170_track_titles, R.array.Radio20170_track_descriptions, R.array.Radio20170_track_types).
					setExpandMode(ExpandMode.AUTOMATIC).
					setPlaylistMode(getPlaybackMode()).
					setRepeatMode(RepeatMode.OFF).
					setOwnerClass(getClass().getName()).
					build();
				refreshList(listView);
			}			
		} else {
			// After recreation the bundle has already restored these flags, so they are recomputed
			// only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio20170_track_types, R.array.Radio20170_track_files);
				refreshNeeded = playlistExpandable;
			}				
			// showProgress only records the request if the refresh menu item does not exist yet;
			// onCreateOptionsMenu then applies it.
			if (Radio20170_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
	    
		ScreenHelper.showEulaIfNeeded(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
        	rotation = display.getRotation();
        }
	}

	/**
	 * Creates the PlaylistAdapter on first use and otherwise swaps the playlist into it, then
	 * restores the scroll position stored by savePosition. Once needsSync is set and a service is
	 * present, it starts track 0 if the service is idle, or stopped on a different playlist. It
	 * clears needsSync either way, so this happens at most once per request.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio20170));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);				
				}
			}
		    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		    if (preferences != null) {
		        int position = preferences.getInt("listIndex", 0);
		        int top = preferences.getInt("listTop", 0);
		        // A missing entry gives row 0 at offset 0, the top of the list.
		        getListView().setSelectionFromTop(position, top);
		    }
		    if (needsSync && playlist != null && audioService != null) {
	    		boolean containsCurrent = playlist.isSameAs(audioService.getPlaylist());
	    		if (audioService.isIdle() || (audioService.isStopped() && !containsCurrent)) {
	    			playTrack(0);
	    		}
	    		needsSync = false;
	    	}
		}
	}
	
	@Override public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
    
	@Override protected void onListItemClick(final ListView l, final View v, int position, final long id) {
		// Rows map to playlist indexes through listOffset; a negative result, for example
		// listOffset -1 with row 0, is ignored.
		int index = position + listOffset;
		if (index >= 0) {
	        playTrack(index); 				
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * stops background work, unbinds both services, unregisters and nulls all three receivers, and
	 * drops cached views so they are found again after a restart.
	 */
	@Override protected void onStop(){
		super.onStop();
		
		if (playlistExpandable && !Radio20170_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		// The cache service is bound in every onStart, so it is unbound unconditionally here.
		unbindService(cacheConnection);
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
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
		
	    // Cached views are dropped; setTrackTitle and the Stopped handler look them up again.
	    trackTitleView = null;
	    seekBar = null;

	    hideProgress();

	    LifecycleHelper.onStop(this);
	}

	@Override protected void onStart(){
		super.onStart();
		
		LifecycleHelper.onStart(this);
		
	    ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getDefaultPlayMode(this);
	    
		// Binds only when the service is neither bound nor binding, so repeated starts do not
		// stack connections; the PLAYER_TYPE value 3 matches what onClick sends with play.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
		    bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Bound every time, matching the unconditional unbind in onStop.
		bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is created and registered only when its field is null, which onStop
		// guarantees before the next start.
		if (audioServiceReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
		    filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
		    filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
		    filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new Radio20170$AudioServiceReceiver(this);
		    if (audioServiceReceiver != null) {
		        registerReceiver(audioServiceReceiver, filter);
		    }
		}
		
		if (setRingtoneReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio20170$SetRingtoneReceiver(this);
		    if (setRingtoneReceiver != null) {
		        registerReceiver(setRingtoneReceiver, filter);
		    }
		}

		if (playlistManagerReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    filter.addAction("com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    filter.addAction("com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    filter.addAction("com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction("com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistManagerReceiver = new Radio20170$PlaylistManagerReceiver(this);
		    if (playlistManagerReceiver != null) {
		        registerReceiver(playlistManagerReceiver, filter);
		    }
		}

		// Pulls the current title, position and buttons from the service, provided it is already
		// bound and playing this playlist.
		updateNowPlaying();
	}
	
	/**
	 * The mode comes from the playlist, then the service, and falls back to SEQUENTIAL.
	 */
	final PlaylistMode getPlaybackMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset from the list top, which refreshList reads
	 * back, plus the playlist's state name and current index; commit writes synchronously.
	 */
	private void savePosition() {
		int position = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    // An empty list has no child, so the offset is 0.
	    int top = (v == null) ? 0 : v.getTop();
	    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
	    if (preferences != null) {
	    	SharedPreferences.Editor editor = preferences.edit();
	    	if (editor != null) {
	    		editor.putInt("listIndex", position);
	    		editor.putInt("listTop", top);
	    		if (playlist != null) {
	    			editor.putString("playerState", playlist.getPlaybackState().name());
	    			editor.putInt("currentTrack", playlist.getCurrentIndex());
	    		}
	    		editor.commit();
	    	}
	    }
	}
	
	/**
	 * Started by the receivers when the service is paused and stopped on the other states.
	 */
	ProgressTicker ticker = new ProgressTicker(new ProgressCallback(this));
	
	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable timeUpdater = new TimeUpdateRunnable(this);
	
	/**
	 * Treats a missing TelephonyManager as a phone, so only a device reporting PHONE_TYPE_NONE
	 * counts as having no phone.
	 */
	private boolean hasPhone() {
		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tManager == null || tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		}
		return false;
	}
	
	/**
	 * The screen mirrors the service only when the service holds a playlist isSameAs this one;
	 * otherwise the controls act on the local playlist.
	 */
	final boolean isPlayingFromService() {
		return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
	}

	/**
	 * Text priority: first the service's now-playing text, skipped when empty or the no_track
	 * placeholder, plus the item URI when the item allows it. Next comes describeItem of the
	 * playlist's current item, and last listening_to with the app title. For example, a service
	 * track with no text whose item excludes its URI leaves the text empty, so the app title is
	 * used.
	 */
	private Intent buildShareIntent() {
		String listening = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String playingTrackTitle = audioService.getNowPlayingText();
			if (playingTrackTitle != null && playingTrackTitle.length() > 0 && !playingTrackTitle.equals(getString(R.string.no_track))) {
				listening = getString(R.string.listening_to, playingTrackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.includeUriInShare()) {
				if (listening.length() > 0) {
					listening += " ";
				}
				listening += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listening = describeItem(playlist.getCurrentItem());
		}
		if (listening.length() == 0) {
			listening = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listening);
		return shareIntent;
	}
	
	@Override public void onBackPressed() {
	    LifecycleHelper.onBackPressed(this);
	    super.onBackPressed();
	    return;
	}

	/**
	 * For an expandable playlist, EXPANDED status triggers a fresh expansion and SAVED a reload
	 * that accepts a day-old file; other statuses change nothing.
	 */
	@Override protected void onRestart() {
	    super.onRestart();
	    if (playlistExpandable) {
	    	LifecycleHelper.onRestart();
        	PlaylistStatus status = Radio20170_PlaylistManager.getStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
        		loadPlaylist(DateUtils.DAY_IN_MILLIS);
        	}
	    }
	}

	/**
	 * The list state goes both into the bundle and into listState; the info dialog's scroll offset
	 * is read live, and only while the dialog shows.
	 */
	@Override public void onSaveInstanceState(Bundle bundle) {
	    super.onSaveInstanceState(bundle);
	    listState = getListView().onSaveInstanceState();
	    bundle.putParcelable("listState", listState);
	    
	    // Written only when set; otherwise onCreate reads null for it.
	    if (pendingItem != null) {
	    	bundle.putParcelable(ITEM_TO_FETCH_KEY, pendingItem);
	    }
	    bundle.putString(BAD_HTML_KEY, lastBadHtml);
	    bundle.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
	    if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
			    bundle.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
	    }
	    bundle.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
	    bundle.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
	    bundle.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
	    bundle.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
	    bundle.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
	    bundle.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
	    bundle.putBoolean(PROGRESS_WANTED_KEY, progressWanted);
	    bundle.putBoolean(REFRESH_NEEDED_KEY, refreshNeeded);
	    bundle.putBoolean(CAN_REFRESH_KEY, playlistExpandable);
	    bundle.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * listState is applied in onResume and cleared there, so it restores only once.
	 */
	@Override protected void onRestoreInstanceState(Bundle bundle) {
	    super.onRestoreInstanceState(bundle);
	    listState = bundle.getParcelable("listState");
	}

	@Override protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

	    LifecycleHelper.onResume(this);	    
	}

	/**
	 * savePosition runs on every pause so that refreshList can restore the scroll position later.
	 */
	@Override protected void onPause() {
	    LifecycleHelper.onPause(this);
	    
	    super.onPause();

	    savePosition();
	    
	    retainingConfig = false;
	}

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig = false;
	
	@Override public Object onRetainNonConfigurationInstance(){
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Cancels a pending track info fetch, drops the service reference and releases the art view's
	 * drawables.
	 */
	@Override protected void onDestroy(){
	    LifecycleHelper.onDestroy(this);	    
	    
	    super.onDestroy();

	    
    	if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
   	 	pendingItem = null;
    	audioService = null;

	    if (artView != null) {
			 artView.setImageDrawable(null);
			 artView.setBackgroundDrawable(null);
			 artView = null;
		}
	}
	
	/**
	 * Builds each managed dialog; the info dialog keeps its inflated content in trackInfoView so
	 * that onPrepareDialog can fill it on every show.
	 */
	@Override protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    case DIALOG_ABOUT:
	        dialog = AboutDialog.createAboutDialog(this);
	        break;
	    case DIALOG_TRACK_INFO:
	        LayoutInflater factory = LayoutInflater.from(this);
	        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	        dialog =
	            new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, new InfoOkListener2(this))
	            .setOnCancelListener(new InfoDialogCancelListener2(this))
	            .create();
	        break;
	    case DIALOG_GETTING_TRACK_INFO:
	    	ProgressDialog progressDialog = new ProgressDialog(this);
	    	progressDialog.setMessage(this.getString(R.string.getting_track_info));
	    	progressDialog.setIndeterminate(true);
	    	progressDialog.setOnCancelListener(new ProgressCancelListener2(this));
	        dialog = progressDialog;
	        break;
	    default:
	        dialog = super.onCreateDialog(id);
	        break;
	    }
	    return dialog;
	}
	
	/**
	 * Fills the info dialog from the trackInfo fields, or starts fetching info for pendingItem
	 * when the progress dialog is shown.
	 */
	@Override protected void onPrepareDialog(int id, Dialog dialog) {
	    super.onPrepareDialog(id, dialog);
	    switch(id) {
	    case DIALOG_TRACK_INFO:
	    	// Fields are applied only while showingTrackInfo is set.
	    	if (showingTrackInfo && trackInfoView != null) {
		        TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
		        if (tv != null) {
		        	// An empty or null title shows the track_has_no_title string instead.
		        	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
		        		tv.setText(trackInfoTitle);
		        	} else {
		        		tv.setText(getString(R.string.track_has_no_title));
		        	}
		        }
		        // Artist, album, year, shoutcast and description each show their heading,
		        // separator line and text only when the value is non-empty, and hide all three
		        // otherwise.
		        View trackInfoHeading = null;
		        View trackInfoLine = null;
		        trackInfoHeading = trackInfoView.findViewById(R.id.artist_heading);
		        trackInfoLine = trackInfoView.findViewById(R.id.artist_line);
		        tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
		        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
		        	if (trackInfoHeading != null) {
		        		trackInfoHeading.setVisibility(View.VISIBLE);
		        	}
		        	if (trackInfoLine != null) {
		        		trackInfoLine.setVisibility(View.VISIBLE);
		        	}
		        	if (tv != null) {
		        		tv.setText(trackInfoArtist);
		        		tv.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (trackInfoHeading != null) {
		        		trackInfoHeading.setVisibility(View.GONE);
		        	}
		        	if (trackInfoLine != null) {
		        		trackInfoLine.setVisibility(View.GONE);
		        	}
		        	if (tv != null) {
		        		tv.setVisibility(View.GONE);
		        	}
		        }
		        trackInfoHeading = trackInfoView.findViewById(R.id.album_heading);
		        trackInfoLine = trackInfoView.findViewById(R.id.album_line);
		        tv = (TextView) trackInfoView.findViewById(R.id.album_text);
		        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
		        	if (trackInfoHeading != null) {
		        		trackInfoHeading.setVisibility(View.VISIBLE);
		        	}
		        	if (trackInfoLine != null) {
		        		trackInfoLine.setVisibility(View.VISIBLE);
		        	}
		        	if (tv != null) {
		        		tv.setText(trackInfoAlbum);
		        		tv.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (trackInfoHeading != null) {
		        		trackInfoHeading.setVisibility(View.GONE);
		        	}
		        	if (trackInfoLine != null) {
		        		trackInfoLine.setVisibility(View.GONE);
		        	}
		        	if (tv != null) {
		        		tv.setVisibility(View.GONE);
		        	}
		        }
		        trackInfoHeading = trackInfoView.findViewById(R.id.year_heading);
		        trackInfoLine = trackInfoView.findViewById(R.id.year_line);
		        tv = (TextView) trackInfoView.findViewById(R.id.year_text);
		        if (trackInfoYear != null && trackInfoYear.length() > 0) {
		        	if (trackInfoHeading != null) {
		        		trackInfoHeading.setVisibility(View.VISIBLE);
		        	}
		        	if (trackInfoLine != null) {
		        		trackInfoLine.setVisibility(View.VISIBLE);
		        	}
		        	if (tv != null) {
		        		tv.setText(trackInfoYear);
		        		tv.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (trackInfoHeading != null) {
		        		trackInfoHeading.setVisibility(View.GONE);
		        	}
		        	if (trackInfoLine != null) {
		        		trackInfoLine.setVisibility(View.GONE);
		        	}
		        	if (tv != null) {
		        		tv.setVisibility(View.GONE);
		        	}
		        }
		        trackInfoHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
		        trackInfoLine = trackInfoView.findViewById(R.id.shoutcast_line);
		        tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
		        	if (trackInfoHeading != null) {
		        		trackInfoHeading.setVisibility(View.VISIBLE);
		        	}
		        	if (trackInfoLine != null) {
		        		trackInfoLine.setVisibility(View.VISIBLE);
		        	}
		        	if (tv != null) {
		        		tv.setText(trackInfoShoutcast);
		        		tv.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (trackInfoHeading != null) {
		        		trackInfoHeading.setVisibility(View.GONE);
		        	}
		        	if (trackInfoLine != null) {
		        		trackInfoLine.setVisibility(View.GONE);
		        	}
		        	if (tv != null) {
		        		tv.setVisibility(View.GONE);
		        	}
		        }
		        trackInfoHeading = trackInfoView.findViewById(R.id.description_heading);
		        trackInfoLine = trackInfoView.findViewById(R.id.description_line);
		        tv = (TextView) trackInfoView.findViewById(R.id.description_text);
		        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
		        	if (trackInfoHeading != null) {
		        		trackInfoHeading.setVisibility(View.VISIBLE);
		        	}
		        	if (trackInfoLine != null) {
		        		trackInfoLine.setVisibility(View.VISIBLE);
		        	}
		        	if (tv != null) {
		        		tv.setText(trackInfoDescription);
		        		tv.setVisibility(View.VISIBLE);

		        		final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);				
		        		if (sv != null) {
		        			// Posted so that the scroll runs after the new text has been laid out.
		        			sv.post(new ScrollToBottomRunnable2(this, sv));
		        		}
		        	}
		        } else {
		        	if (trackInfoHeading != null) {
		        		trackInfoHeading.setVisibility(View.GONE);
		        	}
		        	if (trackInfoLine != null) {
		        		trackInfoLine.setVisibility(View.GONE);
		        	}
		        	if (tv != null) {
		        		tv.setVisibility(View.GONE);
		        	}
		        }
		    }
	    	break;
	    case DIALOG_GETTING_TRACK_INFO:
	    	// Live streams are fetched by URI; local tracks are read as assets or loaded by URL,
	    	// and any task started is remembered in pendingTask.
	    	AudioItem item = pendingItem;
	    	if (item != null) {
	    		if (item.getTrackType().isLiveStream()) {
	    			// Web stream
	    			if (!isNewTrack(item.getUri())) {
	    				loadTrackInfo(item, StreamMetadata.empty());
	    			} else {
	    				pendingItem = item;	// Save for when we restore the instance
	    				UrlInfoCallback2 fetchCallback = new UrlInfoCallback2(this, item);
	    				MetadataFetchTask fetchTask = new MetadataFetchTask(fetchCallback);
	    				pendingTask = fetchTask;
	    				fetchTask.execute(item.getUri());
	    			}
	    		} else {
	    			// Local track
		    		pendingItem = item;	// Save for when we restore the instance
	    			ExtractCallback extractCallback = new ExtractCallback(this, item);
	    			if (item.isAsset()) {
	    				MetadataExtractTask extractTask = new MetadataExtractTask(extractCallback);
	    				pendingTask = extractTask;
	    				try {
		    				// get the asset from the assets folder using a FileDescriptor
		    				String filename = item.getUri();
		    				// Assets are read from under the playlist folder when one is set:
		    				// folder radio and URI a.mp3 open radio/a.mp3.
		    				String subfolder = playlist != null ? playlist.getFolder() : null;
							if (subfolder != null && !"".equals(subfolder)) {
								filename = subfolder + "/" + filename;
							}
		    				AssetFileDescriptor afd =  getAssets().openFd(filename);
		    				
		    		        // Start the task with the afd
		    				extractTask.execute(afd);
		    			} catch(IOException ex){
		    				// When the asset cannot be opened, the fetch state is cleared and the
		    				// error runnable is posted to the main thread.
		    				ex.printStackTrace();
		    				pendingTask = null;
		    	        	pendingItem = null;
		    	        	if (mainHandler != null) {
		    	        		mainHandler.post(new InfoErrorRunnable2(this, item));
		    	        	}								
		    			}
	    			} else {
	    				UrlLoadTask urlLoadTask = new UrlLoadTask(extractCallback);
	    				pendingTask = urlLoadTask;
		    			urlLoadTask.execute(item.getUri());
	    			}
	    		}
	    	} else {
	        	// With no item to fetch, NoItemRunnable2 is posted instead.
	        	if (mainHandler != null) {
	        		mainHandler.post(new NoItemRunnable2(this));
	        	}
	    	}
	    	break;
	    }
	}
	
	/**
	 * True only for a non-null path that differs from lastBadHtml; a null path, or one equal to
	 * lastBadHtml, returns false.
	 */
	boolean isNewTrack(String path) {
		return (path != null && !path.equals(lastBadHtml));
	}
	
	CacheMap cacheMap;

	/**
	 * When set, the next refreshList with a service present may start track 0; onCreate clears it,
	 * and refreshList clears it after acting.
	 */
	boolean needsSync;

	/**
	 * Asks the manager to load the saved JSON playlist no older than maxAge milliseconds;
	 * PlaylistManagerReceiver reacts to the loaded and not-loaded broadcasts.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent("com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.action.LOAD", null, this, Radio20170_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20170_playlist.json");
		loadIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}
	
	/**
	 * Builds a playlist without tracks, publishes it as the manager's current playlist and sends
	 * the resource array ids so the manager fills it and then saves it. Progress is shown until
	 * the receiver hides it. A null build shows a toast and redraws with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent syncIntent = new Intent("com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio20170_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistBuilder(this).
			setSource("Radio20170/radio_playlist_241568_130378_20170").
			setExpandMode(ExpandMode.AUTOMATIC).
			setPlaylistMode(getPlaybackMode()).
			setRepeatMode(RepeatMode.OFF).
			setOwnerClass(getClass().getName()).
			build();
		if (expandedPlaylist != null) {
			Radio20170_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			syncIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio20170_track_files);
			syncIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio20170_track_titles);
			syncIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio20170_track_descriptions);
			syncIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio20170_track_types);
			syncIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20170_playlist.json");
			syncIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(syncIntent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * The intent carries only the file name, so the playlist travels through the manager's static
	 * current playlist, which must be set before the service starts.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.action.SAVE", null, this, Radio20170_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20170_playlist.json");
		Radio20170_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	@Override public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				// Play hands this playlist to the service and starts at its current index, or at 0
				// when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					serviceIntent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}

			} else if (viewId == R.id.prev) {
				// Previous and next go to the service only while it plays this playlist. Otherwise
				// they move the local cursor and redraw the list, or show a toast when there is no
				// playlist.
				if (isPlayingFromService()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
			        	BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
			        	if (listAdapter != null) {
			        		listAdapter.notifyDataSetChanged();
			        	}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingFromService()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
			        	BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
			        	if (listAdapter != null) {
			        		listAdapter.notifyDataSetChanged();
			        	}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				

			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
				// SEQUENTIAL.
				PlaylistMode mode = getPlaybackMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// The cycle starts from the last stored repeat mode.
				SharedPreferences repeatPrefs = this.getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", Context.MODE_PRIVATE);
				// The cycle runs OFF to ONE_TRACK to ALL_TRACKS and back to OFF; valueOf throws if
				// the stored string names no RepeatMode.
				RepeatMode mode = RepeatMode.valueOf(repeatPrefs.getString(PREF_KEY_REPEAT_MODE, RepeatMode.OFF.name()));
				switch(mode) {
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

	
	/**
	 * Items not marked handled are offered to ActionBarHelper first and then to the superclass.
	 */
	@Override public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();
		boolean handled = false;
		switch (id) {
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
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
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		// Selects the current track's row; without a playlist or with an invalid index, the
		// no_current_track toast is shown.
		case R.id.goto_current_track:
			if (playlist != null) {
				int current = playlist.getCurrentIndex();
				if (playlist.isValidIndex(current)) {
					getListView().setSelection(current - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
    	if (!handled) {
    		if (ActionBarHelper.handleMenuItem(this, item)) {
    			handled = true;
	    	} else {
				handled = super.onOptionsItemSelected(item);
			}  	    		
		}
		return handled;
	}
    
	/**
	 * Applies the mode to this playlist and to the service's playlist, which may be the same
	 * object. It stores the mode under PREF_KEY_PLAYLIST_MODE and shows a toast only for a
	 * non-empty message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastString) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		
		SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
	    	SharedPreferences.Editor editor = preferences.edit();
	    	if (editor != null) {
	    		editor.putString(PREF_KEY_PLAYLIST_MODE, mode.name());
	    		editor.commit();
	    	}
	    }
		
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	/**
	 * Same pattern for repeat: the service, then the local playlist, then the preference that the
	 * repeat button's cycle reads.
	 */
	private void setRepeatMode(RepeatMode mode, String toastString) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
	    	SharedPreferences.Editor editor = preferences.edit();
	    	if (editor != null) {
	    		editor.putString(PREF_KEY_REPEAT_MODE, mode.name());
	    		editor.commit();
	    	}
	    }
		
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	/**
	 * Creates the Toast lazily and reuses it afterwards, changing only its text.
	 */
	private void showToast(String toastString) {
		if (toastString != null && toastString.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastString);
				toast.show();
			}
		}
	}
	
	// Show/hide playback controls and button depending on playback state.
	void updatePlayButtons(boolean playing) {
		// A playing state counts only when the service plays this playlist; in that case pause
		// shows and play hides, otherwise the reverse.
		playing = (playing && isPlayingFromService());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * progressWanted remembers a showProgress call made before the refresh item existed;
	 * refreshNeeded decides whether the options menu keeps the refresh item at all.
	 */
	private boolean progressWanted;
	private boolean refreshNeeded;
	
	/**
	 * Null when the refresh item was removed or the menu has not been built yet.
	 */
	private MenuItem refreshMenuItem;
	
    /**
     * The share item gets a ShareActionProvider preloaded with buildShareIntent, or is removed.
     * The refresh item is kept only when refreshNeeded, and a pending progress request is replayed
     * on it.
     */
    @Override public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

    	inflater.inflate(R.menu.default_options_menu, menu);

    	if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWanted) {
				showProgress();
			}
    	} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
    	}
    	
    	return super.onCreateOptionsMenu(menu);
    }
	
	/**
	 * Swaps the refresh item's view for a spinner; without the item it sets progressWanted so the
	 * spinner appears once the menu is built.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWanted = false;
		} else {
			progressWanted = true;
		}
	}
	
	/**
	 * Also clears progressWanted, so a later menu build shows no spinner.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWanted = false;
	}
	
	private Parcelable listState;
	
	/**
	 * Acts only while the service plays this playlist. The title is copied only when
	 * trackTitleView is not cached yet, as after playTrack or onStop. A position of -1 shows 0:00,
	 * and while playing, timeUpdater is scheduled one second later on the time view.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingFromService()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getPosition();
				if (currentPosition != -1) {
					setTimeText(ticksToTimeString(currentPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(timeUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());			
		}
	}
	
	/**
	 * Views cached on first lookup; onStop drops the title view and seek bar.
	 */
	private ImageButton playButton;
	private ImageButton stopButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private ImageView artView;
    SeekBar seekBar;
    
	/**
	 * statusText is updated even when the view is missing, so the text is still saved and
	 * restored.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	final static String ticksToTimeString(int ticks) {
		return TimeFormatter.format(ticks);
	}
	
	/**
	 * Builds share text for an item: its title, then the non-empty parts of song, album and artist
	 * in brackets, then the URI when the item allows it. Without a title it uses the URI alone, or
	 * nothing. For example, title Station, song Song and artist Artist give Station (Song,
	 * Artist). The result is always wrapped in listening_to.
	 */
	private String describeItem(AudioItem item) {
		String title = "";
		if (item != null) {
			String resally = item.getTitle();
			if (resally != null && resally.length() > 0) {
				boolean songTitleExists = false;
				
				String songTitle = item.getSongName();
				if (songTitle != null && songTitle.length() > 0) {
					songTitleExists = true;
				}
				boolean songAlbumExists = false;
				
				String songAlbumTitle = item.getAlbum();
				if (songAlbumTitle != null && songAlbumTitle.length() > 0) {
					songAlbumExists = true;
				}
				boolean songArtistExists = false;
				
				String songArtist = item.getArtist();
				if (songArtist != null && songArtist.length() > 0) {
					songArtistExists = true;
				}
				if (songTitleExists || songAlbumExists || songArtistExists) {
					resally += " (";
					if (songTitleExists) {
						resally += songTitle;
						if (songAlbumExists) {
							resally += ", " + songAlbumTitle;
						}
						if (songArtistExists) {
							resally += ", " + songArtist;
						}
					} else if (songAlbumExists) {
						resally += songAlbumTitle;
						if (songArtistExists) {
							resally += ", " + songArtist;
						}
					} else if (songArtistExists) {
						resally += songArtist;
					}
					resally += ")";
				}
				if (item.includeUriInShare()) {
					if (resally.length() > 0) {
						resally += " ";
					}
					resally += item.getUri();					
				}
			} else {
				
				resally = item.getUri();
				if (resally == null || resally.length() <= 0) {
					resally = "";
				} else {
					resally = item.getUri();
				}
			}
			title = resally;
		}
		return getString(R.string.listening_to, title);
	}
	
	/**
	 * Ends a fetch: clears the pending state, then posts TrackInfoApplyRunnable so the fields
	 * change on the main thread.
	 */
	void loadTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		pendingTask = null;
    	pendingItem = null;
    	if (mainHandler != null) {
    		mainHandler.post(new TrackInfoApplyRunnable(this, item, metadata));
    	}
	}

	/**
	 * StreamMetadata.empty() is compared by identity as the no-metadata marker. A non-empty song
	 * title is appended to the item title after two line separators. trackInfoShoutcast lists
	 * online or offline status from a non-zero getStatus, listener counts and bitrate, one per
	 * line. Artist, album and year are always cleared, and the description comes from the item.
	 */
	static void setTrackInfo(final Radio20170 activity, final AudioItem item, final StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
	        String ls = System.getProperty("line.separator");

	        if (metadata.getSongTitle().length() > 0) {
	    		activity.trackInfoTitle = item.getTitle() + ls + ls + metadata.getSongTitle();
	        } else {
	    		activity.trackInfoTitle = item.getTitle();
	        }
			activity.trackInfoShoutcast = (metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + ls +
				activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + ls + 
				activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + ls +
				activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + ls +
				activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}
	
	/**
	 * position serves both as the playlist index and as the adapter row, so the two must match.
	 * The service gets this playlist, auto-resume off and a play intent for that index.
	 * trackTitleView is dropped so that updateNowPlaying refreshes the title.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
    	AudioItem item = (AudioItem) this.getListAdapter().getItem(position);
    	if (item != null && audioService != null) {
    		audioService.setPlaylist(playlist);
    		audioService.notifyPlaylistChanged();
	    	audioService.setAutoResume(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", position);
			startService(serviceIntent);
    		trackTitleView = null;
			// If the service is not yet bound, the same play intent is used to bind; otherwise the
			// screen is refreshed at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				// Service is already started, just notify activity
				updateNowPlaying();
			}
    	}
	}

	/**
	 * Maps a RingtoneManager type to its label and throws IllegalArgumentException for any other
	 * value.
	 */
	private String ringtoneTypeName(int type) {
		String ringtoneTypeName;
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ringtoneTypeName;
	}
	
	/**
	 * Needs mounted external storage, a playlist, and a valid item that is not a live stream; the
	 * ringtone type also needs a phone, while notification and alarm do not. Success only starts
	 * SetRingtoneService with the item, folder and type, and every failure shows a toast.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		AudioItem item = null;
		
		if ("mounted".equals(Environment.getExternalStorageState()) == true) {
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(Radio20170.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();

					} else {
			    		if (hasPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent setRingtoneIntent = new Intent(Radio20170.this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneIntent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneIntent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setRingtoneIntent);				
			    		} else {
		    				Toast.makeText(Radio20170.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			    		}
					}
				} else {
					Toast.makeText(Radio20170.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Radio20170.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Radio20170.this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The item id carries the row position and the group id the action, as set up in
	 * onCreateContextMenu; listOffset turns the row into a playlist index. An id of -1 and unknown
	 * groups go to the superclass.
	 */
	@Override public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		if (id != -1) {
			int position = listOffset + id;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareAllowed) {
					Intent shareIntent = null;
			        if (playlist != null) {
			        	AudioItem selectedItem = null;
			        	selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							String listening = describeItem(selectedItem);
							if (listening.length() == 0) {
								listening = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, listening);
					        
						} else {
							Toast.makeText(Radio20170.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						} 
			        } else {
						Toast.makeText(Radio20170.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					} 
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
		        	AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
    					// Showing the progress dialog makes onPrepareDialog start the fetch for
    					// pendingItem.
    					pendingItem = selectedItem;
    					showDialog(DIALOG_GETTING_TRACK_INFO);
			    	}
				}
				break;
			// Groups 11 and 12 download a cacheable, non-live item, with and without autoplay,
			// through the bound cache service or else a DOWNLOAD intent.
			case 11:
				if (playlist != null) {
		        	AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if (selectedItem.isCacheable()) {
							if (!selectedItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(selectedItem.getUri(), false, true);
								} else {
									Intent serviceIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									serviceIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", selectedItem.getUri());
									serviceIntent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
									startService(serviceIntent);
								}
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
		        	AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if (selectedItem.isCacheable()) {
							if (!selectedItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(selectedItem.getUri(), false, false);
								} else {
									Intent serviceIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									serviceIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", selectedItem.getUri());
									serviceIntent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
									startService(serviceIntent);
								}
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
			        	AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
				}
				break;
			// Groups 14 and 15 both play the chosen track.
			case 14:
		    	playTrack(position);
		        break;
			case 15:
		        playTrack(position);
				break;
			// Groups 16 and 17 pause or stop the service only when the chosen track is the
			// service's current item in this playlist.
			case 16:
				if (audioService != null && playlist != null) {
					boolean curItemDeleted = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
		    		if (curItemDeleted) {
		    			audioService.notifyPlaylistChanged();
		    			audioService.setAutoResume(false);
		        		Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		    			startService(serviceIntent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean curItemDeleted = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
		    		if (curItemDeleted) {
		    			audioService.notifyPlaylistChanged();
		    			audioService.setAutoResume(false);
		        		Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    			startService(serviceIntent);
					}
				}
				break;
			case 18:
				// Resets stored progress. The service position is also cleared when the chosen
				// track is the current one, and the list redraws only if something was reset.
				if (audioService != null && playlist != null) {
					boolean curItemDeleted = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
		    		boolean progressReset = false;
		    		if (curItemDeleted) {
		    			audioService.notifyPlaylistChanged();
		    			audioService.setAutoResume(false);
						audioService.clearPosition();
		        		if (audioCacheService != null) {
		            		audioCacheService.setProgress(playlist.getUri(position), 0);
						}
		        		progressReset = true;
					} else if (audioCacheService != null) {
	            		audioCacheService.setProgress(playlist.getUri(position), 0);            		
	            		progressReset = true;
	        		}
		    		if (progressReset) {
			        	BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
			        	if (listAdapter != null) {
			        		listAdapter.notifyDataSetChanged();
			        	}
		    		}
				}
	    		break;
			case 19:
				// Deletes the cached file directly when the cache service is bound, otherwise
				// through a DELETE intent.
				if (playlist != null) {
					if (audioCacheService != null) {
			        	AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							audioCacheService.deleteCache(selectedItem.getUri());
						}
					} else {
			        	AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
		    				Intent serviceIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
		    				serviceIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", selectedItem.getUri());
		    				startService(serviceIntent);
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
	
	/**
	 * Builds the menu only for a valid playlist index. Each entry uses the row position as its
	 * item id so onContextItemSelected can map it back, and the ringtone entry also requires a
	 * phone.
	 */
	@Override public void onCreateContextMenu(android.view.ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
		        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed) {
				if (hasPhone()) {
		    		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
    	}
	}
	
	/**
	 * Connection for the cache service, bound in onStart and unbound in onStop.
	 */
	private ServiceConnection cacheConnection = new CacheConnection(this);

	/**
	 * True only when the cache service is bound, the path is non-empty and a file exists at the
	 * service's cache path for it.
	 */
	boolean isCached(String path) {
		return audioCacheService != null && path != null && path.length() > 0 && new File(audioCacheService.getPath(path)).exists();
	}

	// Keeps the service's current track selected in the new playlist, then hands the playlist to the service.
	void syncServicePlaylist(Playlist newPlaylist) {
		// A service playlist that is not identical to the activity's playlist and not isSameAs the
		// new one is left alone; the method then returns without handing anything over.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's index is kept while it still points at the service's current
					// item. Otherwise that item is searched for in the new list by identity, then
					// by URI, and an index the new list rejects leaves its current index
					// unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied even when the playlists are identical;
				// with no service playlist, the new list is handed over as is.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override protected void onUserLeaveHint() {
	}

}
