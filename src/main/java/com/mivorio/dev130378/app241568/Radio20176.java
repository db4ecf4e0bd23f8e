/*
 * Shows the playlist in a list and drives playback by sending intents to a bound audio service,
 * with a cache service bound alongside. onCreate builds a fixed playlist from resource arrays, or
 * for expandable tracks asks the playlist manager service to load or expand one, whose result
 * reaches the playlist receiver later. onStart binds both services and registers three receivers;
 * onStop saves, unbinds and unregisters. The receivers share the playlist, service and view fields
 * and call the static helpers here. Track info runs from the context menu to a progress dialog
 * that starts a metadata task filling the fields the info dialog shows.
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

/**
 * Lists the radio streams of the playlist and controls their playback.
 */
public class Radio20176 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Extra carrying the playlist index in every play intent sent to the audio service.
	 */
	private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev130378.app241568.extra.TRACK_INDEX";
	private static final String ACTION_EXPAND = "com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.action.EXPAND";
	/**
	 * Keys of the instance state bundle; onSaveInstanceState writes each of them and onCreate
	 * reads each back.
	 */
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_LAST_BAD_METADATA = "LastBad7Html";
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_STATUS_TEXT = "StatusText";
	
	/**
	 * History file given to the share action provider when that provider is used.
	 */
	private static final String SHARE_PROVIDER_HISTORY_FILE = "share_history.xml";
	
	/**
	 * Context menu group ids; the group of a chosen item selects the action in
	 * onContextItemSelected, while its item id carries the list position.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_GET_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_PLAY_FROM_CACHE = 15;
	private static final int CONTEXT_MENU_PLAY_FROM_CACHE_IMMEDIATELY = 16;
	private static final int CONTEXT_MENU_PLAY_FROM_CACHE_BACK_1_MINUTE = 17;
	private static final int CONTEXT_MENU_PLAY_FROM_CACHE_BACK_10_MINUTES = 18;
	private static final int CONTEXT_MENU_DELETE_CACHE = 19;
	
	private boolean changingConfiguration;
	/**
	 * -1 means the theme has not been looked up; onCreate resolves it once and later calls reuse
	 * the value.
	 */
	int themeIndex = -1;
	private PlayerType playerSource = PlayerType.STREAM;	
	/**
	 * Restored from the saved state; while true the info dialog is filled in onPrepareDialog and
	 * onCreate loads the playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Stream URI that isNewMetadata refuses, so a stream that gave bad metadata is not fetched
	 * again. Being volatile, a write made on another thread is seen by the UI thread.
	 */
	volatile String lastBadMetadata;
	AudioItem pendingTrack; // Track whose info is being loaded
	/**
	 * The playlist shown in the list; the playlist receiver replaces it when the manager reports a
	 * loaded or expanded playlist.
	 */
	Playlist playlist;
	private Toast toast = null;
	
	boolean serviceBound = false;
	/**
	 * Keeps onStart from binding the player service twice while a bind is under way; onStop clears
	 * it together with serviceBound, and only when the service was bound.
	 */
	private boolean bindPending = false;
	
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareProviderEnabled = false;
	/**
	 * True when the resource arrays describe expandable tracks; the playlist then comes from the
	 * manager service and is saved again in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, bindList may start track 0 once the service and playlist are both present, and
	 * then clears it.
	 */
	boolean needsRebind;
	CacheMap cacheMap;
	boolean cacheServiceBound;
	LoadTask metadataTask;
	private RadioCacheSyncTask loadTask;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	private Radio20176$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Created with the activity on the UI thread, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();	
	/**
	 * Added to a list position to get the playlist index; nothing in this class assigns it, so it
	 * stays 0 and positions equal indices.
	 */
	private int trackOffset;
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists and saved across
	 * recreation.
	 */
	String statusText;

	private static boolean sEnabled = true;
	/**
	 * Resolves the button_grid resource by name for the home button.
	 */
	private static ResourceLookup sGridHelper = new ResourceLookup();
	
	// Progress Tracking Stuff
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Radio20176$AudioServiceReceiver audioServiceReceiver;
	private Radio20176$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Refresh menu item; null until onCreateOptionsMenu runs, and also when the menu has no
	 * refresh action.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a spinner request made before the refresh item existed.
	 */
	private boolean refreshPending;
	/**
	 * Whether the options menu keeps the refresh action; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;

	private ImageButton playButton;	
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView albumArtView;
	private TextView trackTitleView;	
	TextView timeCurrentView;
	SeekBar seekBar;
	
	/**
	 * The same connection instances must be passed to bindService and later to unbindService.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection2(this); 
	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

	/**
	 * Drives the blinking of the time text while playback is paused.
	 */
	ProgressTicker ticker = new ProgressTicker(new BlinkIndicatorRunnable(this));
	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int rotation = -1;
	// Updates the progress display
	Runnable progressRunnable = new ProgressUpdateRunnable(this);
	
	boolean timeHidden = false;
	
	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}
	
	/**
	 * Builds the share text for a playlist item. A title gets the non-empty album, year and song
	 * name in parentheses, comma separated, plus the URI when the item asks for it; for example
	 * title Jazz, no album, year 1999 and song Blue give Jazz (1999, Blue). Without a title the
	 * URI is used, and a null item gives an empty name, which is still wrapped in the listening_to
	 * string.
	 */
	private String describeTrack(AudioItem item) {
		String name = "";

		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				String album = item.getAlbum();
				String year = item.getYear();
				String shoutcast = item.getSongName();

				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				boolean hasShoutcast = (shoutcast != null) && (shoutcast.length() > 0);

				name = title;
				if (hasAlbum || hasYear || hasShoutcast) {
					name += " (";

					if (hasAlbum) {
						name += album;

						if (hasYear) {
							name += ", " + year;
						}

						if (hasShoutcast) {
							name += ", " + shoutcast;
						}
					} else if (hasYear) {
						name += year;

						if (hasShoutcast) {
							name += ", " + shoutcast;
						}
					} else if (hasShoutcast) {
						name += shoutcast;
					}

					name += ")";
				}

				// The URI follows after a space only when the item includes it in shares.
				if (item.includeUriInShare()) {
					if (name.length() > 0)
						name += " ";
					
					name += item.getUri();
				}

			} else {
				name = item.getUri();
				if ((name == null) || (name.length() <= 0))
					name = "";
			}
		}        

		return getString(R.string.listening_to,name);
	}
	
	/**
	 * Asks the ringtone service to set a playlist item as a ringtone, notification or alarm sound.
	 * It needs mounted external storage, a playlist and a valid index, refuses live streams, and
	 * refuses the ringtone type when isWifiOnly() is false; each refusal is a long toast. The
	 * outcome is broadcast to the ringtone receiver.
	 */
	private void setTrackAs(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem selectedTrack = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
				if (selectedTrack != null) {
					if (selectedTrack.getTrackType().isLiveStream()) {
						// Can't use a streaming URI for ringtone
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
							getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
					} else if (!isWifiOnly() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						// Devices without telephony can't take a ringtone
						Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
						
					} else {
						// The item, the playlist folder and the type travel as extras of a started
						// service intent, not a bound call.
						Intent intent = new Intent(this, SetRingtoneService.class);

						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", selectedTrack);
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					// This is what happens when you select something out of range.
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing the maximum age in
	 * milliseconds; the playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
	 * broadcasts.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.action.LOAD",
				null, this, Radio20176_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20176_playlist.json");
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Shows the current playlist: creates the adapter on first use, otherwise swaps the playlist
	 * into the existing adapter, then restores the scroll position written by savePlaybackState.
	 */
	private void bindList(ListView listView) {
		if (listView != null) {
	    	if (getListAdapter() == null) {
	    		setListAdapter(new PlaylistAdapter(
						Radio20176.this, playlist, R.layout.audio_list_row_radio20176));
	    	} else {
	    		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	    		if (adapter != null) {
	    			adapter.setPlaylist(playlist);
	    		}
	    	}

			// Open preferences
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Missing preferences default to row 0 at offset 0, the top of the list.
				final int list_index = prefs.getInt("listIndex", 0);
				final int list_top = prefs.getInt("listTop", 0);

				// Set the list view to the previous scrolled position.
				getListView().setSelectionFromTop(list_index, list_top);
			}
			
			// Auto-start happens once per needsRebind: track 0 plays when the service is idle, or
			// when it is stopped on a different playlist; the flag is cleared either way.
			if (needsRebind && (playlist != null) && (audioService != null)) {
				boolean trackIsInPlaylist = playlist.isSameAs(audioService.getPlaylist());
				
				if ((audioService.isIdle()
					|| ((audioService.isStopped()) && !trackIsInPlaylist))) {
					playTrack(0);
				}
				
				needsRebind = false;
			}
		}
	}
	
	private void showTrackMetadata(AudioItem item, StreamMetadata metadata) {
		// Clears the running task and pending track, then posts the display work through the
		// handler so a callback on another thread hands the result to the UI thread.
		metadataTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable2(this, item, metadata));
		}
	}
	
	/**
	 * Static entry used by the receivers to rebind after they replace the playlist.
	 */
	static void bindListView(Radio20176 radio, ListView listView) {
		radio.bindList(listView);
	}
	
	// Fills the track info fields from the item and its stream metadata
	static void applyTrackMetadata(Radio20176 radio, AudioItem item, StreamMetadata metadata) {
		// The check against empty() compares references, so a separate metadata object with blank
		// fields still takes the detailed path.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// With a song title the info title is the item title, a blank line and the song,
				// for example Radio X, newline, newline, Night Song.
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// The status line reads online for any nonzero status; the listener counts, peak,
			// maximum and bitrate follow, one per line.
			radio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(newline)
					.append(radio.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
					.append(radio.getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(newline)
					.append(radio.getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(newline)
					.append(radio.getString(R.string.metadata_bitrate,
							metadata.getBitrate())).toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied, so the info dialog hides their rows.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to this playlist and to the service's, stores it under PLAYLIST_MODE in the
	 * shared AudioActivity preferences with a synchronous commit, and toasts only a non-empty
	 * message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist serviceTracks = null;
		if (audioService != null) {
			serviceTracks = audioService.getPlaylist();
		}
		
		if (serviceTracks != null) {
			serviceTracks.setPlaylistMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}

	}
	
	/**
	 * Sets the repeat mode on the service and the playlist and stores it under REPEAT_MODE; the
	 * repeat indicator in onClick reads that stored value back to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {

		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
	
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}

	}

	/**
	 * Exactly one of play and pause is made visible; pause shows only while playing and while this
	 * playlist is the service's. The buttons are looked up lazily and skipped when absent.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = (playing) && isPlayingPlaylist();
		int playingState = showPause ? View.VISIBLE : View.GONE;
		int pausedState = showPause ? View.GONE : View.VISIBLE;

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setVisibility(pausedState);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(playingState);
		}

	}
	
	static boolean isSeekBarVisible() {
		return false;
	}
	
	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * service gives for that URI.
	 */
	static boolean isCached(Radio20176 radio, String uri) {
		return (radio.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(radio.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * A null URI is never new; any other value is new unless it equals lastBadMetadata.
	 */
	private boolean isNewMetadata(String metadata) {
		boolean result = (metadata != null) && !metadata.equals(lastBadMetadata);
		
		return result;
	}
	
	/**
	 * Starts playback of the playlist entry at index. The item comes from the list adapter, so
	 * bindList must have set one first. The service gets the playlist, loses auto-resume and
	 * receives a play intent with the index; if it is not bound yet the same intent is used to
	 * bind, otherwise the controls refresh at once.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem track = (AudioItem)getListAdapter().getItem(index);
		if ((track != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoResume(false);
			
        	final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        	intent.putExtra(EXTRA_TRACK_INDEX, index);
        	startService(intent);
        	
        	// Clearing the cached view makes refreshPlaybackUi look the title up again and write
        	// the now-playing text, which it does only while this field is null.
        	trackTitleView = null; // We're going to have to find it again
        	if (!serviceBound) {
        		bindPending = true;

        		bindService(intent, playerConnection, BIND_AUTO_CREATE);
        		
        	} else {
        		refreshPlaybackUi();
        	}

		}
	}
	
	static void deliverTrackMetadata(Radio20176 radio, AudioItem item, StreamMetadata metadata) {
		radio.showTrackMetadata(item, metadata);
	}
	
	// Moves the service's selection over to the given playlist
	static void syncServicePlaylist(Radio20176 radio, Playlist newPlaylist) {
		// Nothing happens without a service or a new playlist; a service holding no playlist
		// simply receives the new one.
		if ((radio.audioService != null) && (newPlaylist != null)) {
			Playlist currentPlaylist = radio.audioService.getPlaylist();
			if (currentPlaylist != null) {
				// When the receivers call this, radio.playlist is already the new playlist, so
				// this asks whether the service holds that very object; if it does, only the state
				// is copied.
				if (!currentPlaylist.isIdentical(radio.playlist)) {
					// A service on a different playlist is left untouched.
					if (!currentPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's index is kept if it still points at the service's current
					// item; otherwise that item is searched in the new playlist, first as an item
					// and then by URI. For example an index of -1 with the current item at
					// position 4 of the new list gives 4.
					int newIndex = currentPlaylist.getCurrentIndex();
					if ((newIndex == -1) || !AudioItem.isSame(currentPlaylist.getItem(newIndex), radio.audioService.getCurrentItem())) {
						AudioItem remoteItem = radio.audioService.getCurrentItem();
						if (remoteItem != null) {
							newIndex = newPlaylist.indexOf(remoteItem);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(remoteItem.getUri());
							}
						} else {
							newIndex = -1;
						}
					}
					// An index that stays -1 or falls out of range leaves the new playlist's
					// selection as it was.
					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// The service's playback state is copied onto the new playlist.
				newPlaylist.setPlaybackState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.notifyPlaylistChanged();
		}
	}
	
	static void setPlayPauseState(Radio20176 radio, boolean playing) {
		radio.updatePlayPauseButtons(playing);
	}

	/**
	 * Reuses a single Toast and only updates its text, so repeated messages do not stack up.
	 */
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
	
	static boolean isTimeVisible() {
		return true;
	}
	
	static boolean checkNewMetadata(Radio20176 radio, String metadata) {
		return radio.isNewMetadata(metadata);
	}
	
	/**
	 * Name of a ringtone type for the toasts; any other type throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		
		String name = null;
		
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return name;
	}
	
	/**
	 * Looks the time view up lazily and does nothing when the layout has none.
	 */
	private void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	static boolean isNowPlayingVisible() {
		return true;
	}
	
	/**
	 * Always returns 0 after resetting the field, so callers can use it inside an expression.
	 */
	static int resetTrackInfoScrollY(Radio20176 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}
	
	/**
	 * statusText is set before the view lookup, so the receivers comparing against it see the
	 * latest title even without a view.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	static boolean isCacheEnabled() {
		return false;
	}
	
	/**
	 * Static clearing helpers for other classes; each returns the value it just stored.
	 */
	static AudioItem clearPendingTrack(Radio20176 radio) {
		radio.pendingTrack = null;
		return null;
	}
	
	/**
	 * Every playlist the receivers adopt gets this repeat mode.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}
	
	static LoadTask clearMetadataTask(Radio20176 radio) {
		radio.metadataTask = null;
		return null;
	}
	
	/**
	 * Describes the playlist with PlaylistBuilder, publishes it as the manager's current playlist
	 * and sends an EXPAND intent with the track resource arrays, the JSON filename and a
	 * save-after-expanding flag, then shows the spinner. The playlist receiver hides the spinner
	 * on PLAYLIST_EXPANDED or on an expansion error.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(ACTION_EXPAND, null, getApplicationContext(), Radio20176_PlaylistManager.class);

		PlaylistBuilder expander = new PlaylistBuilder(this);

		Playlist expandedPlaylist = expander
		.setSource("Radio20176/radio_playlist_241568_130378_20176")
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwnerClass(this.getClass().getName()).build();

		if (expandedPlaylist != null) {
			// The playlist goes to the manager through its static slot rather than through the
			// intent.
			Radio20176_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio20176_track_files);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio20176_track_titles);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio20176_track_descriptions);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio20176_track_types);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20176_playlist.json");
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			
			showRefreshProgress();
		} else {
			Toast.makeText(this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
				// Without a built playlist the list is rebound to whatever playlist is current.
				bindList(getListView());
		}
	}
	
	final PlaylistMode getPlaylistMode() {
		// The mode comes from the playlist, then the service, and falls back to SEQUENTIAL.
		PlaylistMode result = null;
		
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return result;
	}
	
	/**
	 * Saves the first visible row and its top offset, which bindList restores with
	 * setSelectionFromTop, plus the playlist's state and current index; for example row 5 scrolled
	 * up by 30 pixels stores 5 and -30. An empty list stores offset 0.
	 */
	private void savePlaybackState() {
		// Get the list view's scroll state
		final int first_pos = getListView().getFirstVisiblePosition();
		View first_child = getListView().getChildAt(0);
		final int first_top = (first_child == null) ? 0 : first_child.getTop();
		
		// Open preferences
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", first_pos);
				editor.putInt("listTop", first_top);				
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}
			
	/**
	 * True only with a service, a playlist, and isSameAs between this playlist and the service's.
	 */
	final boolean isPlayingPlaylist() {
		boolean playing = (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
		
		return playing;
	}
	
	/**
	 * Stops the ticker and makes the time text visible; without a time view neither step runs and
	 * the ticker keeps going.
	 */
	static void stopTimeBlink(Radio20176 radio) {
		if ((radio.ticker != null) && (radio.timeCurrentView != null)) {
			radio.ticker.stop();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns true when no telephony manager is available or the phone type is anything other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean isWifiOnly() {
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return ((manager == null) || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Builds a plain-text ACTION_SEND intent. The service's now-playing text comes first, ignored
	 * when it equals the no-track string, with the item's URI appended if the item shares it;
	 * otherwise the playlist's current item is described; if the text is still empty the app title
	 * fills in.
	 */
	private Intent createShareIntent() {
		String name = "";
		String description = null;
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			name = audioService.getNowPlayingText();
			if ((name != null) && (name.length() > 0) && !name.equals(getString(R.string.no_track))) {
				name = getString(R.string.listening_to, name);
			} else {
				name = "";
			}
			
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.includeUriInShare()) {
				if (name.length() > 0)
					name += " ";

				name += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			name = describeTrack(playlist.getCurrentItem());
		}
		
		if (name.length() == 0) {
			description = ActionBarHelper.getAppTitle(Radio20176.this, themeIndex);
			name = getString(R.string.listening_to, description);
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, name);
		
		return intent;
	}
	
	static void updateTimeText(Radio20176 radio, String text) {
		radio.setTimeText(text);
	}
	
    /**
     * Before the options menu exists the request is only remembered; onCreateOptionsMenu replays
     * it.
     */
    private void showRefreshProgress() {
    	
    	if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	refreshPending = false;
    	} else {
    		refreshPending = true;
    	}
    }
    
    /**
     * Looks the seek bar up when needed, zeroes it and sets the time to 0:00.
     */
    static void resetProgress(Radio20176 radio) {
    	if (radio.seekBar == null) {
    		radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
    	}
    	
    	if (radio.seekBar != null) {
    		radio.seekBar.setProgress(0);
    	}
    	
    	radio.setTimeText("0:00");
    }
    
    /**
     * Clears the pending flag too, so a later menu build shows no stale spinner.
     */
    final void hideRefreshProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(null);
    	}
    	
    	refreshPending = false;
    }
    
    /**
     * Refreshes title, time and buttons only while this playlist is the service's. A position of
     * -1 shows 0:00, and during playback progressRunnable is scheduled on the time view after 1000
     * ms.
     */
    final void refreshPlaybackUi() {
		
		if ((audioService != null) && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is written only after the cached view was cleared, as playTrack and
				// onStop do.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}


				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying() && (timeCurrentView != null)) {
					timeCurrentView.postDelayed(progressRunnable, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			
			updatePlayPauseButtons(audioService.isPlaying());
			
		}
		
	}
	
	/**
	 * Publishes the playlist as the manager's current one, then asks the manager to save it to the
	 * JSON file.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.action.SAVE",
				null, this, Radio20176_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20176_playlist.json");
				Radio20176_PlaylistManager.setCurrentPlaylist(playlist);
				startService(intent);		
	}
	
	static void startTimeBlink(Radio20176 radio) {
		if (radio.ticker != null) {
			radio.ticker.start();
		}
	}
	
	static void playFirstTrack(Radio20176 radio) {
		radio.playTrack(0);
	}
	
	static boolean clearNeedsRebind(Radio20176 radio) {
		radio.needsRebind = false;
		return false;
	}
	
	static CacheMap clearCacheMap(Radio20176 radio) {
		radio.cacheMap = null;
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The helper sees the back press before the superclass handles it.
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}
	
	/**
	 * Handles the control buttons and indicator boxes. Play hands this playlist to the service and
	 * plays the current index, or 0 without a playlist; pause and stop only send the service
	 * action. Previous and next go through the service while it plays this playlist and otherwise
	 * only move the highlight. Play, pause and stop do nothing without a bound service.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();                   
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();

		        	final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		        	intent.putExtra(EXTRA_TRACK_INDEX, (playlist != null) ? playlist.getCurrentIndex() : 0);
		        	// The same player type value 3 is sent as in the bind intent of onStart.
		        	intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
		        	startService(intent);
				}        	
			} else if (id == R.id.pause) {
				if (audioService != null) {
		        	final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		        	startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
		        	final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		        	startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
		        	final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
		        	startService(intent);
				} else if (playlist != null) {
					// Just change the track highlight
			    	playlist.previous();
			    	
			    	BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
			    	if (listAdapter !=  null) {
			    		listAdapter.notifyDataSetChanged();
			    	}
				} else {
					// Error notification			
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
		        	final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
		        	startService(intent);
				} else if (playlist != null) {
					// Just change the track highlight
			    	playlist.next(AdvanceReason.MANUAL);
			    	
			    	BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
			    	if (listAdapter !=  null) {
			    		listAdapter.notifyDataSetChanged();
			    	}
				} else {
					// Error notification			
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
		    } else if (id == R.id.indicator_shuffle_box) {
		    	PlaylistMode mode = getPlaylistMode();
		    	// Only SEQUENTIAL switches to shuffle; any other mode switches back to SEQUENTIAL.
		    	if (mode == PlaylistMode.SEQUENTIAL) {
		    		setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
		    	} else {
		    		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		    	}
		    	
		    } else if (id == R.id.indicator_repeat_box) {
		    	// mode is the saved repeat mode, so each tap moves on to the next one.
		    	RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name())); 

		    	// The stored value must be a RepeatMode name or valueOf throws; the cycle is OFF,
		    	// ONE_TRACK, ALL_TRACKS and then OFF again.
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
		    		
		    	}
		    	
			}
		}        
	}
	
	/**
	 * The item id is the list position given in onCreateContextMenu and the group id picks the
	 * action; an id of -1 or an unknown group goes to the default handling. The known groups
	 * report the item as handled even when they end up doing nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed = true;
		
		int position = item.getItemId();
		boolean valid = (position != -1);
		if (valid) {
			position += trackOffset;
			
			switch (item.getGroupId()) {
			case CONTEXT_MENU_RINGTONE:
				if (ringtoneAllowed) {
					setTrackAs(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case CONTEXT_MENU_NOTIFICATION:
				if (notificationAllowed) {
					setTrackAs(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case CONTEXT_MENU_ALARM:
				if (alarmAllowed) {
					setTrackAs(position, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			case CONTEXT_MENU_SHARE:
				
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selectedTrack = playlist.getItem(position);
						if (selectedTrack != null) {
							String name = describeTrack(selectedTrack);
							if (name.length() == 0) {
								name = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
							}
										
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, name);
						} else {
							// This is what happens when you select something out of range.
							Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case CONTEXT_MENU_GET_TRACK_INFO:
		    	if (playlist != null) {
		    		AudioItem track = playlist.getItem(position);
		    		if (track != null) {
		    			track.getTrackType().isLiveStream();
		    			
		    			// Stores the track and opens the progress dialog; onPrepareDialog for id 3
		    			// starts the metadata task.
		    			pendingTrack = track;
		    			showDialog(3);
		    		}
		    	}
				break;
				
			case CONTEXT_MENU_DOWNLOAD:
		    	if (playlist != null) {
		    		AudioItem track = playlist.getItem(position);
		    		// Only cacheable, non-live items are downloaded; a bound cache service is
		    		// called directly, otherwise an intent starts the service with the URI and an
		    		// AUTOPLAY flag.
		    		if ((track != null) && track.isCacheable() && !track.getTrackType().isLiveStream()) {
		    			// Use the bound service if there is one, otherwise start it with an intent
		    			if (audioCacheService != null) {
		    				audioCacheService.startDownload(track.getUri(), false, true);
		    			} else {
		    				Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
		    						null, getApplicationContext(), AudioCacheService.class);
		    				intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", track.getUri());
		    				intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
		    				
		    				startService(intent);

		    			}
		    		}
		    	}
		    	break;
			
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
		    	if (playlist != null) {
		    		AudioItem track = playlist.getItem(position);
		    		if ((track != null) && track.isCacheable() && !track.getTrackType().isLiveStream()) {
		    			// Use the bound service if there is one, otherwise start it with an intent
		    			if (audioCacheService != null) {
		    				audioCacheService.startDownload(track.getUri(), false, false);
		    			} else {
		    				Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
		    						null, getApplicationContext(), AudioCacheService.class);
		    				intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", track.getUri());
		    				intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
		    				
		    				startService(intent);

		    			}
		    		}
		    		
		    	}
		    	break;
		    	
		    case CONTEXT_MENU_CANCEL_DOWNLOAD:
		    	if ((playlist != null) && (audioCacheService != null)) {
		    		AudioItem track = playlist.getItem(position);
		    		if (track != null) {
		    			audioCacheService.cancelDownload(track.getUri());
		    		}
		    	}
		    	break;

		    case CONTEXT_MENU_PLAY:
		    	playTrack(position);
		    	break;
		    	
		    case CONTEXT_MENU_PLAY_FROM_CACHE:
		    	playTrack(position);
		    	break;

		    case CONTEXT_MENU_PLAY_FROM_CACHE_IMMEDIATELY:
		    	// This case and the next act only when the chosen row is the current item of this
		    	// playlist and the service holds this playlist.
		    	if ((audioService != null) && (playlist != null) &&
		    			playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	    			audioService.notifyPlaylistChanged();
	    			audioService.setAutoResume(false);
	    			
	    			final Intent intent = new Intent(
			    			audioService.getPauseAction(), null, Radio20176.this, audioService.getClass());
			    	startService(intent);
		    	}
		    	break;
		    	
		    case CONTEXT_MENU_PLAY_FROM_CACHE_BACK_1_MINUTE:
		    	if ((audioService != null) && (playlist != null) &&
		    			playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
		    			audioService.notifyPlaylistChanged();
		    			audioService.setAutoResume(false);
		    			
		    			final Intent intent = new Intent(
				    			audioService.getStopAction(), null, Radio20176.this, audioService.getClass());
				    	startService(intent);
		    	}
		    	break;
		    	
		    case CONTEXT_MENU_PLAY_FROM_CACHE_BACK_10_MINUTES:
		    	// Cache progress is reset to 0 whenever a cache service is bound, and the playback
		    	// position too when the row is the current item; the rows redraw only when one of
		    	// these happened.
		    	if ((audioService != null) && (playlist != null)) {
		    		boolean update = false;
			    	if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
			    		audioService.notifyPlaylistChanged();
			    		audioService.setAutoResume(false);
			    		audioService.clearPosition();
			    		
			    		if (audioCacheService != null) {
			    			audioCacheService.setProgress(playlist.getUri(position), 0);
			    		}
			    		update = true;
			    	} else if (audioCacheService != null) {
		    			audioCacheService.setProgress(playlist.getUri(position), 0);
		    			update = true;
		    		}
					
			    	if (update) {
				    	BaseAdapter adapter = (BaseAdapter)getListAdapter();
				    	if (adapter != null) {
				    		adapter.notifyDataSetChanged();
				    	}		    			
			    	}
		    	}
		    	break;
		    	
		    case CONTEXT_MENU_DELETE_CACHE:
		    	if (playlist != null) {
		    		AudioItem track = playlist.getItem(position);
		    		if (track != null) {
		    			if (audioCacheService != null) {
		    				audioCacheService.deleteCache(track.getUri());
		    			} else {
		    				final Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE",
		    						null, getApplicationContext(), AudioCacheService.class);
		    				intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", track.getUri());
		    				startService(intent);
		    			}
		    		}
		    	}
		    	break;
				
			default:
				consumed = super.onContextItemSelected(item);
				break;
			}


		} else {
			consumed = super.onContextItemSelected(item);
		}
		
    	return consumed;
	}
	
    /**
     * Inflates the list and controls, wires the buttons, theme and context menu, restores saved
     * fields, then obtains the playlist. While the manager is loading or expanding nothing new is
     * started; otherwise an expandable playlist is loaded from the saved file and a fixed one is
     * built from the resource arrays and bound at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null) {
    		controls.setLayoutResource(R.layout.radio_controls);
    		// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
    		controls.setInflatedId(-1);
    		
    		View inflated = controls.inflate();
    		if (inflated == null) {
    			controls.setVisibility(View.GONE);
    		} else {
    			TextView title = (TextView)inflated.findViewById(R.id.track_title);
    			if (title != null) {
    				try {
    					// A colour the parser rejects leaves the title in its default colour.
    					title.setTextColor(ColorParser.parse("#bebebe"));
    				} catch (IllegalArgumentException e) {
    					
    				}
    			}
    		}

        }

    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}

    	if (playButton != null) {
    		playButton.setOnClickListener(this);
    	}

    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}

    	if (pauseButton != null) {
    		pauseButton.setOnClickListener(this);
    	}

    	if (stopButton == null) {
    		stopButton = (ImageButton)findViewById(R.id.stop);
    	}

    	if (stopButton != null) {
    		stopButton.setOnClickListener(this);
    	}
        
    	if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
    	
    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		ActionBarHelper.setupHomeButton(actionBar, false,
				sGridHelper.lookup(this, "button_grid"));
    		ActionBarHelper.applyTheme(this, actionBar, themeIndex);
    	}
    	
		ListView listView = getListView();

		registerForContextMenu(listView);
    	
    	View backgroundFrosting = findViewById(R.id.background_frosting);
    	if (backgroundFrosting != null) {
    		// Dark grey with alpha 0x7F, about half transparent.
    		backgroundFrosting.setBackgroundColor(0x7F333333);
    	}

    	boolean hasOpenDialog = false;
    	if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
    		lastBadMetadata = savedInstanceState.getString(STATE_LAST_BAD_METADATA);
    		String logMessage = "got mLastBad7Html: " + lastBadMetadata;
    		pendingTrack = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
    		// A saved pending track means the track info progress dialog was open.
    		hasOpenDialog = (pendingTrack != null);
    		trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
    		trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
    		trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
    		trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
    		trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
    		trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
    		trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
    		statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
    		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
    		refreshPending = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
    		needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
    		playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
    	}
		
    	needsRebind = false;
		// While the manager is busy, no load or build is started here.
		boolean playlistManagerBusy = Radio20176_PlaylistManager.isLoadingOrExpanding(this);
		
    	if (playlistManagerBusy) {
    		// The background service is still in charge
    		if (savedInstanceState == null) {
    			// We most likely don't have this set correctly
        		playlistExpandable = Playlist.isExpandable(Radio20176.this,
        			R.array.Radio20176_track_types, // Track types resource id
        			R.array.Radio20176_track_files); // Track filenames or URIs resource id
        		// After a fresh start the flags are recomputed from the resources, since there is
        		// no saved state to restore them from.
        		needRefreshAction = playlistExpandable;
    		}

    		// Only an expansion shows the spinner; a plain load runs without it.
    		if (Radio20176_PlaylistManager.isExpanding(this)) {
    	    	showRefreshProgress();
    		}
    	} else {
			playlistExpandable = Playlist.isExpandable(Radio20176.this,
				R.array.Radio20176_track_types, // Track types resource id
				R.array.Radio20176_track_files); // Track filenames or URIs resource id
			
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge;
				
				if ((showingTrackInfo) || hasOpenDialog) {
					// While track info is shown or pending, the load passes a maximum age of 0
					// instead of one day.
					maxAge = 0;
				} else {
					// 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, computed in long arithmetic.
					maxAge = 24 * (60 * (60 * 1000L));
				}
				
				loadPlaylist(maxAge);
				
			} else {
        		playlist = new PlaylistBuilder(Radio20176.this)
        		.setSource("Radio20176/radio_playlist_241568_130378_20176")
				.setTracks(Radio20176.this,
					R.array.Radio20176_track_files,
					R.array.Radio20176_track_titles,
					R.array.Radio20176_track_descriptions,
					R.array.Radio20176_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(this.getClass().getName()).build();

				bindList(listView);
			}
    	}

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.showEulaIfNeeded(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	rotation = display.getRotation();
        }
    }
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu items store info.position, the list position; onContextItemSelected adds
		// trackOffset back.
		int position = info.position + trackOffset;

		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem track = playlist.getItem(position);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(CONTEXT_MENU_GET_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}


			// The ringtone entry also needs isWifiOnly() to be true, the same condition setTrackAs
			// checks.
			if (ringtoneAllowed && isWifiOnly()) {
				menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationAllowed) {
				menu.add(CONTEXT_MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmAllowed) {
				menu.add(CONTEXT_MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}

	}

    /**
     * Creates dialogs by id: 2 is the track info view, 3 an indeterminate progress dialog with its
     * own cancel listener, 0 the about dialog; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dlg = null;
    	switch (id) {
    	case 2:
    		trackInfoView = LayoutInflater.from(this).inflate(
        			R.layout.audio_track_info, null);
    		AlertDialog alertDialog = new AlertDialog.Builder(this)
    		.setTitle(R.string.track_info_dialog_title)
    		.setView(trackInfoView)
    		.setPositiveButton(android.R.string.ok, new RadioDialogDismissListener(this))
    		.setOnCancelListener(
    				new RadioDialogCancelListener(this))
    				.create();
    		dlg = alertDialog;
    		break;
    		
    	case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new RadioCancelTaskListener(this));
			dlg = progressDialog;
			
			break;
			
    	case 0:
    		dlg = AboutDialog.createAboutDialog(this);
    		break;
			
    	default:
    		dlg = super.onCreateDialog(id);
    		break;
    	}

    	return dlg;
    }	
    
    /**
     * The share item gets a provider and the current share intent only when shareProviderEnabled
     * is set and is removed otherwise. The refresh item stays only when needRefreshAction is set,
     * and a remembered spinner request is shown on it then.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.radio_list_options_menu, menu);
    	
    	if (shareProviderEnabled) {
    		MenuItem item = menu.findItem(R.id.share);
    		if (item != null) {
    			ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
    			if (provider != null) {
    				provider.setShareHistoryFileName(SHARE_PROVIDER_HISTORY_FILE);
    				provider.setShareIntent(createShareIntent());
    			}
    		}
    	} else {
    		menu.removeItem(R.id.share);
    	}
		inflater.inflate(R.menu.default_options_menu, menu);
    	
    	if (needRefreshAction) {
    		refreshItem = menu.findItem(R.id.refresh);
    		if (refreshPending) {
    			showRefreshProgress();
    		}
    	} else{
    		refreshItem = null;
    		menu.removeItem(R.id.refresh);
    	}
    
    	return super.onCreateOptionsMenu(menu);
    }
    
	@Override
	protected void onDestroy() {
		// Cancels any running metadata task and drops the service, pending track and album art
		// references.
		LifecycleHelper.onDestroy(this);
		
        super.onDestroy();
        
    	
        if (metadataTask != null) {
        	metadataTask.cancel(true);
        	metadataTask = null;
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
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Negative indices are ignored; the superclass still gets the click.
		int index = position + trackOffset;
		if (index >= 0) {
			playTrack(index);
		}
		
		super.onListItemClick(list, view, position, id);
	}
	
	/**
	 * Handles the options menu. The shuffle items leave consumed false, so they also reach
	 * ActionBarHelper and the superclass; the repeat items count as handled only with a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null) {
				int current = playlist.getCurrentIndex();
				if (playlist.isValidIndex(current)) {
					// Converts the playlist index back to a list position.
					getListView().setSelection(current - trackOffset);
					consumed = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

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

		case R.id.share:
			startActivity(createShareIntent());

			consumed = true;
			break;
			
		case R.id.refresh:
			// The scroll position is saved before the expansion so bindList can restore it
			// afterwards.
			savePlaybackState();
			expandPlaylist();

			consumed = true;
			break;
			
		case R.id.stop:
			if (audioService != null) {
	        	final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	        	startService(intent);
			}
			
			consumed = true;
			break;
			
		default:
			break;
		}
		
		// Fall back to the shared handler, then to the default handling
		return consumed || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
        super.onPause();
        
        // Scroll position and playback state are saved every time the activity leaves the
        // foreground.
        savePlaybackState();

    	changingConfiguration = false;
	}
	
	/**
	 * Fills the info dialog from the trackInfo fields, or for the progress dialog starts loading
	 * the pending track's details. Each info section hides its heading, divider and text when its
	 * value is null or empty.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
    	if (id == 2) {
    		if (showingTrackInfo && (trackInfoView != null)) {
    	        TextView titleView = (TextView)(trackInfoView.findViewById(R.id.title_text));
    	        if (titleView != null) {
    		        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
    		        	titleView.setText(trackInfoTitle);
    		        } else {
    		        	titleView.setText(getString(R.string.track_has_no_title));
    		        }
    	        }
    	                
    	        View heading = trackInfoView.findViewById(R.id.artist_heading);
    	        View line = trackInfoView.findViewById(R.id.artist_line);
    	        TextView textView = (TextView)(trackInfoView.findViewById(R.id.artist_text));
    	        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
    	           	if (heading != null) {
    	        		heading.setVisibility(View.VISIBLE);
    	           	}
    	   	    	if (line != null) {
    	   	    		line.setVisibility(View.VISIBLE);
    	   	    	}
    	   	       	if (textView != null) {
    	   	    		textView.setText(trackInfoArtist);
    	   	    		textView.setVisibility(View.VISIBLE);
    	   	    	}
    	        } else {
    		    	if (heading != null) {
    		    		heading.setVisibility(View.GONE);
    		    	}
    		    	if (line != null) {
    		    		line.setVisibility(View.GONE);
    		    	}
    		       	if (textView != null) {
    		    		textView.setVisibility(View.GONE);
    		    	}
    	        }
    	        
    	        heading = trackInfoView.findViewById(R.id.album_heading);
    	        line = trackInfoView.findViewById(R.id.album_line);
    	        textView = (TextView)(trackInfoView.findViewById(R.id.album_text));
    	        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
    	           	if (heading != null) {
    	        		heading.setVisibility(View.VISIBLE);
    	           	}
    	   	    	if (line != null) {
    	   	    		line.setVisibility(View.VISIBLE);
    	   	    	}
    	   	       	if (textView != null) {
    	   	    		textView.setText(trackInfoAlbum);
    	   	    		textView.setVisibility(View.VISIBLE);
    	   	    	}
    	        } else {
    		    	if (heading != null) {
    		    		heading.setVisibility(View.GONE);
    		    	}
    		    	if (line != null) {
    		    		line.setVisibility(View.GONE);
    		    	}
    		       	if (textView != null) {
    		    		textView.setVisibility(View.GONE);
    		    	}
    	        }
    	        
    	        heading = trackInfoView.findViewById(R.id.year_heading);
    	        line = trackInfoView.findViewById(R.id.year_line);
    	        textView = (TextView)(trackInfoView.findViewById(R.id.year_text));
    	        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
    	           	if (heading != null) {
    	        		heading.setVisibility(View.VISIBLE);
    	           	}
    	   	    	if (line != null) {
    	   	    		line.setVisibility(View.VISIBLE);
    	   	    	}
    	   	       	if (textView != null) {
    	   	    		textView.setText(trackInfoYear);
    	   	    		textView.setVisibility(View.VISIBLE);
    	   	    	}
    	        } else {
    		    	if (heading != null) {
    		    		heading.setVisibility(View.GONE);
    		    	}
    		    	if (line != null) {
    		    		line.setVisibility(View.GONE);
    		    	}
    		       	if (textView != null) {
    		    		textView.setVisibility(View.GONE);
    		    	}
    	        }
    	        
    	        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
    	        line = trackInfoView.findViewById(R.id.shoutcast_line);
    	        textView = (TextView)(trackInfoView.findViewById(R.id.shoutcast_text));
    	        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
    	           	if (heading != null) {
    	        		heading.setVisibility(View.VISIBLE);
    	           	}
    	   	    	if (line != null) {
    	   	    		line.setVisibility(View.VISIBLE);
    	   	    	}
    	   	       	if (textView != null) {
    	   	    		textView.setText(trackInfoShoutcast);
    	   	    		textView.setVisibility(View.VISIBLE);
    	   	    	}
    	        } else {
    		    	if (heading != null) {
    		    		heading.setVisibility(View.GONE);
    		    	}
    		    	if (line != null) {
    		    		line.setVisibility(View.GONE);
    		    	}
    		       	if (textView != null) {
    		    		textView.setVisibility(View.GONE);
    		    	}
    	        }
    	        
    	        heading = trackInfoView.findViewById(R.id.description_heading);
    	        line = trackInfoView.findViewById(R.id.description_line);
    	        textView = (TextView)(trackInfoView.findViewById(R.id.description_text));
    	        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
    	           	if (heading != null) {
    	        		heading.setVisibility(View.VISIBLE);
    	           	}
    	   	    	if (line != null) {
    	   	    		line.setVisibility(View.VISIBLE);
    	   	    	}
    	   	       	if (textView != null) {
    	   	    		textView.setText(trackInfoDescription);
    	   	    		textView.setVisibility(View.VISIBLE);
    	   	    		ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
    	   	    		if (sv != null) {
    	   	    			// The scroll restore is posted, so it runs after this method returns.
    	   	    			sv.post(new RadioScrollToPositionRunnable(this, sv));
    	   	    		}
    	   	    	}
    	        } else {
    		    	if (heading != null) {
    		    		heading.setVisibility(View.GONE);
    		    	}
    		    	if (line != null) {
    		    		line.setVisibility(View.GONE);
    		    	}
    		       	if (textView != null) {
    		    		textView.setVisibility(View.GONE);
    		    	}
    	        }
    		}
    		
    	} else if (id == 3) {
    		if (pendingTrack != null) {
    			AudioItem track = pendingTrack;
    			if (track != null) {
	    	        // Live streams fetch stream metadata by URI unless that URI equals
	    	        // lastBadMetadata, in which case the track is shown with empty metadata.
	    	        if (track.getTrackType().isLiveStream()) {
	    	        	if (isNewMetadata(track.getUri())) {
	    	        		pendingTrack = track;
	    	        		AudioListener listener = new AudioListener(Radio20176.this, track);
	    	        		String url = track.getUri();
	    	        		MetadataFetchTask task = new MetadataFetchTask(listener);
	    	        		metadataTask = task;
	    	        		task.execute(url);
	    	        	} else {
	    	        		// This stream already gave bad metadata; show the track without it.
	    	        		showTrackMetadata(track, StreamMetadata.empty());
	    	        	}
	    	        } else {
			        	pendingTrack = track;
			        	TrackInfoCallback3 cb = new TrackInfoCallback3(Radio20176.this, track);
			        	
			        	// Assets are opened from the playlist's folder, for example folder audio
			        	// and file intro.mp3 give audio/intro.mp3; a null or empty folder uses the
			        	// file name alone.
			        	if (track.isAsset()) {
			        		MetadataExtractTask task = new MetadataExtractTask(cb);
			        		
				        	metadataTask = task;
				        	
				        	AssetFileDescriptor fd = null;
				        	try {
				        		String trackFile = track.getUri();
				        		String currentPath = (playlist != null) ? playlist.getFolder() : null;
				        		String filename = (currentPath == null) || "".equals(currentPath) ? trackFile :
				        			currentPath + '/' + trackFile;
				        		fd = getAssets().openFd(filename);
				        	} catch (IOException e) {
				        		e.printStackTrace();
				        		metadataTask = null;
				        		pendingTrack = null;
				        		if (handler != null) {
				        			handler.post(new TrackInfoRunnable2(Radio20176.this, track));
				        		}
				        	}
				        	
				        	if (fd != null) {
				        		task.execute(fd);
				        	}
			        	} else {
			        		// Items that are neither live streams nor assets are loaded from their
			        		// URI.
			        		UrlLoadTask task = new UrlLoadTask(cb);
			        		
				        	metadataTask = task;
			        		task.execute(track.getUri());
			        	}
	    	        }
    			}
    		} else {
    			// Preparing the progress dialog without a pending track only posts a toast
    			// runnable.
    			if (handler != null) {
    				handler.post(new TrackInfoToastRunnable(this));
    			}
    		}
    	}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Coming back from being stopped, an expandable playlist follows the manager's stored status:
	 * an expanded one is expanded again and a saved one is reloaded with the one-day maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Radio20176_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * (60 * (60 * 1000L)));
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		// The list state is kept until onResume, where the list view applies it once.
		super.onRestoreInstanceState(bundle);

        listState = bundle.getParcelable("listState");
        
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
		// Marks a configuration change; onPause clears the flag.
		changingConfiguration = true;
		
        return super.onRetainNonConfigurationInstance();
    }

	/**
	 * Saves list scroll, track info fields, refresh flags and the title. The pending track is
	 * written only when set, and the info scroll offset is read from the dialog's scroll view only
	 * while the info is showing; otherwise the key is absent and onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrack != null) {
			outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingTrack);
		}
		
		outState.putString(STATE_LAST_BAD_METADATA, lastBadMetadata);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, refreshPending);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}

    /**
     * Binds the player service unless bound or a bind is pending, binds the cache service on every
     * start, registers each receiver not yet registered, then refreshes the controls; onStop
     * undoes each step.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	
		LifecycleHelper.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeIndex);
		// The default play mode preference is read again on every start.
		playerSource = PodcastPreferences.getDefaultPlayMode(this);

    	if (!serviceBound && !bindPending) {
        	bindPending = true;
        	final Intent intent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this, AudioService.class);
        	intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
    		bindService(intent, playerConnection, BIND_AUTO_CREATE);
    	}
    	// Bound on every start because onStop unbinds it every time.
    	bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    	
        if (audioServiceReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
        	filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
        	filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
        	filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	audioServiceReceiver = new Radio20176$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
        }
        
        if (ringtoneReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	ringtoneReceiver = new Radio20176$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
	        	registerReceiver(ringtoneReceiver, filter);
	        }
        }
        
    	if (playlistReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	playlistReceiver = new Radio20176$PlaylistManagerReceiver(this);
	        if (playlistReceiver != null) {
	        	registerReceiver(playlistReceiver, filter);
	        }
        }
        
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
		super.onStop();
		
		// The playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio20176_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
    	// Unbound unconditionally, matching the unconditional bind in onStart.
    	unbindService(cacheConnection);
    	if (serviceBound) {
    		unbindService(playerConnection);
    		serviceBound = false;
    		bindPending = false;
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
        
		// The cached views are dropped so later calls look them up again.
		trackTitleView = null;
		seekBar = null;
		
		// Make sure the progress spinner is removed
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
    
}
