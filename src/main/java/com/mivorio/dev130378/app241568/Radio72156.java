/*
 * Activity that lists a radio playlist built from resource arrays and drives an AudioService for
 * playback and an AudioCacheService for downloads. onCreate either builds the playlist directly
 * or, when it is expandable, asks the Radio72156_PlaylistManager service to load or expand it;
 * results come back as broadcasts that the PlaylistManagerReceiver installs and syncs with the
 * player. onStart binds both services and registers three receivers, and onStop saves, unbinds and
 * unregisters them, so those links exist only between start and stop. Button and context-menu taps
 * send start-service intents to the player, and track-info dialog text is kept in fields saved
 * across recreation.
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

public class Radio72156 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Context menu group ids
	private static final int INDEX_RINGTONE = 1;
	private static final int INDEX_NOTIFICATION = 2;
	private static final int INDEX_ALARM = 3;
	private static final int INDEX_SHARE = 4;
	private static final int INDEX_TRACK_INFO = 6;
	private static final int INDEX_CACHE = 11;
	private static final int INDEX_CACHE_NO_PLAY = 12;
	private static final int INDEX_CANCEL_CACHE = 13;
	private static final int INDEX_PLAY_TRACK = 14;
	private static final int INDEX_GOTO_TRACK = 15;
	private static final int INDEX_PAUSE_TRACK = 16;
	private static final int INDEX_STOP_TRACK = 17;
	private static final int INDEX_RESET_POSITION = 18;
	private static final int INDEX_DELETE_CACHE = 19;

	/**
	 * The activity's own playlist, replaced by the PlaylistManagerReceiver on load or expand;
	 * isSameAs against the service's playlist decides whether playback broadcasts update this
	 * screen.
	 */
	Playlist playlist;
	CacheMap cacheMap;
	private PlayerType playerMode = PlayerType.STREAM;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * Used in onCreate to look up the button_grid resource for the action-bar home button.
	 */
	private static ResourceLookup sResourceHelper = new ResourceLookup();
	/**
	 * The same file name goes to the playlist manager for load, save and expand, so all three work
	 * on one stored playlist.
	 */
	private final static String PLAYLIST_FILENAME = "Radio72156_playlist.json";
	private static final String PREF_PLAYLIST_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";
	/**
	 * The list index and pixel top offset are written by savePlaylistState and read back by
	 * updateListAdapter to restore the scroll position.
	 */
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";

	/**
	 * Stays -1 until onCreate fills it from ActionBarHelper.getThemeId; it then selects the
	 * action-bar theme and the app title used in share text.
	 */
	int listContextIndex = -1;

	/**
	 * bindRequested stops onStart and playTrack from binding the player twice before a connection
	 * exists; onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	private ServiceConnection playerConnection = new AudioServiceConnection5(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection10(this);
	/**
	 * Offset between list-view positions and playlist indexes: added in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected, and subtracted in the go-to-current-track
	 * action.
	 */
	private int listOffset;

	/**
	 * Feature switches: they decide which context-menu items onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	/**
	 * When true the options menu uses a ShareActionProvider; otherwise the share item is removed
	 * from the menu.
	 */
	private boolean shareProviderEnabled = false;

	static boolean sFirstLaunch = true;

	/**
	 * One Toast is created lazily and reused, so a new message replaces the text of one still
	 * showing.
	 */
	private Toast toast = null;
	AudioService audioService;

	boolean cacheServiceBound;
	AudioCacheService audioCacheService;

	private MenuItem refreshMenuItem;

	boolean timeHidden = false;

	/**
	 * Content view of the track-info dialog, created in onCreateDialog; onPrepareDialog fills it
	 * and onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;

	/**
	 * Saved in the bundle; onPrepareDialog fills the track-info view only while this is true.
	 */
	boolean showingTrackInfo;

	/**
	 * Task fetching track metadata; loadTrackInfo clears it, and onDestroy cancels it if still
	 * set.
	 */
	LoadTask pendingLoader;

	/**
	 * Item whose info is being fetched; saved under GettingTrackInfo so a recreated activity knows
	 * a fetch was in progress.
	 */
	AudioItem pendingItem;

	/**
	 * Last text given to setTrackTitle; the receivers compare it with the no-track string and
	 * onCreate restores it from the bundle.
	 */
	String statusText;

	// Values to restore the track info dialog upon orientation change.
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	int trackInfoScrollY;

	/**
	 * needRefreshAction keeps the refresh menu item; progressPending remembers a progress request
	 * made before that menu item existed.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private boolean progressPending;

	private ImageView playButtonImage;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaylistCacheSyncTask2 trackInfoTask;

	/**
	 * Receivers are created and registered in onStart and unregistered and nulled in onStop, so
	 * null means not registered.
	 */
	private Radio72156$AudioServiceReceiver audioServiceReceiver;
	private Radio72156$SetRingtoneReceiver setRingtoneReceiver;

	private Radio72156$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Started only while the service is paused; stopping it also forces the time view visible
	 * through the callers.
	 */
	ProgressTicker ticker = new ProgressTicker(
			new BlinkRunnable6(this));

	private TextView trackTitleView;

	SeekBar seekBar;

	TextView timeCurrentView;

	/**
	 * Posted on the time view one second after refreshPlaybackUi sees the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdater4(this);

	private int screenRotation = -1;

	private boolean retainingConfig;

	/**
	 * List state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable savedListState;

	/**
	 * When true, updateListAdapter may start track 0; onCreate resets it to false.
	 */
	boolean needsSync;

	/**
	 * volatile so a value written from another thread is seen here; hasChangedHtml compares
	 * against it and it is saved under the LastBad7Html key.
	 */
	volatile String lastBadHtml;

	/**
	 * Builds share text as the title plus a parenthesised list of the non-empty artist, album and
	 * year, then the URI when the item allows it. Example: title Song, artist A, no album, year
	 * 1999 gives Song (A, 1999). An item without a title falls back to its URI alone, or an empty
	 * string, and the result is always wrapped in the listening_to format string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text;
		if (item != null) {
			if ((text = item.getTitle()) != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					text += " (";

					if (hasArtist) {
						text += artist;

						if (hasAlbum) {
							text += ", " + album;
						}

						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;

						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}

					text += ")";
				}

				// Only titled items reach this step; untitled ones already use the URI as their
				// whole text.
				if (item.includeUriInShare()) {
					if (text.length() > 0) {
						text += " ";
					}

					text += item.getUri();
				}
			} else {
				String uri = item.getUri();

				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}

		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks run in order: mounted external storage, a playlist, a valid index, not a live stream,
	 * and for the ringtone type only, a phone service. The item, the playlist folder and the type
	 * are then handed to SetRingtoneService, and each failure shows its own toast. type must be
	 * one of the three RingtoneManager types, since getTypeName throws on any other value.
	 */
	private void setAsRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			Playlist currentPlaylist = playlist;

			if (currentPlaylist != null) {
				AudioItem audioItem = null;

				if (currentPlaylist.isValidIndex(position)) {
					audioItem = currentPlaylist.getItem(position);
				}

				if (audioItem != null) {
					Intent intent;

					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						// Notification and alarm sounds are still allowed on devices without phone
						// service; only the ringtone type is refused.
						if (!hasPhoneService()) {
							if (type == RingtoneManager.TYPE_RINGTONE) {
								Toast.makeText(
										this,
										R.string.unable_to_set_ringtone_on_wifi,
										Toast.LENGTH_LONG).show();
								return;
							}
						}

						intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER",
								currentPlaylist.getFolder());
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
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
			Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the stored playlist, passing a maximum age in
	 * milliseconds; the outcome is expected back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent serviceIntent = new Intent(
				"com.mivorio.dev130378.app241568.Radio72156.PlaylistManager.action.LOAD",
				null, this, Radio72156_PlaylistManager.class);
		serviceIntent
				.putExtra(
						"com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
						PLAYLIST_FILENAME);
		serviceIntent
				.putExtra(
						"com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAgeMillisecs);
		startService(serviceIntent);
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
	 * saved scroll position. When needsSync is set, precedence makes the test idle OR (paused AND
	 * a different playlist), and either case starts track 0. Example: a service paused on this
	 * same playlist is left alone.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
	        if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio72156));
	        else {
	        	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	        	if (adapter != null) {
	        		adapter.setPlaylist(playlist);
	        	}
	        }

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(PREF_LIST_INDEX, 0);
				int top = prefs.getInt(PREF_LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}

			if (needsSync && playlist != null && audioService != null) {
				boolean playlistMatch = playlist.isSameAs(audioService
						.getPlaylist());

				if (audioService.isIdle() || audioService.isPaused()
						&& !playlistMatch) {
					playTrack(0);
				}

				needsSync = false;
			}
		}
	}

	/**
	 * Clears the pending fetch state and posts the result, so the dialog update runs on the UI
	 * handler after the current message.
	 */
	void loadTrackInfo(final AudioItem item,
			final StreamMetadata metadata) {
		pendingLoader = null;
		pendingItem = null;

		if (uiHandler != null) {
			uiHandler.post(new PlayTrackRunnable4(this, item, metadata));
		}
	}

	/**
	 * Fills the track-info fields that onPrepareDialog shows. Metadata is compared by reference
	 * with the shared empty instance; real metadata adds the song title after a blank line and a
	 * status block, where a non-zero status reads as online. Artist, album and year are always
	 * cleared, so those dialog sections end up hidden.
	 */
	static void applyTrackInfo(Radio72156 radio, AudioItem item,
			StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newline + newline
						+ metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			radio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(newline)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to both the local playlist and the service's playlist, which can be
	 * different objects, then persists it in the AudioActivity preferences under PLAYLIST_MODE; a
	 * toast appears only for a non-empty message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String messageText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist activePlaylist = null;

		if (audioService != null) {
			activePlaylist = audioService.getPlaylist();
		}

		if (activePlaylist != null) {
			activePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev130378.app241568.AudioActivity",
				Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (messageText != null && messageText.length() > 0) {
			showToast(messageText);
		}
	}

	/**
	 * Sets the repeat mode on the service itself rather than its playlist. The value stored under
	 * REPEAT_MODE is what the repeat indicator tap reads to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String messageText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev130378.app241568.AudioActivity",
				MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (messageText != null && messageText.length() > 0) {
			showToast(messageText);
		}
	}

	/**
	 * The pause button is shown only when the caller asks for it and this playlist is the
	 * service's; otherwise play is shown. Both buttons are looked up lazily and cached.
	 */
	void updatePlayPauseButtons(boolean animate) {
		View playView;
		View pauseView;

		boolean playing = animate && isPlayingPlaylist();

		playView = playButton;
		
		if (playView == null) {
			playView = findViewById(R.id.play);
			playButton = (ImageButton) playView; 
		}
		
		if (playView != null) {
			if (playing) {
				playView.setVisibility(View.GONE);
			} else {
				playView.setVisibility(View.VISIBLE);
			}
		}

		pauseView = pauseButton;

		if (pauseView == null) {
			pauseView = findViewById(R.id.pause);
			pauseButton = (ImageButton) pauseView;
		}

		if (pauseView != null) {
			if (playing) {
				pauseView.setVisibility(View.VISIBLE);
			} else {
				pauseView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the service gives for it.
	 */
	static boolean isCached(Radio72156 radio, String uri) {
		return radio.audioCacheService != null && uri != null
				&& uri.length() > 0
				&& new File(radio.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * onPrepareDialog starts a stream metadata fetch only when this is true; a null URL or one
	 * equal to lastBadHtml gets empty metadata instead.
	 */
	boolean hasChangedHtml(String url) {
		return url != null && !url.equals(lastBadHtml);
	}


	/**
	 * Needs the list adapter to be set, because the item is read from it. The service gets this
	 * playlist, auto-resume off and a play intent carrying the index. Clearing trackTitleView
	 * makes the next refreshPlaybackUi set the title again, and an unbound service is bound with
	 * the same intent.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", index);
			startService(intent);

			// Force the playback UI to be updated when the service broadcasts
			// the playback change.
			trackTitleView = null;

			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Copies the service's playback position onto the given playlist before handing it to the
	 * service. A different, non-equivalent service playlist ends the method with the service
	 * untouched. Otherwise the current index comes from the service's playlist, or, if that index
	 * is -1 or points at a different item, from the current item found by equality and then by
	 * URI. Only a valid index is applied, followed by the playback state.
	 */
	static void syncServicePlaylist(Radio72156 radio, Playlist playlist) {
		if (radio.audioService != null && playlist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();

			if (servicePlaylist != null) {

				if (!servicePlaylist.isIdentical((Object) radio.playlist)) {
					if (!servicePlaylist.isSameAs(playlist)) {
						return;
					}

					int index = servicePlaylist.getCurrentIndex();

					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index),
									radio.audioService.getCurrentItem())) {
						AudioItem currentItem = radio.audioService.getCurrentItem();

						if (currentItem != null) {
							index = playlist.indexOf(currentItem);

							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}

				playlist.setPlaybackState(radio.audioService.getState());
			}

			radio.audioService.setPlaylist(playlist);
			radio.audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Empty or null messages are ignored rather than shown as a blank toast.
	 */
	private void showToast(String message) {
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
	 * Turns a RingtoneManager type into its display name; any other type throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(int type) {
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
	 * The time view is found on first use and cached; onStop does not clear this cache.
	 */
	void setTimeText(String text) {
		TextView timeView = timeCurrentView;

		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
			timeCurrentView = timeView;
		}

		if (timeView != null) {
			timeView.setText(text);
		}
	}

	/**
	 * statusText is recorded even when the view is missing, so the text can still be saved and
	 * restored.
	 */
	final void setTrackTitle(String title) {
		statusText = title;

		TextView textView = trackTitleView;

		if (textView == null) {
			textView = (TextView) findViewById(R.id.track_title);
			trackTitleView = textView;
		}

		if (textView != null) {
			textView.setText(title);
		}
	}

	/**
	 * Builds an empty playlist shell from the source path and parks it in
	 * Radio72156_PlaylistManager, then asks the manager to fill it from the four resource arrays
	 * and save it afterwards. The finished playlist arrives through a PLAYLIST_EXPANDED broadcast,
	 * and the progress indicator runs until then. If the shell cannot be built, the old playlist
	 * is shown again.
	 */
	final void expandPlaylist() {
		PlaylistBuilder expander;
		Playlist playlist;

		Intent serviceIntent = new Intent(
				"com.mivorio.dev130378.app241568.Radio72156.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Radio72156_PlaylistManager.class);
		expander = new PlaylistBuilder(this);
		expander = expander
				.setSource(
						"Radio72156/radio_playlist_241568_130378_72156");
		playlist = expander.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName()).build();

		if (playlist != null) {
			Radio72156_PlaylistManager.setCurrentPlaylist(playlist);
			serviceIntent.putExtra(
					"com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio72156_track_files);
			serviceIntent
					.putExtra(
							"com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Radio72156_track_titles);
			serviceIntent
					.putExtra(
							"com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio72156_track_descriptions);
			serviceIntent
					.putExtra(
							"com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Radio72156_track_types);
			serviceIntent
					.putExtra(
							"com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
							PLAYLIST_FILENAME);
			serviceIntent
					.putExtra(
							"com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);

			startService(serviceIntent);

			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Returns the playlist's mode, else the service's mode, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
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
	 * Records the first visible row and the pixel top of its view so setSelectionFromTop can
	 * restore the exact scroll; an empty list saves top 0.
	 */
	private void savePlaylistState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View first = getListView().getChildAt(0);
		// With no rows laid out there is no child view, so the top offset falls back to 0.
		int listTop = (first == null) ? 0 : first.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt(PREF_LIST_INDEX, listIndex);
				editor.putInt(PREF_LIST_TOP, listTop);

				// Playback state and current index are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString(PREF_PLAYLIST_STATE, playlist.getPlaybackState().name());
					editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		if (audioService != null && playlist != null) {
			// See if the audio playlist is a copy of our playlist
			if (playlist.isSameAs(audioService.getPlaylist())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Does nothing until both the ticker and the time view exist.
	 */
	static void stopTicker(Radio72156 radio) {
		if (radio.ticker != null && radio.timeCurrentView != null) {
			radio.ticker.stop();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns false only for a device that reports PHONE_TYPE_NONE; a missing TelephonyManager
	 * counts as having phone service.
	 */
	private boolean hasPhoneService() {
		TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Text priority: the service's now-playing text, unless it is the no-track string, plus the
	 * URI if allowed; then the playlist's current item; then listening_to with the app title.
	 * Example: a service with no current track and a playlist at index -1 falls through to the
	 * app-title text.
	 */
	private Intent createShareIntent() {
		Intent result;
		String itemName;

		itemName = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();

			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				itemName = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();

			if (item != null && item.includeUriInShare()) {
				if (itemName.length() > 0) {
					itemName += " ";
				}

				itemName += item.getUri();
			}
		} else if (playlist == null || playlist.getCurrentIndex() == -1) {
			// Not listening to anything
		} else {
			itemName = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (itemName.length() == 0) {
			itemName = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, listContextIndex));
		}

		result = new Intent(android.content.Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(android.content.Intent.EXTRA_TEXT, itemName);

		return result;
	}

	/**
	 * If the menu item does not exist yet, the request is stored and onCreateOptionsMenu replays
	 * it.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	static void resetSeekBar(Radio72156 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}

		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}

		radio.setTimeText("0:00");
	}

	/**
	 * Clears the pending flag as well, so a later onCreateOptionsMenu does not bring the progress
	 * back.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressPending = false;
	}

	/**
	 * Acts only while this playlist is the service's. The title is written only when
	 * trackTitleView is null, which playTrack arranges deliberately. A position of -1 shows 0:00,
	 * and the progress updater is scheduled only while the service is playing.
	 */
	final void refreshPlaybackUi() {
		String timeText;
		int millis;

		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				millis = audioService.getPosition();

				if (millis != -1) {
					timeText = TimeFormatter.format(millis);
				} else {
					timeText = "0:00";
				}

				// Set the time text.
				setTimeText(timeText);

				// Start the progress loop.
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}

			// Show the right button: play or pause.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The intent carries only the file name, so the playlist is handed over through
	 * setCurrentPlaylist before the service starts.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent(
				"com.mivorio.dev130378.app241568.Radio72156.PlaylistManager.action.SAVE",
				null, this, Radio72156_PlaylistManager.class);
		serviceIntent
				.putExtra(
						"com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
						PLAYLIST_FILENAME);
		Radio72156_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

	static void startTicker(Radio72156 radio) {
		if (radio.ticker != null) {
			radio.ticker.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Play, pause and stop go to the service when it exists. Previous and next ask the service
	 * only while it plays this playlist; otherwise they move this playlist's own cursor and redraw
	 * the list.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;

		if (view != null) {
			int viewId = view.getId();

			if (viewId == R.id.play) {
				if (audioService != null) {
					// Make sure the audio service is playing our playlist
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();

					intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE",
							3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent backIntent = new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(backIntent);
				} else {
					if (playlist != null) {
						playlist.previous();

						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent forwardIntent = new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(forwardIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);

						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SHUFFLE and SEQUENTIAL based on getPlaylistMode, and the
				// choice is persisted by setPlaylistMode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// The switch tests the saved repeat mode, so each tap moves to the next mode.
				switch (RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev130378.app241568.AudioActivity",
						MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
				// Example cycle: OFF goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS
				// back to OFF.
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
				}
			}
		}
	}

	/**
	 * Item ids are list positions set by onCreateContextMenu, and listOffset turns them into
	 * playlist indexes. The group id picks the action, and an unknown group or an id of -1 goes to
	 * the superclass. Every handled group returns true, even when its guard blocked the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemIndex;
		AudioItem audioItem;
		boolean handled;
		Intent intent;
		int position;
		Playlist currentPlaylist;
		String shareText;

		// Menu items without a row position are passed on to the superclass.
		itemIndex = item.getItemId();

		if (itemIndex != -1) {
			itemIndex += listOffset;
			position = itemIndex;

			switch (item.getGroupId()) {
			case INDEX_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}

				break;
			case INDEX_NOTIFICATION:
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;
			case INDEX_ALARM:
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}

				break;
			case INDEX_SHARE:
				if (shareEnabled) {
					intent = null;
					currentPlaylist = playlist;

					if (currentPlaylist != null) {
						audioItem = null;
						audioItem = currentPlaylist.getItem(itemIndex);

						if (audioItem != null) {
							shareText = buildNowPlayingText(audioItem);

							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ActionBarHelper.getAppTitle(this,
												listContextIndex));
							}

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT,
									shareText);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}

				break;
			case INDEX_TRACK_INFO:
				currentPlaylist = playlist;

				if (currentPlaylist != null) {
					audioItem = currentPlaylist.getItem(itemIndex);

					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();

						pendingItem = audioItem;
						// onPrepareDialog for this dialog reads pendingItem and starts the fetch,
						// so the field must be set before showDialog.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}

				break;
			case INDEX_CACHE:
				// A bound cache service downloads directly; otherwise a DOWNLOAD intent is queued.
				// This group asks for autoplay, and the no-play group below does not.
				if (audioCacheService != null) {
					Playlist playlistRef = playlist;

					if (playlistRef != null) {
						audioItem = null;
						audioItem = playlistRef.getItem(position);

						if (audioItem != null && audioItem.isCacheable()
								&& !audioItem.getTrackType().isLiveStream()) {
							audioCacheService.startDownload(audioItem.getUri(),
									false, true);
						}
					}
				} else {
					// The service isn't bound, so post a request to the Intent
					// queue to download the item.
					Playlist playlistRef = playlist;

					if (playlistRef != null) {
						audioItem = null;
						audioItem = playlistRef.getItem(position);

						if (audioItem != null && audioItem.isCacheable()
								&& !audioItem.getTrackType().isLiveStream()) {
							intent = new Intent(
									"com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev130378.app241568.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.mivorio.dev130378.app241568.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			case INDEX_CACHE_NO_PLAY:
				if (audioCacheService != null) {
					Playlist playlistRef = playlist;

					if (playlistRef != null) {
						audioItem = null;
						audioItem = playlistRef.getItem(position);

						if (audioItem != null && audioItem.isCacheable()
								&& !audioItem.getTrackType().isLiveStream()) {
							audioCacheService.startDownload(audioItem.getUri(),
									false, false);
						}
					}
				} else {
					// The service isn't bound, so post a request to the Intent
					// queue to download the item.
					Playlist playlistRef = playlist;

					if (playlistRef != null) {
						audioItem = null;
						audioItem = playlistRef.getItem(position);

						if (audioItem != null && audioItem.isCacheable()
								&& !audioItem.getTrackType().isLiveStream()) {
							intent = new Intent(
									"com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev130378.app241568.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.mivorio.dev130378.app241568.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}

				break;
			case INDEX_CANCEL_CACHE:
				if (audioCacheService != null) {
					Playlist playlistRef = playlist;

					if (playlistRef != null) {
						audioItem = null;
						audioItem = playlistRef.getItem(position);

						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			case INDEX_DELETE_CACHE:
				if (audioCacheService != null) {
					Playlist playlistRef = playlist;

					if (playlistRef != null) {
						audioItem = null;
						audioItem = playlistRef.getItem(position);

						if (audioItem != null) {
							audioCacheService.deleteCache(audioItem.getUri());
						}
					}
				} else {
					// The service isn't bound, so post a request to the Intent
					// queue to delete the cached file.
					Playlist playlistRef = playlist;

					if (playlistRef != null) {
						audioItem = null;
						audioItem = playlistRef.getItem(position);

						if (audioItem != null) {
							intent = new Intent(
									"com.mivorio.dev130378.app241568.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev130378.app241568.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			case INDEX_PLAY_TRACK:
				playTrack(position);
				break;
			case INDEX_GOTO_TRACK:
				playTrack(position);
				break;
			case INDEX_PAUSE_TRACK:
				// Pause and stop act only when the selected row is the current track of the
				// playlist the service is playing.
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoResume(false);

					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null, Radio72156.this,
							audioService.getClass());
					startService(pauseIntent);
				}

				break;
			case INDEX_STOP_TRACK:
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoResume(false);

					Intent stopIntent = new Intent(
							audioService.getStopAction(), null, Radio72156.this,
							audioService.getClass());
					startService(stopIntent);
				}

				break;
			case INDEX_RESET_POSITION:
				// The service position is cleared only for the current track of the playing
				// playlist. The cached progress is reset to 0 whenever the cache service is bound,
				// and the list is redrawn only if something was reset.
				if (audioService != null && playlist != null) {
					boolean rebuildListView;

					if (playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						audioService.clearPosition();

						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getUri(position),
									0);
						}

						rebuildListView = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(
								playlist.getUri(position),
								0);
						rebuildListView = true;
					} else {
						rebuildListView = false;
					}

					if (rebuildListView) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Inflates the controls, wires the buttons and applies the action-bar theme. Saved track-info
	 * and menu state is restored from the bundle, and then the playlist is obtained: from the
	 * manager when it is expandable, or built directly from resource arrays otherwise.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean hasTrackInfo;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflate the controls layout
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			controlsStub.setInflatedId(-1);

			View controls = controlsStub.inflate();

			if (controls == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleText = (TextView) controls
						.findViewById(R.id.track_title);

				if (trackTitleText != null) {
					try {
						trackTitleText.setTextColor(ColorParser
								.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
					}
				}
			}
		}

		// Set up the onClickListener for the buttons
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

		// Make sure the listContextIndex is set
		if (listContextIndex == -1) {
			listContextIndex = ActionBarHelper.getThemeId((Context) this);
		}

		// Set up the custom ActionBar layout
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false,
					sResourceHelper.lookup(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, listContextIndex);
		}

		// Register the list for context menus
		ListView listView = getListView();
		registerForContextMenu(listView);

		// Set the frosting color behind the transport controls.
		View frosting = findViewById(R.id.background_frosting);

		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		// Apply any saved orientation values
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			// See if we need to restore the track info dialog
			pendingItem = savedInstanceState
					.<AudioItem> getParcelable("GettingTrackInfo");

			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			this.progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");

			// Track info counts as pending if a fetch was in progress or the dialog was showing.
			hasTrackInfo = (pendingItem != null) || this.showingTrackInfo;
		} else {
			hasTrackInfo = false;
		}

		needsSync = false;

		// Load the playlist
		if (!Radio72156_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio72156_track_types, R.array.Radio72156_track_files);

			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// 86,400,000 ms is 24 hours. The age limit drops to 0 when track info was pending
				// or showing.
				loadPlaylist(!this.showingTrackInfo && !hasTrackInfo ? 86400000L
						: 0L);
			} else {
				playlist = new PlaylistBuilder(this)
						.setSource("Radio72156/radio_playlist_241568_130378_72156")
						.setTracks(this, R.array.Radio72156_track_files,
								R.array.Radio72156_track_titles,
								R.array.Radio72156_track_descriptions,
								R.array.Radio72156_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// After recreation the bundle has already restored these flags, so they are computed
			// only on a fresh start.
			if (savedInstanceState == null) {
				this.needRefreshAction = this.playlistExpandable = Playlist
						.isExpandable(this, R.array.Radio72156_track_types,
								R.array.Radio72156_track_files);
			}

			if (Radio72156_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// Set the master volume to music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.showEulaIfNeeded(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		if (display != null) {
			this.screenRotation = display.getRotation();
		}
	}

	/**
	 * The row's playlist index is position plus listOffset, but each item stores the raw position,
	 * which onContextItemSelected offsets again. Without a valid item, no action items are added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int itemIndex = info.position + listOffset;
		Playlist currentPlaylist = playlist;

		if (currentPlaylist != null && currentPlaylist.isValidIndex(itemIndex)) {
			AudioItem audioItem = currentPlaylist
					.getItem(itemIndex);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(
						INDEX_TRACK_INFO,
						info.position,
						0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone item also requires a phone service, matching the check in
			// setAsRingtone.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(INDEX_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(INDEX_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(INDEX_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(INDEX_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialogs are built once per id and then reused; onPrepareDialog refreshes their content on
	 * each show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ClickResetB(this))
					.setOnCancelListener(new DismissResetB(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog loadingDialog = new ProgressDialog(this);
			dialog = loadingDialog;
			loadingDialog.setMessage(getString(R.string.getting_track_info));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setOnCancelListener(new PlaybackCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The refresh item is kept only when needRefreshAction is set, and a progress request that
	 * arrived before the menu existed is applied now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();

				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata task and drops references to the pending item and the service.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();


		if (pendingLoader != null) {
			pendingLoader.cancel(true);
			pendingLoader = null;
		}

		pendingItem = null;
		audioService = null;

		ImageView bkg = playButtonImage;

		if (bkg != null) {
			bkg.setImageDrawable(null);
			bkg.setBackgroundDrawable(null);
			playButtonImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int itemIndex = position + this.listOffset;

		// Negative indexes, which a negative offset could produce, are ignored.
		if (itemIndex >= 0) {
			playTrack(itemIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle items leave handled false, so ActionBarHelper.handleMenuItem and the superclass
	 * still see them. The repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(stopIntent);
			}

			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding, so updateListAdapter can restore it
			// when the expanded list arrives.
			savePlaylistState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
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
		case R.id.goto_current_track:
			// This branch selects the current track, or shows the "no current track" toast.
			if (playlist != null) {
				int current = playlist.getCurrentIndex();
				if (playlist.isValidIndex(current)) {
					// The playlist index is converted back to a list position; the break inside
					// the if skips the no-current-track toast.
					getListView().setSelection(current - listOffset);
					handled = true;
					break;
				}
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;
		}

		return handled || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		// Save the current scroller position
		savePlaylistState();

		retainingConfig = false;

	}

	/**
	 * For track info, each section's heading, divider and text are shown only when its field is
	 * non-empty. For the loading dialog, the fetch is chosen by item kind: stream metadata for
	 * live streams, an asset file descriptor for assets, and a URL load otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		TextView textView;
		View view;

		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);

				if (textView != null) {
					if (this.trackInfoTitle != null
							&& this.trackInfoTitle.length() > 0) {
						textView.setText(this.trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist
				view = (View) trackInfoView.findViewById(R.id.artist_heading);
				View view2 = (View) trackInfoView.findViewById(R.id.artist_line);
				TextView textView2 = (TextView) trackInfoView
						.findViewById(R.id.artist_text);

				if (this.trackInfoArtist != null
						&& this.trackInfoArtist.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}

					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}

					if (textView2 != null) {
						textView2.setText(this.trackInfoArtist);
						textView2.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}

					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}

					if (textView2 != null) {
						textView2.setVisibility(View.GONE);
					}
				}

				// Album
				view = (View) trackInfoView.findViewById(R.id.album_heading);
				view2 = (View) trackInfoView.findViewById(R.id.album_line);
				textView2 = (TextView) trackInfoView
						.findViewById(R.id.album_text);

				if (this.trackInfoAlbum != null
						&& this.trackInfoAlbum.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}

					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}

					if (textView2 != null) {
						textView2.setText(this.trackInfoAlbum);
						textView2.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}

					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}

					if (textView2 != null) {
						textView2.setVisibility(View.GONE);
					}
				}

				// Year
				view = (View) trackInfoView.findViewById(R.id.year_heading);
				view2 = (View) trackInfoView.findViewById(R.id.year_line);
				textView2 = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (this.trackInfoYear != null
						&& this.trackInfoYear.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}

					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}

					if (textView2 != null) {
						textView2.setText(this.trackInfoYear);
						textView2.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}

					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}

					if (textView2 != null) {
						textView2.setVisibility(View.GONE);
					}
				}

				// Shoutcast
				view = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
				view2 = (View) trackInfoView.findViewById(R.id.shoutcast_line);
				textView2 = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);

				if (this.trackInfoShoutcast != null
						&& this.trackInfoShoutcast.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}

					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}

					if (textView2 != null) {
						textView2.setText(this.trackInfoShoutcast);
						textView2.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}

					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}

					if (textView2 != null) {
						textView2.setVisibility(View.GONE);
					}
				}

				// Description
				view = (View) trackInfoView
						.findViewById(R.id.description_heading);
				view2 = (View) trackInfoView.findViewById(R.id.description_line);
				textView2 = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if (this.trackInfoDescription != null
						&& this.trackInfoDescription.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}

					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}

					if (textView2 != null) {
						textView2.setText(this.trackInfoDescription);
						textView2.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// Posted to the scroll view so it runs after the current pass, once
							// the description text is in place.
							scrollView.post(new ScrollToEndRunnable2(this,
									scrollView));
						}
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}

					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}

					if (textView2 != null) {
						textView2.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = pendingItem;

			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String liveUrl = item.getUri();

					// A URL equal to lastBadHtml skips the fetch and shows the dialog with empty
					// metadata.
					if (hasChangedHtml(liveUrl)) {
						pendingItem = item;
						TrackLoadHandlerB handler = new TrackLoadHandlerB(
								this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(
								handler);
						pendingLoader = fetchTask;
						fetchTask.execute(item.getUri());
					} else {
						loadTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoHandlerB handler = new TrackInfoHandlerB(this, item);

					if (item.isAsset()) {
						MetadataExtractTask extractTask = new MetadataExtractTask(
								handler);
						pendingLoader = extractTask;

						try {
							String assetPath = item.getUri();
							// Asset paths are relative to the playlist folder when one is set.
							// Example: folder radio and URI a.mp3 open radio/a.mp3.
							String playlistFolder = (playlist != null) ? playlist.getFolder() : null;

							if (playlistFolder != null && !"".equals(playlistFolder)) { 
								assetPath = playlistFolder + "/" + assetPath;
							}
							
							AssetFileDescriptor fd = getAssets().openFd(assetPath);
							extractTask.execute(fd);
						} catch (IOException e) {
							// If the asset cannot be opened, the pending state is cleared and the
							// item's own fields are applied instead of extracted metadata.
							e.printStackTrace();
							pendingLoader = null;
							pendingItem = null;

							if (uiHandler != null) {
								uiHandler.post(new TrackInfoApplierB(this, item));
							}
						}
					} else {
						UrlLoadTask loadTask = new UrlLoadTask(
								handler);
						pendingLoader = loadTask;
						loadTask.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item there is nothing to fetch, so an error toast is posted.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorToastB(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, the manager's saved status decides the work: EXPANDED re-expands,
	 * and SAVED reloads with the one-day age limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (this.playlistExpandable) {
			LifecycleHelper.onRestart();

			// Check if we need to re-save or re-expand the list.
			PlaylistStatus status = Radio72156_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The list state is kept until onResume, when the list view is ready for it.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys must match those read in onCreate. TrackInfoScrollY is written only while the
	 * dialog is showing with its view, so otherwise onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedListState = getListView().onSaveInstanceState();

		savedInstanceState
				.putParcelable("listState", savedListState);

		AudioItem item = pendingItem;

		if (item != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", item);
		}

		savedInstanceState.putString("LastBad7Html", lastBadHtml);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			// Get the current scroll position of the scroll view
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast",
				this.trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				this.trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				this.progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction",
				this.needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable",
				this.playlistExpandable);
		savedInstanceState.putString("StatusText", this.statusText);
	}

	/**
	 * The player is bound only if neither bound nor already requested, while the cache service is
	 * bound on every start and unbound in each onStop. Receivers are registered only when their
	 * field is null, and the UI is refreshed last.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.refreshTheme(getSupportActionBar(), listContextIndex);

		playerMode = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
					"com.mivorio.dev130378.app241568.audio.action.START", null, Radio72156.this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE",
					3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Register for playback service notifications
		if (audioServiceReceiver == null) {
			IntentFilter iFilter = new IntentFilter(
					"com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
			iFilter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio72156$AudioServiceReceiver(
					this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, iFilter);
			}
		}

		// Register for ringtone results
		if (setRingtoneReceiver == null) {
			IntentFilter iFilter = new IntentFilter(
					"com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
			iFilter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio72156$SetRingtoneReceiver(
					this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, iFilter);
			}
		}

		// Register for playlist manager results
		if (playlistManagerReceiver == null) {
			IntentFilter iFilter = new IntentFilter(
					"com.mivorio.dev130378.app241568.Radio72156.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iFilter.addAction("com.mivorio.dev130378.app241568.Radio72156.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction("com.mivorio.dev130378.app241568.Radio72156.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("com.mivorio.dev130378.app241568.Radio72156.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction("com.mivorio.dev130378.app241568.Radio72156.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio72156$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, iFilter);
			}
		}

		// Update the playback UI
		refreshPlaybackUi();
	}

	/**
	 * An expandable playlist is saved unless the manager is already saving or expanding. Cached
	 * views are dropped so the next start looks them up again, and the progress indicator is
	 * hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (this.playlistExpandable
				&& !Radio72156_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		unbindService(cacheConnection);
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

		trackTitleView = null;
		seekBar = null;

		hideProgressIndicator();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService theService;

		theService = audioService;
	}

}
