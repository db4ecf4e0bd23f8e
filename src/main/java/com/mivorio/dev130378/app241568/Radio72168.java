/*
 * Runs a radio playlist screen: a list of tracks with play, pause, stop, previous and next
 * controls, per-row context actions and options for shuffle, repeat, sharing and refresh. Playback
 * lives in an AudioService that is bound in onStart and unbound in onStop. The activity sends it
 * commands as intents through startService. Three receivers, registered and unregistered in the
 * same pair of callbacks, report changes back through package-private methods such as
 * setTrackTitle, updatePlayPauseButtons and refreshPlaybackUi. The playlist is either built at
 * once from resource arrays or, when expandable, loaded, expanded and saved by a playlist manager
 * service that answers by broadcast. Dialog fields, refresh state and list position survive
 * recreation through the instance bundle and shared preferences.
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

public class Radio72168 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Text for the track info dialog (id 2). applyTrackInfo fills it, onPrepareDialog shows it,
	 * and it is carried across recreation in the instance bundle.
	 */
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoDescription;
	/**
	 * Item whose info the progress dialog (id 3) is fetching. It is saved as GettingTrackInfo so a
	 * recreated activity starts the fetch again, and postTrackInfo or onDestroy clears it.
	 */
	AudioItem pendingTrackItem;
	String trackInfoTitle;
	/**
	 * When true, onPrepareDialog fills dialog 2 and onSaveInstanceState stores its scroll offset.
	 */
	boolean showingTrackInfo;
	/**
	 * The background info job for pendingTrackItem; it is cancelled in onDestroy and cleared by
	 * postTrackInfo.
	 */
	LoadTask pendingTask;
	private View trackInfoView;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	CacheMap cacheMap;
	private android.os.AsyncTask metadataTask;
	private int listOffset;
	/**
	 * Compared by isNewTrack: a live stream whose URL equals this value skips the metadata fetch.
	 * It is saved under LastBad7Html, and volatile makes a write from another thread visible to
	 * the main thread.
	 */
	volatile String lastBadHtml;
	/**
	 * Last text passed to setTrackTitle. The receivers compare it with the no-track string, and
	 * onCreate restores it.
	 */
	String statusText;
	String trackInfoShoutcast;
	private Parcelable listState;
	/**
	 * -1 means not yet resolved, and only then does onCreate ask ActionBarHelper for the theme.
	 */
	int themeStyle = -1;
	/**
	 * The refresh action that hosts the spinner, or null while the menu is not built or has no
	 * refresh item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before refreshMenuItem existed; onCreateOptionsMenu honours
	 * it once the item is found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu. onCreate sets it from playlistExpandable, or it
	 * is restored from the bundle.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the playlist goes through the manager's load, expand and save cycle instead of being
	 * built directly; onRestart and onStop act on it.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next bindListAdapter with a bound service may start track 0 and then clears
	 * it; onCreate starts it at false.
	 */
	boolean pendingPlaylistSync;
	private static boolean sFirstRunFlag = true;
	AudioService audioService;
	int trackInfoScrollY;
	boolean cacheServiceBound;
	private PlayerType playerType = PlayerType.STREAM;
	private static ResourceLookup resourceHelper = new ResourceLookup();
	AudioCacheService audioCacheService;
	/**
	 * One Toast is created lazily and reused, so each message replaces the text of the same toast.
	 */
	private Toast toast = null;
	/**
	 * onStart binds only when neither serviceBound nor serviceBinding is set, which avoids a
	 * second bind while one is under way; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Capability flags that gate both the context menu entries and their handlers. The three sound
	 * flags start false and share starts true.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	private boolean canShare = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a share provider.
	 */
	private boolean hasShareProvider = false;
	private Radio72168$SetRingtoneReceiver ringtoneReceiver;
	Playlist playlist;
	boolean timeHidden = false;
	private ImageView backgroundImage;
	private TextView trackTitleView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	TextView timeCurrentView;
	/**
	 * Created on the thread that constructs the activity, so runnables posted to it run on that
	 * thread's looper.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int displayRotation = -1;
	private Radio72168$AudioServiceReceiver audioServiceReceiver;
	private Radio72168$PlaylistManagerReceiver playlistManagerReceiver;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection7(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection16(this);
	/**
	 * The ticker blinks the elapsed time while paused. positionUpdater is posted one second after
	 * refreshPlaybackUi finds the service playing.
	 */
	ProgressTicker ticker = new ProgressTicker(new BlinkRunnable12(this));
	Runnable positionUpdater = new ProgressUpdateRunnable8(this);

	/**
	 * Builds the share text for an item: its title, then any non-empty artist, album and year in
	 * parentheses joined by ", ", then the URI if the item asks for it, all wrapped in the
	 * listening_to string. Example: title "Song", artist "A", no album, year "1999" gives "Song
	 * (A, 1999)". An untitled item falls back to its URI, and a null item to an empty inner text.
	 */
	private String describeTrack(final AudioItem item)
	{
		final String title;

		if (item != null) {
			String trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);

				// Parentheses appear only when at least one of artist, album or year is present,
				// so a bare title stays unchanged.
				if (haveArtist || haveAlbum || haveYear) {
					StringBuilder builder = new StringBuilder(trackTitle);
					builder.append(" (");
					if (haveArtist) {
						builder.append(artist);

						if (haveAlbum) {
							builder.append(", ");
							builder.append(album);
							if (haveYear) {
								builder.append(", ");
								builder.append(year);
							}
						} else if (haveYear) {
							builder.append(", ");
							builder.append(year);
						}
					} else if (haveAlbum) {
						builder.append(album);
						if (haveYear) {
							builder.append(", ");
							builder.append(year);
						}
					} else if (haveYear) {
						builder.append(year);
					}
					builder.append(')');
					trackTitle = builder.toString();
				}
				// The URI follows after a single space, giving for example "Song (A, 1999) "
				// followed by the URI.
				boolean isShoutcast = item.includeUriInShare();
				if (isShoutcast) {
					StringBuilder builder = new StringBuilder(trackTitle);
					if (trackTitle.length() > 0) {
						builder.append(' ');
					}
					builder.append(item.getUri());
					trackTitle = builder.toString();
				}
				title = trackTitle;
			} else {
				String path = item.getUri();
				title = ((path != null && path.length() > 0) ? item.getUri() : "");
			}
		} else {
			title = "";
		}
		// The inner text is wrapped even when empty, so callers test the length of the whole
		// result.
		return getString(R.string.listening_to, title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons and the shuffle and repeat boxes. Play hands the playlist to
	 * the service and starts at the current index, while pause and stop only send their action.
	 * Previous and next go through the service when it holds this playlist; otherwise they move
	 * only the local current index and redraw the list.
	 */
	@Override
	public void onClick(View view)
	{
		if (view == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.play) {
			Intent intent;
			int trackIndex;
			// Without a bound service, play, pause and stop do nothing.
			if (audioService != null) {
				// The service receives this playlist before the play intent, so it plays the list
				// the screen shows.
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// With no playlist, index 0 is sent.
				trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", trackIndex);
				// Player type 3 is the same value onStart sends when binding.
				intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
		} else if (id == R.id.pause) {
			Intent intent;
			if (audioService != null) {
				intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			Intent intent;
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			// isPlaylistActive is true only with a non-null service, which the intent below relies
			// on.
			if (isPlaylistActive()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
				// Local stepping only changes the playlist's current index; the service is not
				// contacted.
				if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.next) {
			if (isPlaylistActive()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Any mode other than SEQUENTIAL counts as shuffle on, so the next press always gives
			// SEQUENTIAL.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// repeatMode is read from the saved REPEAT_MODE, so each press of the repeat box
			// moves on to the next mode.
			RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			// Cycle with a toast at each step: OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A
			// stored name that matches no constant makes valueOf throw.
			switch (repeatMode) {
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

	/**
	 * The item id carries the row position and the group id selects the action; the playlist index
	 * is listOffset plus the position. Groups 1 to 4 and 6 match entries built by
	 * onCreateContextMenu, and the rest drive playback, progress reset and caching for a row. An
	 * id of -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		} else {
			final int index = listOffset + position;
			boolean handled = true;
			switch (item.getGroupId()) {
				case 1:
					// Each sound action re-checks its capability flag, so it does nothing when the
					// flag is off.
					if (canSetRingtone) {
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (canSetNotificationSound) {
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (canSetAlarmSound) {
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (canShare) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem playlistItem = playlist.getItem(index);
							if (playlistItem != null) {
								String trackDescription = describeTrack(playlistItem);
								// An empty description falls back to listening_to with the app
								// title, as createShareIntent does.
								if (trackDescription.length() == 0) {
									trackDescription = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioItem.getTrackType().isLiveStream()) {
								// The item is stored for onPrepareDialog, which starts the fetch
								// when the progress dialog opens.
								pendingTrackItem = audioItem;
								showDialog(3);
							} else {
								pendingTrackItem = audioItem;
								showDialog(3);
							}
						}
					}
					break;
				case 14:
					// Groups 14 and 15 both play the row's track through playTrack.
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
					// Pause (16) and stop (17) act only when the row is the current track of the
					// playlist the service holds; any other row does nothing.
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				// Resets a row's saved progress to 0. For the service's current track it also
				// clears the service position. For any other row only the cache service progress
				// is reset, and the list is redrawn only when a reset happened.
				case 18:
					if (audioService != null && (playlist != null)) {
						boolean listNeedsRefresh = false;
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							audioService.clearPosition();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(index), 0);
							}
							listNeedsRefresh = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(index), 0);
								listNeedsRefresh = true;
							}
						}
						if (listNeedsRefresh) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the cached copy through the bound cache service or, when it is unbound,
				// through a DELETE intent that starts it.
				case 19:
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(index);
						if (playlistItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(playlistItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", playlistItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; without it nothing happens.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				// Downloads only cacheable items that are not live streams. The last startDownload
				// argument mirrors the AUTOPLAY extra: false here and true in group 11.
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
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
				// Same as group 12, but the download is asked to play when done.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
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
				default:
					handled = false;
			}
			// Groups left unhandled give the superclass a chance.
			return handled || super.onContextItemSelected(item);
		}
	}

	/**
	 * Builds the controls, action bar and list, restores dialog and refresh state, then sets up
	 * the playlist. An expandable playlist is requested from the manager, while a fixed one is
	 * built from resource arrays and bound at once. When the manager is already busy, the activity
	 * waits for its broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The radio controls are inflated into the stub and the title is tinted; if inflation
		// yields no view, the stub is hidden.
		ViewStub content = (ViewStub) findViewById(R.id.music_controls);
		if (content != null) {
			content.setLayoutResource(R.layout.radio_controls);
			content.setInflatedId(View.NO_ID);
			View button = content.inflate();
			if (button == null) {
				content.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView) button.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						// A parse failure keeps the layout's own color.
						titleText.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ignored) {}
				}
			}
		}

		// Buttons are looked up only if not yet cached, and this activity receives their clicks in
		// onClick.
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

		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId((Context) this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, resourceHelper.lookup(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		// Long presses on list rows open the menu from onCreateContextMenu.
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		// Also set when a fetch was pending, so a restored activity requests the playlist with max
		// age 0 below instead of one day (86400000 ms).
		boolean wasShowingTrackInfo = false;
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			wasShowingTrackInfo = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				wasShowingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Puts back the title shown before recreation, which also refills statusText.
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// A newly created activity never starts with a pending sync.
		pendingPlaylistSync = false;
		// When the manager is idle the playlist is set up here. Otherwise the PLAYLIST_LOADED or
		// PLAYLIST_EXPANDED broadcast will deliver it.
		if (!Radio72168_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio72168_track_types, R.array.Radio72168_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Example: with no track info shown or pending, a saved list up to 86400000 ms
				// (one day) old is asked for; otherwise 0 is passed.
				loadPlaylist(((!showingTrackInfo) && (!wasShowingTrackInfo)) ? 86400000 : 0);
			} else {
				String basePathString = "Radio72168/radio_playlist_241568_130378_72168";
				playlist = new PlaylistBuilder(this)
						.setSource(basePathString)
						.setTracks(this, R.array.Radio72168_track_files, R.array.Radio72168_track_titles,
								R.array.Radio72168_track_descriptions, R.array.Radio72168_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName())
						.build();
				bindListAdapter(listView);
			}
		} else {
			// Expandability is recomputed only without a bundle, so a recreated activity keeps its
			// restored flags.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio72168_track_types, R.array.Radio72168_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Before the menu exists this only sets startProgressWhenReady, and
			// onCreateOptionsMenu shows the spinner later.
			if (Radio72168_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.showEulaIfNeeded(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the long-press menu for a valid row: a track info entry when the item exists, then
	 * the sound and share entries allowed by the capability flags. Each entry's id is the row
	 * position, which onContextItemSelected maps back to a playlist index. The ringtone entry also
	 * needs isNonGsmPhone to be true.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		// Only the list view is registered for context menus, so menuInfo is an
		// AdapterContextMenuInfo here.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		final int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (canSetRingtone && isNonGsmPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (canSetNotificationSound) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarmSound) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids: 0 is the about dialog, and 3 the indeterminate progress shown while track info
	 * loads. 2 is the track info dialog, whose view is kept in trackInfoView for onPrepareDialog
	 * and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id) {
			case 0:
				return AboutDialog.createAboutDialog(this);
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener72168(this));
				return progressDialog;
			case 2:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new PositiveButtonListener(this))
						.setOnCancelListener(new DialogCancelListener4(this))
						.create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Inflates the radio menu, keeps or removes share according to hasShareProvider, then adds the
	 * default menu. Refresh is kept only when needRefreshAction is set, and a spinner requested
	 * earlier is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (hasShareProvider) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the pending info task and drops the service and background image references so the
	 * destroyed activity keeps none of them.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);

		super.onDestroy();


		if ((pendingTask != null)) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingTrackItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A tap plays the playlist index listOffset plus the row position; negative indexes are
	 * ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * The shuffle items change the mode but leave handled false, so ActionBarHelper and the
	 * superclass still see them. The repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId()) {

			// Selects the current track when it is valid, otherwise shows the "no current track"
			// toast.
			case R.id.goto_current_track:
				if (playlist != null) {
					int current = playlist.getCurrentIndex();
					if (playlist.isValidIndex(current)) {
						// Selection is in list rows, so the playlist index is shifted back by
						// listOffset.
						getListView().setSelection(current - listOffset);
						handled = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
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
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;

			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;

			case R.id.refresh:
				// The scroll position and player state are saved before the manager rebuilds the
				// list.
				savePlaybackState();
				expandPlaylist();
				handled = true;
				break;
		}
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves list position and player state each time the screen leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, fills each info section from its field. An empty field hides that section's
	 * heading, line and text together, and the title falls back to track_has_no_title. For dialog
	 * 3, starts the background job for pendingTrackItem: stream metadata for live streams,
	 * extraction from an asset file descriptor for assets, and a URL load otherwise. Each job gets
	 * a listener that holds the item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView nameView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (nameView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							nameView.setText(trackInfoTitle);
						} else {
							nameView.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistView != null) {
							artistView.setVisibility(View.GONE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumView != null) {
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumView != null) {
							albumView.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearView != null) {
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearView != null) {
							yearView.setVisibility(View.GONE);
						}
					}

					View scHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View scLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView scView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (scHeading != null) {
							scHeading.setVisibility(View.VISIBLE);
						}
						if (scLine != null) {
							scLine.setVisibility(View.VISIBLE);
						}
						if (scView != null) {
							scView.setText(trackInfoShoutcast);
							scView.setVisibility(View.VISIBLE);
						}
					} else {
						if (scHeading != null) {
							scHeading.setVisibility(View.GONE);
						}
						if (scLine != null) {
							scLine.setVisibility(View.GONE);
						}
						if (scView != null) {
							scView.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted to the scroll view so it runs on a later pass of the main
								// loop, after the description text set above.
								scrollView.post(new ScrollRunnable72168(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String url = item.getUri();
					// A URL equal to lastBadHtml skips the fetch and reports empty stream metadata
					// at once.
					if (isNewTrack(url)) {
						pendingTrackItem = item;
						TrackLoadListener listener = new TrackLoadListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						pendingTask = task;
						task.execute(item.getUri());
					} else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					AudioItem metadataItem = item;
					pendingTrackItem = item;
					TrackInfoListener2 listener = new TrackInfoListener2(this, metadataItem);
					if (metadataItem.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(listener);
						pendingTask = task;
						AssetFileDescriptor afd = null;
						try {
							String track = metadataItem.getUri();
							// The asset path joins the playlist folder and the track: for example,
							// folder "radio" and track "a.mp3" give "radio/a.mp3". With no folder,
							// the track name is used as is.
							String folder = playlist != null ? playlist.getFolder() : null;
							String baseName = track;
							if (folder != null && !"".equals(folder)) {
								baseName = folder + '/' + track;
							}
							afd = getAssets().openFd(baseName);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoRunnable3(this, metadataItem));
							}
						}
					} else {
						UrlLoadTask task = new UrlLoadTask(listener);
						pendingTask = task;
						task.execute(metadataItem.getUri());
					}
				}
			} else {
				// No pending item, for example after a restore once the fetch was done: the
				// progress dialog is closed with an "unable to get track info" toast.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable4(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, continues from the manager's stored status. EXPANDED triggers a
	 * fresh expand, and SAVED a load accepting a file up to one day (86400000 ms) old. Any other
	 * status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Radio72168_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	/**
	 * Only the list state is kept here; onResume applies it once and clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	/**
	 * Marks that a configuration change is retaining the instance; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes every value onCreate reads back, plus the list state. GettingTrackInfo is written
	 * only while a fetch is pending, and the scroll offset only when the info dialog's view
	 * exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless a bind is done or under way, binds the cache service every
	 * time, and registers each receiver not yet registered. Binding is asynchronous, so the
	 * closing refreshPlaybackUi acts only if audioService is already set.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.refreshTheme(getSupportActionBar(), themeStyle);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			final int playerType = 3;
			Intent intent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", playerType);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// Paired with the unconditional unbind in onStop; no flag guards this bind.
		bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);

		// Each receiver is created only when its field is null, and onStop nulls the field after
		// unregistering so the next start registers a new one.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio72168$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio72168$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.Radio72168.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72168.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72168.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72168.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72168.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio72168$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		refreshPlaybackUi();
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the metadata task, unbinds both services and unregisters the receivers.
	 * It then clears cached views so later calls look them up again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable && !Radio72168_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		unbindService(cacheServiceConnection);
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// A null trackTitleView also makes the next refreshPlaybackUi reload the title from the
		// service.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	/**
	 * True only with a bound service whose playlist isSameAs the activity's. Receivers and buttons
	 * use it to decide whether service events concern this screen.
	 */
	final boolean isPlaylistActive()
	{
		return (audioService != null && (playlist != null)) && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * False for null and for the URL stored in lastBadHtml; onPrepareDialog fetches stream
	 * metadata only when it is true.
	 */
	boolean isNewTrack(String url)
	{
		return url != null && !url.equals(lastBadHtml);
	}

	static boolean prepareProgress()
	{
		return true;
	}

	static RepeatMode getDefaultRepeatMode()
	{
		return RepeatMode.OFF;
	}

	/**
	 * Makes index current, hands the playlist to the service and sends a play intent with
	 * TRACK_INDEX. The item is read from the list adapter at the same index, so the adapter must
	 * be set first. Nothing is sent without a service or when the adapter has no item there.
	 */
	void playTrack(int index)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoResume(false);
				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", index);
				startService(intent);
				trackTitleView = null;
				// An unbound service is bound with the same play intent; a bound one gets an
				// immediate UI refresh instead.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}
	}

	/**
	 * Creates the playlist adapter on first use or points the existing one at the current
	 * playlist, then restores the saved scroll position. When a sync is pending and a service is
	 * bound, it plays track 0 if the service is idle, or if it is stopped on another list. The
	 * pending flag is cleared only when that check runs.
	 */
	void bindListAdapter(final ListView listView)
	{
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio72168));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Values written by savePlaybackState; the defaults of 0 put the first row at the
				// top.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (pendingPlaylistSync && playlist != null && audioService != null) {
				boolean updateService = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !updateService)) {
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}

	/**
	 * Null or empty messages are ignored.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0) {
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
	 * statusText is recorded even when no title view exists yet, so the text is still saved and
	 * restored.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	void setTimeText(String text)
	{
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Pause shows and play hides only when asked for the playing look and this playlist is the
	 * service's; otherwise play is shown. Example: a playing broadcast while the service holds
	 * another list still shows play.
	 */
	void updatePlayPauseButtons(boolean userPlaying)
	{
		boolean playing = false;
		if (userPlaying) {
			playing = isPlaylistActive();
		}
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
	 * Maps a RingtoneManager type to its label. Any other value throws IllegalArgumentException,
	 * so callers pass only the three types.
	 */
	private String ringtoneTypeName(int type)
	{
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Syncs the controls with the service, but only when it holds this playlist. The title is
	 * taken from the service only when trackTitleView is null, as after onStop or playTrack. A
	 * position of -1 shows 0:00, and while playing positionUpdater is posted one second later.
	 */
	final void refreshPlaybackUi()
	{
		if (audioService != null) {
			if (isPlaylistActive()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						String trackTitle = audioService.getNowPlayingText();
						setTrackTitle(trackTitle);
					}
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						if (timeCurrentView != null) {
							timeCurrentView.postDelayed(positionUpdater, 1000);
						}
					}
				} else {
					setTimeText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	final PlaylistMode getPlaylistMode()
	{
		// Starts as null, so the mode comes from the playlist, then the service, and is
		// SEQUENTIAL only when neither exists.
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}

	/**
	 * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE,
	 * which the repeat box reads to choose the next mode; commit writes synchronously.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast)
	{
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Sets the mode on both the activity's playlist and the service's, then stores it under
	 * PLAYLIST_MODE with a synchronous commit.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toast)
	{
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Uses the service's now-playing text unless it is empty or the no-track string, adding the
	 * URI for items that ask for it. Without a current service track, it describes the playlist's
	 * current item instead. An empty result falls back to listening_to with the app title.
	 */
	private Intent createShareIntent()
	{
		String trackDescription = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				trackDescription = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.includeUriInShare()) {
					StringBuilder builder = new StringBuilder(trackDescription);
					if (trackDescription.length() > 0) {
						builder.append(' ');
					}
					builder.append(item.getUri());
					trackDescription = builder.toString();
				}
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				trackDescription = describeTrack(item);
			}
		}
		if (trackDescription.length() == 0) {
			trackDescription = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
		return intent;
	}

	/**
	 * True when no TelephonyManager is returned or the device reports any phone type other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean isNonGsmPhone()
	{
		TelephonyManager telephoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (telephoneManager == null || telephoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Asks SetRingtoneService to use a track as ringtone, notification or alarm sound, passing the
	 * item, the playlist folder and the type. A toast refuses the request when external storage is
	 * not mounted, there is no playlist or item, or the item is a live stream. It also refuses a
	 * ringtone while isNonGsmPhone is false.
	 */
	private void setAsSound(final int trackIndex, final int whichSound)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(whichSound)), Toast.LENGTH_LONG).show();
					} else if (!isNonGsmPhone() && whichSound == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", whichSound);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(whichSound)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Removes the spinner and also drops any deferred request for it.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Builds a playlist for the base path and publishes it through the manager's static slot. It
	 * then sends EXPAND with the resource array ids and the file name, asking for a save
	 * afterwards, and the playlist receiver handles the answer. If the build fails, a toast
	 * appears and the list is rebound to the existing playlist.
	 */
	final void expandPlaylist()
	{
		final Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72168.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio72168_PlaylistManager.class);
		final PlaylistBuilder expander = new PlaylistBuilder(this);
		String basePathString = "Radio72168/radio_playlist_241568_130378_72168";
		Playlist newPlaylist = expander.setSource(basePathString).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
		if (newPlaylist != null) {
			Radio72168_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio72168_track_files);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio72168_track_titles);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio72168_track_descriptions);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio72168_track_types);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72168_playlist.json");
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Puts the spinner on the refresh item if the menu exists; otherwise it records the request
	 * for onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Stores the first visible row and its top offset, which bindListAdapter reads back, plus the
	 * playlist's state name and current index. An empty list stores a top of 0.
	 */
	private void savePlaybackState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View listView = getListView().getChildAt(0);
		int listTop = listView == null ? 0 : listView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Clears the pending fetch so onSaveInstanceState no longer records it, then posts the display
	 * of the result to the main thread.
	 */
	void postTrackInfo(final AudioItem item, final StreamMetadata metadata)
	{
		pendingTask = null;
		pendingTrackItem = null;
		if (uiHandler != null) {
			uiHandler.post(new PrepareTrackRunnable2(this, item, metadata));
		}
	}

	// Fills the track info dialog fields from the item and, for streams, the server status.
	void applyTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// Compared by identity, so only the shared StreamMetadata.empty() instance counts as no
		// metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// The server's song title goes two line breaks below the item title, leaving one
				// blank line between them.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online; the listener counts
			// and bitrate follow, one per line.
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
		// Artist, album and year are always emptied, so onPrepareDialog hides their sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache
	 * path.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	// Keeps the service's current track selected in the new playlist, then hands it to the service.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service's list is not identical to the activity's, it must be the same
				// as the new one; otherwise the method returns without handing the new list over.
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service list's index is trusted only if its item matches the service's
					// current item. Otherwise the current item is looked up in the new list, first
					// as an item and then by URI.
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem selectedItem = audioService.getCurrentItem();
						if (selectedItem != null) {
							trackIndex = newPlaylist.indexOf(selectedItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(selectedItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index as it
					// was.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Reached whenever the service has a list, so the new list always takes the
				// service's playback state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Requires timeCurrentView; the time text ends up visible after the ticker stops.
	 */
	void stopProgressBlink()
	{
		if (ticker != null && timeCurrentView != null) {
			ticker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up again if onStop cleared it.
	 */
	void resetSeekBar()
	{
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	void startProgressBlink()
	{
		if (ticker != null) {
			ticker.start();
		}
	}

	/**
	 * Publishes the activity's playlist through the manager's static slot before the SAVE intent
	 * starts the service, which writes it to Radio72168_playlist.json.
	 */
	final void savePlaylist()
	{
		final Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72168.PlaylistManager.action.SAVE", null, this, Radio72168_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72168_playlist.json");
		Radio72168_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Asks the manager to load the saved file, passing the maximum age in milliseconds; the
	 * playlist receiver handles the answer.
	 */
	private void loadPlaylist(long maxAgeMilliseconds)
	{
		final Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72168.PlaylistManager.action.LOAD", null, this, Radio72168_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72168_playlist.json");
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}
}
