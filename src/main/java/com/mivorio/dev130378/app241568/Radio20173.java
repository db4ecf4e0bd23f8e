/*
 * Screen that lists a radio playlist and drives a bound AudioService that plays it. onCreate
 * either builds the playlist straight from resource arrays or asks Radio20173_PlaylistManager to
 * load or expand it; the manager's answers come back as broadcasts to PlaylistManagerReceiver,
 * which installs the playlist and hands it to the service through attachPlaylistToService. onStart
 * binds the audio and cache services and registers three receivers, and onStop undoes each of
 * these, so the two callbacks must stay paired. Playback state reaches the screen through
 * AudioServiceReceiver, while taps go back to the service as intents. Track info is fetched by a
 * background task started from onPrepareDialog and shown in a dialog that onPrepareDialog fills
 * from the trackInfo fields.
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

public class Radio20173
	extends SherlockListActivity
	implements View.OnClickListener
{

	static boolean debugEnabled = true;

	/**
	 * Registered in onStart only while null and set back to null in onStop, so a second onStart
	 * does not register it twice.
	 */
	private Radio20173$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * The activity's own playlist. It may differ from the service's playlist, and isSameAs decides
	 * whether the service is playing this one.
	 */
	Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;
	private static ResourceLookup styleHelper = new ResourceLookup();
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Texts shown by the track info dialog. applyTrackMetadata fills them, and they are written to
	 * and read from the saved-instance bundle so the dialog survives recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched for the progress dialog. It is saved in the bundle, and a
	 * non-null value on restore counts as a dialog being shown.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * A stream URI equal to this value is not fetched again; through isDifferentFromBad,
	 * onPrepareDialog shows empty metadata instead. It is saved and restored under LastBad7Html.
	 */
	volatile String lastBadHtml;
	boolean showingTrackInfo;
	private Toast toast = null;
	private ImageView albumArtView;
	private TextView trackTitleView;
	/**
	 * Package-private so the receivers can reach it; showTimeTextOrNothing looks it up lazily.
	 */
	TextView timeCurrentView;
	/**
	 * The state receiver looks it up lazily, and onStop clears it.
	 */
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private MenuItem refreshMenuItem;
	/**
	 * Null until a service connection supplies it and again after onDestroy, so callers check it
	 * before use.
	 */
	AudioService audioService;
	private Radio20173$AudioServiceReceiver audioServiceReceiver;
	private Radio20173$SetRingtoneReceiver ringtoneReceiver;
	AudioCacheService cacheService;
	/**
	 * serviceBinding marks a bind in progress and serviceConnected a live connection. onStart
	 * binds only when both are false, and onStop clears both only after unbinding a live
	 * connection.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * These flags decide which context-menu entries are added and which selected groups are acted
	 * on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	/**
	 * Blink phase of the time view while paused; CursorBlinkTask20173 flips it on each tick.
	 */
	boolean timeHidden = false;
	/**
	 * True when the track list goes through the playlist manager. It decides whether onCreate
	 * loads through the manager, whether onRestart reloads and whether onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh item in the options menu; without it, onCreateOptionsMenu removes the
	 * item.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when the spinner is requested before the refresh menu item exists; onCreateOptionsMenu
	 * shows the spinner once it finds the item.
	 */
	private boolean progressWhenReady;

	/**
	 * When true, populateList may start track 0 on the service and then clears the flag; onCreate
	 * starts it as false.
	 */
	boolean needsServiceSync;

	/**
	 * Created on the thread that builds the activity, so tasks posted through it run on that
	 * thread.
	 */
	private final Handler handler = new Handler();
	private boolean retainingConfig;
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper.
	 */
	int themeIndex = -1;
	private int displayRotation = -1;
	private CacheRefreshTask20173 metadataTask;
	CacheMap cacheMap;

	/**
	 * Added to list row positions to get playlist indices, and subtracted when a row is selected
	 * from a playlist index.
	 */
	private int listOffset;
	/**
	 * updateNowPlaying posts this one second later while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateTask20173(this);
	/**
	 * Started while paused so the time display blinks, and stopped in the other states.
	 */
	ProgressTicker ticker = new ProgressTicker(new CursorBlinkTask20173(this));
	/**
	 * List scroll state from the bundle; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * The last text passed to setTrackTitle, kept even when no title view was found; the receivers
	 * compare it with the no_track string.
	 */
	String statusText;
	boolean listRefreshed;
	/**
	 * Passed to bindService in onStart and playTrackAt, and to unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection20173(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection20173(this);

	/**
	 * Builds the share text for one track and wraps it in the listening_to string. A titled track
	 * gets a parenthesized suffix made of whichever of artist, album and year are non-empty,
	 * joined by ", ". For example, title T, artist A, no album and year Y give "T (A, Y)". The URI
	 * is appended after a space when includeUriInShare allows it. An untitled track falls back to
	 * its URI alone, and a null track leaves the label empty.
	 */
	private String buildTrackLabel(AudioItem track)
	{
		String label = "";

		if (track != null) {
			label = track.getTitle();
			if (label != null && label.length() > 0) {

				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					label += " (";
					if (haveArtist) {
						label += artist;
						if (haveAlbum) {
							label += ", " + album;
						}
						if (haveYear) {
							label += ", " + year;
						}
					}
					else if (haveAlbum) {
						label += album;
						if (haveYear) {
							label += ", " + year;
						}
					}
					else if (haveYear) {
						label += year;
					}
					label += ")";
				}

				// The URI is added only on the titled path; an untitled track already shows its
				// URI.
				if (track.includeUriInShare()) {
					if (label.length() > 0) {
						label += " " ;
					}
					label += track.getUri();
				}

			}
			else {
				String path = track.getUri();
				if (path != null && path.length() > 0) {
					label = track.getUri();
				}
				else {
					label = "";
				}
			}
		}
		// The label is passed to the listening_to format string even when it is empty.
		String listeningTo = getString(R.string.listening_to, label);

		return listeningTo;
	}

	/**
	 * Hands the track at a playlist position to SetRingtoneService as a ring, notification or
	 * alarm sound. A toast refuses the request when external storage is not mounted, there is no
	 * playlist or item, the track is a live stream, or a ringtone is asked for on a device without
	 * telephony.
	 */
	private void setAsSound(int position, int type)
	{
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			// getSoundTypeLabel throws for any type other than the three RingtoneManager types,
			// including on this path.
			String format = getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type));
			Toast.makeText(this, format, Toast.LENGTH_LONG).show();
		}
		else {
			if (playlist != null) {

				AudioItem track = null;
				// An out-of-range position leaves track null and leads to the error toast.
				if (playlist.isValidIndex(position)) {
					track = playlist.getItem(position);
				}
				if (track != null) {
					if (track.getTrackType().isLiveStream()) {
						String text = getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type));
						Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
						toast.show();
					}
					else {
						boolean show = true;
						// Notification and alarm sounds are still allowed without telephony; only
						// the ringtone type is blocked.
						if (!hasTelephony()) {
							if (type == RingtoneManager.TYPE_RINGTONE) {
								String text = getString(R.string.unable_to_set_ringtone_on_wifi);
								Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
								toast.show();
								show = false;
							}
						}

						if (show) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", track);
							intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
							intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist file, passing maxAgeMillis
	 * through. PlaylistManagerReceiver handles the resulting PLAYLIST_LOADED and
	 * PLAYLIST_NOT_LOADED actions.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20173.PlaylistManager.action.LOAD", null,
			this, Radio20173_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20173_playlist.json");
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Shows the current playlist in the list: the first call creates the adapter, and later calls
	 * swap the playlist into the existing adapter. It then restores the scroll position that
	 * savePlaybackState stored. Once, while needsServiceSync is set, it starts track 0 if the
	 * service is idle, or if it is stopped and holding a different playlist. A null list view
	 * skips all of this.
	 */
	void populateList(ListView listView)
	{
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_radio20173));
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// listIndex and listTop default to 0, so with nothing saved the list starts at the
			// top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int lastIndex = prefs.getInt("listIndex", 0);
				int lastTop = prefs.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(lastIndex, lastTop);
			}

			if (needsServiceSync && playlist != null && audioService != null) {
				boolean isRadioPlayer = playlist.isSameAs(audioService.getPlaylist());
				boolean needResume = audioService.isIdle();
				if (! needResume) {
					needResume = audioService.isStopped() && ! isRadioPlayer;
				}
				if (needResume) {
					playTrackAt(0);
				}

				needsServiceSync = false;
			}
		}
	}

	/**
	 * Drops the pending item and the task reference, then posts TrackStartTask20173 so the result
	 * is handled on the handler's thread.
	 */
	void showTrackMetadata(AudioItem item, StreamMetadata metadata)
	{
		pendingTrackInfoItem = null;
		trackInfoTask = null;
		if (handler != null) {
			handler.post(new TrackStartTask20173(this, item, metadata));
		}
	}

	// Fills the track info dialog fields from the item and its stream metadata.
	void applyTrackMetadata(AudioItem item, StreamMetadata metadata)
	{
		// A reference comparison with StreamMetadata.empty(): that instance counts as no metadata,
		// just like null.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// With song title S, the dialog title becomes the item title, two line separators,
				// then S.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online if the status is non-zero and offline otherwise, current and
			// unique listeners, peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					metadata.getCurrentListeners(), metadata.getUniqueListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
				.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Gives radioPlaylist to the service while keeping its place. If the service already holds a
	 * playlist that is neither the activity's own object nor the same list as radioPlaylist, the
	 * method returns without changing anything. Otherwise it carries over the current index,
	 * copies the service's playback state onto radioPlaylist, and switches the service to
	 * radioPlaylist and notifies it.
	 */
	void attachPlaylistToService(Playlist radioPlaylist)
	{
		if (audioService != null && radioPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// isIdentical compares with the activity field playlist, not with radioPlaylist;
				// when it matches, the index matching is skipped.
				if (! current.isIdentical((Object)playlist)) {
					if (! current.isSameAs(radioPlaylist)) {
						return;
					}
					// find the current track in the new playlist
					int nowPlayingIndex = current.getCurrentIndex();
					// The old index is reused while its item still matches the service's current
					// item. Otherwise the current item is searched in radioPlaylist, first as an
					// item, then by URI. For example, index 3 still matching stays 3, while a
					// stale index whose item now sits at 5 gives 5.
					if (nowPlayingIndex == -1
						|| ! AudioItem.isSame(current.getItem(nowPlayingIndex), audioService.getCurrentItem())) {
						AudioItem nowPlaying = audioService.getCurrentItem();
						nowPlayingIndex = -1;
						if (nowPlaying != null) {
							nowPlayingIndex = radioPlaylist.indexOf(nowPlaying);
							if (nowPlayingIndex == -1) {
								nowPlayingIndex = radioPlaylist.indexOfUri(nowPlaying.getUri());
							}
						}
					}

					// An item that is not found leaves -1, and radioPlaylist keeps its own index.
					if (radioPlaylist.isValidIndex(nowPlayingIndex)) {
						radioPlaylist.setCurrentIndex(nowPlayingIndex);
					}
				}
				radioPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(radioPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * A single Toast is created once and reused, with only its text replaced for each message.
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
	 * Null never counts as different, so a missing URI is treated like the known bad one.
	 */
	boolean isDifferentFromBad(String tag)
	{
		boolean isDifferent = tag != null
							  && ! tag.equals(lastBadHtml);
		return isDifferent;
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * service gives for that URI.
	 */
	boolean isCached(String uri)
	{
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Sets the mode on the activity's playlist and on the service's current playlist, whichever
	 * exist, and stores it as PLAYLIST_MODE in the shared AudioActivity preferences. A null or
	 * empty message shows no toast.
	 */
	private void applyPlaylistMode(PlaylistMode mode, String message)
	{
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist radioPlaylist = null;
		if (audioService != null) {
			radioPlaylist = audioService.getPlaylist();
		}
		if (radioPlaylist != null) {
			radioPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern for repeat mode: service, activity playlist and the REPEAT_MODE preference that
	 * the repeat indicator reads back.
	 */
	private void applyRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE);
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
	 * Play and pause are shown one at a time; pause appears only when isPlaying is true and the
	 * service is playing this activity's playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean isNowPlaying = isPlaying && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isNowPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isNowPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts the track at index on the service with auto-resume off. It sets the playlist's
	 * current index, gives the service this playlist, and sends a play intent carrying
	 * TRACK_INDEX. If the service is not yet connected, the same intent binds it; otherwise the
	 * now-playing views are refreshed at once.
	 */
	void playTrackAt(int index)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item comes from the adapter, so index must be a valid adapter position; a null item
		// or a missing service stops here.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", index);
			startService(intent);

			// Clearing the cached view makes updateNowPlaying rewrite the title, because it sets
			// the title only while this view is null.
			trackTitleView = null;

			if (! serviceConnected) {
				serviceBinding = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
			else {
				updateNowPlaying();
			}
		}
	}

	private void showTimeTextOrNothing(String text)
	{
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Maps the three RingtoneManager types to labels; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeLabel(int type)
	{
		String label;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE :
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION :
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM :
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	void setTimeText(String text)
	{
		showTimeTextOrNothing(text);
	}

	/**
	 * statusText is updated even when no title view is found, so the text is still saved and can
	 * be compared by the receivers.
	 */
	final void setTrackTitle(String title)
	{
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Rebuilds the playlist from the bundled resource arrays through the playlist manager. The
	 * built playlist goes into the manager's static current slot, and the EXPAND intent carries
	 * the array ids and file name with saving requested. The refresh spinner is then shown;
	 * PlaylistManagerReceiver hides it on PLAYLIST_EXPANDED or ERROR_EXPANDING. If the builder
	 * returns null, a toast appears and the existing playlist is redrawn instead.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20173.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Radio20173_PlaylistManager.class);

		PlaylistBuilder expander = new PlaylistBuilder(this);
		Playlist expandable = expander.setSource("Radio20173/radio_playlist_241568_130378_20173")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();
		boolean started = expandable != null;
		if (started) {
			Radio20173_PlaylistManager.setCurrentPlaylist(expandable);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID",
				R.array.Radio20173_track_files);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Radio20173_track_titles);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio20173_track_descriptions);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Radio20173_track_types);

			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
				"Radio20173_playlist.json");
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			populateList(listView);
		}
	}

	/**
	 * Returns the playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top offset as listIndex and listTop for populateList,
	 * plus the playlist's state name and current index. With no visible child, the offset is 0.
	 */
	private void savePlaybackState()
	{
		ListView listView = getListView();
		int firstVisibleItem = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisibleItem);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					int trackOrder = playlist.getCurrentIndex();
					editor.putInt("currentTrack", trackOrder);
				}
				editor.commit();
			}
		}
	}

	/**
	 * False whenever the service or the playlist is missing.
	 */
	final boolean isPlayingPlaylist()
	{
		boolean isPlaying = false;
		if (audioService != null && playlist != null) {
			isPlaying = playlist.isSameAs(audioService.getPlaylist());
		}
		return isPlaying;
	}

	private boolean hasTelephony()
	{
		TelephonyManager tel = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means there
		// is no phone.
		boolean hasTelephony = (tel == null || tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

		return hasTelephony;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. When the service has a current track, the text is
	 * listening_to around its now-playing text (skipped when that text is the no_track string),
	 * plus the URI if allowed. Otherwise the text is buildTrackLabel of the playlist's current
	 * track, or empty when the index is -1. Empty text falls back to listening_to around the app
	 * title.
	 */
	private Intent buildShareIntent()
	{
		String listeningTo = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
				&& !nowPlaying.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, nowPlaying);
			}

			AudioItem track = audioService.getCurrentItem();
			if (track != null && track.includeUriInShare()) {
				if (listeningTo.length() > 0) {
					listeningTo += " ";
				}
				listeningTo += track.getUri();
			}
		}
		else {
			if (playlist != null) {
				listeningTo = playlist.getCurrentIndex() != -1
					? buildTrackLabel(playlist.getCurrentItem())
					: "";
			}
		}

		if (listeningTo.length() == 0) {
			String appTitle = ActionBarHelper.getAppTitle(this, themeIndex);
			listeningTo = getString(R.string.listening_to, appTitle);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
		return intent;
	}

	/**
	 * Before the options menu exists there is no item to animate, so the request is remembered in
	 * progressWhenReady.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}

	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Refreshes the title, time and buttons from the service, but only when it is playing this
	 * activity's playlist. A position of -1 shows 0:00, as does having no current track. While
	 * playing, progressUpdater is posted on the time view one second later.
	 */
	final void updateNowPlaying()
	{
		if (audioService != null) {
			if (isPlayingPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					}
					else {
						setTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						if (timeCurrentView != null) {
							timeCurrentView.postDelayed(progressUpdater, 1000);
						}
					}
				}
				else {
					setTimeText("0:00");
				}

				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The SAVE intent carries only the file name; the playlist itself goes through the manager's
	 * static current slot, so that slot is set first.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20173.PlaylistManager.action.SAVE", null,
			this, Radio20173_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20173_playlist.json");
		Radio20173_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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
	 * Dispatches the control buttons and indicator boxes by view id. Play, pause and stop go to
	 * the service as intents. Play first makes this playlist the service's and sends its current
	 * index, or 0 when there is no playlist.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {

					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);

					intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service is on another playlist, previous and next only move this
				// playlist's current index and redraw the rows.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a tap switches it to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
				}
				else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// mode is the saved repeat mode, so each tap sets the next one.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// valueOf throws if the stored preference is not a RepeatMode name. With no stored
				// value the cycle starts from OFF, so the first tap gives ONE_TRACK.
				switch (mode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF,
						getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id carries the list row and the group id selects the action; listOffset shifts rows
	 * into playlist indices. An id of -1 and any unknown group go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean didAction = true;
		int rowOffset = item.getItemId();

		if (rowOffset != -1) {
			int position = rowOffset + listOffset;

			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				// Each sound entry acts only while its flag is set.
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					// Share uses buildTrackLabel with the app title as a fallback, and starts
					// ACTION_SEND only when a track was found.
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							String listeningTo = buildTrackLabel(track);
							if (listeningTo.length() == 0) {
								String appTitle = ActionBarHelper.getAppTitle(this, themeIndex);
								listeningTo = getString(R.string.listening_to, appTitle);
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 15 :
				playTrackAt(position);
				break;
			case 14 :
				playTrackAt(position);
				break;

			case 16:		// pause
				// Pause and stop act only when the service is playing this playlist and that row
				// is its current track.
				if (audioService != null && playlist != null) {
					boolean isRadioPlayer = playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position);
					if (isRadioPlayer) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:		// stop
				if (audioService != null && playlist != null) {
					boolean isRadioPlayer = playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position);
					if (isRadioPlayer) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				// Resets a track's saved progress. When the track is the service's current one,
				// the service's position is cleared too, and the cache progress is set to 0; the
				// rows are redrawn only if something was reset.
				if (audioService != null && playlist != null) {
					boolean isRadioPlayer = playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position);
					boolean resetList = false;
					if (isRadioPlayer) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						audioService.clearPosition();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
						}
						resetList = true;
					}
					else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
							resetList = true;
						}
					}
					if (resetList) {
						BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:		// delete cached copy
				// Uses the bound cache service directly, or starts it with an intent when it is
				// not bound.
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (cacheService != null) {
							cacheService.deleteCache(track.getUri());
						}
						else {
							Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", track.getUri());
							startService(intent);
						}
					}
				}
				break;
			case 11:		// download cached copy and play
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					// Only cacheable tracks that are not live streams are downloaded. The two
					// download groups differ only in the last startDownload argument and the
					// AUTOPLAY extra.
					if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(track.getUri(), false, true);
						}
						else {
							Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", track.getUri());
							intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:		// download cached copy
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(track.getUri(), false, false);
						}
						else {
							Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", track.getUri());
							intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						cacheService.cancelDownload(track.getUri());
					}
				}
				break;
			case 6:			// track info
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {

						boolean playerIsRadio = track.getTrackType().isLiveStream();

						// onPrepareDialog reads this item for the progress dialog and starts the
						// fetch.
						pendingTrackInfoItem = track;

						showDialog(UPDATING_INFO_DIALOG_ID);
					}
				}
				break;
			default:
				didAction = super.onContextItemSelected(item);
			}
		}
		else {
			didAction = super.onContextItemSelected(item);
		}

		return didAction;
	}

	/**
	 * Inflates the radio controls into the stub, wires the buttons, applies the theme and restores
	 * the saved dialog and title state. It then picks how the playlist is obtained.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitleView = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					int color;
					try {
						color = ColorParser.parse("#bebebe");
						trackTitleView.setTextColor(color);
					}
					catch (IllegalArgumentException e) {
						// keep the default text color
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
			themeIndex = ActionBarHelper.getThemeId((Context) this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, styleHelper.lookup(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		View albumFrosting = findViewById(R.id.background_frosting);
		if (albumFrosting != null) {
			albumFrosting.setBackgroundColor(0x7f333333);
		}

		boolean showingDialog = false;
		// These keys must match the ones written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingDialog = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String toastMessage = "got mLastBad7Html: " + lastBadHtml;
			// A pending fetch counts as a dialog being shown, which forces a fresh load below.
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				showingDialog = true;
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
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsServiceSync = false;
		// While the manager is still loading or expanding, no new request is sent, and only a
		// running expansion shows the spinner.
		if (!Radio20173_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio20173_track_types,
				R.array.Radio20173_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				// 24 × 60 × 60 × 1000 = 86,400,000 ms; a dialog being restored sets 0 instead.
				long maxAgeMillis = 24L * 60L * 60L * 1000L;	// 1 day
				if (showingTrackInfo || showingDialog) {
					maxAgeMillis = 0L;
				}

				loadPlaylist(maxAgeMillis);
			}
			else {
				// A non-expandable playlist is built directly from the four resource arrays and
				// shown at once, without the manager.
				PlaylistBuilder expander = new PlaylistBuilder(this);
				playlist = expander.setSource("Radio20173/radio_playlist_241568_130378_20173")
						.setTracks(this, R.array.Radio20173_track_files, R.array.Radio20173_track_titles,
							R.array.Radio20173_track_descriptions,
							R.array.Radio20173_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName())
						.build();
				populateList(listView);
			}
		}
		else {
			// After recreation, these flags have already come from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio20173_track_types,
					R.array.Radio20173_track_files);
				needRefreshAction = playlistExpandable;
			}

			boolean isloading = Radio20173_PlaylistManager.isExpanding(this);
			if (isloading) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, mainLayout);

		ScreenHelper.showEulaIfNeeded(this);
		WindowManager wm = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

	}

	/**
	 * Menu items use the list row as the item id and the action as the group id, matching
	 * onContextItemSelected. Only rows that map to a valid playlist index get entries, and track
	 * info appears only when the item exists.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem track = playlist.getItem(position);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry needs both the flag and telephony.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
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
	 * Dialog ids for showDialog; onCreateDialog builds these dialogs and onPrepareDialog fills
	 * them.
	 */
	private static final int ABOUT_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int UPDATING_INFO_DIALOG_ID = 3;

	@Override
	protected Dialog onCreateDialog(int id)
	{
		final Dialog dialog;

		switch (id) {
		case TRACK_INFO_DIALOG_ID:
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.audio_track_info, null);
			// Kept so onPrepareDialog and onSaveInstanceState can reach the dialog's views.
			this.trackInfoView = textEntryView;
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(textEntryView)
				.setPositiveButton(android.R.string.ok, new ClickDismissListener20173(this))
				.setOnCancelListener(new CancelDismissListener20173(this))
				.create();
			break;
		case UPDATING_INFO_DIALOG_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			ProgressDialog.OnCancelListener progressCancelListener = new ProgressCancelListener20173(this);
			progressDialog.setOnCancelListener(progressCancelListener);
			break;
		case ABOUT_DIALOG_ID:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider receives an intent built now, so its text reflects the track at the
		// time the menu is created.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					actionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshMenuItem stays null when there is no refresh action, so showRefreshProgress only
		// remembers the request.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the running info task, drops the service reference and releases the album art
	 * drawables.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int pos = position + listOffset;

		// Negative playlist positions are ignored.
		if (pos >= 0) {
			playTrackAt(pos);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * success stays false for the shuffle items, so they are also offered to ActionBarHelper and
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem itm)
	{
		boolean success = false;
		int id = itm.getItemId();

		switch (id) {
		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			success = true;
			break;
		case R.id.shuffle_mode_on :
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off :
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// The repeat items change nothing when there is no playlist.
		case R.id.repeat_mode_off :
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				success = true;
			}
			break;
		case R.id.repeat_mode_single :
			if (playlist != null ) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				success = true;
			}
			break;
		case R.id.repeat_mode_all :
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				success = true;
			}
			break;
		// The scroll position is saved first so populateList can restore it after the expansion.
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			success = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			success = true;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				int current = playlist.getCurrentIndex();
				if (playlist.isValidIndex(current)) {
					getListView().setSelection(current - listOffset);
					success = true;
					// This break leaves the switch; an invalid or missing current index reaches
					// the toast instead.
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			success = true;
			break;
		}
		if (!success) {
			if (ActionBarHelper.handleMenuItem(this, itm)) {
				success = true;
			}
			else if (super.onOptionsItemSelected(itm)) {
				success = true;
			}
		}
		return success;
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();
		// The scroll and playback state are saved on each pause.
		savePlaybackState();
		this.retainingConfig = false;
	}

	/**
	 * For the info dialog, fills each section from the trackInfo fields. For the progress dialog,
	 * starts the background fetch for pendingTrackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{

		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					}
					else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				// Each optional section (heading, divider line and text) is shown only with
				// non-empty text and is hidden completely otherwise.
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionTextView =
					(TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The task is posted so it runs after the new text has been laid out.
							Runnable r = new ScrollToBottomTask20173(this, scrollView);
							scrollView.post(r);
						}
					}
				}
				else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == UPDATING_INFO_DIALOG_ID) {
			AudioItem currentItem = pendingTrackInfoItem;
			if (currentItem != null) {
				// A live stream is queried at its URI for stream metadata unless the URI matches
				// lastBadHtml, in which case empty metadata is shown straight away.
				if (currentItem.getTrackType().isLiveStream()) {
					String description = currentItem.getUri();

						if (isDifferentFromBad(description)) {
							pendingTrackInfoItem = currentItem;

							RadioTrackListener20173 metgetlistener =
								new RadioTrackListener20173(this, currentItem);
							MetadataFetchTask actualTask = new MetadataFetchTask(metgetlistener);
							// The task is kept in trackInfoTask so onDestroy can cancel it.
							trackInfoTask = actualTask;
							actualTask.execute(description);
						}
						else {
							StreamMetadata metadata = StreamMetadata.empty();
							showTrackMetadata(currentItem, metadata);
						}
				}
				else {
					pendingTrackInfoItem = currentItem;

					RadioInfoCallback20173 callback = new RadioInfoCallback20173(this, currentItem);
					// Asset tracks are opened from the assets, prefixed with the playlist folder
					// when one is set: folder f and URI a.mp3 give f/a.mp3.
					boolean isRawAudioFile = currentItem.isAsset();
					if (isRawAudioFile) {
						MetadataExtractTask metadataTask = new MetadataExtractTask(callback);
						trackInfoTask = metadataTask;
						try {
							String path = currentItem.getUri();
							String folderPath = playlist != null ? playlist.getFolder() : null;
							if (folderPath != null && !"".equals(folderPath)) {
								path = folderPath + "/" + path;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							metadataTask.execute(afd);
						}
						catch (final IOException e) {
							// If the asset cannot be opened, the pending state is cleared and
							// RadioTrackReadyTask20173 is posted instead.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new RadioTrackReadyTask20173(this, currentItem));
							}
						}
					}
					else {
						// Other tracks are loaded from their URI.
						UrlLoadTask urlLoadTask = new UrlLoadTask(callback);
						trackInfoTask = urlLoadTask;
						urlLoadTask.execute(currentItem.getUri());
					}
				}
			}
			else {
				// With no pending item, an error task is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorTask20173(this));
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
	 * Only an expandable playlist is refreshed: an EXPANDED status runs the expansion again, and a
	 * SAVED status reloads the file with a one-day limit.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Radio20173_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 24L * 60L * 60L * 1000L;	//1 day
				loadPlaylist(maxAgeMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle outData)
	{
		super.onRestoreInstanceState(outData);
		// The list state is held until onResume applies it to the list.
		this.listState = outData.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null) {
			ListView lv = getListView();
			lv.onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Records that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the fields that onCreate reads back; the info dialog's scroll offset is captured only
	 * while that dialog is shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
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

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		// Binds the audio service unless it is already bound or binding, binds the cache service,
		// registers each of the three receivers once, and refreshes the now-playing views.
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		if (! serviceConnected) {
			if (! serviceBinding) {
				serviceBinding = true;
				Intent intent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null,
					this, AudioService.class);
				intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
		}
		// The cache service is bound on every start and unbound on every stop, so these two calls
		// stay paired.
		bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio20173$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter =
				new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio20173$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
				"com.mivorio.dev130378.app241568.Radio20173.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
				"com.mivorio.dev130378.app241568.Radio20173.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
				"com.mivorio.dev130378.app241568.Radio20173.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
				"com.mivorio.dev130378.app241568.Radio20173.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev130378.app241568.Radio20173.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio20173$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		updateNowPlaying();
	}

	@Override
	protected void onStop()
	{
		// Saves the playlist unless the manager is already saving or expanding, cancels the
		// metadata task, then unbinds and unregisters what onStart set up.
		super.onStop();
		if (playlistExpandable) {
			if (!Radio20173_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		unbindService(cacheConnection);
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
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

		// The cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * The running info task, kept so showTrackMetadata can drop it and onDestroy can cancel it.
	 */
	LoadTask trackInfoTask;
}
