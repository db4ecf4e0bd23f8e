/*
 * Runs the radio playlist screen: a list of tracks with play, pause and stop controls, backed by a
 * bound AudioService for playback and a bound AudioCacheService for downloads. The playlist is
 * either built at once from resource arrays or, when Playlist.isExpandable says so, loaded,
 * expanded and saved by the Radio20172_PlaylistManager service. That service hands the playlist
 * back through a static current-playlist slot and a broadcast handled by
 * Radio20172$PlaylistManagerReceiver. Playback commands go to the service as startService intents,
 * using action strings read from the service, and its state broadcasts come back through
 * Radio20172$AudioServiceReceiver, which calls this class's package-private setters. onStart binds
 * both services and registers three receivers, and onStop undoes each of those steps.
 */
package com.mivorio.dev130378.app241568;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio20172 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog once, and onPrepareDialog
	 * refills it every time it is shown.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Context-menu group ids. onContextItemSelected switches on the group id to pick the action,
	 * while the item id holds the list row the menu was opened on.
	 */
	private static final int MENU_CONTEXT_RINGTONE = 1;
	private static final int MENU_CONTEXT_NOTIFICATION_SOUND = 2;
	private static final int MENU_CONTEXT_ALARM_SOUND = 3;
	private static final int MENU_CONTEXT_SHARE = 4;
	private static final int MENU_CONTEXT_TRACK_INFO = 6;
	private static final int MENU_CONTEXT_DOWNLOAD = 11;
	private static final int MENU_CONTEXT_DOWNLOAD_SILENT = 12;
	private static final int MENU_CONTEXT_CANCEL_DOWNLOAD = 13;
	private static final int MENU_CONTEXT_PLAY_NOW = 14;
	private static final int MENU_CONTEXT_CLEAR_CACHE = 19;

	/**
	 * Identifies this playlist to PlaylistBuilder and to isSameAs checks, so it has to stay the
	 * same wherever the playlist gets built.
	 */
	private static final String PLAYLIST_ID = "Radio20172/radio_playlist_241568_130378_20172";
	/**
	 * Passed to the manager for load, expand and save alike, so all three work on the same file.
	 */
	private static final String PLAYLIST_FILENAME = "Radio20172_playlist.json";

	static boolean showingInfoOnly = true;
	/**
	 * Looks up a resource id by name; onCreate uses it for "button_grid".
	 */
	private static ResourceLookup resourceHelper = new ResourceLookup();

	/**
	 * Starts at -1 and is filled once in onCreate from ActionBarHelper.getThemeId. It is handed to
	 * the theme and app-title helpers and is not used as a playlist index.
	 */
	int trackIndex = -1;
	/**
	 * Null until onCreate builds it or the playlist manager's broadcast installs one.
	 */
	Playlist playlist;
	/**
	 * Item whose details the track-info progress dialog is fetching. It is saved as
	 * "GettingTrackInfo" so a recreated activity still knows a fetch was pending, and it is
	 * cleared once the info is shown or the asset cannot be opened.
	 */
	AudioItem itemAwaitingInfo;
	/**
	 * The running fetch for itemAwaitingInfo; onDestroy cancels it, and showTrackInfo drops the
	 * reference.
	 */
	LoadTask infoLoadTask;
	CacheMap cacheMap;

	private CacheRefreshTask20172 infoTask;

	private PlayerType viewMode = PlayerType.STREAM;

	private Radio20172$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Inflated once in onCreateDialog and filled on every show by onPrepareDialog; its scroll
	 * position is saved in onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * The track-info texts below are kept in fields and in the saved instance state, so the dialog
	 * can be refilled after recreation without fetching again.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	/**
	 * Remembers a request for refresh progress made while refreshItem did not exist yet;
	 * onCreateOptionsMenu replays the request once the menu item is available.
	 */
	private boolean refreshInProgress;
	/**
	 * When true, the next bindListAdapter call may start track 0 and then clears the flag;
	 * onCreate resets it to false.
	 */
	boolean needsSync;
	/**
	 * List scroll state captured in onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to a list row position to get a playlist index, and subtracted to go back from an
	 * index to a row.
	 */
	private int listOffset;

	/**
	 * Created lazily by showToast and reused for later messages by changing its text.
	 */
	private Toast toast = null;

	/**
	 * These views are looked up lazily by their setters; onStop nulls trackTitleView and seekBar
	 * so the next use finds them again.
	 */
	TextView timeCurrentView;
	private TextView trackTitleView;
	SeekBar seekBar;

	private ImageView frostingView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private MenuItem refreshItem;

	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. The receivers
	 * compare it with the no-track string, and it is saved as "StatusText".
	 */
	String statusText;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Compared by isNewHtml against a stream URI and saved as "LastBad7Html"; volatile, so a write
	 * on one thread is seen by reads on another.
	 */
	volatile String lastMetadata;

	/**
	 * serviceBinding is set as soon as bindService is called, so onStart does not bind again
	 * before the connection reports back; onStop resets both flags only if the service was bound.
	 */
	boolean serviceBound = false;
	boolean cacheServiceBound;
	private boolean serviceBinding = false;
	/**
	 * These service references stay null until their connection objects supply them, and onDestroy
	 * drops audioService.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Radio20172$AudioServiceReceiver audioServiceReceiver;

	private Radio20172$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Feature switches. Each one gates both the context-menu entry and the matching action in
	 * onContextItemSelected; shareActionEnabled chooses the share action provider over removing
	 * the share menu item.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	boolean timeHidden = false;

	private boolean needRefreshAction;
	private boolean playlistExpandable;

	/**
	 * Created on the thread that builds the activity, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;

	private ServiceConnection audioConnection = new AudioServiceConnection2(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

	/**
	 * Started when playback pauses and stopped on the other states, through startTicker and
	 * stopTicker.
	 */
	ProgressTicker ticker = new ProgressTicker(new BlinkRunnable2(this));

	/**
	 * Posted on the time view one second after updateNowPlaying sees the service playing.
	 */
	Runnable timeUpdater = new ProgressUpdater2(this);

	/**
	 * Builds the share text for one item, wrapped in the listening_to string. With a title, the
	 * artist, album and year (held in track) are appended in parentheses, skipping empty ones,
	 * followed by the URI if the item asks for it in shares. Without a title, only the URI is
	 * used, and a null item gives an empty description inside the same wrapper.
	 */
	private String describeItem(AudioItem item)
	{
		String description;
		if (item != null)
		{
			description = item.getTitle();
			if (description == null || description.length() <= 0)
			{
				// use file name
				String fileName = item.getUri();
				if (fileName != null && fileName.length() > 0)
				{
					description = item.getUri();
				}
				else
				{
					description = "";
				}
			}
			else
			{
				// use title and possibly artist, album or track number
				String artist = item.getArtist();
				String album = item.getAlbum();
				String track = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveTrack = track != null && track.length() > 0;
				// Example: title "Song", artist "Band", no album and year "1999" give "Song (Band,
				// 1999)"; with only a year, the result is "Song (1999)".
				if (haveArtist || haveAlbum || haveTrack)
				{
					description += " (";
					if (haveArtist)
					{
						description += artist;
						if (haveAlbum) { description += ", " + album; }
						if (haveTrack) { description += ", " + track; }
					}
					else if (haveAlbum)
					{
						description += album;
						if (haveTrack) { description += ", " + track; }
					}
					else if (haveTrack)
					{
						description += track;
					}
					description += ")";
				}
				// The title is never empty on this branch, so a space always separates the URI
				// from the text before it.
				if (item.includeUriInShare())
				{
					if (description.length() > 0)
					{
						description += " ";
					}
					description += item.getUri();
				}
			}
		}
		else
		{
			description = "";
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the
	 * position is valid, that the item is not a live stream, and, for ringtones only, that the
	 * device has telephony; each failure shows its own toast. Otherwise SetRingtoneService is
	 * started with the item, the playlist folder and the ringtone type.
	 */
	private void setAsRingtone(int position, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item = playlist.isValidIndex(position)
						? playlist.getItem(position)
						: null;
				if (item != null)
				{
					// The live-stream and storage toasts name the sound type through
					// getRingtoneTypeName, which accepts only the three RingtoneManager types used
					// by the context menu.
					if (item.getTrackType().isLiveStream())
					{
						// can't set a stream as a ringtone/notification/alarm
						Toast.makeText(this,
										getString(R.string.unable_to_set_live_stream,
												  getRingtoneTypeName(ringtoneType)),
									   Toast.LENGTH_LONG)
								.show();
					}
					else if ((!hasTelephony()) && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						// can't set ringtone on a device that doesn't support telephony
						Toast.makeText(this,
											R.string.unable_to_set_ringtone_on_wifi,
											Toast.LENGTH_LONG)
									.show();
					}
					else
					{
						Intent service = new Intent(this, SetRingtoneService.class);
						service.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
						service.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						service.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(service);
					}
				}
				else
				{
					Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG)
							.show();
				}
			}
			else
			{
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG)
						.show();
			}
		}
		else
		{
			Toast.makeText(this,
							getString(R.string.unable_to_set_no_external_storage,
									  getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the manager to load the saved playlist file, with maxAge sent in milliseconds; the
	 * outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at
	 * Radio20172$PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent loadPlaylistIntent = new Intent("com.mivorio.dev130378.app241568.Radio20172.PlaylistManager.action.LOAD",
											   null,
											   this,
											   Radio20172_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
									PLAYLIST_FILENAME);
		loadPlaylistIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS",
									maxAge);
		startService(loadPlaylistIntent);
	}

	/**
	 * Shows the current playlist in the list, restores the scroll position that savePosition
	 * stored and, when needsSync is set, may start playback. A null list does nothing.
	 */
	void bindListAdapter(ListView list)
	{
		if (list != null)
		{
			// The adapter is created once; later calls only swap its playlist, so the list keeps
			// the same adapter.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this,
												   playlist,
												   R.layout.audio_list_row_radio20172));
			}
			else
			{
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null)
				{
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// Defaults of 0 put a first launch at the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// make sure the audio service is pointing to the right playlist
			if (needsSync && playlist != null && audioService != null)
			{
				boolean serviceIsPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
				// Starts track 0 when the service is idle, or when it is stopped while holding a
				// different playlist; a service already holding this list and not idle is left
				// alone.
				if (audioService.isIdle() || (audioService.isStopped() && (!serviceIsPlayingPlaylist)))
				{
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	/**
	 * Clears the pending-fetch state first, then posts the display to the handler, so the dialog
	 * is updated on the UI thread whatever thread calls this.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		infoLoadTask = null;
		itemAwaitingInfo = null;
		if (handler != null)
		{
			handler.post(new ShowTrackInfoRunnable2(this, item, metadata));
		}
	}

	/**
	 * Fills the track-info fields that onPrepareDialog shows. With real metadata, the title gets
	 * the current song as a separate paragraph and the stream statistics go into
	 * trackInfoShoutcast; otherwise only the item title is kept.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// Compared by reference with StreamMetadata.empty(), which showTrackInfo is given when no
		// fetch was done.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				// Example: item title "Radio X" and song "Tune" give "Radio X", two line
				// separators, then "Tune".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			// Five lines, each formatted by its own string resource: online or offline by a
			// non-zero status, current and unique listeners, peak listeners, maximum listeners and
			// bitrate.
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
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Always cleared, so onPrepareDialog hides the artist, album and year rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to the screen's playlist and to the service's playlist, which may be a
	 * different object, then stores the mode name under PLAYLIST_MODE with a synchronous commit. A
	 * null or empty message skips the toast, which is how the menu items call it.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = audioService != null
				? audioService.getPlaylist()
				: null;
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE",
						mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, for repeat: it updates the service, the playlist and the
	 * REPEAT_MODE preference that the repeat toggle reads back on its next click.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE",
						mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Exactly one of play or pause is shown. Pause appears only when playing is true and the
	 * service holds this playlist; for example, playing=true for another playlist still shows
	 * play.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		// only show pause button if we're playing the current playlist
		boolean showingPlaylist = playing && isPlayingPlaylist();
		// play button
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showingPlaylist)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		// pause button
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showingPlaylist)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * service maps that URI to.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null
				&& uri != null
				&& uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * True for a non-null href that differs from lastMetadata; a null href counts as not new, so
	 * the dialog shows empty metadata instead of fetching.
	 */
	boolean isNewHtml(String href)
	{
		boolean isNew = href != null && !href.equals(lastMetadata);
		return isNew;
	}

	/**
	 * Makes position the playlist's current track, hands the playlist to the service and asks it
	 * to play that index. The list adapter must already be set, since the item is read from it;
	 * nothing is sent when that item or the service is null.
	 */
	void playTrack(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		AudioItem playItem = (AudioItem) getListAdapter().getItem(position);
		if (playItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", position);
			startService(intent);
			// Nulling the cached title view makes the next updateNowPlaying fetch the now-playing
			// text again.
			trackTitleView = null;
			// When not yet bound, binds with the same play intent; when bound, the display is
			// refreshed right away.
			if (!serviceBound)
			{
				serviceBinding = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
			else
			{
				updateNowPlaying();
			}
		}
	}

	/**
	 * Hands newPlaylist to the service while keeping the service's current track and playback
	 * state. If the service's list is neither the very same object as this screen's playlist nor
	 * the same list by isSameAs, the method returns and the service is left untouched.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				if (!servicePlaylist.isIdentical(playlist))
				{
					if (!servicePlaylist.isSameAs(newPlaylist))
					{
						return;
					}
					// The service's index is kept while its item still matches the service's
					// current item; otherwise the current item is looked up in the new list, first
					// as an item, then by URI. Example: service index 3 whose current item now
					// sits at index 5 in the new list gives 5.
					int newIndex = servicePlaylist.getCurrentIndex();
					if (newIndex == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(newIndex), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							newIndex = newPlaylist.indexOf(currentItem);
							if (newIndex == -1)
							{
								newIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							newIndex = -1;
						}
					}
					// An index of -1, or one outside the new list, leaves the new list's current
					// index as it was.
					if (newPlaylist.isValidIndex(newIndex))
					{
						// set the new track without changing the playback state
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// Copies the service's state onto the list without starting or stopping anything.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist yet, which then simply receives the
			// new one.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * A null or empty message shows nothing.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	private String getRingtoneTypeName(int type)
	{
		final String name;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				name = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				name = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM:
			{
				name = getString(R.string.alarm_sound);
				break;
			}
			default:
			{
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return name;
	}

	void setTimeText(String timeText)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(timeText);
		}
	}

	final void setTrackTitle(String displayText)
	{
		// Stored before the view lookup, so the text survives for saving even when the title view
		// is not there yet.
		statusText = displayText;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(displayText);
		}
	}

	/**
	 * Starts a rebuild of the playlist from resource arrays. A playlist with PLAYLIST_ID and no
	 * tracks is built here and placed in the manager's static slot; the manager is then asked to
	 * fill it from the files, titles, descriptions and track-types arrays and to save it
	 * afterwards.
	 */
	final void expandPlaylist()
	{
		Intent expandPlaylistIntent = new Intent("com.mivorio.dev130378.app241568.Radio20172.PlaylistManager.action.EXPAND",
												 null,
												 getApplicationContext(),
												 Radio20172_PlaylistManager.class);
		PlaylistBuilder expander = new PlaylistBuilder(this);
		Playlist expandedPlaylist = expander.setSource(PLAYLIST_ID)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();
		// If the builder returns null, the error toast is shown and the list is bound to whatever
		// playlist the screen already has.
		if (expandedPlaylist == null)
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
		else
		{
			Radio20172_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			expandPlaylistIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID",
										  R.array.Radio20172_track_files);
			expandPlaylistIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID",
										  R.array.Radio20172_track_titles);
			expandPlaylistIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
										  R.array.Radio20172_track_descriptions);
			expandPlaylistIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID",
										  R.array.Radio20172_track_types);
			expandPlaylistIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
										  PLAYLIST_FILENAME);
			expandPlaylistIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										  true);
			startService(expandPlaylistIntent);
			// The progress stays up until PLAYLIST_EXPANDED, or an ERROR_EXPANDING status, reaches
			// the receiver.
			showRefreshProgress();
		}
	}

	/**
	 * Reads the mode from the playlist, then the service, and falls back to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playOrder = null;
		if (playOrder == null)
		{
			if (playlist != null)
			{
				playOrder = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				playOrder = audioService.getPlaylistMode();
			}
			else
			{
				playOrder = PlaylistMode.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Stores the first visible row and its pixel offset for bindListAdapter, plus the playback
	 * state and current index when there is a playlist.
	 */
	private void savePosition()
	{
		ListView lv = getListView();
		int index = lv.getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		// With no child views, the offset falls back to 0.
		int top = firstView == null ? 0 : firstView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and holds a playlist that isSameAs this screen's. The
	 * receivers and the play controls use it to decide whether the service is playing this list.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null
				&& playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Acts only once the time view has been found, and leaves that view visible after the ticker
	 * stops.
	 */
	void stopTicker()
	{
		if (ticker != null && timeCurrentView != null)
		{
			ticker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony()
	{
		boolean hasTelephony;
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means none.
		if (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		{
			hasTelephony = true;
		}
		else
		{
			hasTelephony = false;
		}
		return hasTelephony;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. The service's now-playing text comes first, ignoring
	 * the no-track placeholder, plus the current item's URI when the item asks for it. Without a
	 * current service track, the playlist's current item is described instead, and if all of that
	 * is empty the app title is shared.
	 */
	private Intent createShareIntent()
	{
		String extras = "";
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
			{
				extras = getString(R.string.listening_to, trackTitle);
			}
			// optionally append the item's uri
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.includeUriInShare())
			{
				if (extras.length() > 0)
				{
					extras += " ";
				}
				extras += item.getUri();
			}
		}
		else if (playlist != null)
		{
			// -1 means no current track, which leaves the text empty for the fallback below.
			if (playlist.getCurrentIndex() != -1)
			{
				AudioItem item = playlist.getCurrentItem();
				extras = describeItem(item);
			}
		}
		if (extras.length() == 0)
		{
			extras = getString(R.string.listening_to,
										ActionBarHelper.getAppTitle(this,
														  trackIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, extras);
		return intent;
	}

	/**
	 * If the refresh menu item exists, its action view becomes a spinner; otherwise the request is
	 * remembered in refreshInProgress for onCreateOptionsMenu, whose call back here clears the
	 * flag again.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}

	/**
	 * Looks up the seek bar if needed, then zeroes both it and the time text.
	 */
	void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Also clears any pending progress request, so a later menu creation does not show the
	 * spinner.
	 */
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Refreshes the title, time and buttons only while the service plays this playlist. The title
	 * is reloaded only when the cached title view is null, which playTrack and onStop arrange.
	 */
	final void updateNowPlaying()
	{
		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// -1 from the service means no position, shown as 0:00.
				if (position != -1)
				{
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null)
				{
					// Posted only while playing, on the time view, one second later.
					timeCurrentView.postDelayed(timeUpdater, 1000L);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Puts the screen's playlist in the manager's static slot before starting the save, since the
	 * save intent carries only the file name.
	 */
	final void savePlaylist()
	{
		Intent savePlaylistIntent = new Intent("com.mivorio.dev130378.app241568.Radio20172.PlaylistManager.action.SAVE",
											   null,
											   this,
											   Radio20172_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
									PLAYLIST_FILENAME);
		Radio20172_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	void startTicker()
	{
		if (ticker != null)
		{
			ticker.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// LifecycleHelper sees the back press before the default handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			// Play re-sends this playlist to the service and asks for its current index, or 0 when
			// there is no playlist.
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(),
											   null,
											   this,
											   audioService.getClass());
					int position = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", position);
					intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// Prev and next go through the service when it holds this playlist; otherwise they
				// only move the playlist's current index and redraw the list.
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// toggle playlist play order
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// toggle repeat mode
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// mode is the one last stored by setRepeatMode, so a click moves to the next mode.
				switch (mode)
				{
					// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a stored name that is
					// not a RepeatMode constant makes valueOf throw before this switch.
					case OFF:
					{
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK:
					{
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS:
					{
						setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled;
		int innerId = item.getItemId();
		// An item id of -1 carries no row, so it goes straight to the superclass.
		if (innerId != -1)
		{
			// calculate absolute position of selected item
			int position = listOffset + innerId;
			switch (item.getGroupId())
			{
				// Each feature flag is checked again here, so a disabled action does nothing even
				// if its item is chosen.
				case MENU_CONTEXT_RINGTONE:
				{
					if (ringtoneEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case MENU_CONTEXT_NOTIFICATION_SOUND:
				{
					if (notificationEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case MENU_CONTEXT_ALARM_SOUND:
				{
					if (alarmEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case MENU_CONTEXT_SHARE:
				{
					if (shareEnabled)
					{
						Intent shareIntent = null;
						if (playlist != null)
						{
							// Shares the selected item rather than the current track, falling back
							// to the app title when the text is empty.
							AudioItem item1 = playlist.getItem(position);
							if (item1 != null)
							{
								String extras = describeItem(item1);
								if (extras.length() == 0)
								{
									extras = getString(R.string.listening_to,
																ActionBarHelper.getAppTitle(this,
																				  trackIndex));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT,
										extras);
							}
							else
							{
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG)
										.show();
							}
						}
						else
						{
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG)
									.show();
						}
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
				}
				case MENU_CONTEXT_TRACK_INFO:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null)
						{
							selectedItem.getTrackType().isLiveStream();
							// Showing this dialog makes onPrepareDialog start the fetch for
							// itemAwaitingInfo.
							itemAwaitingInfo = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				}
				case MENU_CONTEXT_DOWNLOAD:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						// Live streams and items not marked cacheable are skipped. With the cache
						// service bound, the download starts directly; otherwise a DOWNLOAD intent
						// starts the service. This variant passes true as the last argument and
						// for AUTOPLAY.
						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(selectedItem.getUri(),
																false,
																true);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
														   null,
														   getApplicationContext(),
														   AudioCacheService.class);
								intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI",
												selectedItem.getUri());
								intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY",
												true);
								startService(intent);
							}
						}
					}
					break;
				}
				case MENU_CONTEXT_DOWNLOAD_SILENT:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						// Same as the download above, except that the last argument and AUTOPLAY
						// are false.
						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(selectedItem.getUri(),
																false,
																false);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
														   null,
														   getApplicationContext(),
														   AudioCacheService.class);
								intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI",
												selectedItem.getUri());
								intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY",
												false);
								startService(intent);
							}
						}
					}
					break;
				}
				case MENU_CONTEXT_CANCEL_DOWNLOAD:
				{
					// Cancelling needs a bound cache service; there is no intent fallback here.
					if (playlist != null && audioCacheService != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null)
						{
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				}
				case MENU_CONTEXT_PLAY_NOW:
				{
					playTrack(position);
					break;
				}
				case 15:
				{
					// Same action as MENU_CONTEXT_PLAY_NOW.
					playTrack(position);
					break;
				}
				case 16:
				{
					// pause the selected track if it is the current one
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				}
				case 17:
				{
					// stop the selected track if it is the current one
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				}
				case 18:
				{
					// release the player if the selected track is the current one, then evict it
					if (audioService != null && playlist != null)
					{
						boolean evicted;
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
						{
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							audioService.clearPosition();
							if (audioCacheService != null)
							{
								// Resets the stored progress for the item's URI to 0; with no
								// cache service, only the player position is cleared, and the list
								// is still redrawn.
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							evicted = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(position), 0);
							evicted = true;
						}
						else
						{
							evicted = false;
						}
						if (evicted)
						{
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null)
							{
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case MENU_CONTEXT_CLEAR_CACHE:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteCache(selectedItem.getUri());
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI",
										selectedItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				default:
				{
					// Unknown groups return the superclass's answer directly, skipping handled =
					// true.
					return super.onContextItemSelected(item);
				}
			}
			handled = true;
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		// Builds the screen in this order: controls, buttons, action bar theme, context menu,
		// saved state, then the playlist, so that setTrackTitle and bindListAdapter find their
		// views.
		super.onCreate(icicle);
		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null)
		{
			viewStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			viewStub.setInflatedId(-1);
			View controls = viewStub.inflate();
			if (controls == null)
			{
				viewStub.setVisibility(View.GONE);
			}
			else
			{
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null)
				{
					try
					{
						// A colour string that ColorParser rejects leaves the layout's colour in
						// place.
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException notRecognized)
					{
						// leave it alone
					}
				}
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		// Only fills trackIndex while it still holds -1.
		if (trackIndex == -1)
		{
			trackIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			int buttonGrid = resourceHelper.lookup(this, "button_grid");
			ActionBarHelper.setupHomeButton(actionBar, false, buttonGrid);
			ActionBarHelper.applyTheme(this, actionBar, trackIndex);
		}
		ListView list = getListView();
		// A long press on a row opens the menu built by onCreateContextMenu.
		registerForContextMenu(list);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean gettingInfo = false;
		// Restores the values onSaveInstanceState wrote; a pending track-info item sets
		// gettingInfo.
		if (icicle != null)
		{
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			lastMetadata = icicle.getString("LastBad7Html");
			itemAwaitingInfo = icicle.getParcelable("GettingTrackInfo");
			if (itemAwaitingInfo != null)
			{
				gettingInfo = true;
			}
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			refreshInProgress = icicle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}

		needsSync = false;
		// When the manager is neither loading nor expanding, this screen starts the work itself;
		// otherwise the manager's result is left to the receiver registered in onStart.
		if (!Radio20172_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio20172_track_types,
					R.array.Radio20172_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// 86400000 ms is 24 hours; 0 is passed instead while the track-info dialog is
				// showing or its fetch was pending.
				long maxAge = !showingTrackInfo && !gettingInfo
						? 86400000L
						: 0L;
				loadPlaylist(maxAge);
			}
			else
			{
				PlaylistBuilder expander = new PlaylistBuilder(this);
				// Playlists that are not expandable are built at once from the four resource
				// arrays and bound straight away, with no round trip through the manager.
				this.playlist = expander.setSource(PLAYLIST_ID)
				.setTracks(this,
						R.array.Radio20172_track_files,
						R.array.Radio20172_track_titles,
						R.array.Radio20172_track_descriptions,
						R.array.Radio20172_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName())
						.build();
				bindListAdapter(list);
			}
		}
		else
		{
			// On recreation, the playlistExpandable and needRefreshAction values restored above
			// are kept.
			if (icicle == null)
			{
				// the user explicitly opened the app, not rotating the phone
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio20172_track_types,
						R.array.Radio20172_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the spinner for an expansion that is already running.
			if (Radio20172_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// Hardware volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.showEulaIfNeeded(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu,
									View v,
									ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Rows are mapped to playlist indexes with listOffset, but each menu item keeps the raw
		// row as its id, which onContextItemSelected maps again.
		int audioIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(audioIndex))
		{
			AudioItem selectedItem = playlist.getItem(audioIndex);
			if (selectedItem != null)
			{
				String headerTitle = selectedItem.getTitle();
				menu.setHeaderTitle(headerTitle);
				menu.add(MENU_CONTEXT_TRACK_INFO,
						info.position,
						0,
						R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony; share is the only entry enabled by default.
			if (ringtoneEnabled && hasTelephony()) menu.add(MENU_CONTEXT_RINGTONE,
					info.position,
					0,
					R.string.audio_context_menu_ringtone);
			if (notificationEnabled) menu.add(MENU_CONTEXT_NOTIFICATION_SOUND,
					info.position,
					0,
					R.string.audio_context_menu_notification_sound);
			if (alarmEnabled) menu.add(MENU_CONTEXT_ALARM_SOUND,
					info.position,
					0,
					R.string.audio_context_menu_alarm_sound);
			if (shareEnabled) menu.add(MENU_CONTEXT_SHARE,
					info.position,
					0,
					R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		// Labelled block: each case breaks out with its dialog, and the default takes the
		// superclass's dialog.
		onCreateDialog:
		{
			switch (id)
			{
				case DIALOG_ABOUT_ID:
				{
					dialog = AboutDialog.createAboutDialog(this);
					break onCreateDialog;
				}
				case DIALOG_TRACK_INFO:
				{
					LayoutInflater inflater = LayoutInflater.from(this);
					// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
					// dialog's views.
					trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClickDismissListener20172(this))
					.setOnCancelListener(new CancelDismissListener20172(this));
					dialog = builder.create();
					break onCreateDialog;
				}
				case DIALOG_GETTING_TRACK_INFO:
				{
					// An indeterminate spinner; cancelling it goes to ProgressCancelListener20172.
					dialog = new ProgressDialog(this);
					ProgressDialog d = (ProgressDialog) dialog;
					d.setMessage(getString(R.string.getting_track_info));
					d.setIndeterminate(true);
					d.setOnCancelListener(new ProgressCancelListener20172(this));
					break onCreateDialog;
				}
				default:
				{
					dialog = super.onCreateDialog(id);
				}
			}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// With the share action enabled, the provider gets a share intent built now; otherwise the
		// share item is removed.
		if (shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null)
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					actionProvider.setShareIntent(intent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and any spinner requested
		// earlier is shown now.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		// Cancels the track-info fetch with interruption allowed, then drops the service and image
		// references.
		if (infoLoadTask != null)
		{
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		itemAwaitingInfo = null;
		audioService = null;
		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l,
			View v,
			int position,
			long id)
	{
		// Maps the tapped row to a playlist index with listOffset before playing it.
		int audioIndex = listOffset + position;
		if (audioIndex >= 0)
		{
			playTrack(audioIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.refresh:
			{
				// The scroll position is saved first, so bindListAdapter restores it when the
				// expanded playlist arrives.
				savePosition();
				expandPlaylist();
				handled = true;
				break;
			}
			case R.id.goto_current_track:
			{
				if (playlist != null)
				{
					int current = playlist.getCurrentIndex();
					if (playlist.isValidIndex(current))
					{
						// Converts the playlist index back to a list row; an invalid index falls
						// through to the toast.
						getListView().setSelection(current - listOffset);
						handled = true;
						break;
					}
				}
				Toast.makeText(this,
						R.string.no_current_track,
						Toast.LENGTH_LONG)
						.show();
				handled = true;
				break;
			}
			case R.id.repeat_mode_off:
			{
				// Without a playlist, the repeat items stay unhandled and go on to ActionBarHelper
				// and the superclass.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			case R.id.share:
			{
				// share current track or playlist, depending on what the user is listening to
				Intent intent = createShareIntent();
				startActivity(intent);
				handled = true;
				break;
			}
			case R.id.stop:
			{
				if (audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			}
			case R.id.shuffle_mode_on:
			{
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				// The shuffle items leave handled false, so ActionBarHelper and the superclass
				// also see them after the mode is set.
				handled = false;
				break;
			}
			case R.id.shuffle_mode_off:
			{
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			}
		}
		if (!handled)
		{
			handled = ActionBarHelper.handleMenuItem(this, item)
					|| super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position and playback state are saved on every pause.
		savePosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			case DIALOG_TRACK_INFO:
			{
				// Each section below shows its heading, divider and text only when its text is
				// non-empty; otherwise all three are hidden.
				if (showingTrackInfo && trackInfoView != null)
				{
					TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleView != null)
					{
						String title = trackInfoTitle;
						if (title != null && title.length() > 0)
						{
							titleView.setText(title);
						}
						else
						{
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					String artist = trackInfoArtist;
					if (artist != null && artist.length() > 0)
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						if (artistView != null)
						{
							artistView.setText(artist);
							artistView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						if (artistView != null)
						{
							artistView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
					String album = trackInfoAlbum;
					if (album != null && album.length() > 0)
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						if (albumView != null)
						{
							albumView.setText(album);
							albumView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						if (albumView != null)
						{
							albumView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
					String year = trackInfoYear;
					if (year != null && year.length() > 0)
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						if (yearView != null)
						{
							yearView.setText(year);
							yearView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						if (yearView != null)
						{
							yearView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					String shoutcast = trackInfoShoutcast;
					if (shoutcast != null && shoutcast.length() > 0)
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						if (shoutcastView != null)
						{
							shoutcastView.setText(shoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						if (shoutcastView != null)
						{
							shoutcastView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					String description = trackInfoDescription;
					if (description != null && description.length() > 0)
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null)
						{
							descriptionView.setText(description);
							descriptionView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// Posted so the scroll runs after the new text is laid out.
								scrollView.post(new ScrollToBottomTask20172(this, scrollView));
							}
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						if (descriptionView != null)
						{
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
			case DIALOG_GETTING_TRACK_INFO:
			{
				// Starts the fetch for the item chosen from the context menu, picking the task by
				// the kind of item.
				AudioItem awaitedItem = itemAwaitingInfo;
				if (awaitedItem != null)
				{
					if (awaitedItem.getTrackType().isLiveStream())
					{
						String href = awaitedItem.getUri();
						// A stream's metadata is fetched only when its URI differs from
						// lastMetadata; otherwise the dialog is shown with empty metadata.
						if (isNewHtml(href))
						{
							itemAwaitingInfo = awaitedItem;
							RadioTrackListener20172 callback = new RadioTrackListener20172(this, awaitedItem);
							MetadataFetchTask task = new MetadataFetchTask(callback);
							infoLoadTask = task;
							task.execute(awaitedItem.getUri());
						}
						else
						{
							// we can use the last metadata to show the user
							showTrackInfo(awaitedItem, StreamMetadata.empty());
						}
					}
					else
					{
						itemAwaitingInfo = awaitedItem;
						RadioInfoCallback20172 callback = new RadioInfoCallback20172(this, awaitedItem);
						// Assets are opened as file descriptors from the app's assets; other items
						// are loaded by URL.
						if (awaitedItem.isAsset())
						{
							MetadataExtractTask task = new MetadataExtractTask(callback);
							infoLoadTask = task;
							AssetFileDescriptor fd;
							try
							{
								String fileName = awaitedItem.getUri();
								String audioFolder = playlist != null ? playlist.getFolder() : null;
								if (audioFolder != null && !"".equals(audioFolder))
								{
									// Example: folder "audio" and URI "a.mp3" give the asset path
									// "audio/a.mp3"; a null or empty folder uses the URI as it is.
									fileName = audioFolder + "/" + fileName;
								}
								fd = getAssets().openFd(fileName);
								task.execute(fd);
							}
							catch (IOException error)
							{
								// An asset that cannot be opened clears the pending state and
								// posts RadioTrackReadyTask20172 for the item instead.
								error.printStackTrace();
								infoLoadTask = null;
								itemAwaitingInfo = null;
								if (handler != null)
								{
									handler.post(new RadioTrackReadyTask20172(this, awaitedItem));
								}
							}
						}
						else
						{
							UrlLoadTask task = new UrlLoadTask(callback);
							infoLoadTask = task;
							task.execute(awaitedItem.getUri());
						}
					}
				}
				else
				{
					// With no pending item, the error task is posted instead.
					if (handler != null)
					{
						handler.post(new TrackInfoErrorTask20172(this));
					}
				}
				break;
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists are reloaded on restart: an EXPANDED status expands again,
		// SAVED loads the file with the 24-hour limit, and any other status does nothing.
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio20172_PlaylistManager.getStatus(this);
			boolean expandHere;
			boolean loadHere;
			if (status == PlaylistStatus.EXPANDED)
			{
				expandHere = true;
				loadHere = false;
			}
			else if (status == PlaylistStatus.SAVED)
			{
				expandHere = false;
				loadHere = true;
			}
			else
			{
				expandHere = false;
				loadHere = false;
			}
			if (expandHere)
			{
				expandPlaylist();
			}
			else if (loadHere)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, when the list view can take it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The keys written here must match those read in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (itemAwaitingInfo != null)
		{
			outState.putParcelable("GettingTrackInfo", itemAwaitingInfo);
		}
		outState.putString("LastBad7Html", lastMetadata);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the track-info dialog is showing and its view
		// exists.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(),
				trackIndex);
		viewMode = PodcastPreferences.getDefaultPlayMode(this);
		// Binds to the audio service unless it is already bound or binding.
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent i = new Intent("com.mivorio.dev130378.app241568.audio.action.START",
					null,
					this,
					AudioService.class);
			i.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
			bindService(i, audioConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start, matching the unbind on every stop.
		bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		// Each receiver is registered only while its field is null; onStop unregisters it and
		// nulls the field, so each start registers it once.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio20172$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio20172$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.Radio20172.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio20172.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio20172.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio20172.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio20172.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio20172$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Refreshes right away; this has no effect while audioService is still null.
		updateNowPlaying();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Saves only expandable playlists, and only when the manager is not already saving or
		// expanding.
		if (playlistExpandable)
		{
			if (!Radio20172_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		unbindService(cacheConnection);
		// The binding flags are reset only when the service was bound.
		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so the next start looks them up again, and the spinner is
		// cleared.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
}
