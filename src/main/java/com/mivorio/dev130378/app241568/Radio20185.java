/*
 * An activity that shows a radio playlist and controls playback through a bound AudioService. It
 * uses an AudioCacheService for downloads and a playlist manager service that loads, expands and
 * saves the list. onStart binds the services and registers three receivers that update this
 * activity's fields and views, and onStop undoes this and may save the list. The list arrives in
 * one of two ways: onCreate builds a fixed list from resource arrays at once, or it asks the
 * manager to load one, and the manager's broadcasts then install the result. Most controls go
 * through the service only while isPlaybackActive() shows it is playing this same list; otherwise
 * they change the local playlist.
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

public class Radio20185 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Shared resource lookup, used to resolve the "button_grid" resource for the action bar's home
     * button.
     */
    private static ResourceLookup themeHelper = new ResourceLookup();
    private static boolean sFirstLaunch = true;
    int themeId = -1; // -1 means not determined yet
    /**
     * The list shown on screen. The playlist receiver replaces it, and it is compared with the
     * service's list through isSameAs to decide whether playback belongs to this screen.
     */
    Playlist playlist;
    CacheMap cacheMap;
    /**
     * List scroll state captured in onRestoreInstanceState, then applied and cleared in onResume.
     */
    private Parcelable savedListState;
    /**
     * A single reused toast, so a new message replaces the one on screen instead of queueing
     * behind it.
     */
    private Toast toast = null;
    SeekBar seekBar;
    private TextView titleText;
    TextView timeText;
    private ImageView coverImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The bound audio service. It is checked for null before almost every use and dropped in
     * onDestroy.
     */
    AudioService audioService;
    /**
     * onStart binds the audio service only while both this flag and connecting are false, and
     * onStop unbinds only when it is true.
     */
    boolean connected = false;
    private boolean connecting = false;
    /**
     * These flags decide which long-press menu entries are added and whether their handlers act.
     * With these initial values only sharing is offered.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareProviderEnabled = false;
    private MenuItem refreshMenuItem;
    /**
     * The last value compared in hasNewTitle. It is volatile and is kept across recreation under
     * the "LastBad7Html" key.
     */
    volatile String lastHtml;
    /**
     * Created with the activity, so runnables posted to it run on the thread that built the
     * activity.
     */
    private final Handler handler = new Handler();
    private View trackInfoView;
    boolean showingTrackInfo;
    boolean timeHidden = false;
    /**
     * Records a spinner request made before the refresh menu item exists, so that
     * onCreateOptionsMenu can replay it.
     */
    private boolean progressWanted;
    /**
     * When false, onCreateOptionsMenu removes the refresh item altogether.
     */
    private boolean refreshNeeded;
    private boolean playlistExpandable;
    private boolean retainingConfig;
    private int listOffset; // added to list positions to get playlist indexes
    /**
     * The item whose track info is being fetched, and the task fetching it. Both are cleared when
     * the fetch ends, and onDestroy cancels the task.
     */
    AudioItem pendingItem;
    LoadTask pendingTask;
    /**
     * A one-shot request, consumed by refreshList, to start track 0 once both a playlist and the
     * service are available.
     */
    boolean needsRefresh;
    AudioCacheService audioCacheService;
    private int displayRotation = -1;
    private ServiceConnection audioConnection = new Radio20185ServiceConnection(this);
    /**
     * Started when playback pauses and stopped on every other playback state.
     */
    ProgressTicker ticker = new ProgressTicker(new Radio20185BlinkRunnable(this));
    /**
     * Posted on the time view one second after updateNowPlaying runs while the service is playing.
     */
    Runnable progressRunnable = new Radio20185ProgressRunnable(this);
    /**
     * The last title given to setTrackTitle. It is saved as "StatusText" and checked against the
     * no-track string by the audio receiver.
     */
    String statusText;
    /**
     * The track-info dialog's text, filled by fillTrackInfo and kept across recreation in the
     * saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Read from the preferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    boolean cacheServiceBound;
    /**
     * The receiver fields are non-null exactly while their receivers are registered, that is,
     * between onStart and onStop.
     */
    private Radio20185$AudioServiceReceiver audioReceiver;
    private Radio20185$SetRingtoneReceiver ringtoneReceiver;
    private ServiceConnection cacheConnection = new Radio20185CacheConnection(this);
    private Radio20185$PlaylistManagerReceiver playlistReceiver;
    private Radio20185CacheSyncTask loadTask;

    /**
     * Runs its checks in order: external storage is mounted, a playlist exists, the index is
     * valid, the item is not a live stream, and, for the ringtone type only, the device has a
     * phone. The first failure shows a long toast. Only when every check passes is
     * SetRingtoneService started, with the item, the playlist folder and the type.
     */
    private void setAsRingtoneType(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(Radio20185.this, getString(
                                R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Radio20185.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(Radio20185.this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(Radio20185.this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio20185.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(Radio20185.this, getString(
                    R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    // Ask the playlist manager to load the saved playlist
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20185.PlaylistManager.action.LOAD", null,
                Radio20185.this, Radio20185_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20185_playlist.json");
        // onCreate passes 0 when track info is showing or being fetched, and 86400000 ms (one day)
        // otherwise. onRestart always passes one day.
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    // Refresh the list display, making sure that we have an adapter
    void refreshList(ListView listView) {
        // A null list view makes the whole refresh a no-op, including any pending needsRefresh
        // request.
        if (listView != null) {
            // The first call creates the adapter around the current playlist, which may still be
            // null. Later calls swap the playlist into the existing adapter, so the list adapter
            // is assumed to be a PlaylistAdapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        com.mivorio.dev130378.app241568.R.layout.audio_list_row_radio20185));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The scroll position saved by savePlayerState is restored as a first row plus its
            // pixel offset, defaulting to the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Once both the playlist and the service exist, track 0 starts when the service is
            // idle, or paused on a different list, and the request is cleared. If either is still
            // null, the request stays set for the next call.
            if (needsRefresh) {
                if (playlist != null && audioService != null) {
                    boolean onThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isIdle()
                            || (audioService.isPaused() && !onThisPlaylist)) {
                        playTrackAt(0);
                    }
                    needsRefresh = false;
                }
            }
        }
    }

    /**
     * Ends a track-info fetch by clearing the pending item and task, so onSaveInstanceState no
     * longer records a fetch in progress. The result is then handed to Radio20185PlayRunnable on
     * the handler.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Radio20185PlayRunnable(this, item, metadata));
        }
    }

    // The debug flag handed to the audio service when it connects.
    static boolean getPendingPosition() {
        return sFirstLaunch;
    }

    // Fills the track info fields from the item and its stream metadata
    static void fillTrackInfo(Radio20185 radio, AudioItem item, StreamMetadata metadata) {
        // Metadata that is the same object as StreamMetadata.empty() is treated like null: the
        // title alone, with no stream statistics.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // When a song title is present, the dialog title becomes the item title, a blank line
            // and then the song. For example, "Station" and "Song" give "Station", separator,
            // separator, "Song".
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // The statistics block has one line each for online or offline (status non-zero counts
            // as online), current and unique listeners, peak listeners, maximum listeners and
            // bitrate.
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? radio.getString(R.string.metadata_status_online)
                            : radio.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank here, so onPrepareDialog hides those sections
        // for radio items.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
    }

    // True when the cache service has a file for the given uri
    static boolean isCached(Radio20185 radio, String uri) {
        // The checks short-circuit, so getPath is never called for a null or empty URI, or while
        // the cache service is unbound.
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getPath(uri)).exists();
    }

    // Hands the playlist to the audio service, keeping the current track selected
    static void changePlaylist(Radio20185 radio, Playlist newPlaylist) {
        // Does nothing when the service or the new list is null.
        if (radio.audioService != null && newPlaylist != null) {
            Playlist playingList = radio.audioService.getPlaylist();
            if (playingList != null) {
                // If the service holds a list other than this activity's current object, the new
                // list has to be the same playlist by isSameAs, or it is not handed over at all.
                // The current track is then carried across: the old index is kept while it still
                // points at the service's current item; otherwise it is looked up in the new list,
                // first by item and then by URI.
                if (!playingList.isIdentical((Object) radio.playlist)) {
                    if (!playingList.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = playingList.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(playingList.getItem(index),
                            radio.audioService.getCurrentItem())) {
                        AudioItem currentItem = radio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new list's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state, so list rows can reflect it.
                newPlaylist.setPlaybackState(radio.audioService.getState());
            }
            // This is also reached when the service had no list, so a first list is handed over
            // without any checks.
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Builds "title (album, artist, year)" from the parts that are present. For example, title
     * "News", artist "Ann" and year "1999" give "News (Ann, 1999)", and the URI is appended after
     * a space when the item allows it in shares. A null or empty title falls back to the bare URI,
     * and a null item gives empty text; in every case the text is formatted through listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                if (haveAlbum || haveArtist || haveYear) {
                    text = text + " (";
                    if (haveAlbum) {
                        text = text + album;
                        if (haveArtist) {
                            text = text + ", " + artist;
                        }
                        if (haveYear) {
                            text = text + ", " + year;
                        }
                    } else if (haveArtist) {
                        text = text + artist;
                        if (haveYear) {
                            text = text + ", " + year;
                        }
                    } else if (haveYear) {
                        text = text + year;
                    }
                    text = text + ")";
                }
                if (item.includeUriInShare()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri == null || uri.length() <= 0) {
                    text = "";
                } else {
                    text = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    private void setRepeatMode(RepeatMode repeatMode, String notificationText) {
        if (audioService != null) {
            // The mode is set on the service and on the local list separately, because the service
            // may be playing another list.
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        // It is persisted under REPEAT_MODE in the shared AudioActivity preferences, which the
        // repeat indicator in onClick reads to pick the next mode.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        // Menu choices pass null, so they change the mode without a toast.
        if (notificationText != null && notificationText.length() > 0) {
            showToast(notificationText);
        }
    }

    void updatePlayButtons(boolean isPlaying) {
        // Pause is shown only when asked for and when this activity's list is the one being
        // played. For example, a call with true while the service plays another list still shows
        // the play button.
        isPlaying = isPlaying && isPlaybackActive();
        // The buttons are looked up lazily, so this works before onCreate has cached them and
        // tolerates layouts without them.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the given string differs from the last one seen
    boolean hasNewTitle(String title) {
        // null never counts as new, so a null value never starts a fetch in onPrepareDialog.
        return (title != null && !title.equals(lastHtml));
    }

    /**
     * Makes the position current in the local list, hands the list to the service with auto-resume
     * turned off, and starts the service with TRACK_INDEX. Callers have already added listOffset,
     * yet the adapter is indexed with the same value, so the two agree only while listOffset is 0.
     */
    void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, Radio20185.this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing titleText makes the next updateNowPlaying rewrite the title from the
            // service.
            titleText = null;
            // If the service is not bound yet, the same intent is used to bind it; otherwise the
            // views are refreshed at once.
            if (!connected) {
                connecting = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * A missing TelephonyManager counts as phone-capable; only PHONE_TYPE_NONE counts as having no
     * phone.
     */
    private boolean isPhoneCapable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Chooses the share text in this order. First, when the service has a current track, its
     * now-playing text (unless it is the no-track string) plus the item's URI when allowed. Next,
     * the local list's current item through buildNowPlayingText. Last, listening_to with the app
     * title. The text goes into a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String shareString = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(
                    getString(R.string.no_track))) {
                shareString = getString(R.string.listening_to, trackName);
            }
            AudioItem streamItem = audioService.getCurrentItem();
            if (streamItem != null && streamItem.includeUriInShare()) {
                if (shareString.length() > 0) {
                    shareString = shareString + " ";
                }
                shareString = shareString + streamItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareString = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (shareString.length() == 0) {
            shareString = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this,
                    themeId));
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
        return shareIntent;
    }

    private void showRefreshProgress() {
        // Until onCreateOptionsMenu has created the refresh item, the request is only remembered
        // in progressWanted.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWanted = false;
        } else {
            progressWanted = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The pending request is cleared as well, so a menu created later does not show a stale
        // spinner.
        progressWanted = false;
    }

    // Update views for playing track:
    final void updateNowPlaying() {
        // Acts only while the service plays this activity's list. A position of -1 shows "0:00",
        // and the buttons always follow the service's isPlaying().
        if (audioService != null && isPlaybackActive()) {
            if (audioService.hasCurrentTrack()) {
                // The title is written only when titleText was cleared by playTrackAt or onStop,
                // so a title set by a broadcast is otherwise left as it is.
                if (titleText == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int posMsec = audioService.getPosition();
                if (posMsec != -1) {
                    setTimeText(TimeFormatter.format(posMsec));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeText != null) {
                        timeText.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    final void setTimeText(String timeStr) {
        // The view is looked up lazily; if the layout lacks it, the call does nothing.
        if (timeText == null) {
            timeText = (TextView) findViewById(R.id.time_current);
        }
        if (timeText != null) {
            timeText.setText(timeStr);
        }
    }

    final void setTrackTitle(String title) {
        // The title is stored even when the view is missing, so it survives recreation through the
        // saved state.
        statusText = title;
        if (titleText == null) {
            titleText = (TextView) findViewById(R.id.track_title);
        }
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    // Ask the playlist manager to expand the track resources into a playlist:
    final void expandPlaylist() {
        // The list is first built synchronously from the source name and set as the manager's
        // current playlist. The manager is then asked to expand it from the resource arrays and
        // save the result. The spinner stays until the playlist receiver sees PLAYLIST_EXPANDED or
        // an ERROR_EXPANDING status.
        Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20185.PlaylistManager.action.EXPAND", null,
                Radio20185.this.getApplicationContext(), Radio20185_PlaylistManager.class);
        ExpandMode expandMode = ExpandMode.AUTOMATIC;
        PlaylistBuilder expander = new PlaylistBuilder(this);
        Playlist expanded = expander.setSource("Radio20185/radio_playlist_241568_130378_20185")
                .setExpandMode(expandMode).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName()).build();
        boolean goodExpansion = (expanded != null);
        if (goodExpansion) {
            Radio20185_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID",
                    com.mivorio.dev130378.app241568.R.array.Radio20185_track_files);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID",
                    com.mivorio.dev130378.app241568.R.array.Radio20185_track_titles);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio20185_track_descriptions);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    com.mivorio.dev130378.app241568.R.array.Radio20185_track_types);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
                    "Radio20185_playlist.json");
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the build fails, a toast is shown and the list view is refreshed with whatever
            // playlist is held.
            Toast.makeText(Radio20185.this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Returns the playlist's mode, else the service's mode, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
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

    private void setPlaylistMode(PlaylistMode playlistMode, String notificationText) {
        // The service's list is changed directly rather than through a service setter, and the
        // mode is persisted under PLAYLIST_MODE.
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist serviceList = (audioService != null) ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.setPlaylistMode(playlistMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (notificationText != null && notificationText.length() > 0) {
            showToast(notificationText);
        }
    }

    /**
     * Saves the first visible row and its pixel offset to this activity's private preferences,
     * which refreshList later hands to setSelectionFromTop. When a playlist exists, it also saves
     * the playback state name and the current index. An empty list view saves a top offset of 0.
     */
    private void savePlayerState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View touchedView = getListView().getChildAt(0);
        int listTop = (touchedView == null) ? 0 : touchedView.getTop();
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
     * The gate used across the activity and its receivers: the service is bound, a list is loaded,
     * and the service's list isSameAs this one.
     */
    final boolean isPlaybackActive() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Maps the three RingtoneManager types to their display names. Any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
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
     * Handles the on-screen controls. Pause and stop only send the service's actions, and only
     * while the service is bound.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int elemId = view.getId();
            if (elemId == R.id.play) {
                if (audioService != null) {
                    // Play hands this activity's list to the service even if another list was
                    // playing. It starts at the list's current index, or at 0 when there is no
                    // list, with player type 3.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, Radio20185.this,
                            audioService.getClass());
                    intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (elemId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, Radio20185.this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (elemId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Radio20185.this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (elemId == R.id.prev) {
                // Previous and next go through the service only while it plays this list.
                // Otherwise they move the local current index and redraw the rows without starting
                // playback.
                if (isPlaybackActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, Radio20185.this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio20185.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (elemId == R.id.next) {
                if (isPlaybackActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, Radio20185.this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio20185.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (elemId == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL, and the new mode is
                // confirmed with a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (elemId == R.id.indicator_repeat_box) {
                // The repeat mode is read from the saved setting, so each tap moves to the next mode.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity",
                        MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // OFF moves to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF. A
                // saved name that RepeatMode does not define makes valueOf throw.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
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
     * Each menu item carries the row position as its id and the action as its group, as set in
     * onCreateContextMenu. An id of -1, or an unknown group, goes to the superclass. Each handled
     * group returns true, even when its guard skipped the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        if (itemId != -1) {
            // The row position is shifted into a playlist index; for example, with listOffset 0,
            // row 4 is index 4.
            int pos = itemId + listOffset;
            switch (item.getGroupId()) {
                case 1: // ringtone
                    if (ringtoneMenuEnabled) {
                        setAsRingtoneType(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // notification sound
                    if (notificationMenuEnabled) {
                        setAsRingtoneType(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // alarm sound
                    if (alarmMenuEnabled) {
                        setAsRingtoneType(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share selected song
                    if (shareMenuEnabled) {
                        AudioItem share = null;
                        Intent shareIntent = null;
                        if (playlist != null) {
                            share = playlist.getItem(pos);
                            if (share != null) {
                                String shareString = buildNowPlayingText(share);
                                if (shareString.length() == 0) {
                                    shareString = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this,
                                            themeId));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                        shareString);
                            } else {
                                Toast.makeText(Radio20185.this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Radio20185.this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        AudioItem info = playlist.getItem(pos);
                        if (info != null) {
                            info.getTrackType().isLiveStream();
                            pendingItem = info;
                            // Dialog 3 is the progress dialog. Its onPrepareDialog starts the
                            // metadata fetch for pendingItem.
                            showDialog(3);
                        }
                    }
                    break;
                case 14: // same as tapping on the list
                    playTrackAt(pos);
                    break;
                case 15:
                    playTrackAt(pos);
                    break;
                case 16: // pause
                    if (audioService != null && playlist != null) {
                        // Pause, stop and rewind act only on the row that is the current track of
                        // the list the service is playing.
                        boolean isActiveTrack = playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(pos);
                        if (isActiveTrack) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, Radio20185.this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null) {
                        boolean isActiveTrack = playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(pos);
                        if (isActiveTrack) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, Radio20185.this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18: // position to beginning
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        boolean isActiveTrack = playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(pos);
                        if (isActiveTrack) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            // Rewinding the active track clears the service's position and the
                            // cached progress. For any other row only the cached progress is
                            // reset, and that needs the cache service to be bound.
                            audioService.clearPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(pos), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(pos), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem download = playlist.getItem(pos);
                        // Only cacheable, non-live items are downloaded. A bound cache service is
                        // called directly; otherwise a DOWNLOAD intent starts the service with
                        // AUTOPLAY set.
                        if (download != null && download.isCacheable() && !download.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(download.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI",
                                        download.getUri());
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12: // download only
                    if (playlist != null) {
                        AudioItem download = playlist.getItem(pos);
                        // The same as download and play, but with autoplay off.
                        if (download != null && download.isCacheable() && !download.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(download.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI",
                                        download.getUri());
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13: // cancel download
                    if (playlist != null) {
                        // Cancelling needs the bound cache service, and there is no intent
                        // fallback.
                        if (audioCacheService != null) {
                            AudioItem download = playlist.getItem(pos);
                            if (download != null) {
                                audioCacheService.cancelDownload(download.getUri());
                            }
                        }
                    }
                    break;
                case 19: // remove from cache
                    if (playlist != null) {
                        AudioItem download = playlist.getItem(pos);
                        if (download != null) {
                            // Removal falls back to a DELETE intent when the cache service is not
                            // bound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(download.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI",
                                        download.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mivorio.dev130378.app241568.R.layout.audio_list);
        ViewStub musicControls = (ViewStub) findViewById(com.mivorio.dev130378.app241568.R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(com.mivorio.dev130378.app241568.R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            musicControls.setInflatedId(-1);
            View inflated = musicControls.inflate();
            if (inflated != null) {
                TextView track = (TextView) inflated.findViewById(R.id.track_title);
                if (track != null) {
                    try {
                        // If the colour cannot be parsed, the title keeps its default text colour.
                        int color = ColorParser.parse("#bebebe");
                        track.setTextColor(color);
                    } catch (IllegalArgumentException ex) {
                        // bad color
                    }
                }
            } else {
                musicControls.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.mivorio.dev130378.app241568.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.mivorio.dev130378.app241568.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(com.mivorio.dev130378.app241568.R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // The theme is resolved once per instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false, themeHelper.lookup(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            frost.setBackgroundColor(0x7f333333);
        }
        boolean gettingTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch in progress, or a dialog already showing, counts as involving track info.
            gettingTrackInfo = pendingItem != null || showingTrackInfo;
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
            progressWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }
        needsRefresh = false;
        // When the manager is idle, an expandable list is loaded from the saved file, and the
        // refresh action is kept in the menu. Otherwise a fixed list is built from the resource
        // arrays and shown immediately.
        if (!Radio20185_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    com.mivorio.dev130378.app241568.R.array.Radio20185_track_types,
                    com.mivorio.dev130378.app241568.R.array.Radio20185_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // A max age of 0 is used while track info is involved, and one day otherwise.
                long maxAgeMillisecs = ((!showingTrackInfo && !gettingTrackInfo) ? 86400000L : 0L);
                loadPlaylist(maxAgeMillisecs);
            } else {
                PlaylistBuilder expander = new PlaylistBuilder(this);
                playlist = expander.setSource("Radio20185/radio_playlist_241568_130378_20185")
                        .setTracks(this, com.mivorio.dev130378.app241568.R.array.Radio20185_track_files,
                                com.mivorio.dev130378.app241568.R.array.Radio20185_track_titles,
                                R.array.Radio20185_track_descriptions,
                                com.mivorio.dev130378.app241568.R.array.Radio20185_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // The manager is already busy, and its broadcast will deliver the list. On a fresh
            // start no saved state holds the expandable flag, so it is recomputed.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                        com.mivorio.dev130378.app241568.R.array.Radio20185_track_types,
                        com.mivorio.dev130378.app241568.R.array.Radio20185_track_files);
            }
            if (Radio20185_PlaylistManager.isExpanding(this)) {
                // A playlist expansion is still running
                showRefreshProgress();
            }
        }
        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.showEulaIfNeeded(this);
        Display display = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listPosition = adapterInfo.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(listPosition)) {
                AudioItem item = playlist.getItem(listPosition);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, adapterInfo.position, 0,
                            com.mivorio.dev130378.app241568.R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(com.mivorio.dev130378.app241568.R.string.audio_context_menu_title);
                }
                if (ringtoneMenuEnabled) {
                    if (isPhoneCapable()) {
                        menu.add(1, adapterInfo.position, 0,
                                com.mivorio.dev130378.app241568.R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationMenuEnabled) {
                    menu.add(2, adapterInfo.position, 0,
                            com.mivorio.dev130378.app241568.R.string.audio_context_menu_notification_sound);
                }
                if (alarmMenuEnabled) {
                    menu.add(3, adapterInfo.position, 0,
                            com.mivorio.dev130378.app241568.R.string.audio_context_menu_alarm_sound);
                }
                if (shareMenuEnabled) {
                    menu.add(4, adapterInfo.position, 0,
                            com.mivorio.dev130378.app241568.R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Creates the managed dialogs: 2 is track info, 0 is about, and 3 is the indeterminate
     * progress shown while metadata loads. Their content is filled each time in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: // track info
                // trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach
                // its fields and its scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Radio20185ClickListener(this))
                        .setOnCancelListener(new Radio20185CancelListener(this))
                        .create();

            case 0: // about
                dialog = AboutDialog.createAboutDialog(this);
                break;

            case 3: // getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new Radio20185TaskCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Builds the options menu: the share item is removed unless shareProviderEnabled is set, and
     * the refresh item is removed unless refreshNeeded is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.mivorio.dev130378.app241568.R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is shown now that the refresh item
            // exists.
            if (progressWanted) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
            coverImage.setBackgroundDrawable(null);
            coverImage = null;
        }
    }

    /**
     * Tapping a row plays it. A negative playlist index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int pos = position + listOffset;
        if (pos >= 0) {
            playTrackAt(pos);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Radio20185.this,
                            audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;

            case R.id.refresh: {
                // Save away our position and expand the playlist
                savePlayerState();
                expandPlaylist();
                result = true;
                break;
            }

            case R.id.share: {
                startActivity(createShareIntent());
                result = true;
                break;
            }

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                result = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                result = false;
                break;

            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    int current = playlist.getCurrentIndex();
                    if (playlist.isValidIndex(current)) {
                        // Scrolls to the current track's row. Without a valid current index, a
                        // toast is shown instead.
                        getListView().setSelection(current - listOffset);
                        result = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;

            default:
                break;
        }
        if (!result) {
            result = ActionBarHelper.handleMenuItem(this, item);
            if (!result) {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePlayerState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: { // track info
                // Nothing is filled unless the track info is meant to be showing.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (view != null) {
                            // A missing title falls back to the no-title string.
                            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                                view.setText(trackInfoTitle);
                            } else {
                                view.setText(getString(R.string.track_has_no_title));
                            }
                        }
                        // Each optional section shows its heading, divider and text only when its
                        // value is non-empty; otherwise all three are hidden.
                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        view = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (view != null) {
                                view.setText(trackInfoArtist);
                                view.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        view = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (view != null) {
                                view.setText(trackInfoAlbum);
                                view.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        view = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (view != null) {
                                view.setText(trackInfoYear);
                                view.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (view != null) {
                                view.setText(trackInfoShoutcast);
                                view.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        view = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (view != null) {
                                view.setText(trackInfoDescription);
                                view.setVisibility(View.VISIBLE);
                                ScrollView scrollView = (ScrollView) trackInfoView.findViewById(
                                        R.id.scrollview);
                                if (scrollView != null) {
                                    // The scroll is handed to a runnable posted to the scroll
                                    // view, so it runs after this preparation finishes.
                                    scrollView.post(new Radio20185ScrollRunnable(this, scrollView));
                                }
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            }

            case 3: { // getting track info
                AudioItem item = pendingItem;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // For a live stream, the URI is fetched only when hasNewTitle says it
                        // differs from lastHtml. Otherwise empty metadata is shown at once.
                        if (hasNewTitle(item.getUri())) {
                            // Remember what item we are working on.
                            pendingItem = item;
                            Radio20185LoadListener listener = new Radio20185LoadListener(this, item);
                            MetadataFetchTask loader = new MetadataFetchTask(listener);
                            pendingTask = loader;
                            loader.execute(item.getUri());
                        } else {
                            showTrackInfo(item, StreamMetadata.empty());
                        }
                    } else {
                        // Remember what item we are working on.
                        pendingItem = item;
                        Radio20185InfoCallback listener = new Radio20185InfoCallback(this, item);
                        // Assets are read through a file descriptor by MetadataExtractTask. Other
                        // items go to UrlLoadTask with their URI.
                        if (item.isAsset()) {
                            MetadataExtractTask loader = new MetadataExtractTask(listener);
                            pendingTask = loader;
                            try {
                                String uri = item.getUri();
                                String audioFolder = (playlist != null) ? playlist.getFolder() : null;
                                // The asset path is prefixed with the playlist's folder, if one is
                                // set. For example, folder "audio" and URI "a.mp3" open
                                // "audio/a.mp3".
                                if (audioFolder != null && !"".equals(audioFolder)) {
                                    // Assets live inside the playlist's audio folder
                                    uri = audioFolder + "/" + uri;
                                }
                                AssetFileDescriptor descriptor = getAssets().openFd(uri);
                                loader.execute(descriptor);
                            } catch (IOException ex) {
                                // If the asset cannot be opened, the fetch state is cleared and
                                // the item's info is shown by posting Radio20185ShowInfoRunnable.
                                ex.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Radio20185ShowInfoRunnable(this, item));
                                }
                            }
                        } else {
                            UrlLoadTask loader = new UrlLoadTask(listener);
                            pendingTask = loader;
                            loader.execute(item.getUri());
                        }
                    }
                } else if (handler != null) {
                    // With no item to fetch, only a toast runnable is posted.
                    handler.post(new Radio20185ToastRunnable(this));
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio20185_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long MAX_AGE_MILLISECS = 86400000;
                loadPlaylist(MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        savedListState = state.getParcelable("listState");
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        // GettingTrackInfo is written only while a fetch is pending, so onCreate finds null
        // otherwise.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is only saved while the track info is showing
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
        outState.putBoolean("StartProgressWhenActionReady", progressWanted);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        if (!connected && !connecting) {
            connecting = true;
            Intent intent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, Radio20185.this,
                    AudioService.class);
            // The service is started with player type 3, the same value the play button sends, and
            // the playerType field read above is not used here.
            intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, Radio20185.this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio20185$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio20185$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev130378.app241568.Radio20185.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20185.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20185.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20185.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20185.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio20185$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Radio20185_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        unbindService(cacheConnection);
        if (connected) {
            unbindService(audioConnection);
            connected = false;
            connecting = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The cached views are cleared, so they are looked up again after restart, and
        // updateNowPlaying then rewrites the title.
        titleText = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    final void savePlaylist() {
        // The list travels through the manager's static current-playlist slot rather than the
        // intent. It is set before the SAVE request is sent, so it is in place when that request
        // is handled.
        Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20185.PlaylistManager.action.SAVE", null,
                Radio20185.this, Radio20185_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20185_playlist.json");
        Radio20185_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
}
