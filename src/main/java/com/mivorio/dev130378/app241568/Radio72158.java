/*
 * Runs a list screen of radio tracks that plays them through a bound AudioService, caches files
 * through a bound AudioCacheService and keeps its playlist in a file handled by
 * Radio72158_PlaylistManager. onCreate builds the playlist or requests it, onStart binds both
 * services and registers three receivers that feed results back into the fields here, and onStop
 * undoes those steps and saves an expandable playlist. Playlists pass to and from the manager
 * through its static current playlist, while intents carry only the file name and resource ids.
 * Taps on rows, context menu items, option items and control buttons mostly become intents sent to
 * the services. Track info is fetched by background tasks and shown in dialogs whose texts survive
 * recreation through the saved bundle.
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

public class Radio72158 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugFlagUnused = true;

	/**
	 * Shared by all instances; used only to look up the home button drawable by name in onCreate.
	 */
	private static ResourceLookup styleHelper = new ResourceLookup();

	/**
	 * Source folder given to PlaylistBuilder for both the fixed and the expanded playlist.
	 */
	private static final String storageFolder = "Radio72158/radio_playlist_241568_130378_72158";
	/**
	 * File name the manager loads, expands into and saves; every request passes the same name.
	 */
	private static final String playlistName = "Radio72158_playlist.json";

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, the age limit for a stored playlist when no track info
	 * is involved.
	 */
	private static final long ONE_DAY_MILLISECS = 24 * 60 * 60 * 1000;

	// identifiers for context menu
	private static final int CONTEXT_MENU_GROUP_CUSTOM_RINGTONE = 1;
	/**
	 * Group ids must stay distinct because onContextItemSelected dispatches on the group id, while
	 * the item id carries the visible list position.
	 */
	private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_CACHE_AND_PLAY = 11;
	private static final int CONTEXT_MENU_GROUP_CACHE_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_GROUP_DELETE_CACHE_FILE = 13;
	private static final int CONTEXT_MENU_GROUP_GO_AHEAD = 14;
	private static final int CONTEXT_MENU_GROUP_START_PLAYBACK = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE_PLAYBACK = 16;
	private static final int CONTEXT_MENU_GROUP_STOP_PLAYBACK = 17;
	private static final int CONTEXT_MENU_GROUP_FORGET = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE = 19;

	// ids for dialogs
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Dialog ids for showDialog; onCreateDialog builds each one and onPrepareDialog fills it.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Receivers are created and registered in onStart and unregistered and nulled in onStop, so
	 * null means not registered.
	 */
	private Radio72158$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask backgroundTask;
	/**
	 * Content view of the track info dialog, inflated in onCreateDialog and filled in
	 * onPrepareDialog.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, written in onSaveInstanceState and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Texts for the track info dialog, set by setTrackInfo and kept across recreation through the
	 * bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; non-null while a fetch is pending, and saved so a
	 * recreated activity knows a fetch was under way.
	 */
	AudioItem pendingItem;
	/**
	 * Running info fetch, cancelled in onDestroy.
	 */
	LoadTask trackInfoTask;
	/**
	 * Volatile; isNewMetadata compares a live stream's URI against it before fetching metadata
	 * again.
	 */
	volatile String lastMetadataHtml;
	/**
	 * True when the track resources need expanding by the playlist manager; decides loading in
	 * onCreate and onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, populateList starts track 0 if the service is idle or stopped on another playlist,
	 * then clears the flag.
	 */
	boolean restoreSelectionPending;
	private boolean retainingInstance;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * Refresh menu item, or null before the menu exists or when no refresh action is wanted.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show refresh progress made before refreshMenuItem existed, so
	 * onCreateOptionsMenu can carry it out.
	 */
	private boolean showProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the track info dialog is showing; onPrepareDialog fills the dialog only when it is
	 * set.
	 */
	boolean showingTrackInfo;
	/**
	 * Offset between list positions and playlist indexes, added going one way and subtracted going
	 * back.
	 */
	private int playlistOffset;
	/**
	 * Playlist shown in the list; handed to the audio service when playing and to the manager when
	 * saving.
	 */
	Playlist playlist;
	CacheMap cacheMap;
	/**
	 * Seek bar and time view are looked up lazily; onStop drops the seek bar so it is found again
	 * after the layout is rebuilt.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last title passed to setTrackTitle, saved across recreation and compared with the no-track
	 * string by the receivers.
	 */
	String statusText;
	/**
	 * Bound player service; onDestroy sets it to null.
	 */
	AudioService audioService;
	private Radio72158$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Radio72158$SetRingtoneReceiver setRingtoneReceiver;
	int themeStyle = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast statusToast = null;
	/**
	 * serviceBindRequested marks a bind in progress so onStart does not bind again before
	 * serviceBound is set; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * Context menu feature switches; a disabled group is neither offered in the menu nor acted on
	 * when selected.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action item.
	 */
	private boolean showShareAction = false;
	boolean timeHidden = false;
	/**
	 * Handler on the thread that created the activity, used to post track info results to the UI.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotationIndex = -1;
	/**
	 * The same connection objects must be passed to bindService and unbindService.
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnectionB(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionB(this);
	/**
	 * The ticker runs while paused; positionUpdater is posted on the time view while playing to
	 * move the displayed position on.
	 */
	ProgressTicker ticker = new ProgressTicker(new BlinkRunnableB(this));
	Runnable positionUpdater = new ProgressUpdateRunnableB(this);

	/**
	 * Builds the screen and restores dialog and title state from the bundle, then asks the manager
	 * to load a stored playlist, builds the fixed playlist directly, or waits for a manager job
	 * already running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Change the controller view
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The controls stub is given the radio layout before inflating; if inflation yields
		// nothing the stub is hidden.
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// no action
					}
				}
			}
		}

		// Buttons are found once and reused; this activity listens to clicks on all three.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}

		if (stopButton != null)
			stopButton.setOnClickListener(this);

		// The theme id is read once, and later calls reuse it.
		if (themeStyle == -1)
			themeStyle = ActionBarHelper.getThemeId(this);

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupHomeButton(bar, false, styleHelper
					.lookup(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, themeStyle);
		}

		ListView lv = getListView();
		// A long press on a row opens onCreateContextMenu.
		registerForContextMenu(lv);

		// Frost the lower part of the screen
		View foreground = findViewById(R.id.background_frosting);
		if (foreground != null) {
			// Semi-transparent ARGB colour with alpha 0x7F, so the content behind stays visible.
			foreground.setBackgroundColor(0x7F333333);
		}

		boolean showTrackInfo = false;
		// A non-null pendingItem means a fetch was under way; either that or a showing dialog
		// counts as track info being shown.
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastMetadataHtml = savedInstanceState
					.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastMetadataHtml;

			pendingItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				showTrackInfo = true;
			} else {
				showTrackInfo = showingTrackInfo;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// A restored title is shown again at once.
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null)
				setTrackTitle(statusText);

			showProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		restoreSelectionPending = false;

		// A load or expand already running is left alone; the playlist manager receiver registered
		// in onStart handles its broadcasts.
		boolean playlistManagerWorking = Radio72158_PlaylistManager
				.isLoadingOrExpanding(this);
		if (!playlistManagerWorking) {
			playlistExpandable = Playlist
					.isExpandable(
							this,
							R.array.Radio72158_track_types,
							R.array.Radio72158_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// only accept a stored playlist of any age if track info is
				// being shown now or was shown before
				boolean showingMetadata = showingTrackInfo || showTrackInfo;
				// Loading is asynchronous; the list fills when PLAYLIST_LOADED reaches the
				// receiver, or expansion starts on PLAYLIST_NOT_LOADED.
				long ageLimitMillis = showingMetadata ? 0 : ONE_DAY_MILLISECS;
				loadPlaylistWithMaxAge(ageLimitMillis);
			} else {
				// Non-expandable tracks are built synchronously from the four resource arrays and
				// shown at once, with repeat starting OFF.
				playlist = new PlaylistBuilder(this).setSource(
						storageFolder).setTracks(
						this,
						R.array.Radio72158_track_files,
						R.array.Radio72158_track_titles,
						R.array.Radio72158_track_descriptions,
						R.array.Radio72158_track_types).setExpandMode(
						ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwnerClass(
								this.getClass().getName()).build();
				populateList(lv);
			}
		} else {
			// The playlist manager is busy, so we wait for it to finish.
			if (savedInstanceState == null) {
				// On a fresh start the flags are still computed so the refresh item appears; a
				// restore keeps the values from the bundle.
				playlistExpandable = Playlist
						.isExpandable(
								this,
								R.array.Radio72158_track_types,
								R.array.Radio72158_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only an expansion shows progress, since expansion results are what call
			// hideProgressAction.
			if (Radio72158_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		// Hardware volume keys adjust music volume while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, rootLayout);
		ScreenHelper.showEulaIfNeeded(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null)
			lastRotationIndex = display.getRotation();
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Sends the LOAD action with the playlist file name and the age limit to the manager service;
	 * the result comes back as a broadcast.
	 */
	private void loadPlaylistWithMaxAge(long ageLimitMillis) {
		Intent listIntent = new Intent(
				"com.mivorio.dev130378.app241568.Radio72158.PlaylistManager.action.LOAD", null,
				this, Radio72158_PlaylistManager.class);
		listIntent
				.putExtra(
						"com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
						playlistName);
		listIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS",
				ageLimitMillis);
		startService(listIntent);
	}

	/**
	 * Binds the playlist to the list, creating the adapter the first time and swapping its
	 * playlist later, then restores the scroll saved by saveListPosition; a null list view makes
	 * it a no-op.
	 */
	void populateList(ListView lv) {
		if (lv == null) {
			return;
		}

		if (getListAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(
					this, playlist, R.layout.audio_list_row_radio72158);

			setListAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		// listIndex is the first visible row and listTop its pixel offset, both 0 when never
		// saved.
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			int top = prefs.getInt("listIndex", 0);
			int topMargin = prefs.getInt("listTop", 0);
			ListView listView = getListView();
			listView.setSelectionFromTop(top, topMargin);
		}

		// One-shot auto start: track 0 plays only when the service is idle, or stopped on a
		// different playlist, and the flag clears either way.
		if (restoreSelectionPending && playlist != null
				&& audioService != null) {
			boolean audioServicePlaylistIsCurrent = playlist
					.isSameAs(audioService.getPlaylist());

			if (audioService.isIdle()
					|| (audioService.isStopped() && !audioServicePlaylistIsCurrent)) {
				playTrack(0);
			}
			restoreSelectionPending = false;
		}
	}

	// Queues the display of the loaded track info on the UI thread.
	void finishTrackInfoLoad(AudioItem item,
							 StreamMetadata metadata) {
		// Clears the pending fetch before posting, so a bundle saved afterwards no longer records
		// one; PlayTrackRunnableB runs on the handler's thread with the result.
		trackInfoTask = null;
		pendingItem = null;

		if (uiHandler != null) {
			uiHandler.post(new PlayTrackRunnableB(this, item, metadata));
		}
	}

	/**
	 * Fills the dialog fields from an item and optional stream metadata; with metadata the title
	 * gains the song title after a blank line, e.g. "Station", blank line, "Song". Without
	 * metadata the stream field is empty, and artist, album and year are cleared in both cases.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Compared by reference with StreamMetadata.empty(), the value onPrepareDialog passes
		// when the stream's metadata is not fetched again.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Status 0 shows as offline and any other value as online, followed by listeners,
			// peak, maximum and bitrate on separate lines.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at the
	 * service's path for it exists.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Gives the service the loaded playlist while keeping its current track where possible. If the
	 * service holds a playlist that is neither this activity's nor equivalent to the loaded one,
	 * nothing changes. Otherwise the playing item is searched for by item, then by URI, so a
	 * playing URI found at position 3 makes 3 current, and the service's playback state is copied
	 * over before handing the playlist on.
	 */
	void migrateServicePlaylist(Playlist loadedPlaylist) {
		if (audioService != null && loadedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSameAs(loadedPlaylist)) {
						return;
					}
					// Try to keep the current AudioItem when replacing the
					// playlist.
					int currentPlaylistIndex = servicePlaylist
							.getCurrentIndex();
					// The service's own index is trusted only when its item matches what is
					// actually playing; otherwise it is recomputed.
					if (currentPlaylistIndex == -1
							|| !AudioItem.isSame(
									servicePlaylist.getItem(currentPlaylistIndex),
									audioService.getCurrentItem())) {
						AudioItem playingItem = audioService.getCurrentItem();
						if (playingItem != null) {
							currentPlaylistIndex = loadedPlaylist
									.indexOf(playingItem);

							// try looking by uri
							if (currentPlaylistIndex == -1) {
								currentPlaylistIndex = loadedPlaylist
										.indexOfUri(playingItem.getUri());
							}
						} else {
							currentPlaylistIndex = -1;
						}
					}
					if (loadedPlaylist.isValidIndex(currentPlaylistIndex)) {
						loadedPlaylist.setCurrentIndex(currentPlaylistIndex);
					}
				}

				loadedPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Repeat mode given to newly adopted playlists: always OFF, whatever the REPEAT_MODE
	 * preference holds.
	 */
	final RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Stops the ticker and makes the time text visible, doing nothing until timeCurrentView has
	 * been looked up.
	 */
	void stopTicker() {
		if (ticker != null && timeCurrentView != null) {
			ticker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTicker() {
		if (ticker != null) {
			ticker.start();
		}
	}

	/**
	 * Looks up the seek bar if needed, zeroes it and shows 0:00.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Applies the mode to this playlist and to the service's, stores it under PLAYLIST_MODE in the
	 * shared AudioActivity preferences, and shows a toast when a message is given.
	 */
	private void setPlaylistMode(PlaylistMode newMode,
								 String notificationMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(newMode);
		}

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(newMode);
		}

		SharedPreferences sharedPrefs = this.getSharedPreferences(
				"com.mivorio.dev130378.app241568.AudioActivity", 0);
		if (sharedPrefs != null) {
			SharedPreferences.Editor ed = sharedPrefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", newMode.name());
				ed.commit();
			}
		}
		if (notificationMessage != null && notificationMessage.length() > 0) {
			showToast(notificationMessage);
		}
	}

	/**
	 * Same pattern for repeat mode, stored under REPEAT_MODE; the repeat indicator reads that key
	 * to choose the next mode.
	 */
	private void setRepeatMode(RepeatMode newMode,
							   String notificationMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}

		SharedPreferences sharedPrefs = this.getSharedPreferences(
				"com.mivorio.dev130378.app241568.AudioActivity", 0);
		if (sharedPrefs != null) {
			SharedPreferences.Editor ed = sharedPrefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", newMode.name());
				ed.commit();
			}
		}
		if (notificationMessage != null && notificationMessage.length() > 0) {
			showToast(notificationMessage);
		}
	}

	/**
	 * Starts SetRingtoneService for the item at a playlist index. It refuses with a toast when
	 * external storage is not mounted, there is no playlist, the index is invalid, the item is a
	 * live stream, or a ringtone is requested while hasNoCellular() returns false.
	 */
	private void setSoundForTrack(int index, int soundType) {

		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem selected = null;
				if (playlist.isValidIndex(index)) {
					selected = playlist.getItem(index);
				}

				if (selected != null) {

					boolean handleRequest = true;

					// Live streams cannot become sounds; the toast names the sound type through
					// getSoundTypeName.
					if (selected.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(soundType)),
								Toast.LENGTH_LONG).show();
						handleRequest = false;
					}

					if (handleRequest) {
						if ((!hasNoCellular())
								&& (soundType == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							// Setting the sound is done by a service.
							Intent startIntent = new Intent(this,
									SetRingtoneService.class);
							startIntent
									.putExtra(
											"com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM",
											selected);
							startIntent
									.putExtra(
											"com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER",
											playlist.getFolder());
							startIntent.putExtra(
									"com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE",
									soundType);

							startService(startIntent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(soundType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Ignores empty messages; creates the shared toast once, so each new message replaces the one
	 * shown.
	 */
	private void showToast(String notificationMessage) {
		if (notificationMessage != null && notificationMessage.length() > 0) {
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(notificationMessage);
				statusToast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException, so callers pass only the three types.
	 */
	private String getSoundTypeName(int type) {
		String name = null;
		switch (type) {
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * View.OnClickListener Implementation
	 */
	@Override
	public void onClick(View v) {
		// Play hands this activity's playlist to the service before starting it, so the button
		// switches the service to this list at its current index, or 0 without a playlist.
		if (v != null) {
			switch (v.getId()) {
				case R.id.play:
					if (audioService != null) {
						audioService
								.setPlaylist(playlist);
						audioService.notifyPlaylistChanged();

						Intent startIntent = new Intent(
								audioService
										.getPlayAction(), null,
								this, audioService.getClass());
						startIntent
								.putExtra(
										"com.mivorio.dev130378.app241568.extra.TRACK_INDEX",
										(playlist != null) ? playlist
												.getCurrentIndex()
												: 0);
						// Player type 3 is the same value onStart binds with.
						startIntent.putExtra(
								"com.mivorio.dev130378.app241568.extra.PLAYER_TYPE",
								3);

						startService(startIntent);
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						startService(new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass()));
					}
					break;
				case R.id.stop:
					// Stop the service.
					if (audioService != null) {
						startService(new Intent(audioService.getStopAction(),
								null, this, audioService.getClass()));
					}
					break;

				// Previous and next go through the service when it plays this playlist; otherwise
				// they only move the playlist's cursor and redraw the list.
				case R.id.prev:
					if (isPlayingPlaylist()) {
						startService(new Intent(audioService.getPreviousAction(), null,
								this, audioService.getClass()));
					} else if (playlist != null) {
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					break;

				case R.id.next:
					if (isPlayingPlaylist()) {
						startService(new Intent(audioService.getNextAction(), null,
								this, audioService.getClass()));
					} else if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					break;

				case R.id.indicator_shuffle_box:
					// Toggles between the two modes, e.g. SEQUENTIAL becomes SHUFFLE with the
					// shuffle-on toast.
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE,
								getString(R.string.audio_shuffle_is_on));
					} else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL,
								getString(R.string.audio_shuffle_is_off));
					}
					break;

				case R.id.indicator_repeat_box:
					// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from
					// the stored preference (OFF when unset) rather than from the playlist.
					RepeatMode mode = RepeatMode.valueOf(this.getSharedPreferences(
							"com.mivorio.dev130378.app241568.AudioActivity", 0)
							.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
							break;
						default:

							break;
					}
					break;

			}
		}
	}

	/**
	 * The playlist index is playlistOffset plus the item id. Handled groups return true, unknown
	 * groups go to the superclass, and an item id of -1 is passed straight up.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean rv;
		int menuId = item.getItemId();
		if (menuId != -1) {
			int index = playlistOffset + menuId;
			switch (item.getGroupId()) {
				case CONTEXT_MENU_GROUP_CUSTOM_RINGTONE:
					if (ringtoneEnabled)
						setSoundForTrack(index,
								RingtoneManager.TYPE_RINGTONE);
					break;
				case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND:
					if (notificationSoundEnabled)
						setSoundForTrack(index,
								RingtoneManager.TYPE_NOTIFICATION);
					break;
				case CONTEXT_MENU_GROUP_ALARM_SOUND:
					if (alarmSoundEnabled)
						setSoundForTrack(index,
								RingtoneManager.TYPE_ALARM);
					break;
				case CONTEXT_MENU_GROUP_SHARE:
					if (shareEnabled) {
						Intent actionIntent;
						if (playlist != null) {
							AudioItem selected = playlist.getItem(index);
							if (selected != null) {

								// Uses the same text builder as sharing from the options menu,
								// wrapped in the listening_to string.
								String explanationString = buildNowPlayingText(selected);

								if (explanationString.length() == 0) {
									String appName = ActionBarHelper.getAppTitle(this,
											this.themeStyle);
									explanationString = getString(
											R.string.listening_to, appName);
								}
								// A plain text ACTION_SEND intent lets the user pick any app that
								// accepts shared text.
								actionIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								actionIntent.setType("text/plain");
								actionIntent.putExtra(
										Intent.EXTRA_TEXT,
										explanationString);
							} else {
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
								actionIntent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
							actionIntent = null;
						}
						if (actionIntent != null)
							startActivity(actionIntent);
					}
					break;
				case CONTEXT_MENU_GROUP_TRACK_INFO:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null) {
							selected.getTrackType().isLiveStream();
							// pendingItem must be set before showDialog, because onPrepareDialog
							// reads it to choose the fetch.
							pendingItem = selected;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				// Only cacheable non-stream items are downloaded, directly through the bound cache
				// service or by an intent when unbound; the two download groups differ only in the
				// autoplay flag.
				case CONTEXT_MENU_GROUP_CACHE_AND_PLAY:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null && selected.isCacheable()
								&& !selected.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(selected.getUri(),
										false, true);
							} else {
								Intent toCache = new Intent(
										"com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								toCache.putExtra(
										"com.mivorio.dev130378.app241568.extra.FROM_URI",
										selected.getUri());
								toCache.putExtra(
										"com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);

								startService(toCache);
							}
						}
					}
					break;
				case CONTEXT_MENU_GROUP_CACHE_DOWNLOAD:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null && selected.isCacheable()
								&& !selected.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(selected.getUri(),
										false, false);
							} else {
								Intent toCache = new Intent(
										"com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								toCache.putExtra(
										"com.mivorio.dev130378.app241568.extra.FROM_URI",
										selected.getUri());
								toCache.putExtra(
										"com.mivorio.dev130378.app241568.extra.AUTOPLAY",
										false);

								startService(toCache);
							}
						}
					}
					break;
				case CONTEXT_MENU_GROUP_DELETE_CACHE_FILE:
					// Needs a bound cache service; cancels the item's download.
					if (playlist != null && audioCacheService != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null) {
							audioCacheService.cancelDownload(selected.getUri());
						}
					}
					break;
				case CONTEXT_MENU_GROUP_GO_AHEAD:
					playTrack(index);
					break;
				case CONTEXT_MENU_GROUP_START_PLAYBACK:
					playTrack(index);
					break;
				case CONTEXT_MENU_GROUP_PAUSE_PLAYBACK:
					// Pause and stop act only when the row is the current item of the playlist the
					// service holds, and they turn auto-resume off first.
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(
								audioService.getPauseAction(),
								null, this, audioService.getClass()));
					}
					break;
				case CONTEXT_MENU_GROUP_STOP_PLAYBACK:
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(
								audioService.getStopAction(),
								null, this, audioService.getClass()));
					}
					break;
				case CONTEXT_MENU_GROUP_FORGET:
					// Forget resets the item's stored progress to 0 in the cache service; for the
					// playing item the service position is cleared as well. The list redraws only
					// when something changed.
					if (audioService != null && playlist != null) {
						boolean listChanged;
						if (playlist.isSameAs(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index)) {
							// the item being forgotten is playing, so stop it
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							audioService.clearPosition();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(index), 0);
							}
							listChanged = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
							listChanged = true;
						} else {
							listChanged = false;
						}
						if (listChanged) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Delete removes the cached file through the bound service, or by an intent when
				// unbound.
				case CONTEXT_MENU_GROUP_DELETE:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(selected.getUri());
							} else {
								Intent toDelete = new Intent(
										"com.mivorio.dev130378.app241568.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
								toDelete.putExtra(
										"com.mivorio.dev130378.app241568.extra.FROM_URI",
										selected.getUri());

								startService(toDelete);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			rv = true;
		} else {
			rv = super.onContextItemSelected(item);
		}
		return rv;
	}

	/**
	 * Builds the long-press menu for a row; an invalid index gets no header and no items. The
	 * ringtone item appears only when hasNoCellular() is true, the same condition setSoundForTrack
	 * accepts.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem selected = playlist.getItem(index);
			if (selected != null) {
				menu.setHeaderTitle(selected.getTitle());
				// The item id is the visible position, turned back into an index in
				// onContextItemSelected.
				menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasNoCellular()) {
				menu.add(CONTEXT_MENU_GROUP_CUSTOM_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Finds the time view lazily; does nothing when the layout has none.
	 */
	void setTimeText(String timeString) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null)
			timeCurrentView.setText(timeString);
	}

	/**
	 * Records the title in statusText even when no view is found, so it is still saved and
	 * restored.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Builds a playlist without tracks set, using the current playlist mode, stores it as the
	 * manager's current playlist and sends the resource ids so the manager fills, expands and
	 * saves it under playlistName. Progress stays on until an expansion result arrives; if no
	 * playlist could be built, a toast is shown and the current playlist is re-shown.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.mivorio.dev130378.app241568.Radio72158.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio72158_PlaylistManager.class);
		PlaylistBuilder expander = new PlaylistBuilder(this);
		Playlist newPlaylist = expander
				.setSource(storageFolder).setExpandMode(
						ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(this.getClass().getName()).build();

		if (newPlaylist != null) {
			// The playlist is handed over through a static field instead of
			// the Intent extras.
			Radio72158_PlaylistManager.setCurrentPlaylist(newPlaylist);

			expandIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio72158_track_files);
			expandIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio72158_track_titles);
			expandIntent
					.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio72158_track_descriptions);
			expandIntent
					.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Radio72158_track_types);
			expandIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
					playlistName);
			expandIntent
					.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandIntent);

			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	/**
	 * Current playlist mode from this playlist, else from the service, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Saves the first visible row and its top offset for populateList, plus the playlist's
	 * playback state and current index.
	 */
	private void saveListPosition() {
		// save the current scroll position
		ListView listView = getListView();
		int top = listView.getFirstVisiblePosition();
		View itemView = listView.getChildAt(0);
		// An empty list has no child 0, so an offset of 0 is stored.
		int topMargin = itemView == null ? 0 : itemView.getTop();

		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", top);
				ed.putInt("listTop", topMargin);

				if (playlist != null) {
					ed.putString("playerState", playlist.getPlaybackState()
							.name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}

				ed.commit();
			}
		}

	}

	/**
	 * isSameAs compares the service's playlist with this one, so another list playing in the
	 * service counts as not playing here.
	 */
	final boolean isPlayingPlaylist() {
		// The service is playing this activity's playlist.
		return audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Dialogs are built once per id; their content is filled later by onPrepareDialog, and
	 * cancelling the progress dialog runs CancelTaskDialogListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialog.createAboutDialog(this);
				break;
			case DIALOG_GETTING_TRACK_INFO: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
			}
			break;
			case DIALOG_TRACK_INFO: {
				LayoutInflater infl = LayoutInflater.from(this);

				trackInfoView = infl.inflate(
						R.layout.audio_track_info,
						null);

				// The info dialog's OK button and its cancel go to separate listeners.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title).setView(
						trackInfoView).setPositiveButton(android.R.string.ok,
						new OkDialogListener(this)).setOnCancelListener(
						new CancelDialogListener(this));
				dialog = builder.create();
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Share stays only when showShareAction is set and refresh only when needRefreshAction is set;
	 * a progress request made before the menu existed is replayed now that refreshMenuItem is
	 * known.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}


		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgressWhenReady)
				showProgressAction(); // this clears the flag
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns true for items handled here; others go to ActionBarHelper, then to the superclass.
	 * Shuffle items leave the flag false, so they also reach those handlers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean solvedByService = false;
		switch (item.getItemId()) {

			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				solvedByService = true;
				break;
			case R.id.refresh:
				// User selected the refresh menu item
				saveListPosition();
				expandPlaylist();
				solvedByService = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				solvedByService = true;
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
					solvedByService = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					solvedByService = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					solvedByService = true;
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null) {
					int current = playlist.getCurrentIndex();
					if (playlist.isValidIndex(current)) {
						// Converts the playlist index back to a list position.
						getListView().setSelection(current - playlistOffset);
						solvedByService = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				solvedByService = true;
				break;

		}

		return solvedByService || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * A tap plays the tapped row; negative indexes are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int actualPosition = playlistOffset + position;
		if (actualPosition >= 0)
			playTrack(actualPosition);

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Makes index current, gives the playlist to the service and sends a play intent for that
	 * index. If the service is not bound yet, the same intent also binds it; otherwise the UI is
	 * refreshed at once. The adapter item at index is only checked for null.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem selected = (AudioItem) getListAdapter().getItem(index);
		if (selected != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoResume(false);

			Intent playIntent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());

			playIntent.putExtra(
					"com.mivorio.dev130378.app241568.extra.TRACK_INDEX", index);
			startService(playIntent);
			trackTitleView = null; // so it is looked up again

			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(playIntent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Share text from an item: the title, then the non-empty album, artist and year in brackets,
	 * e.g. "Song (Album, 1999)" with no artist, then the URI if the item allows it. An item
	 * without a title uses its URI, and the result is always wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem selected) {
		String explanationString = "";

		if (selected != null) {
			explanationString = selected.getTitle();
			if (explanationString != null && explanationString.length() > 0) {
				// Name by track data
				boolean showAlbum = false;
				boolean showArtist = false;
				boolean showYear = false;

				String album = selected.getAlbum();
				String artist = selected.getArtist();
				String year = selected.getYear();

				if (album != null && album.length() > 0)
					showAlbum = true;
				if (artist != null && artist.length() > 0)
					showArtist = true;
				if (year != null && year.length() > 0)
					showYear = true;

				if (showAlbum || showArtist || showYear) {
					explanationString += " (";
					if (showAlbum) {
						explanationString += album;
						if (showArtist)
							explanationString += ", " + artist;
						if (showYear)
							explanationString += ", " + year;
					} else if (showArtist) {
						explanationString += artist;
						if (showYear)
							explanationString += ", " + year;
					} else if (showYear) {
						explanationString += year;
					}
					explanationString += ")";
				}

				if (selected.includeUriInShare()) {
					if (explanationString.length() > 0)
						explanationString += " ";
					explanationString += selected.getUri();
				}
			} else {
				// Name by url
				explanationString = selected.getUri();
				if (explanationString == null || explanationString.length() == 0) {
					explanationString = "";
				} else {
					explanationString = selected.getUri();
				}
			}
		} else {
			explanationString = "";
		}

		explanationString = getString(R.string.listening_to,
				explanationString);
		return explanationString;
	}

	/**
	 * Pause shows and play hides only when showPause is true and the service plays this playlist;
	 * any other case shows play.
	 */
	void updatePlayPauseButtons(boolean showPause) {
		boolean weArePlaying = showPause && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (weArePlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (weArePlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True for a non-null value that differs from lastMetadataHtml; null is never new.
	 */
	boolean isNewMetadata(String metadata) {
		boolean isNew = false;
		if (metadata != null && !metadata.equals(lastMetadataHtml)) {
			isNew = true;
		}
		return isNew;
	}

	/**
	 * Re-syncs title, time and buttons from the service when it plays this playlist. A position of
	 * -1 shows 0:00, and while playing, positionUpdater is posted after 1000 ms to keep the time
	 * moving.
	 */
	final void refreshPlaybackUi() {
		// Check for isPlayingPlaylist in case this is called late in the
		// AudioService lifecycle (such as a state_changed)

		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					// The title comes from the service only after the view reference was dropped,
					// as playTrack and onStop do; setTrackTitle then finds the view again.
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter
							.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()
						&& timeCurrentView != null) {
					timeCurrentView.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());

		}
	}

	/**
	 * The manager receives the playlist through its static current playlist, which is set before
	 * the intent goes out.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.mivorio.dev130378.app241568.Radio72158.PlaylistManager.action.SAVE", null,
				this, Radio72158_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
				playlistName);
		Radio72158_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * After the superclass runs, cancels a pending info fetch and drops the service and album art
	 * references.
	 */
	@Override
	protected void onDestroy() {

		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;

		this.audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Puts an indeterminate progress view on the refresh item, or defers the request through
	 * showProgressWhenReady.
	 */
	private void showProgressAction() {
		// The menu may not be set up yet; onCreateOptionsMenu() checks the
		// flag and calls this again.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressWhenReady = false;
		} else {
			showProgressWhenReady = true;
		}
	}

	/**
	 * Removes the progress view and clears any deferred request.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		showProgressWhenReady = false;
	}

	/**
	 * Share text prefers the service's now-playing text, skipping the no-track string, plus the
	 * playing item's URI, then the playlist's current item, then listening_to with the app title.
	 */
	private Intent buildShareIntent() {
		String explanationString = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				explanationString = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.includeUriInShare()) {
				if (explanationString.length() > 0)
					explanationString += " ";
				explanationString += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			explanationString = buildNowPlayingText(playlist
					.getCurrentItem());
		}

		if (explanationString.length() == 0) {
			String appName = ActionBarHelper.getAppTitle(this, this.themeStyle);
			explanationString = getString(R.string.listening_to, appName);
		}

		Intent actionIntent = new Intent(android.content.Intent.ACTION_SEND);
		actionIntent.setType("text/plain");
		actionIntent.putExtra(Intent.EXTRA_TEXT, explanationString);
		return actionIntent;
	}

	/**
	 * Returns true when no TelephonyManager is available or the phone type is anything but
	 * PHONE_TYPE_NONE; PHONE_TYPE_GSM, for example, gives true.
	 */
	private boolean hasNoCellular() {
		boolean rv = false;
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (manager == null) {
			rv = true;
		} else {
			int phoneType = manager.getPhoneType();
			rv = !(TelephonyManager.PHONE_TYPE_NONE == phoneType);
		}
		return rv;
	}

	/**
	 * The list position is saved on every pause so populateList can restore it.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * For the info dialog, shows each trackInfo field and hides the heading, line and text of
	 * every empty one; for the progress dialog, starts the fetch that fits pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_TRACK_INFO:
				if (showingTrackInfo && trackInfoView != null) {

					TextView titleText = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null
								&& trackInfoTitle.length() > 0)
							titleText.setText(trackInfoTitle);
						else
							titleText.setText(getString(R.string.track_has_no_title));
					}

					View artistHeading = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView
							.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if (artistLine != null)
							artistLine.setVisibility(View.GONE);
						if (artistText != null)
							artistText.setVisibility(View.GONE);
					}

					View albumHeading = trackInfoView
							.findViewById(R.id.album_heading);
					View albumLine = trackInfoView
							.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if (albumLine != null)
							albumLine.setVisibility(View.GONE);
						if (albumText != null)
							albumText.setVisibility(View.GONE);
					}

					View yearHeading = trackInfoView
							.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if (yearLine != null)
							yearLine.setVisibility(View.GONE);
						if (yearText != null)
							yearText.setVisibility(View.GONE);
					}

					View shoutcastHeading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView
							.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText != null)
							shoutcastText.setVisibility(View.GONE);
					}

					View descriptionHeading = trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView
							.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							// The scroll runnable is posted rather than run now, so it runs on a
							// later pass of the UI thread.
							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView
										.post(new ScrollToRunnable2(this,
												scrollView));
							}
						}
					} else {
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if (descriptionText != null)
							descriptionText.setVisibility(View.GONE);
					}
				}
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// Live streams fetch metadata only when isNewMetadata reports a different URI;
				// otherwise they finish with StreamMetadata.empty(), which setTrackInfo treats as
				// no metadata. Other items read tags from an asset file or from the URL.
				AudioItem item = pendingItem;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						if (isNewMetadata(item.getUri())) {
							pendingItem = item;
							RadioItemListener callback = new RadioItemListener(this, item);
							MetadataFetchTask streamTask = new MetadataFetchTask(callback);
							trackInfoTask = streamTask;
							streamTask.execute(new String[]{item.getUri()});
						} else {
							finishTrackInfoLoad(item, StreamMetadata.empty());
						}
					} else {
						pendingItem = item;
						TrackInfoCompletion completion = new TrackInfoCompletion(this, item);
						if (item.isAsset()) {
							MetadataExtractTask assetTask = new MetadataExtractTask(completion);
							trackInfoTask = assetTask;
							try {
								String uri = item.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								// Assets sit under the playlist folder when one is set, e.g.
								// folder "a" and URI "t.mp3" open "a/t.mp3".
								String assetPath = folder != null && !"".equals(folder)
										? folder + "/" + uri : uri;
								assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
							} catch (IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								pendingItem = null;
								if (uiHandler != null) {
									uiHandler.post(new ShowTrackInfoTask(this, item));
								}
							}
						} else {
							UrlLoadTask urlTask = new UrlLoadTask(completion);
							trackInfoTask = urlTask;
							urlTask.execute(new String[]{item.getUri()});
						}
					}
				} else {
					// With no pending item, ShowTrackErrorToast is posted.
					if (uiHandler != null) {
						uiHandler.post(new ShowTrackErrorToast(this));
					}
				}
				break;
			default:
				break;
		}

	}

	/**
	 * On return from stopped, an expandable playlist follows the manager's saved status: EXPANDED
	 * expands again, SAVED reloads with a one-day limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio72158_PlaylistManager.getSavedStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistWithMaxAge(ONE_DAY_MILLISECS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Scroll state restored from the bundle is applied once the list view is back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	/**
	 * Marks a configuration change that retains this instance; onPause clears the mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, pending fetch, dialog texts and scroll, progress and refresh flags
	 * and the title, under the keys onCreate reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastMetadataHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is bound or a bind is pending, always binds the cache
	 * service, registers each receiver not yet registered and refreshes the UI; onStop reverses
	 * each step.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeStyle);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent bindIntent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null,
					this, AudioService.class);
			bindIntent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
			bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio72158$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio72158$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev130378.app241568.Radio72158.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72158.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72158.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72158.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72158.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio72158$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio72158_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		// The cache connection is unbound every time, matching the bind onStart always makes.
		unbindService(cacheServiceConnection);
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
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
		// Dropped views are looked up again the next time they are needed.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
