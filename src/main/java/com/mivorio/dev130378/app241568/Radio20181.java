/*
 * Shows a list of radio tracks and controls a bound audio service that plays them. onCreate either
 * builds the playlist from resource arrays or, when it is expandable, asks the playlist manager
 * service to load it, and the manager's broadcasts then fill the list. onStart binds the audio and
 * cache services and registers three receivers that keep buttons, time and title in step with
 * playback; onStop undoes this and saves the playlist. Buttons and menus become intents to the
 * audio, cache and ringtone services, and background metadata tasks fill a track-info dialog.
 */
package com.mivorio.dev130378.app241568;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.IBinder;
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

/**
 * Fields without the private modifier are read and written by the receiver classes in this
 * package.
 */
public class Radio20181 extends SherlockListActivity implements View.OnClickListener {
	// Activity instance state
	private boolean configChanging;
	/**
	 * List scroll state, saved in onSaveInstanceState and applied once in onResume, then cleared
	 * so later resumes keep the user's position.
	 */
	private Parcelable listState;
	private static boolean sFirstRun = true;
	private MenuItem refreshMenuItem;
	/**
	 * True when the refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu shows the spinner then.
	 */
	private boolean progressRunning;
	/**
	 * Whether the options menu keeps the refresh item; it is set only for expandable playlists and
	 * is saved with the instance state.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Uri of the last stream whose metadata fetch reported an error; isNewMetadata skips that uri,
	 * and the value is kept in the saved instance state.
	 */
	volatile String lastBadHtml;
	private static ResourceLookup buttonGridFactory = new ResourceLookup();

	// Track info dialog
	private View trackInfoView;
	/**
	 * True while the track info dialog should be visible; it is saved across recreation and
	 * cleared by the dialog's OK and cancel handlers.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched: set before the progress dialog is shown, read in
	 * onPrepareDialog, and cleared when results arrive or on cancel.
	 */
	AudioItem pendingTrack;
	/**
	 * Running info task, kept so that canceling the progress dialog or destroying the activity can
	 * cancel it.
	 */
	LoadTask pendingTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, saved with the state and applied once after the dialog is
	 * prepared, then reset to 0.
	 */
	int trackInfoScrollY;

	/**
	 * -1 until onCreate reads the theme id.
	 */
	int themeIndex = -1;

	// Instance state that is not saved
	private PlayerType playbackType = PlayerType.STREAM;
	/**
	 * One reused toast, so rapid messages replace each other instead of queuing.
	 */
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Set when a bind is requested and cleared on connect, so onStart does not bind a second time
	 * while a connection is pending.
	 */
	private boolean serviceBinding = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	// Share action in the action bar
	private boolean showShareAction = false;

	/**
	 * When true, updateList starts track 0 if the service is idle, or stopped on another playlist;
	 * onCreate resets it to false.
	 */
	boolean pendingSync = false;

	/**
	 * Added to list positions to get playlist indexes, and subtracted when scrolling to a playlist
	 * index.
	 */
	private int listOffset;
	/**
	 * Phase of the blinking time: the ticker shows the time when true and hides it when false,
	 * flipping the flag on each run.
	 */
	boolean pendingRefresh = false;

	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	TextView timeCurrentView;
	private ImageView albumArtView;
	private final Handler handler = new Handler();
	CacheMap cacheMap;
	boolean loadCachedMetadata;
	private int displayRotation = -1;
	/**
	 * Last text given to setTrackTitle, kept even when the view is missing and saved with the
	 * instance state; the receivers compare it with the no-track text.
	 */
	String statusText;
	private LoadTask metadataTask;

	// Playlist
	Playlist playlist;

	// Services
	AudioService audioService;
	AudioCacheService audioCacheService;

	/**
	 * Receivers are created and registered in onStart or on service connect, and unregistered and
	 * nulled in onStop; the null checks keep each one registered once.
	 */
	private Radio20181$AudioServiceReceiver audioServiceReceiver;
	private Radio20181$SetRingtoneReceiver ringtoneReceiver;
	private Radio20181$PlaylistManagerReceiver playlistReceiver;



	/**
	 * Builds the share text for one item: the title, then a parenthesized list of whichever of
	 * album, artist and year are non-empty, then the uri when the item allows it. For example,
	 * title Jazz with artist Ann and no album or year gives Jazz (Ann). With an empty title only
	 * the uri is used, and a null item gives an empty name. The result is always wrapped in the
	 * listening_to format.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = null;
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					nowPlaying += " (";
					if (hasAlbum) {
						nowPlaying += album;
						if (hasArtist) {
							nowPlaying += ", " + artist;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (hasArtist) {
						nowPlaying += artist;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				if (item.includeUriInShare()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			} else {
				// Without a title the uri stands alone and is not appended a second time; a null
				// or empty uri becomes an empty name.
				nowPlaying = item.getUri();
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = "";
				} else
					nowPlaying = item.getUri();
			}
		} else
			nowPlaying = "";
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Asks the ringtone service to set playlist item index as the sound of the given
	 * RingtoneManager type. It needs mounted external storage, a playlist, a valid index and a
	 * track that is not a live stream, and a ringtone also needs a phone radio. Each failed check
	 * shows a long toast instead.
	 */
	private void setAsSound(int index, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index))
					item = playlist.getItem(index);
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else {
						// Devices without a phone type cannot take a ringtone, but notification
						// and alarm sounds are still allowed.
						if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							// The item, the playlist's asset folder and the sound type travel to
							// the service as extras, and the ringtone receiver gets the outcome as
							// a broadcast.
							intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
						else
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(type)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the playlist manager to load the saved JSON file, passing maxAgeMillis as its
	 * MAX_AGE_MILLISECS extra; the outcome arrives through PlaylistManagerReceiver as LOADED,
	 * NOT_LOADED or ERROR.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20181.PlaylistManager.action.LOAD", null, this,
				Radio20181_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
				"Radio20181_playlist.json");
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Binds the current playlist to the list. The adapter is created on first use; otherwise the
	 * playlist is swapped into the existing adapter. The scroll saved by savePlaybackPosition is
	 * then restored. A null listView makes the method do nothing.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio20181);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView listView2 = getListView();
				// Restores listIndex and listTop from the activity's private preferences; both
				// default to 0 when they were never saved.
				listView2.setSelectionFromTop(index, top);
			}
			if (pendingSync && playlist != null && audioService != null) {
				Playlist audioPlaylist = audioService.getPlaylist();
				boolean playingLocalPlaylist = playlist.isSameAs(audioPlaylist);
				// Track 0 starts only when the service is idle, or stopped while holding another
				// playlist, so playback in progress is not interrupted; the flag clears once this
				// check has run.
				if (audioService.isIdle() || (audioService.isStopped() && !playingLocalPlaylist)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	/**
	 * Clears the pending fields at once. Then, through the handler, it fills the info fields,
	 * closes the progress dialog and opens the info dialog, so the dialog calls run on the thread
	 * that created the handler.
	 */
	private void postMetadata(final AudioItem item, final StreamMetadata result) {
		pendingTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					setTrackInfo(item, result);
					removeDialog(DialogID.DIALOG_GET_TRACK_INFO);
					showingTrackInfo = true;
					showDialog(DialogID.DIALOG_TRACK_INFO);
				}
			});
		}
	}

	/**
	 * Fills the info fields for a live stream. With metadata, the title gets the current song
	 * after a blank line, and the second block lists online status, listeners, peak, maximum and
	 * bitrate, one per line. Without metadata, or with StreamMetadata.empty(), only the item title
	 * is kept. Artist, album and year are always cleared.
	 */
	private void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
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
	 * Applies the mode to both the activity's playlist and the service's playlist, stores it as
	 * PLAYLIST_MODE in the shared AudioActivity preferences, and shows the toast when one is
	 * given. Either playlist may be missing; the preference is written regardless.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, but the service gets the mode itself rather than through
	 * its playlist; the REPEAT_MODE preference written here is the one the repeat button cycles
	 * from.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Counts as playing only when the service holds this playlist, then shows pause while playing
	 * and play otherwise; the buttons are looked up lazily when not yet cached.
	 */
	void updatePlayButtons(boolean isPlaying) {
		if (isPlaying && isPlayingCurrentPlaylist())
			isPlaying = true;
		else
			isPlaying = false;

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	// True when the given uri has a downloaded copy in the audio cache
	boolean isCached(String uri) {
		// False with no bound cache service or with a null or empty uri; otherwise the existence
		// of the file at the cache service's path for that uri decides.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * False for null or for the uri that last failed, so a failing stream is fetched again only
	 * after a different uri has failed.
	 */
	private boolean isNewMetadata(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Null or empty messages are skipped; the single toast is created on first use with empty text
	 * and then reused.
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
	 * Makes index current, gives the service this playlist, and starts the service's play action
	 * for that index, with auto-resume turned off. index must be a valid adapter position, because
	 * getItem is called on it directly. If the service is not bound yet, the play intent is also
	 * used to bind; otherwise the controls refresh at once.
	 */
	private void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem newItem = (AudioItem) getListAdapter().getItem(index);
		if (newItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, Radio20181.this,
						audioService.getClass());
				intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", index);
				startService(intent);
				// Dropping the cached view makes updateNowPlaying set the title from the service
				// again, because it sets the title only when the view is null.
				trackTitleView = null;
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, audioConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Hands newPlaylist to the service and carries over the current track and the playback state.
	 * If the service holds a playlist that is not identical to the activity's and not the same as
	 * the new one, the service is left untouched. Otherwise the service's current index is kept.
	 * When that index is -1, or points at a different item than the service's current one, the
	 * current item is looked up in the new playlist, first by item and then by uri. Example: index
	 * -1 with the current item's uri at position 2 gives 2.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Runs for identical playlists too, so the new playlist always mirrors the
				// service's state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Maps a RingtoneManager type to its label; any other type throws IllegalArgumentException, so
	 * callers must pass one of the three.
	 */
	private String getTypeLabel(int type) {
		String label = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException(
					"Invalid type: " + Integer.toString(type));
		}
		return label;
	}

	void setTimeText(String text) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	void setTrackTitle(String text) {
		// statusText is stored before the view lookup, so it survives when the controls view is
		// missing and can be restored after recreation.
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	/**
	 * Builds a playlist without tracks from the source path, with automatic expand mode, the
	 * current playlist mode and repeat OFF, and publishes it as the manager's current playlist. It
	 * then asks the manager to fill that playlist from the four resource arrays and save it to the
	 * JSON file. The spinner shows until PLAYLIST_EXPANDED or an expand error arrives. If the
	 * builder returns null, a toast is shown and the list is refreshed with the playlist already
	 * present.
	 */
	void expandPlaylist() {
		final Intent intent = new Intent(
				"com.mivorio.dev130378.app241568.Radio20181.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio20181_PlaylistManager.class);
		PlaylistBuilder expander = new PlaylistBuilder(this);
		final Playlist extPlaylist = expander
				.setSource("Radio20181/radio_playlist_241568_130378_20181")
				.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName()).build();
		if (extPlaylist != null) {
			Radio20181_PlaylistManager.setCurrentPlaylist(extPlaylist);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio20181_track_files);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio20181_track_titles);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio20181_track_descriptions);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio20181_track_types);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
					"Radio20181_playlist.json");
			intent.putExtra(
					"com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * The mode comes from the playlist, then the service, and falls back to SEQUENTIAL.
	 */
	PlaylistMode getPlaylistMode() {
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
	 * Stores the first visible row and its pixel offset, so updateList can return to the same
	 * scroll, plus the playback state name and current index when a playlist exists. Example: row
	 * 7 scrolled 12 px above the top saves listIndex 7 and listTop -12.
	 */
	private void savePlaybackPosition() {
		// Save list position and player state
		ListView listView = getListView();
		int listIndex = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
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
	 * True only when the service exists and holds a playlist that isSameAs this one; it says
	 * nothing about whether audio is actually playing.
	 */
	boolean isPlayingCurrentPlaylist() {
		boolean isPlaying = false;
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioService != null) {
			if (playlist != null && playlist.isSameAs(audioPlaylist)) {
				isPlaying = true;
			}
		}
		return isPlaying;
	}

	/**
	 * A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE means no phone.
	 */
	private boolean hasTelephony() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. With a current service track, it uses the service's
	 * now-playing text wrapped in listening_to, plus the uri when the item allows it. Otherwise it
	 * uses buildNowPlayingText for the playlist's current item. Text that is still empty falls
	 * back to listening_to with the app title.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying == null
					|| nowPlaying.length() == 0
					|| nowPlaying.equals(getString(R.string.no_track)))
				nowPlaying = "";
			else
				nowPlaying = getString(R.string.listening_to, nowPlaying);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.includeUriInShare()) {
				if (nowPlaying.length() > 0)
					nowPlaying += " ";
				nowPlaying += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1)
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		if (nowPlaying.length() == 0)
			nowPlaying = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeIndex));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * Before the options menu exists there is no refresh item, so the request is kept in
	 * progressRunning and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRunning = false;
		} else
			progressRunning = true;
	}

	/**
	 * Clears both the spinner and any remembered request for it.
	 */
	void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressRunning = false;
	}

	/**
	 * Refreshes the controls from the service, but only when the service holds this playlist. The
	 * title is set only if its view is not cached yet. The time shows the service position, or
	 * 0:00 for -1 or when there is no track. While playing, timeTicker is posted to run one second
	 * later.
	 */
	void updateNowPlaying() {
		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					// timeTicker then reposts itself every second for as long as the state stays
					// Playing.
					timeCurrentView.postDelayed(timeTicker, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * The intent carries only the file name; the playlist itself is handed over through the
	 * manager's static setter before the service is started.
	 */
	void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev130378.app241568.Radio20181.PlaylistManager.action.SAVE", null, this,
				Radio20181_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
				"Radio20181_playlist.json");
		Radio20181_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the control buttons. Play hands this playlist to the service and plays its
	 * current index, or 0 without a playlist; pause and stop send the service's actions. Prev and
	 * next go through the service only when it holds this playlist; otherwise they just move this
	 * playlist's current index and redraw the list. The shuffle box toggles between SEQUENTIAL and
	 * SHUFFLE.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null, Radio20181.this,
							audioService.getClass());
					intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", (playlist != null) ? playlist
							.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, Radio20181.this,
							audioService.getClass()));
			} else if (id == R.id.stop) {
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, Radio20181.this,
							audioService.getClass()));
			} else if (id == R.id.prev) {
				// isPlayingCurrentPlaylist is true only with a non-null audioService, so the
				// service calls in this branch have a service.
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							Radio20181.this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							Radio20181.this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
				// The mode starts at the saved REPEAT_MODE, so each tap sets the next one.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// The cycle runs OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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
			}
		}
	}

	/**
	 * Menu item ids are list positions, and listOffset turns them into playlist indexes; an id of
	 * -1 goes to the superclass. The group id picks the action: 1 to 3 set sounds, 4 shares, 6
	 * opens track info, 11 and 12 download with or without autoplay, 13 cancels a download, 14 and
	 * 15 play, 16 and 17 pause or stop, 18 resets the position, and 19 deletes the cached file.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		boolean result = true;
		int index = aItem.getItemId();
		if (index == -1)
			result = super.onContextItemSelected(aItem);
		else {
			int offset = listOffset;
			index += offset;
			switch (aItem.getGroupId()) {
			case 1:
				if (ringtoneEnabled)
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled)
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled)
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				// Shares this one item's text, whatever the service is currently playing.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							String nowPlaying = buildNowPlayingText(item);
							if (nowPlaying.length() == 0)
								nowPlaying = getString(R.string.listening_to,
										ActionBarHelper.getAppTitle(this, themeIndex));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist, 1)
								.show();
					if (intent != null)
						startActivity(intent);
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						item.getTrackType().isLiveStream();
						// Only records the item here; onPrepareDialog for the progress dialog
						// starts the actual fetch.
						pendingTrack = item;
						showDialog(DialogID.DIALOG_GET_TRACK_INFO);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					// Live streams and items that are not cacheable are skipped. A bound cache
					// service starts the download directly; otherwise an intent starts the service
					// with the uri and the autoplay flag.
					if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(item.getUri(), false, true);
						}
						else {
							Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", item.getUri());
							intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(item.getUri(), false, false);
						}
						else {
							Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", item.getUri());
							intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// The row counts as playing only when the service holds this playlist and index is
				// its current one, so pausing any other row does nothing.
				if (audioService != null && playlist != null) {
					boolean playingIndex = false;
					Playlist audioPlaylist = audioService.getPlaylist();
					if (playlist.isSameAs(audioPlaylist))
						playingIndex = playlist.isCurrentIndex(index);
					if (playingIndex) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null,
								Radio20181.this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean playingIndex = false;
					Playlist audioPlaylist = audioService.getPlaylist();
					if (playlist.isSameAs(audioPlaylist))
						playingIndex = playlist.isCurrentIndex(index);
					if (playingIndex) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null,
								Radio20181.this, audioService.getClass()));
					}
				}
				break;
			case 18:
				// The service position is cleared only for the playing item, while the cache
				// progress is reset to 0 for any item when the cache service is bound; the list
				// redraws when either happened.
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					boolean playingIndex = false;
					Playlist audioPlaylist = audioService.getPlaylist();
					if (playlist.isSameAs(audioPlaylist))
						playingIndex = playlist.isCurrentIndex(index);
					if (playingIndex) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						audioService.clearPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						refresh = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(index), 0);
						refresh = true;
					}
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						if (audioCacheService != null)
							audioCacheService.deleteCache(item.getUri());
						else {
							Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(aItem);
				break;
			}
		}
		return result;
	}

	/**
	 * Inflates the radio controls into the stub and wires play, pause and stop, applies the theme,
	 * restores the dialog and title state, and then gets a playlist. If the manager is idle and
	 * the playlist is expandable, it is loaded from file; if it is not expandable, it is built
	 * straight from the resource arrays and shown. If the manager is already busy, its result
	 * comes through the receiver and only the spinner is restored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			stub.setInflatedId(-1);
			View controls = stub.inflate();
			if (controls == null)
				stub.setVisibility(View.GONE);
			else {
				TextView textView = (TextView) controls
						.findViewById(R.id.track_title);
				if (textView != null) {
					// A parse failure leaves the default text color.
					try {
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		if (themeIndex == -1)
			themeIndex = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper
					.setupHomeButton(actionBar, false, buttonGridFactory.lookup(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View backgroundFrosting = findViewById(R.id.background_frosting);
		// ARGB color with alpha 0x7f, so the gray frosting is about half opaque.
		if (backgroundFrosting != null)
			backgroundFrosting.setBackgroundColor(0x7f333333);
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBadHtml;
			pendingTrack = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// The info dialog counts as being restored when a fetch was pending or the dialog was
			// showing.
			restoringTrackInfo = pendingTrack != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			progressRunning = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		pendingSync = false;
		// Skipped while the manager is already loading or expanding, so no second request is sent.
		if (!Radio20181_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist
					.isExpandable(this, R.array.Radio20181_track_types,
							R.array.Radio20181_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// One day is 24*60*60*1000 = 86,400,000 ms; while the info dialog is shown or
				// being restored, 0 is passed instead.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 24 * 60 * 60 * 1000L : 0L);
			} else {
				PlaylistBuilder expander = new PlaylistBuilder(this);
				playlist = expander
						.setSource("Radio20181/radio_playlist_241568_130378_20181")
						.setTracks(this, R.array.Radio20181_track_files,
								R.array.Radio20181_track_titles,
								R.array.Radio20181_track_descriptions,
								R.array.Radio20181_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
				updateList(listView);
			}
		} else {
			// On a fresh start the expandable flag is recomputed; after recreation the saved value
			// is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio20181_track_types, R.array.Radio20181_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio20181_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
		ScreenHelper.showEulaIfNeeded(this);
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display defaultDisplay = windowManager.getDefaultDisplay();
		if (defaultDisplay != null)
			displayRotation = defaultDisplay.getRotation();
	}

	/**
	 * Builds the long-press menu for a row, but only when its position plus listOffset is a valid
	 * playlist index. Entries use the row position as their id and the action as their group,
	 * which matches the decoding in onContextItemSelected. The info entry appears only when the
	 * item exists, and the ringtone entry only on devices with telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu aMenu, View aView,
			ContextMenu.ContextMenuInfo aMenuInfo) {
		super.onCreateContextMenu(aMenu, aView, aMenuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aMenuInfo;
		int index = info.position;
		index += listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				aMenu.setHeaderTitle(item.getTitle());
				aMenu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				aMenu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneEnabled && hasTelephony())
				aMenu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				aMenu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				aMenu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);

			if (shareEnabled) {
				aMenu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The info dialog's view is kept in trackInfoView so that onPrepareDialog and
	 * onSaveInstanceState can reach its text and scroll views; OK or cancel clears
	 * showingTrackInfo. Canceling the progress dialog cancels the running fetch and drops the
	 * pending item.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogID.DIALOG_ABOUT:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case DialogID.DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(Radio20181.this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showingTrackInfo = false;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					}).create();
			break;
		case DialogID.DIALOG_GET_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			((ProgressDialog) progressDialog)
					.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LoadTask task = pendingTask;
					if (task != null) {
						task.cancel(true);
						pendingTask = null;
					}
					pendingTrack = null;
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates the radio menu, keeps the share action only when showShareAction is set, and then
	 * adds the default menu. The refresh item is kept only when needRefreshAction is set, and a
	 * spinner requested earlier is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			com.actionbarsherlock.view.MenuItem shareAction = menu
					.findItem(R.id.share);
			if (shareAction != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareAction
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					shareActionProvider.setShareIntent(intent);
				}
			}
		} else
			menu.removeItem(R.id.share);
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// showRefreshProgress now finds the item, so it sets the spinner and clears
			// progressRunning.
			if (progressRunning)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any pending info fetch and drops the service and album art references.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingTrack = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView aListView, View aView, int aIndex,
			long aId) {
		// A tap plays the row's track at once; a negative index is ignored.
		int index = aIndex + listOffset;
		if (index >= 0)
			playTrack(index);
		super.onListItemClick(aListView, aView, aIndex, aId);
	}

	/**
	 * Handles stop, refresh, share, shuffle, repeat and jump-to-current. The shuffle items leave
	 * handled false, so ActionBarHelper and the superclass still see them; the repeat items count
	 * as handled only when a playlist exists. Unhandled items go to ActionBarHelper and then to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem aItem) {
		boolean result = false;
		boolean handled;
		switch (aItem.getItemId()) {

		case R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, Radio20181.this,
						audioService.getClass()));
			handled = true;
			break;
		case R.id.refresh:
			// The scroll is saved first so updateList can restore it after the expanded playlist
			// arrives.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else
				handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else
				handled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else
				handled = false;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				int current = playlist.getCurrentIndex();
				if (playlist.isValidIndex(current)) {
					// The playlist index minus listOffset gives the list row.
					getListView().setSelection(current - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		if (handled
				|| ActionBarHelper.handleMenuItem(this, aItem)
				|| super.onOptionsItemSelected(aItem))
			result = true;
		return result;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Scroll and playback position are saved each time the screen leaves the foreground.
		savePlaybackPosition();
		configChanging = false;
	}

	/**
	 * For the info dialog, fills each section and hides the heading, divider and text of every
	 * empty field. For the progress dialog, starts the fetch for pendingTrack: stream metadata for
	 * live streams, tag extraction for bundled assets, or a URL load otherwise. The callbacks
	 * close the progress dialog and open the info dialog; with no pending item, the progress
	 * dialog is simply removed.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DialogID.DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting waits until the scroll view is laid out so the restored
							// offset can apply; the offset is then reset so later opens start at
							// the top.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									if (trackInfoScrollY > 0)
										scrollView.scrollTo(0, trackInfoScrollY);
									trackInfoScrollY = 0;
								}
							});
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		} else if (id == DialogID.DIALOG_GET_TRACK_INFO) {
			final AudioItem item = pendingTrack;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// A uri that failed last time skips the network and shows the item with empty
					// metadata.
					if (isNewMetadata(item.getUri())) {
						pendingTrack = item;
						PlaybackCallback callback = new PlaybackCallback() {
							@Override
							public void onError(String url, int errorCode) {
								// The failed uri is remembered so isNewMetadata skips it next
								// time; the empty metadata follows.
								lastBadHtml = item.getUri();
							}

							@Override
							public void onMetadata(StreamMetadata result) {
								postMetadata(item, result);
							}
						};
						MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
						pendingTask = fetchTask;
						fetchTask.execute(new String[] { item.getUri() });
					} else {
						postMetadata(item, StreamMetadata.empty());
					}
				} else {
					pendingTrack = item;
					TrackInfoListener callback = new TrackInfoListener() {
						@Override
						public void onTrackInfo(TrackInfo result) {
							// Title and description are the list item's own; the tags give the rest.
							pendingTask = null;
							pendingTrack = null;
							trackInfoTitle = item.getTitle();
							trackInfoAlbum = result.getAlbum();
							trackInfoArtist = result.getArtist();
							trackInfoYear = result.getYear();
							trackInfoShoutcast = "";
							trackInfoDescription = item.getDescription();
							removeDialog(DialogID.DIALOG_GET_TRACK_INFO);
							showingTrackInfo = true;
							showDialog(DialogID.DIALOG_TRACK_INFO);
						}
					};
					if (item.isAsset()) {
						MetadataExtractTask extractTask = new MetadataExtractTask(callback);
						pendingTask = extractTask;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Assets live under the playlist folder when one is set; for example,
							// folder radio and file a.mp3 give radio/a.mp3.
							if (folder != null && !"".equals(folder))
								fileName = new StringBuilder(folder)
										.append("/").append(fileName)
										.toString();
							// openFd throws IOException for a missing asset; the handler below
							// then shows the item's own fields without extracted tags.
							extractTask.execute(new AssetFileDescriptor[] { getAssets().openFd(fileName) });
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										trackInfoTitle = item.getTitle();
										// Falls back to the app title when the item has no title.
										if (trackInfoTitle == null)
											trackInfoTitle = ActionBarHelper
													.getAppTitle(Radio20181.this,
															themeIndex);
										trackInfoAlbum = item.getAlbum();
										trackInfoArtist = item.getArtist();
										trackInfoYear = item.getYear();
										trackInfoShoutcast = "";
										trackInfoDescription = item
												.getDescription();
										removeDialog(DialogID.DIALOG_GET_TRACK_INFO);
										showingTrackInfo = true;
										showDialog(DialogID.DIALOG_TRACK_INFO);
									}
								});
							}
						}
					} else {
						UrlLoadTask urlTask = new UrlLoadTask(callback);
						pendingTask = urlTask;
						urlTask.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(DialogID.DIALOG_GET_TRACK_INFO);
					}
				});
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, picks up the manager's last status on return: EXPANDED expands
	 * again, SAVED reloads the file with a one-day limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio20181_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(24 * 60 * 60 * 1000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only held here; onResume applies it once the list is ready.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause resets the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, the info dialog state with its current scroll, and the flags that
	 * onCreate reads back. pendingTrack is saved only when set, so a null read in onCreate means
	 * no fetch was pending.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrack != null)
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		outState.putString("LastBad7Html", lastBadHtml);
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
		outState.putBoolean("StartProgressWhenActionReady", progressRunning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is bound or binding, always binds the cache service,
	 * registers the three receivers if they are not registered yet, and then refreshes the
	 * controls. The audio receiver may also be registered by onServiceConnected; the null check
	 * keeps it to one registration.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeIndex);
		playbackType = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, Radio20181.this, AudioService.class);
			intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			IntentFilter events = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
			events.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
			events.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
			events.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
			events.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
			// A broadcast matches only if each of its categories is in the filter, and here the
			// filter holds only DEFAULT.
			events.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio20181$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, events);
		}
		if (ringtoneReceiver == null) {
			IntentFilter events = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
			events.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
			events.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio20181$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, events);
		}
		if (playlistReceiver == null) {
			IntentFilter events = new IntentFilter("com.mivorio.dev130378.app241568.Radio20181.PlaylistManager.broadcast.PLAYLIST_LOADED");
			events.addAction("com.mivorio.dev130378.app241568.Radio20181.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			events.addAction("com.mivorio.dev130378.app241568.Radio20181.PlaylistManager.broadcast.PLAYLIST_SAVED");
			events.addAction("com.mivorio.dev130378.app241568.Radio20181.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			events.addAction("com.mivorio.dev130378.app241568.Radio20181.PlaylistManager.broadcast.ERROR");
			events.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio20181$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, events);
			}
		}
		updateNowPlaying();
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is saving or expanding,
	 * cancels the metadata task, unbinds both services, unregisters the receivers and clears
	 * cached views so they are looked up again. The cache service is unbound unconditionally, so
	 * onStart must always have bound it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio20181_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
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
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Clearing trackTitleView makes the next updateNowPlaying set the title from the service,
		// and the receivers look up seekBar again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	
	/**
	 * On connect, stores the service, makes sure the audio receiver is registered, and reconciles
	 * the two playlists before refreshing the list and the controls.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceBound = true;
			serviceBinding = false;
			audioService = (AudioService) ((ServiceBinder) service)
					.getService();
			if (audioService != null) {
				if (audioServiceReceiver == null) {
					IntentFilter events = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
					events.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
					events.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
					events.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
					events.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
					events.addCategory(Intent.CATEGORY_DEFAULT);
					audioServiceReceiver = new Radio20181$AudioServiceReceiver(Radio20181.this);
					if (audioServiceReceiver != null)
						registerReceiver(audioServiceReceiver, events);
				}
				// As in the other stations: an empty service gets this playlist, and the service's
				// copy of this playlist replaces the activity's.
				Playlist servicePlaylist = audioService.getPlaylist();
				// An empty service playlist counts as none, so a fresh service always receives
				// this playlist.
				if (playlist != null && (servicePlaylist == null || servicePlaylist.size() == 0)) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
				} else if (playlist != null && playlist.isSameAs(servicePlaylist))
					playlist = servicePlaylist;
				updateList(getListView());
				updateNowPlaying();
			}
		}

		// Clearing both flags lets the next onStart bind again.
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		// Refreshes the list and the controls once the cache service is available.
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
			if (audioCacheService != null) {
				updateList(getListView());
				updateNowPlaying();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			audioCacheService = null;
		}
	};

	/**
	 * Blinks the time while paused: each run shows or hides it and flips pendingRefresh.
	 */
	ProgressTicker ticker = new ProgressTicker(new Runnable() {
		public void run() {
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(pendingRefresh ? View.VISIBLE : View.INVISIBLE);
				pendingRefresh = !pendingRefresh;
			}
		}
	});

	/**
	 * While the service is Playing, stops the pause blink and reposts itself every second; any
	 * other state ends the loop until updateNowPlaying posts it again.
	 */
	Runnable timeTicker = new Runnable() {
		public void run() {
			if (audioService != null
					&& audioService.getState() == PlaybackState.Playing) {
				ticker.stop();
				if (timeCurrentView != null)
					timeCurrentView.postDelayed(timeTicker, 1000L);
			}
		}
	};

	/**
	 * Dialog ids passed to showDialog and removeDialog; onCreateDialog and onPrepareDialog switch
	 * on them.
	 */
	private static final class DialogID {

		static final int DIALOG_ABOUT = 0;

		static final int DIALOG_TRACK_INFO = 2;
		static final int DIALOG_GET_TRACK_INFO = 3;

		private DialogID() {
		}
	}
	
}
