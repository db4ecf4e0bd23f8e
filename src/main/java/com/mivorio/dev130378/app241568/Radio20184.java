/*
 * Runs a list screen for a radio playlist: it builds or loads the playlist, shows it in a list,
 * and drives an audio playback service and an audio cache service through bound connections and
 * start intents. Playback commands go out as intents built from the action strings the bound
 * AudioService reports. State, position and now-playing text come back as broadcasts, which nested
 * receivers turn into title, time, seek bar and play/pause button updates. A separate playlist
 * manager service loads, expands and saves the playlist, handing it over through its static
 * current-playlist slot plus a broadcast. Services are bound and receivers registered in onStart
 * and released in onStop, so UI code must cope with audioService being null outside that window.
 */
package com.mivorio.dev130378.app241568;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.widget.ListAdapter;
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
 * The activity is also the click listener for the play, pause and stop buttons wired up in
 * onCreate, and onClick dispatches on the view id. List rows and context menu entries map to
 * playlist indexes by adding listOffset to the row position.
 */
public class Radio20184 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Ids passed to showDialog. onCreateDialog builds each dialog once and onPrepareDialog runs
	 * before every showing. Preparing DIALOG_TRACK_LOADING is what starts a track info fetch, and
	 * DIALOG_TRACKINFO is filled from the trackInfo* fields.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACKINFO = 2;
	private static final int DIALOG_TRACK_LOADING = 3;

	/**
	 * Static, so it is shared by every instance of this activity in the process; it is only read,
	 * through getSessionKey.
	 */
	private static boolean sFirstLaunch = true;

	/**
	 * Sent as the FILENAME extra on every load, expand and save intent, so all three playlist
	 * manager actions work on the same stored playlist file.
	 */
	private static final String DEFAULT_PLAYLIST_FILE = "Radio20184_playlist.json";
	/**
	 * Source folder given to PlaylistBuilder, both when building the fixed playlist in onCreate
	 * and when building the empty playlist that expandPlaylist hands to the manager.
	 */
	private static final String PLAYLIST_CACHE_FOLDER = "Radio20184/radio_playlist_241568_130378_20184";

	/**
	 * Static lookup used in onCreate to resolve the resource named "button_grid" for the action
	 * bar home button.
	 */
	private static ResourceLookup buttonGridLookup = new ResourceLookup();

	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and onStart, the
	 * share fallback text and the context menu share use the same value.
	 */
	int themeId = -1;
	/**
	 * The playlist shown in the list. It is replaced whenever the playlist manager broadcasts a
	 * loaded or expanded playlist, and can be null until then, which is why almost every use
	 * checks it first.
	 */
	Playlist playlist;
	private Toast toast = null;
	/**
	 * Added to a list row position to get a playlist index, and subtracted when scrolling to the
	 * current track. With an offset of 0, row 3 is track 3.
	 */
	private int listOffset;

	/**
	 * When set, the next refreshList call restarts playback at track 0 if the service is stopped,
	 * or paused on a different playlist, and then clears the flag.
	 */
	boolean pendingPlaybackSync;
	/**
	 * Whether the track arrays describe a playlist that has to be expanded by the playlist
	 * manager. It decides whether onStop saves the playlist and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;

	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * serviceConnected tells onStop whether the audio connection must be unbound. bindingPending
	 * stops onStart and playTrackAt from issuing a second bindService while a bind is already in
	 * flight; onStop resets both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindingPending = false;

	/**
	 * These four are not assigned in this class's own methods apart from onDestroy clearing
	 * audioService; every use here null-checks audioService and audioCacheService before calling
	 * them.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	CacheMap cacheMap;
	/**
	 * Receivers are created and registered in onStart only when the field is null, and
	 * unregistered and nulled in onStop, so a start/stop cycle registers each exactly once.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Gates for the context menu: each flag controls both whether its entry is added and whether
	 * the selected action runs. With these defaults only the track info and share entries appear.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action item instead of attaching a share
	 * intent to it.
	 */
	private boolean showShareMenu = false;

	/**
	 * Views are looked up lazily and cached. onStop nulls trackTitleView and seekBar so that they
	 * are found again after the next start.
	 */
	private ImageView artImageView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	private CacheSyncTask23 pendingLoadTask;

	// track info stuff
	private View trackInfoView;
	/**
	 * True while the track info dialog is up. It is saved and restored across recreation and makes
	 * onPrepareDialog fill the dialog. It also makes onCreate load the saved playlist with no age
	 * limit.
	 */
	boolean showingTrackInfo;
	boolean timeHidden = false;
	/**
	 * Filled by setTrackInfo and restored from saved state. In the dialog a null or empty value
	 * hides that field's heading, divider and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The background fetch currently running for the track info dialog. onDestroy cancels it, and
	 * loadMetadata drops it once results arrive.
	 */
	LoadTask trackInfoTask;
	/**
	 * The item whose info is being fetched. It is parcelled into saved state so that a recreated
	 * activity knows a fetch was under way, and onPrepareDialog reads it when the loading dialog
	 * appears.
	 */
	AudioItem pendingItem;
	/**
	 * A live stream whose uri equals this value skips the network metadata fetch and is shown with
	 * empty metadata. volatile makes a write from another thread visible to the UI thread.
	 */
	volatile String lastBadHtml;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState and restored in
	 * onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. The receivers
	 * compare it with the no_track string to decide whether to blank the title.
	 */
	String statusText;
	// end track info stuff

	private final Handler uiHandler = new Handler();

	/**
	 * Reloaded from the default play mode preference in every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Display rotation captured at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	//----------------Internal methods------------------
	private String buildNowPlayingText(AudioItem item) {
		// Builds the share text for one item. A title with metadata becomes "Title (artist, album,
		// year)" using only the parts that are present. The item's uri is appended when it asks
		// for that. The result is wrapped in the listening_to string resource.
		String nowPlaying = "";

		if (item != null) {
			// Only the title branch can append the uri; an item without a title is represented by
			// its uri alone.
			nowPlaying = item.getTitle();

			if (nowPlaying != null && nowPlaying.length() > 0) {
				String metadata = "";

				String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    // Parts are joined with ", " in the fixed order artist, album, year, skipping
                    // empty ones. For example, album "B" and year "2001" with no artist give "Song
                    // (B, 2001)", and artist "A" with year "1999" gives "Song (A, 1999)".
                    metadata = nowPlaying + " (";
                    if (hasArtist) {
                        metadata += artist;
                        if (hasAlbum) {
                            metadata += ", " + album;
                        }
                        if (hasYear) {
                            metadata += ", " + year;
                        }
                    } else if (hasAlbum) {
                        metadata += album;
                        if (hasYear) {
                            metadata += ", " + year;
                        }
                    } else if (hasYear) {
                        metadata += year;
                    }

                    metadata += ")";
                    nowPlaying = metadata;
                }

                // append the URL
                if (item.includeUriInShare()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
			} else {
				// no title, so just show the URL
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					nowPlaying = item.getUri();
				} else {
					// With neither title nor uri the placeholder in listening_to is filled with an
					// empty string.
					nowPlaying = "";
				}
			}
		}

		// A null item also ends up here, with nowPlaying still empty.
		return getString(R.string.listening_to, nowPlaying);
	}

	// ask the service to set the track as a ringtone, notification or alarm sound
	private void setAsSound(int trackIndex, int type) {
		// Checks run in a fixed order: storage mounted, playlist present, index valid, not a live
		// stream, and ringtones only on a device with phone hardware. The first failure shows a
		// long toast and returns. type must be one of the three RingtoneManager constants, because
		// getSoundTypeName throws on anything else when building those toasts.
		String storageState = Environment.getExternalStorageState();

		if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
			Toast msg = Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG);
			msg.show();
			return;
		}

		if (playlist != null) {
			AudioItem selectedFile = null;
			if (playlist.isValidIndex(trackIndex)) {
				selectedFile = playlist.getItem(trackIndex);
			}
			if (selectedFile != null) {
				if (selectedFile.getTrackType().isLiveStream()) {
					Toast msg = Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
							Toast.LENGTH_LONG);
					msg.show();
					return;
				}
				// we can't set a ringtone on a non-phone device...
				if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast msg = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
					msg.show();
					return;
				}

				// The service receives the item, the playlist folder and the sound type. It
				// answers with broadcasts that SetRingtoneReceiver is registered for.
				Intent setTone = new Intent(this, SetRingtoneService.class);
				setTone.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", selectedFile);
				setTone.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				setTone.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", type);
				startService(setTone);
			} else {
				Toast msg = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
				msg.show();
				return;
			}
		} else {
			Toast msg = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
			msg.show();
			return;
		}
	}

	private void loadPlaylist(long maxAgeMillis) {
        // Asks the playlist manager to load the saved playlist file, passing maxAgeMillis for it
        // to judge the stored copy. The answer comes back to PlaylistManagerReceiver as
        // PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which falls back to expandPlaylist.
        Intent loadIntent = new Intent("com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.action.LOAD", null, this, Radio20184_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", DEFAULT_PLAYLIST_FILE);
        loadIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

	private void refreshList(ListView list) {
		// Called after each playlist change. The adapter is created on first use and afterwards
		// only told about the new playlist, so the same adapter instance survives reloads.
		if (list == null) {
			return;
		}

		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio20184));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		// restore the list position
		SharedPreferences state = getPreferences(0);
		if (state != null) {
			int index = state.getInt("listIndex", 0);
			int pos = state.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, pos);
		}

		if (pendingPlaybackSync && playlist != null && audioService != null) {
			// Compared before deciding, because a service paused on this same playlist is left
			// alone so that the user can resume it.
			boolean isPlayingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
			if (audioService.isStopped()
					|| (audioService.isPaused() && !isPlayingThisPlaylist)) {
				// playback has stopped, so reset to the beginning
				playTrackAt(0);
			}
			// Cleared even when no restart happened, so the sync is attempted once per request.
			pendingPlaybackSync = false;
		}
	}

	// The debug flag handed to the audio service when it connects.
	static boolean getSessionKey() {
		return sFirstLaunch;
	}

	private boolean isDifferentFromLastBad(String url) {
		// A null url counts as not different, so a live stream with no uri goes straight to empty
		// metadata instead of a fetch.
		return url != null && !url.equals(lastBadHtml);
	}

    void loadMetadata(AudioItem item, StreamMetadata metadata) {
    	// Clearing these first means a later onSaveInstanceState no longer records a fetch in
    	// progress. The posted runnable then does the UI work on the main thread, whichever thread
    	// delivered the metadata.
    	pendingItem = null;
    	trackInfoTask = null;

    	if (uiHandler != null) {
    		uiHandler.post(new TrackStartRunnable(this, item, metadata));
    	}
    }

	// fill the track info fields from the item and its stream metadata
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Empty metadata is recognised by identity with the shared StreamMetadata.empty()
		// instance. With real metadata the title gains the current song after a blank line, e.g.
		// "Station", two line breaks, then "Tune". The shoutcast text becomes five lines: online
		// or offline from a non-zero status, current and unique listeners, peak, maximum, and
		// bitrate.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineBreak = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineBreak + lineBreak + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineBreak)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineBreak)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(lineBreak)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(lineBreak)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always reset here, so for items filled through this method
		// those dialog sections stay hidden.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// true if the cache service has a cached file for this url
	boolean isCached(String url) {
		// False when the cache service is not bound or the url is empty; otherwise true only if a
		// file exists at the path the cache service maps the url to.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getPath(url)).exists();
	}

	void playTrackAt(int index) {
		// The index is stored on the playlist even when no service is available, so the list
		// highlight moves although nothing plays. The adapter lookup assumes the list adapter has
		// already been set by refreshList.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		ListAdapter adapter = getListAdapter();
		AudioItem selectedItem = (AudioItem)adapter.getItem(index);
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoResume(false);
            // The service is given this playlist and told it changed before the play intent is
            // sent, so the index in TRACK_INDEX is read against this playlist. Auto-resume is
            // turned off because this is an explicit start.
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", index);
            startService(playIntent);
            // updateNowPlayingUi only fetches the service's now-playing text while this reference
            // is null, so dropping it makes the next update refresh the title.
            trackTitleView = null;
        	if (!serviceConnected) {
        		// set the flag and THEN bind to the service
        		bindingPending = true;
    			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
    		} else {
    			updateNowPlayingUi();
        	}
		}
	}

	// hand the new playlist to the audio service, keeping its current track
	private void syncPlaylist(Playlist newPlaylist) {
		// Gives the service a newly loaded playlist while trying to keep the service's current
		// track. If the service already holds this activity's playlist object, only the playback
		// state is copied. If it holds an unrelated playlist, nothing is handed over.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.isIdentical((Object) playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's own index is kept only while it still points at the item the
					// service is playing. Otherwise the item is searched for in the new playlist,
					// first by item and then by uri, and -1 means it was not found.
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index that is not valid, including -1, leaves the new playlist's current
					// index as it was.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The new playlist takes over the service's playback state so the list can show
				// whether its current track is playing, paused or stopped.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	private void setPlaylistMode(PlaylistMode mode, String message) {
		// The mode is applied to both the activity's playlist and the service's playlist, since
		// they can be different objects. It is also stored as the enum name under PLAYLIST_MODE.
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

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Null or empty messages are used by the options menu, which changes the mode without a
		// toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void setRepeatMode(RepeatMode mode, String message) {
		// Applied to the service, the playlist and the REPEAT_MODE preference. The repeat
		// indicator click reads that preference, so this write keeps its OFF, ONE_TRACK,
		// ALL_TRACKS cycle in step.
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

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		// Pause is shown only when the service is playing this activity's own playlist. Exactly
		// one of the two buttons is visible whenever both exist.
		boolean switchToPause = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
        {
            if (switchToPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
        {
            if (switchToPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused and only its text changes, so quick successive messages replace
			// each other instead of queueing.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	void setTimeText(String message) {
		// Looked up once and cached; a missing view makes the call a no-op.
		if (timeCurrentView == null) {
    		timeCurrentView = (TextView) findViewById(R.id.time_current);
    	}
		if (timeCurrentView != null) {
			timeCurrentView.setText(message);
		}
	}

	private String getSoundTypeName(int type) {
		String soundType;

		// Maps the three RingtoneManager sound types to display strings for the error toasts; any
		// other value throws IllegalArgumentException.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				soundType = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				soundType = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				soundType = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return soundType;
	}

	final void setTrackTitle(String title) {
		// Recorded before the view check, so saved state keeps the text even when the title view
		// does not exist yet.
		statusText = title;
		if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final void expandPlaylist() {
        // Builds an empty playlist with the cache folder and current modes and publishes it
        // through the manager's static slot before starting the service, so the manager finds it
        // when the intent arrives. The intent carries the resource ids of the four track arrays
        // and asks for a save after expanding. PLAYLIST_EXPANDED or ERROR later ends the spinner.
        Intent loadIntent = new Intent(
        		"com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.action.EXPAND", null, getApplicationContext(),
        		Radio20184_PlaylistManager.class);
        PlaylistBuilder expander = new PlaylistBuilder(this);
        Playlist expanderPlaylist =
        	expander.setSource(PLAYLIST_CACHE_FOLDER)
            	.setExpandMode(ExpandMode.AUTOMATIC)
            	.setPlaylistMode(getPlaylistMode())
            	.setRepeatMode(RepeatMode.OFF)
            	.setOwnerClass(this.getClass().getName()).build();
        if (expanderPlaylist != null) {
        	Radio20184_PlaylistManager.setCurrentPlaylist(expanderPlaylist);
        	loadIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID",
        			R.array.Radio20184_track_files);
            loadIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID",
            		R.array.Radio20184_track_titles);
            loadIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio20184_track_descriptions);
            loadIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio20184_track_types);
            loadIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", DEFAULT_PLAYLIST_FILE);
            loadIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(loadIntent);

        	showRefreshSpinner();
        } else {
        	// When no playlist can be built, the list is redrawn with whatever playlist is already
        	// held.
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	refreshList(getListView());
        }
    }

	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		// Source order is the activity's playlist, then the service's playlist mode, then
		// SEQUENTIAL when neither is available.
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

	private void savePlaybackState() {
		// save the position of the first visible row in the list
		int index = getListView().getFirstVisiblePosition();
		View firstRow = getListView().getChildAt(0);
		int top = (firstRow == null) ? 0 : firstRow.getTop();

		// save the list position
		SharedPreferences state = getPreferences(0);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// True only when both the service and a playlist exist and the playlist the service holds
		// is recognised as the same as this one by isSameAs.
		return audioService != null && playlist != null
			&& playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean hasPhoneRadio()
	{
		// Assumes a phone radio when no TelephonyManager is returned; only a phone type of NONE
		// counts as no radio.
		boolean result = true;

		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			}
		}

		return result;
	}

	private Intent buildShareIntent() {
		// Prefers the service's now-playing text, ignoring the no_track placeholder, and appends
		// the current item's uri when the item allows it. Without a current service track, the
		// playlist's current item is formatted instead. The app title is the last fallback.
		String nowPlaying = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlayingInfo = audioService.getNowPlayingText();
			if (nowPlayingInfo != null
					&& nowPlayingInfo.length() > 0
					&& !nowPlayingInfo.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, nowPlayingInfo);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.includeUriInShare()) {
                // append the URL
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += currentItem.getUri();
            }
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}

		// Reached when the service has a track but neither usable text nor a shareable uri, or
		// when nothing is current.
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);

		return shareIntent;
	}

	//----------------Activity event handlers------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper sees the back press before the activity handles it and finishes.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Play hands the playlist to the service and starts it at the playlist's current index, or
		// 0 without a playlist. Previous and next go through the service only while it is playing
		// this playlist. Otherwise they just move the playlist cursor and redraw the rows.
		if (view == null) {
			return;
		}

		int viewId = view.getId();
		if (viewId == R.id.play) {
			if (audioService != null) {
				// start audio playback
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
                startService(playIntent);
			}
			return;
		} else if (viewId == R.id.pause) {
			if (audioService != null) {
				// pause audio playback
                Intent stopIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
			return;
		} else if (viewId == R.id.stop) {
			if (audioService != null) {
				// stop audio playback
                Intent nextIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(nextIntent);
            }
			return;
		} else if (viewId == R.id.prev) {
			if (isPlayingPlaylist()) {
				// go to previous track in playlist
                Intent nextIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else if (playlist != null) {
            	// just go to the previous track in the list
            	playlist.previous();
            	BaseAdapter adapter = (BaseAdapter) getListAdapter();
            	if (adapter != null) {
            		adapter.notifyDataSetChanged();
            	}
            } else {
				Toast msg = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				msg.show();
				return;
            }
            return;
        } else if (viewId == R.id.next) {
			if (isPlayingPlaylist()) {
				// go to next track in playlist
                Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else if (playlist != null) {
            	// just go to the next track in the list
            	playlist.next(AdvanceReason.MANUAL);
            	BaseAdapter adapter = (BaseAdapter) getListAdapter();
            	if (adapter != null) {
            		adapter.notifyDataSetChanged();
            	}
            } else {
				Toast msg = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				msg.show();
				return;
            }
            return;
		} else if (viewId == R.id.indicator_shuffle_box) {
			// Shuffle toggles between SEQUENTIAL and SHUFFLE based on the mode getPlaylistMode
			// reports, with a toast naming the new state.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			return;
		} else if (viewId == R.id.indicator_repeat_box) {
			// The stored name was written with mode.name() by setRepeatMode, so valueOf
			// round-trips it. A missing preference reads as OFF, making the first click select
			// ONE_TRACK.
			RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0)
					.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
			return;
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the row position that onCreateContextMenu used, and listOffset turns it
		// into a playlist index. The group id selects the action. Id -1 and unknown groups go to
		// the superclass.
		int packedPosition = item.getItemId();
		if (packedPosition == -1) {
			return super.onContextItemSelected(item);
		}

		int position = listOffset + packedPosition;

		switch (item.getGroupId()) {
			case 1: // ringtone
				// The allow flags are rechecked here as well as when the menu is built.
				if (ringtoneAllowed) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification
				if (notificationAllowed) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm
				if (alarmAllowed) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareAllowed) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem itemToShare = playlist.getItem(position);
						if (itemToShare != null) {
							String nowPlaying = buildNowPlayingText(itemToShare);
							// buildNowPlayingText wraps its text in listening_to, so this fallback
							// only applies if that resource itself formats to an empty string.
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to,
										ActionBarHelper.getAppTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast msg = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
							msg.show();
						}
					} else {
						Toast msg = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						msg.show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6: // track info
				if (playlist != null) {
					final AudioItem selectedFile = playlist.getItem(position);
					if (selectedFile != null) {
						selectedFile.getTrackType().isLiveStream();
						// The dialog is shown after pendingItem is set because preparing the
						// loading dialog reads pendingItem to start the fetch.
						pendingItem = selectedFile;
						showDialog(DIALOG_TRACK_LOADING);
					}
				}
				break;
			case 11: // start the download
				// Groups 11 and 12 both download a cacheable, non-live item and differ only in the
				// autoplay flag. They use the bound cache service when it exists and otherwise
				// start the service with a DOWNLOAD intent.
				if (playlist != null) {
					final AudioItem selectedFile = playlist.getItem(position);
					if (selectedFile != null && selectedFile.isCacheable()
							&& !selectedFile.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(selectedFile.getUri(), false, true);
						} else {
					        Intent cacheIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					        cacheIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", selectedFile.getUri());
					        cacheIntent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
                            startService(cacheIntent);
						}
					}
				}
				break;
			case 12: // start the download
				if (playlist != null) {
					final AudioItem selectedFile = playlist.getItem(position);
					if (selectedFile != null && selectedFile.isCacheable()
							&& !selectedFile.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(selectedFile.getUri(), false, false);
						} else {
					        Intent cacheIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					        cacheIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", selectedFile.getUri());
					        cacheIntent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
                            startService(cacheIntent);
						}
					}
				}
				break;
			case 13: // cancel download
				if (playlist != null) {
					if (audioCacheService != null) {
						final AudioItem selectedFile = playlist.getItem(position);
						if (selectedFile != null) {
							audioCacheService.cancelDownload(selectedFile.getUri());
						}
					}
				}
				break;
			case 14: // start playback
				playTrackAt(position);
				break;
			case 15: // start playback, as above
				playTrackAt(position);
				break;
			case 16: // pause playback
				// Pause and stop apply only when this row is the current track of the playlist the
				// service is playing; on any other row they do nothing.
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
                            Intent stopIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
					}
				}
				break;
			case 17: // stop playback
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
					}
				}
				break;
			case 18: // clear cache
				// Resets the cached download progress for the row to 0. When the row is the
				// service's current track, the saved playback position is also cleared and
				// auto-resume disabled. The rows are redrawn only when something changed.
				if (audioService != null && playlist != null) {
					boolean needsUpdate = false;
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						audioService.clearPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						needsUpdate = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
						needsUpdate = true;
					}
					if (needsUpdate) {
						// notify changes
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19: // delete cache
				// Deletes the row's cached file, directly through the bound cache service or with
				// a DELETE intent when it is not bound.
				if (playlist != null ) {
					final AudioItem selectedFile = playlist.getItem(position);
					if (selectedFile != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(selectedFile.getUri());
						} else {
					        Intent cacheIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					        cacheIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", selectedFile.getUri());
                            startService(cacheIntent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		// Every handled group reports the event as consumed, even when its checks skipped the
		// action.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Order matters here: the controls stub is inflated before any button lookups, saved state
		// is restored before the playlist source is chosen, and that choice depends on whether the
		// manager is already busy.
		setContentView(R.layout.audio_list);

		// inflate ViewStub before using the get/findViewById methods
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id instead of taking the
			// stub's.
			controlsStub.setInflatedId(-1);
			View contentView = controlsStub.inflate();
			if (contentView == null) {
				// view could not be inflated
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)contentView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// ColorParser throws IllegalArgumentException on a bad color string, and
						// the catch leaves the default text color in place.
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// just use the default color
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

		// themeId is resolved once here and reused by onStart, the share text and the context menu
		// share.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, buttonGridLookup.lookup(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

        ListView list = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        View backgroundFroster = findViewById(R.id.background_frosting);
        if (backgroundFroster != null) {
        	backgroundFroster.setBackgroundColor(0x7F333333);
        }

		boolean pendingTrackInfo = false;

        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	// A fetch in progress or an open info dialog counts as pending track info, which
        	// changes how the playlist is loaded below.
        	pendingTrackInfo = pendingItem != null || showingTrackInfo;
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// The restored title is pushed straight into the view so the recreated screen shows
			// the same text.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
        	showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared on every create; the one-shot restart check in refreshList is not carried over
        // from saved state.
        pendingPlaybackSync = false;

        // When the manager is idle, the playlist source is decided here. An expandable playlist is
        // loaded from the saved file, with no age allowance while track info is pending so the
        // list matches the item being described. Otherwise the playlist is built straight from the
        // resource arrays.
        if (!Radio20184_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio20184_track_types,
					R.array.Radio20184_track_files);
        	if (playlistExpandable) {
        		refreshNeeded = true;

        		if (showingTrackInfo || pendingTrackInfo) {
        			// track info is being shown, so load the saved playlist right away
        			loadPlaylist(0);
        		} else {
        			// 86400000 ms is 24 hours; a stored playlist within that age is offered for
        			// loading.
        			loadPlaylist(86400000L);
        		}
        	} else {
				playlist =
					new PlaylistBuilder(this)
					.setSource(PLAYLIST_CACHE_FOLDER)
					.setTracks(this,
						R.array.Radio20184_track_files,
						R.array.Radio20184_track_titles,
						R.array.Radio20184_track_descriptions,
						R.array.Radio20184_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClass(this.getClass().getName())
					.build();
				// A playlist built from resources is ready at once, so the list is filled now
				// instead of waiting for a broadcast.
				refreshList(list);
        	}
    	} else {
            // the playlist manager is already loading or expanding the playlist
        	if (savedInstanceState == null) {
        		// only when this is not a recreated activity
	        	playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio20184_track_types,
						R.array.Radio20184_track_files);
	        	refreshNeeded = playlistExpandable;
        	}
        	// The spinner is only requested here. If the options menu does not exist yet,
        	// showRefreshSpinner records the request and onCreateOptionsMenu applies it.
        	if (Radio20184_PlaylistManager.isExpanding(this)) {
	        	showRefreshSpinner();
	        }
    	}

    	int streamType = AudioManager.STREAM_MUSIC;
   		// Hardware volume keys adjust the music stream while this screen is in front.
   		setVolumeControlStream(streamType);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ScreenHelper.showEulaIfNeeded(this);

		// Captures the display rotation at creation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Entries use the row position, without listOffset, as item id and the action code as
        // group id, matching the switch in onContextItemSelected. Nothing is added for an invalid
        // index, so no menu entries appear then.
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
	        AudioItem selectedItem = playlist.getItem(position);
	        if (selectedItem != null) {
	            menu.setHeaderTitle(selectedItem.getTitle());
	            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	        } else {
	        	menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }

	        // Ringtone also needs phone hardware, mirroring the check setAsSound makes.
	        if (ringtoneAllowed && hasPhoneRadio())
	        	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	        if (notificationAllowed)
		        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	        if (alarmAllowed)
		        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        if (shareAllowed)
		        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
	}

    @Override
    protected Dialog onCreateDialog(int id) {
		// Each dialog is built once. The track info view is kept in trackInfoView so that
		// onPrepareDialog and onSaveInstanceState can reach its children.
		Dialog result = null;

		switch (id) {
			case DIALOG_ABOUT:
				result = AboutDialog.createAboutDialog(this);
				break;

			case DIALOG_TRACKINFO:
				LayoutInflater inflater = LayoutInflater.from(this);
		        trackInfoView =
		        	inflater.inflate(R.layout.audio_track_info, null);

				AlertDialog.Builder builder =
					new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
                        	new OkDialogListener2(this))
						.setOnCancelListener(new CancelLoadDialogListener2(this));
				result = builder.create();
				break;

			case DIALOG_TRACK_LOADING:
				// The loading dialog spins with no progress value and has a cancel listener bound
				// to this activity.
				ProgressDialog progressDialog = new ProgressDialog(this);
				result = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskDialogListener2(this));
				break;

			default:
				result = super.onCreateDialog(id);
				break;
		}

        return result;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share item is kept only when showShareMenu is set, and its provider gets a fresh
		// share intent each time the menu is built.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

	    // share actions
		if (showShareMenu) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
			    ShareActionProvider provider =
			    	(ShareActionProvider)item.getActionProvider();
			    if (provider != null) {
			        provider.setShareHistoryFileName("share_history.xml");
			        provider.setShareIntent(buildShareIntent());
			    }
			}
		} else {
			menu.removeItem(R.id.share);
		}

	    // add any default items
	    inflater.inflate(R.menu.default_options_menu, menu);

	    // The refresh item exists only for an expandable playlist. A spinner requested before the
	    // menu existed is applied now that the item is known.
	    if (refreshNeeded) {
	    	refreshMenuItem = menu.findItem(R.id.refresh);
	    	if (showRefreshProgress) {
	    		showRefreshSpinner();
	    	}
	    } else {
	    	refreshMenuItem = null;
	    	menu.removeItem(R.id.refresh);
	    }

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The running track info fetch is cancelled and the art image's drawables are released.
		// audioService is dropped so later callbacks see no service.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;

		if (artImageView != null) {
			artImageView.setImageDrawable(null);
			artImageView.setBackgroundDrawable(null);
			artImageView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// A negative index, possible only with a negative offset, is ignored instead of reaching
		// playTrackAt.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items that set processed stop here. Shuffle changes apply the mode but leave processed
		// false, so those ids still go on to ActionBarHelper and the superclass.
		boolean processed = false;

		switch (item.getItemId()) {
			case R.id.refresh:
				// The list position is saved first so that refreshList can restore it once the
				// expanded playlist arrives.
				savePlaybackState(); // save the list position
				expandPlaylist();
				processed = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				processed = true;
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
					processed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;
			case R.id.stop:
				if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
				processed = true;
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					int current = playlist.getCurrentIndex();
					// The break inside the check skips the toast; a missing playlist or invalid
					// current index falls through to it.
					if (playlist.isValidIndex(current)) {
						getListView().setSelection(current - listOffset);
						processed = true;
						break;
					}
				}
				Toast msg = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
				msg.show();
				processed = true;
				break;
		}

		if (processed) {
		    return true;
		}

	    return ActionBarHelper.handleMenuItem(this, item)
		    || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// List position and playback state are written on every pause so that a later refreshList
		// or a new instance can restore them.
		LifecycleHelper.onPause(this);
		super.onPause();

		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The loading dialog starts the fetch that fits the pending item. A live stream gets a
		// metadata fetch unless its uri matches lastBadHtml. An asset is read from the APK assets.
		// Anything else is loaded from its uri. The info dialog only copies the stored fields into
		// its views.
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case DIALOG_TRACK_LOADING: {
				AudioItem item = pendingItem;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						if (isDifferentFromLastBad(item.getUri())) {
							pendingItem = item;
							TrackEventListener2 metadataListener = new TrackEventListener2(this, item);
							MetadataFetchTask metadataTask = new MetadataFetchTask(metadataListener);
							trackInfoTask = metadataTask;
							metadataTask.execute(new String[]{item.getUri()});
						} else {
							loadMetadata(item, StreamMetadata.empty());
						}
					} else {
						pendingItem = item;
						TrackInfoListener infoListener = new TrackInfoCallback22(this, item);
						if (item.isAsset()) {
							MetadataExtractTask assetTask = new MetadataExtractTask(infoListener);
							trackInfoTask = assetTask;
							try {
								String fileName = item.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								// The asset path is the playlist folder plus the file name when a
								// folder is set. For example, folder "music" and uri "a.mp3" open
								// "music/a.mp3".
								String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
								assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
							} catch (IOException e) {
								e.printStackTrace();
								// When the asset cannot be opened, the pending state is cleared
								// before the ready runnable is posted, so saved state no longer
								// shows a fetch in progress.
								trackInfoTask = null;
								pendingItem = null;
								if (uiHandler != null) {
									uiHandler.post(new TrackReadyRunnable2(this, item));
								}
							}
						} else {
							UrlLoadTask urlTask = new UrlLoadTask(infoListener);
							trackInfoTask = urlTask;
							urlTask.execute(new String[]{item.getUri()});
						}
					}
				} else if (uiHandler != null) {
					// With no pending item a runnable is posted to report the error instead of
					// starting a task.
					uiHandler.post(new TrackErrorToastRunnable2(this));
				}
				break;
			}
			case DIALOG_TRACKINFO:
				// Each section is shown only when its text is non-empty, and headings and dividers
				// follow the text's visibility. An empty title falls back to the
				// track_has_no_title string.
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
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

							final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								// The scroll is posted so it runs after the new text has been laid
								// out.
								scroller.post(
									new ScrollToEndRunnable22(this, scroller));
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
				break;
			case DIALOG_ABOUT:
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// After returning to the screen, an expandable playlist is brought back in step with the
		// manager's stored status: an expanded playlist is expanded again, and a saved one is
		// reloaded with the 24-hour age allowance.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus playlistStatus = Radio20184_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept only until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied after the superclass resume and then cleared, so it restores the list only once
		// per saved state.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Stays true from here until the next onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys written here must match those read in onCreate and onRestoreInstanceState. The
        // track info scroll offset is captured only while that dialog and its view exist.
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
        	outState.putParcelable("GettingTrackInfo", pendingItem);
        }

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
    	outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
    	outState.putBoolean("NeedRefreshAction", refreshNeeded);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }

	private boolean retainingConfig;

	@Override
	protected void onStart() {
		// Binds the audio service unless it is connected or a bind is already pending, and binds
		// the cache service on every start. It then registers the three receivers if they are not
		// already registered. The last step syncs the now-playing UI.
		super.onStart();

		LifecycleHelper.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceConnected) {
			if (!bindingPending) {
				bindingPending = true;
				Intent audioIntent =
		            new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this, AudioService.class);
                audioIntent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
                bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
		// This bind has no guard because onStop unbinds cacheConnection on every stop.
		bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

		updateNowPlayingUi();
	}

	@Override
	protected void onStop() {
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		// The audio connection is unbound only if it is connected. Cached views are dropped so the
		// next start looks them up again.
		super.onStop();

		if (playlistExpandable && !Radio20184_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (pendingLoadTask != null) {
			pendingLoadTask.cancel(true);
			pendingLoadTask = null;
		}
		unbindService(cacheConnection);
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindingPending = false;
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

		hideRefreshSpinner();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

    /**
     * The same connection objects are passed to both bindService and unbindService, which Android
     * requires for an unbind to match its bind.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection8(this);

	ProgressTicker ticker;
	{
		// The ticker runs BlinkRunnable5 and is started while playback is paused; other playback
		// states stop it and make the time visible again.
		ticker =
			new ProgressTicker(new BlinkRunnable5(this));
	}

	private Parcelable listState;

	/**
	 * Posted one second after updateNowPlayingUi runs while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable4(this);

    /**
     * refreshNeeded keeps the refresh item in the menu. refreshMenuItem is that item once the menu
     * exists. showRefreshProgress records a spinner request made before the menu existed.
     */
    private boolean refreshNeeded;
	private MenuItem refreshMenuItem;
	private boolean showRefreshProgress;

	final void savePlaylist() {
        // The playlist is published in the manager's static slot before the save intent is started
        // so that the manager saves this playlist.
        Intent saveIntent = new Intent("com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.action.SAVE", null, this, Radio20184_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", DEFAULT_PLAYLIST_FILE);
        Radio20184_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

	private void showRefreshSpinner() {
		// Without a menu item the request is remembered and replayed by onCreateOptionsMenu; with
		// one, the spinner is shown at once and the request cleared.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		} else {
			showRefreshProgress = true;
		}
	}

	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showRefreshProgress = false;
	}

	final void updateNowPlayingUi() {
		// Only acts while the service plays this activity's playlist. A position of -1 is shown as
		// 0:00. The title is refreshed only when the title view reference has been dropped.
		if (audioService != null) {
			boolean nowPlaying = isPlayingPlaylist();
			if (nowPlaying) {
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

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio20184 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public static class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Ignores every broadcast unless the service is playing this activity's playlist. The
		 * STATE extra must hold a PlaybackState name, because valueOf throws otherwise.
		 */
		final Radio20184 radio;

		public AudioServiceReceiver(Radio20184 activity) {
			this.radio = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!radio.isPlayingPlaylist()) {
				return;
			}

			if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
				int streamType = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);

				PlaybackState playbackState = PlaybackState.valueOf(state);
				switch (playbackState) {
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);

						// turn the position back on
						if (radio.ticker != null && radio.timeCurrentView != null) {
							radio.ticker.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;

					case Playing:
						radio.updateNowPlayingUi();
						radio.updatePlayPauseButtons(true);

						if (radio.ticker != null && radio.timeCurrentView != null) {
							radio.ticker.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;

					case Stopped:
						if (radio.seekBar == null) {
							radio.seekBar =
								(SeekBar)radio.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}

						// set the position
						radio.setTimeText("0:00");

						radio.updatePlayPauseButtons(false);

						// turn the position back on
						if (radio.ticker != null && radio.timeCurrentView != null) {
							radio.ticker.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}

						// reset the view when done
						if (radio.statusText != null
								&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;

					case Paused:
						radio.updatePlayPauseButtons(false);
						if (radio.ticker != null) {
							// Starting the ticker makes the time blink while playback is paused.
							radio.ticker.start();
						}
						break;

					default:
						break;
				}

				// sync the list items
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is updated only if it has already been looked up; the time text is
				// updated in both cases.
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		        String nowPlaying = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
		        // An empty text becomes no_track. While the service is stopped, a title that is
		        // set and is not the placeholder is cleared. A null statusText lets the broadcast
		        // text through.
		        if (nowPlaying == null || nowPlaying.length() == 0) {
		        	nowPlaying = radio.getString(R.string.no_track);
		        } else if (radio.audioService != null &&
						radio.audioService.getState() == PlaybackState.Stopped) {
	        		// clear the text while the player is stopped
	        		if (radio.statusText != null
	        			&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
	        			nowPlaying = "";
	        		}
		        }
	    		radio.setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to do on a track change
			} else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
	    		// A missing error message leaves the title unchanged.
	    		String message = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
	    		if (message != null) {
	    			radio.setTrackTitle(message);
	    		}
			}
		}
	}

	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * Loaded and expanded playlists replace the activity's playlist with repeat OFF and the
		 * current playlist mode, sync it into the service and redraw the list. A not-loaded answer
		 * starts an expansion. Only an ERROR_EXPANDING status stops the spinner.
		 */
		final Radio20184 radio;

		public PlaylistManagerReceiver(Radio20184 activity) {
			this.radio = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before radio.playlist is replaced, so it compares the service's
				// playlist with the old playlist. A service with no playlist also qualifies for
				// the push below.
				boolean pendingPlaylistSync = radio.audioService != null &&
						(radio.audioService.getPlaylist() == null ||
								radio.audioService.getPlaylist().isSameAs(radio.playlist));

				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist loadedPlaylist = Radio20184_PlaylistManager.getCurrentPlaylist();

				if (loadedPlaylist != null) {
					radio.playlist = loadedPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncPlaylist(radio.playlist);

					// trigger an UI update after playlist is updated
					radio.refreshList(radio.getListView());

					// always write the playlist back
					radio.savePlaylist();

					if (pendingPlaylistSync) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.notifyPlaylistChanged();
					}

					// sync the button visibility
					radio.updateNowPlayingUi();

					if (radio.audioService != null) {
						if (radio.isPlayingPlaylist()) {
							// While paused the time blinks.
							if (radio.audioService.getState() == PlaybackState.Paused) {
								// blink the time
								if (radio.ticker != null) {
									radio.ticker.start();
								}
							}
						}
					}
				}
			} else if ("com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no usable stored playlist the manager is asked to build one from the track
				// resources.
				radio.expandPlaylist();
			} else if ("com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same handover as for a loaded playlist, but without a save here, since the
				// expand intent already asked the manager to save after expanding.
				boolean pendingPlaylistSync = radio.audioService != null &&
						(radio.audioService.getPlaylist() == null ||
								radio.audioService.getPlaylist().isSameAs(radio.playlist));

				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist expandedPlaylist = Radio20184_PlaylistManager.getCurrentPlaylist();

				if (expandedPlaylist != null) {
					radio.playlist = expandedPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncPlaylist(radio.playlist);

					// trigger an UI refresh after playlist is updated
					radio.refreshList(radio.getListView());

					if (pendingPlaylistSync) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.notifyPlaylistChanged();
					}
				}

				// hide the spinner now that the playlist has been expanded
				radio.hideRefreshSpinner();
			} else if ("com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				;
			} else if ("com.mivorio.dev130378.app241568.Radio20184.PlaylistManager.broadcast.ERROR".equals(action)) {
	    		String status = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
	    		if (status != null) {
					// The STATUS extra must hold a PlaylistStatus name, because valueOf throws on
					// any other value.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
	        		switch (playlistStatus) {
						case ERROR_EXPANDING:
							radio.hideRefreshSpinner();
							break;
						default:
							break;
	        		}
	        	}
			}
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio20184 radio;

		public SetRingtoneReceiver(Radio20184 activity) {
			this.radio = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// nothing is shown for these broadcasts
			if ("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
