/*
 * Shows a radio playlist in a list, sends play, pause, stop and skip requests to AudioService as
 * intents, and mirrors the service's state on screen. onCreate either builds the playlist from
 * resource arrays or asks Radio72162_PlaylistManager to load or expand it, and the result reaches
 * Radio72162$PlaylistManagerReceiver, which stores it in playlist and hands it to the service.
 * onStart binds the player and cache services and registers three receivers; onStop unbinds and
 * unregisters them. Track info takes two dialogs: dialog 3 starts a loader, and dialog 2 displays
 * the trackInfo fields that showTrackInfo fills.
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

public class Radio72162 extends SherlockListActivity implements
		android.view.View.OnClickListener {
    /**
     * Keys in the activity's private preferences. savePlaybackState writes all four, and
     * updateListView reads the two list keys to restore the scroll position.
     */
    private static final String SAVED_PLAYER_STATE = "playerState";
    private static final String SAVED_CURRENT_TRACK = "currentTrack";
    private static final String SAVED_LIST_INDEX = "listIndex";
    private static final String SAVED_LIST_TOP = "listTop";
    /**
     * File name the playlist manager is given for loading, expanding and saving.
     */
    private static final String PLAYLIST_FILE_NAME = "Radio72162_playlist.json";
    /**
     * Source path given to PlaylistBuilder for both the resource-built playlist and the expanded
     * one.
     */
    private static final String PLAYLIST_PATH = "Radio72162/radio_playlist_241568_130378_72162";
    private static final String TEXT_PLAIN = "text/plain";

    private static boolean firstStart = true;
    private static ResourceLookup styleHelper = new ResourceLookup();

    private Radio72162$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private SecondCacheSyncTask trackInfoTask;
    private View trackInfoView;
    /**
     * Text shown by the track info dialog (id 2). onSaveInstanceState and onCreate carry these
     * values across a restart, and showTrackInfo overwrites them.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. It is set before showDialog(3), read by onPrepareDialog
     * and cleared by postTrackInfo, and it is saved in the bundle so that a restart knows a fetch
     * was pending.
     */
    AudioItem pendingTrackItem;
    /**
     * Loader started for dialog 3; onDestroy cancels it.
     */
    LoadTask trackInfoLoader;
    /**
     * Value that isNewHtml compares against. onPrepareDialog skips the metadata fetch for a live
     * stream whose URI equals it, and it is kept across restarts under the LastBad7Html key.
     */
    volatile String lastHtml;
    /**
     * Whether the track arrays describe a playlist that needs expanding. It chooses between the
     * manager-driven build and the direct build in onCreate, and gates the work in onRestart and
     * onStop.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next updateListView starts track 0 if the service is idle or stopped on
     * another playlist, and then clears the flag.
     */
    boolean pendingAutoPlay;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state saved in onSaveInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh spinner requested before the menu item existed, so that
     * onCreateOptionsMenu can show it later.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh menu item; when false, onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    /**
     * Read by onPrepareDialog to decide whether to fill dialog 2, and by onSaveInstanceState to
     * decide whether to save the dialog's scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices, and subtracted when scrolling to a playlist
     * index.
     */
    private int playlistOffset;
    Playlist playlist;
    CacheMap cacheMap;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists; the receivers
     * compare it with the no_track string.
     */
    String statusText;
    /**
     * Null-checked before each use in this class; onDestroy clears it.
     */
    AudioService audioService;
    private Radio72162$AudioServiceReceiver audioServiceReceiver;
    boolean timeHidden;
    /**
     * When null, download and delete requests are sent as intents instead of direct calls.
     */
    AudioCacheService audioCacheService;
    private Radio72162$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means the theme id has not been read yet; onCreate fills it once.
     */
    int themeColor = -1;
    private PlayerType streamType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * serviceBound means the player connection is bound, and serviceBinding means a bind was
     * requested. onStart binds only when both are false, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Feature switches that decide which context menu items onCreateContextMenu adds and whether
     * onContextItemSelected acts on them.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean showShareAction = false;
    boolean cacheServiceBound = false;

    /**
     * Created with the activity, so posted runnables run on the thread that constructed it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Connections for the player and cache services, bound in onStart and unbound in onStop.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnection5(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection13(this);

    /**
     * Blinks the time label while paused: startProgress starts it and stopProgress stops it.
     */
    ProgressTicker ticker = new ProgressTicker(new BlinkRunnable9(this));
    /**
     * Posted on the time view one second later by updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable6(this);

	/**
	 * Builds the share text for one track. When there is a title, the non-empty artist, album and
	 * year follow in parentheses, separated by commas: title Song, artist A, an empty album and
	 * year 1999 give Song (A, 1999). The URI is appended after a space when the track allows it.
	 * Without a title the URI alone is used, and a null track or one with neither gives an empty
	 * string. The result is always wrapped in the listening_to format.
	 */
	private String buildNowPlayingText(final AudioItem track) {
        String trackInfo = "";

        if (track != null) {
            trackInfo = track.getTitle();

            if (trackInfo != null && trackInfo.length() > 0) {
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    trackInfo += " (";

                    if (hasArtist) {
                        trackInfo = trackInfo + artist;

                        if (hasAlbum) {
                            trackInfo = trackInfo + ", " + album;
                        }

                        if (hasYear) {
                            trackInfo = trackInfo + ", " + year;
                        }
                    } else if (hasAlbum) {
                        trackInfo = trackInfo + album;

                        if (hasYear) {
                            trackInfo = trackInfo + ", " + year;
                        }
                    } else if (hasYear) {
                        trackInfo = trackInfo + year;
                    }

                    trackInfo = trackInfo + ")";
                }

                if (track.includeUriInShare()) {
                    if (trackInfo.length() > 0) {
                        trackInfo = trackInfo + " ";
                    }

                    trackInfo = trackInfo + track.getUri();
                }
            } else {
                String uri = track.getUri();

                if (uri != null && uri.length() > 0) {
                    trackInfo = track.getUri();
                } else {
                    trackInfo = "";
                }
            }
        }

        return getString(R.string.listening_to, trackInfo);
    }

    /**
     * Asks SetRingtoneService to install a playlist track as a ringtone (1), notification sound
     * (2) or alarm (4), the codes that getSoundTypeName knows. The request is refused with a toast
     * when external storage is not mounted, there is no playlist or valid track, the track is a
     * live stream, or a ringtone is requested on a device without telephony.
     */
    private void setAsSound(final int trackIndex, final int soundType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (playlist != null) {
                AudioItem track = null;

                if (playlist.isValidIndex(trackIndex)) {
                    track = playlist.getItem(trackIndex);
                }

                if (track != null) {
                    if (track.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && soundType == 1) {

                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);
                            intent.putExtra(
                                    "com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM",
                                    track);
                            intent.putExtra(
                                    "com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra(
                                    "com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE",
                                    soundType);
                            startService(intent);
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
     * Asks the playlist manager service to load the playlist file and passes maxAgeMillis through
     * unchanged. The callers use 86400000, that is 24 hours, or 0 from onCreate while track info
     * is showing or pending. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(final long maxAgeMillis) {

        final Intent intent = new Intent(
                "com.mivorio.dev130378.app241568.Radio72162.PlaylistManager.action.LOAD",
                null, this, Radio72162_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILE_NAME);
        intent.putExtra(
                "com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Points the list at the current playlist, creating the PlaylistAdapter on first use and
     * swapping its playlist afterwards, then restores the scroll saved by savePlaybackState. Does
     * nothing when lv is null.
     */
    void updateListView(final ListView lv) {

        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist,
                        R.layout.audio_list_row_radio72162));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            final SharedPreferences prefs = getPreferences(0);

            if (prefs != null) {
                final int listIndex = prefs
                        .getInt(
                                SAVED_LIST_INDEX,
                                0);
                final int listTop = prefs
                        .getInt(
                                SAVED_LIST_TOP,
                                0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // A pending auto-play starts track 0 only when the service is idle, or stopped on a
            // different playlist, so a track the service already holds is not restarted. Once the
            // playlist and service exist, the flag is cleared either way.
            if (pendingAutoPlay && playlist != null && audioService != null) {
                final boolean isSame = playlist.isSameAs(audioService
                        .getPlaylist());

                if (audioService.isIdle()
                        || (audioService.isStopped() && !isSame)) {
                    playTrack(0);
                }

                pendingAutoPlay = false;
            }
        }
    }

    /**
     * Called with a loader's result. It clears the loader and the pending item so a new fetch can
     * start, then hands the item and metadata to the handler's thread.
     */
    void postTrackInfo(final AudioItem item,
                               final StreamMetadata meta) {
        this.trackInfoLoader = null;
        this.pendingTrackItem = null;

        if (handler != null) {
            handler.post(new ShowTrackRunnable3(this, item, meta));
        }
    }

    /**
     * Fills the dialog text fields from a track and its stream metadata. Metadata counts as absent
     * when it is null or the very instance that StreamMetadata.empty() returns, which is an
     * identity check. With metadata, the title gets the song title after a blank line, and the
     * status block lists one per line the online state (a nonzero status means online), listeners,
     * peak, maximum and bitrate. Artist, album and year are always cleared, so dialog 2 hides
     * those rows.
     */
    static void showTrackInfo(final Radio72162 activity, final AudioItem item,
                              final StreamMetadata meta) {
        if (meta != null && meta != StreamMetadata.empty()) {
            final String lineSeparator = System.getProperty("line.separator");

            if (meta.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + meta.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            activity.trackInfoShoutcast = new StringBuilder()
                    .append(meta.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            meta.getCurrentListeners(), meta.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            meta.getPeakListeners()))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            meta.getMaxListeners()))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            meta.getBitrate())).toString();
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
     * True only for a non-null value that differs from lastHtml; null gives false.
     */
    boolean isNewHtml(final String html) {
        return html != null && !html.equals(this.lastHtml);
    }

    /**
     * True when the cache service is bound and the file at its path for the URI exists; a null or
     * empty URI gives false.
     */
    static boolean isCached(final Radio72162 activity, final String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Applies the mode to this activity's playlist and, separately, to the service's playlist,
     * which may be another object. It then stores the mode name under PLAYLIST_MODE in the
     * AudioActivity preferences. A toast is shown only for a non-empty message.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String msg) {

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist currentPlaylist = null;

        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }

        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
        }

        final SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev130378.app241568.AudioActivity", 0);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Follows the same pattern as setPlaylistMode for the repeat mode. The stored REPEAT_MODE name
     * is what the repeat toggle in onClick reads to pick the next mode.
     */
    private void setRepeatMode(final RepeatMode mode, final String msg) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        final SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev130378.app241568.AudioActivity", 0);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * The pause button is shown only when isPlaying is true and the service is on this playlist;
     * otherwise the play button is shown. Buttons are looked up lazily, and missing ones are
     * skipped.
     */
    void updatePlayPauseButtons(final boolean isPlaying) {
        final boolean playlistPlaying = isPlaying && isPlaylistPlaying();

        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }

        if (this.playButton != null) {

            if (playlistPlaying) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {

            if (playlistPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fixed switches for this screen. Each returns a constant, so any branch that tests one always
     * goes the same way.
     */
    static boolean isSeekBarEnabled() {
        return false;
    }

    static boolean isTimeDisplayEnabled() {
        return true;
    }

    static boolean isNowPlayingTextEnabled() {
        return true;
    }

    static boolean isAudioCacheEnabled() {
        return false;
    }

    /**
     * Repeat mode that PlaylistManagerReceiver gives to every loaded or expanded playlist.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Hands the given playlist to the audio service, keeping the track the
     * service is currently on when both playlists hold the same tracks.
     */
    static void applyPlaylistToService(final Radio72162 activity, final Playlist playlist) {

        if (activity.audioService != null && playlist != null) {
            final Playlist serviceDefaultPlaylist = activity.audioService
                    .getPlaylist();

            if (serviceDefaultPlaylist != null) {
                // When the service already holds exactly the activity's playlist, the index sync
                // is skipped and only the state is copied.
                if (!serviceDefaultPlaylist.isIdentical(activity.playlist)) {

                    // A playlist whose tracks differ from the service's is not handed over at all:
                    // the method returns before setPlaylist, leaving the service on its own list.
                    if (!serviceDefaultPlaylist.isSameAs(playlist)) {
                        return;
                    }

                    int playingTrackIndex = serviceDefaultPlaylist
                            .getCurrentIndex();

                    // The service's own index is trusted only if it points at the item the service
                    // reports as current. Otherwise the current item is searched in the new
                    // playlist, first by item and then by URI. For example, if the item is not
                    // found as an item but matches index 3 of the new playlist by URI, the index
                    // is 3. No current item, or no match, leaves -1.
                    if (playingTrackIndex == -1
                            || !AudioItem.isSame(serviceDefaultPlaylist
                                    .getItem(playingTrackIndex),
                                    activity.audioService
                                            .getCurrentItem())) {
                        AudioItem serviceTrack = activity.audioService
                                .getCurrentItem();

                        if (serviceTrack != null) {
                            playingTrackIndex = playlist
                                    .indexOf(serviceTrack);

                            if (playingTrackIndex == -1) {
                                playingTrackIndex = playlist
                                        .indexOfUri(serviceTrack.getUri());
                            }
                        } else {
                            playingTrackIndex = -1;
                        }
                    }

                    // An index of -1, or one out of range, leaves the new playlist's own index
                    // unchanged.
                    if (playlist.isValidIndex(playingTrackIndex)) {
                        playlist.setCurrentIndex(playingTrackIndex);
                    }
                }

                // The playback state is copied whenever the service had a playlist.
                playlist.setPlaybackState(activity.audioService
                        .getState());
            }

            // Reached whenever the service and playlist exist and the early return did not fire,
            // including when the service had no playlist.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Reuses one Toast and changes its text, instead of creating one per message; empty messages
     * are ignored.
     */
    private void showToast(final String msg) {

        if (msg != null && msg.length() > 0) {

            if (toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Plays the playlist item at position. The item is read from the list adapter, so the adapter
     * must exist and the position must be valid for it. The service gets this playlist,
     * auto-resume is turned off, and a play intent carrying TRACK_INDEX is sent. Nothing is sent
     * when the service is null.
     */
    void playTrack(int position) {

        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        final AudioItem item = (AudioItem) getListAdapter().getItem(position);

        if (item != null && audioService != null) {
            audioService.setPlaylist(this.playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoResume(false);

            final Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX",
                    position);

            startService(intent);
            // Clearing the cached title view makes the next updatePlaybackUi set the title again
            // from the service.
            this.trackTitleView = null;

            // Flag 1 is Context.BIND_AUTO_CREATE; serviceBinding stops onStart from binding a
            // second time.
            if (!serviceBound) {
                this.serviceBinding = true;
                bindService(intent, this.playerConnection,
                        1);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Maps the sound codes used by setAsSound to names for messages; any other code throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
        case 1:
            return getString(R.string.ringtone);
        case 2:
            return getString(R.string.notification_sound);
        case 4:
            return getString(R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Looks up the time label on first use; a missing view makes this a no-op.
     */
    void setCurrentTime(final String time) {

        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * The blinking stops and the time label stays visible.
     */
    static void stopProgress(final Radio72162 activity) {
        // Needs both the ticker and a looked-up time label. If setCurrentTime has not yet found
        // the label, the ticker is left as it is.
        if (activity.ticker != null && activity.currentTimeView != null) {
            activity.ticker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the position display to the start, looking up the seek bar if needed.
     */
    static void resetSeekBar(final Radio72162 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }

        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }

        activity.setCurrentTime("0:00");
    }

    /**
     * Paused: the ProgressTicker blinks the time label.
     */
    static void startProgress(final Radio72162 activity) {
        if (activity.ticker != null) {
            activity.ticker.start();
        }
    }

    /**
     * statusText is stored before the view lookup, so the receivers' comparisons see the latest
     * text even when no title view exists.
     */
    final void setTrackTitle(String statusText) {
        this.statusText = statusText;

        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {

            this.trackTitleView.setText(statusText);
        }
    }

    /**
     * Starts an expansion. It builds a playlist from PLAYLIST_PATH in the current playlist mode,
     * registers it as the manager's current playlist, and sends the four track resource arrays
     * with a request to save afterwards. The refresh spinner stays up until
     * PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the builder
     * yields null, a toast is shown and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {

        final Intent intent = new Intent(
                "com.mivorio.dev130378.app241568.Radio72162.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Radio72162_PlaylistManager.class);
        final Playlist playlist = new PlaylistBuilder(this)
                .setSource(PLAYLIST_PATH)
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName()).build();

        if (playlist != null) {
            Radio72162_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra(
                    "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio72162_track_files);
            intent.putExtra(
                    "com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio72162_track_titles);
            intent.putExtra(
                    "com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio72162_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio72162_track_types);
            intent.putExtra(
                    "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILE_NAME);
            intent.putExtra(
                    "com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {

            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * The mode comes from the playlist, then the service, and falls back to SEQUENTIAL.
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
     * Saves the first visible row and its pixel offset so that updateListView can restore the
     * scroll with setSelectionFromTop: item 5 at top -20 is restored as position 5, offset -20.
     * When a playlist exists, its state name and current index are saved too.
     */
    private void savePlaybackState() {
        final int index = this.getListView().getFirstVisiblePosition();
        final View v = this.getListView().getChildAt(0);
        final int top = (v == null) ? 0 : v.getTop();
        final SharedPreferences prefs = this.getPreferences(0);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt(SAVED_LIST_INDEX, index);
                editor.putInt(SAVED_LIST_TOP, top);

                if (playlist != null) {
                    editor.putString(SAVED_PLAYER_STATE, playlist.getPlaybackState().name());
                    editor.putInt(SAVED_CURRENT_TRACK, playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Checks whether the audio service is playing the managed playlist.
     */
    final boolean isPlaylistPlaying() {
        return this.audioService != null && this.playlist != null
                && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Checks if the device has telephony capability.
     */
    private boolean hasTelephony() {
        // A missing TelephonyManager counts as telephony being present; only PHONE_TYPE_NONE
        // reports none.
        final TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the share text from the first source that applies. First comes the service's
     * now-playing text when it has a current track, skipped if it is the no_track text, plus the
     * track URI when allowed. Next is the playlist's current item through buildNowPlayingText. If
     * the text is still empty, the app title in the listening_to format is used.
     */
    private Intent createShareIntent() {
        String shareText = "";

        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            final String trackTitle = this.audioService.getNowPlayingText();

            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
                shareText = this.getString(R.string.listening_to, new Object[] { trackTitle });
            }

            final AudioItem playingTrack = this.audioService.getCurrentItem();

            if (playingTrack != null && playingTrack.includeUriInShare()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }

                shareText += playingTrack.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            final AudioItem currentTrack = this.playlist.getCurrentItem();
            shareText = this.buildNowPlayingText(currentTrack);
        }

        if (shareText.length() == 0) {
            final String appName = ActionBarHelper.getAppTitle(this, this.themeColor);
            shareText = this.getString(R.string.listening_to, new Object[] { appName });
        }

        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType(TEXT_PLAIN);
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * If the menu is not built yet, the request is remembered in progressWhenReady, and
     * onCreateOptionsMenu calls this again once refreshMenuItem exists.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressWhenReady = false;
        } else {
            this.progressWhenReady = true;
        }
    }

    /**
     * Hides the indeterminate progress UI.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        // Also drops a pending request, so a later menu build does not show the spinner.
        this.progressWhenReady = false;
    }

    /**
     * Updates the playback UI when the service is playing the managed playlist.
     */
    final void updatePlaybackUi() {
        if (this.audioService != null && this.isPlaylistPlaying()) {
            if (this.audioService.hasCurrentTrack()) {
                // Set the title when the title view has not been looked up yet.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                // -1 means the service reports no position; it is shown as 0:00.
                int pos = this.audioService.getPosition();

                if (pos != -1) {
                    this.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    this.setCurrentTime("0:00");
                }

                // While the service is playing, positionUpdater is posted on the time view after
                // 1000 ms to keep the clock moving.
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.positionUpdater, 1000L);
                }
            } else {
                this.setCurrentTime("0:00");
            }

            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Saves the currently managed playlist.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72162.PlaylistManager.action.SAVE", null,
                this, Radio72162_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72162_playlist.json");
        // The manager is given this playlist as its current one before the SAVE intent is sent;
        // the file name matches PLAYLIST_FILE_NAME.
        Radio72162_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper runs before the default back handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View v) {

		if (v != null) {
			final int id = v.getId();

			// Play hands the playlist to the service and resumes the playlist's current index, or
			// 0 without a playlist; PLAYER_TYPE 3 is the same value that onStart binds with.
			if (id == R.id.play) {

				if (audioService != null) {
					audioService.setPlaylist(this.playlist);
					audioService.notifyPlaylistChanged();

					final Intent intent = new Intent(audioService
							.getPlayAction(), null, this, audioService
							.getClass());
					intent
							.putExtra(
									"com.mivorio.dev130378.app241568.extra.TRACK_INDEX",
									playlist != null ? playlist.getCurrentIndex() : 0);
					intent
							.putExtra(
									"com.mivorio.dev130378.app241568.extra.PLAYER_TYPE",
									3);

					startService(intent);
				}
			} else if (id == R.id.pause) {

				if (audioService != null) {
					final Intent intent = new Intent(audioService
							.getPauseAction(), null, this, audioService
							.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {

				if (audioService != null) {
					final Intent intent = new Intent(audioService
							.getStopAction(), null, this, audioService
							.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {

				// When the service is on this playlist, it does the skip. Otherwise only the
				// playlist's own cursor moves and the list is redrawn, without starting playback.
				if (isPlaylistPlaying()) {
					final Intent intent = new Intent(audioService
							.getPreviousAction(), null, this, audioService
							.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {

					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {

				if (isPlaylistPlaying()) {
					final Intent intent = new Intent(audioService
							.getNextAction(), null, this, audioService
							.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {

					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE based on the current mode.
				if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if(id == R.id.indicator_repeat_box) {

				// The switch is on the saved repeat mode, so each tap moves on to the next mode.
				switch(RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev130378.app241568.AudioActivity", 0)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
				// The cycle is OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again. valueOf
				// throws if the stored string is not a RepeatMode name.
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

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = false;
		// Item ids hold the list position the menu was opened on, and group ids hold the action,
		// as onCreateContextMenu adds them. An id of -1 is left to the superclass.
		final int listIndex  = item.getItemId();

		if( listIndex != -1 ) {
			handled = true;
			// pos is a playlist index: the list position plus playlistOffset.
			int pos = playlistOffset + listIndex;
			final int id = item.getGroupId();

			// Group 18 resets a track's progress. If it is the service's current track on this
			// playlist, the service position is cleared too; otherwise only the cache progress is
			// reset, and only when the cache service is bound. The list is redrawn when anything
			// changed.
			if (id == 18) {
				boolean changed = false;
				boolean save = audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(pos);

				if (audioService != null && playlist != null) {
					if(save) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						audioService.clearPosition();

						if(audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getUri(pos), 0);
						}

						changed = true;
					} else if(audioCacheService != null) {
						audioCacheService.setProgress(
								playlist.getUri(pos), 0);
						changed = true;
					}

					if(changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();

						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if (id == 6) {

				if (playlist != null) {
					AudioItem track = playlist.getItem(pos);

					if (track != null) {
						track.getTrackType().isLiveStream();

						// This triggers onPrepareDialog(), where the track info is loaded.
						pendingTrackItem = track;
						showDialog(3);
					}
				}
			} else if (id == 1) {

				// Groups 1, 2 and 3 map to setAsSound codes 1, 2 and 4, each only when its feature
				// switch is on.
				if (ringtoneEnabled) {
					setAsSound(pos, 1);
				}
			} else if (id == 2) {

				if (notificationEnabled) {
					setAsSound(pos, 2);
				}
			} else if (id == 3) {

				if (alarmEnabled) {
					setAsSound(pos, 4);
				}
			} else if (id == 4) {
				// Group 4 shares the chosen track's text; the app title fallback applies only when
				// the built text is empty.
				Intent intent = null;

				if ( shareEnabled ) {

					if (playlist != null) {
						AudioItem track = playlist.getItem(pos);

						if (track != null) {
							String trackInfo = "";
							String trackTitle = buildNowPlayingText(track);

							if (trackTitle != null && trackTitle.length() > 0) {
								trackInfo = trackTitle;
							}

							String shareText = trackInfo;

							if (trackInfo.length() == 0) {
								String appLabel = ActionBarHelper.getAppTitle(
										this, themeColor);
								shareText = getString(R.string.listening_to,
										appLabel);
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType(TEXT_PLAIN);
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {

							Toast.makeText(this,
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
			} else if (id == 16) {

				// Groups 16 and 17 pause or stop, but only when the chosen row is the service's
				// current track on this playlist.
				if (audioService != null && playlist != null) {
					boolean saveVal = playlist.isSameAs(audioService
							.getPlaylist());

					if (saveVal && playlist.isCurrentIndex(pos)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						final Intent intent = new Intent(audioService
								.getPauseAction(), null, this, audioService
								.getClass());
						startService(intent);
					}
				}
			} else if (id == 17) {

				if (audioService != null && playlist != null) {
					boolean saveVal = playlist.isSameAs(audioService
							.getPlaylist());

					if (saveVal && playlist.isCurrentIndex(pos)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						final Intent intent = new Intent(audioService
								.getStopAction(), null, this, audioService
								.getClass());
						startService(intent);
					}
				}
			} else if (id == 14) {
				// Groups 14 and 15 both play the chosen track.
				playTrack(pos);
			} else if (id == 15) {
				playTrack(pos);
			} else if (id == 11) {

				// Groups 11 and 12 download a cacheable track that is not a live stream. Without a
				// bound cache service, the request goes as a DOWNLOAD intent, with AUTOPLAY true
				// for 11 and false for 12.
				if (playlist != null) {
					AudioItem track = playlist.getItem(pos);

					if (track != null && track.isCacheable()) {

						if (!track.getTrackType().isLiveStream()) {

							if(audioCacheService != null) {
								audioCacheService.startDownload(
										track.getUri(), false, true);
							} else {
								// fallback to just starting an intent
								Intent intentVal = new Intent(
										"com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intentVal.putExtra(
										"com.mivorio.dev130378.app241568.extra.FROM_URI",
										track.getUri());
								intentVal.putExtra(
										"com.mivorio.dev130378.app241568.extra.AUTOPLAY",
										true);
								startService(intentVal);
							}
						}
					}
				}
			} else if (id == 12) {

				if (playlist != null) {
					AudioItem track = playlist.getItem(pos);

					if (track != null && track.isCacheable()) {

						if (!track.getTrackType().isLiveStream()) {

							if(audioCacheService != null) {
								audioCacheService.startDownload(
										track.getUri(), false, false);
							} else {
								// fallback to just starting an intent
								Intent intentVal = new Intent(
										"com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intentVal.putExtra(
										"com.mivorio.dev130378.app241568.extra.FROM_URI",
										track.getUri());
								intentVal.putExtra(
										"com.mivorio.dev130378.app241568.extra.AUTOPLAY",
										false);
								startService(intentVal);
							}
						}
					}
				}
			} else if (id == 13) {

				// Group 13 cancels a download and needs the bound cache service; it has no intent
				// fallback.
				if (playlist != null) {

					if(audioCacheService != null) {
						AudioItem track = playlist.getItem(pos);

						if(track != null) {
							audioCacheService.cancelDownload(track.getUri());
						}
					}
				}
			} else if(id == 19) {

				// Group 19 deletes the cached file, falling back to a DELETE intent when no cache
				// service is bound.
				if(playlist != null) {
					AudioItem track = playlist.getItem(pos);

					if(track != null) {
						if(audioCacheService != null) {
							audioCacheService.deleteCache(track.getUri());
						} else {
							// fallback to starting an intent
							Intent intentVal = new Intent(
									"com.mivorio.dev130378.app241568.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intentVal.putExtra(
									"com.mivorio.dev130378.app241568.extra.FROM_URI",
									track.getUri());
							startService(intentVal);
						}
					}
				}
			} else {
				// Unknown groups return the superclass result directly.
				return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds the screen, restores saved state and chooses how the playlist is obtained.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

        // The controls come from a ViewStub. setInflatedId(-1), which is View.NO_ID, keeps the
        // inflated layout's own ids, and a failed inflation hides the stub.
        final ViewStub controlStub = (ViewStub)findViewById(
                R.id.music_controls);

        if(controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            controlStub.setInflatedId(-1);

            final View inflated = controlStub.inflate();

            if(inflated == null) {
                controlStub.setVisibility(View.GONE);
            } else {
                final TextView statusLabel = (TextView)
                        inflated.findViewById(R.id.track_title);

                if(statusLabel != null) {
                    try {
                        // If the color cannot be parsed, the label keeps its default text color.
                        statusLabel.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (final IllegalArgumentException e) {
                        // Nothing to do here
                    }
                }
            }
        }

        if (playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        // Read only once; a value that is already set is kept.
        if (this.themeColor == -1) {
            this.themeColor = ActionBarHelper.getThemeId(this);
        }

        final ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false,
                    Radio72162.styleHelper.lookup(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeColor);
        }

        final ListView lv = this.getListView();
        this.registerForContextMenu(lv);
        final View frosting = this.findViewById(R.id.background_frosting);

        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean pendingDelay = false;

        // Restores what onSaveInstanceState wrote. A saved pendingTrackItem means a track info
        // fetch was interrupted, and pendingDelay records this so the playlist load below uses a
        // max age of 0.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            this.lastHtml = savedInstanceState.getString("LastBad7Html");
            final String lastHtmlMessage = "got mLastBad7Html: " + this.lastHtml;

            this.pendingTrackItem = savedInstanceState
                    .getParcelable("GettingTrackInfo");

            if (this.pendingTrackItem != null) {
                pendingDelay = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
                    0);
            this.statusText = savedInstanceState.getString("StatusText");

            // The title view is set only when text was saved.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }

            this.progressWhenReady = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        this.pendingAutoPlay = false;

        // If the manager is already busy, no new request is sent; its broadcasts reach the
        // receiver registered in onStart. Only a fresh start recomputes the expandable flag, since
        // a restart restored it. The spinner is shown when the busy manager is expanding.
        if (Radio72162_PlaylistManager.isLoading(this)) {

            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio72162_track_types, R.array.Radio72162_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Radio72162_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio72162_track_types, R.array.Radio72162_track_files);

            // An expandable playlist is loaded through the manager with a 24-hour limit, or 0 when
            // track info is showing or was pending. Otherwise the playlist is built directly from
            // the four resource arrays and shown at once.
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                this.loadPlaylist(!this.showingTrackInfo && !pendingDelay ? 86400000L
                        : 0L);
            } else {
                this.playlist = new PlaylistBuilder(this)
                        .setSource(PLAYLIST_PATH)
                        .setTracks(this,
                                R.array.Radio72162_track_files,
                                R.array.Radio72162_track_titles,
                                R.array.Radio72162_track_descriptions,
                                R.array.Radio72162_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(this.getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(this.getClass().getName()).build();
                this.updateListView(lv);
            }
        }

        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume.
        this.setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout) this
                .findViewById(R.id.contentLayout));
        ScreenHelper.showEulaIfNeeded(this);
        final WindowManager manager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        final Display display = manager.getDefaultDisplay();

        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// Items are added with the list position as the item id and the action as the group id;
		// onContextItemSelected adds playlistOffset back. Rows outside the playlist get no items
		// and no header.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int pos = info.position + playlistOffset;

		if (playlist != null && playlist.isValidIndex(pos)) {
			final AudioItem item = playlist.getItem(pos);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone item needs telephony as well as the switch.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			
			if ( shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog result = null;

        // Dialog 0 is About and dialog 2 shows track info, with its view kept in trackInfoView for
        // onPrepareDialog. Dialog 3 is the indeterminate progress shown while the info loads.
        switch (id) {
        case 0:
            result = AboutDialog.createAboutDialog(this);
            break;
        case 2:
            final LayoutInflater inflater = LayoutInflater.from(this);
            this.trackInfoView = inflater.inflate(R.layout.audio_track_info,
                    null);
            result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(this.trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new SecondDismissDialogListener(this))
                    .setOnCancelListener(
                            new SecondPlaybackCancelListener(this))
                    .create();
            break;
        case 3:
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(this.getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new SecondStopLoadCancelListener(
                    this));
            result = dialog;
            break;
        default:
            result = super.onCreateDialog(id);
            break;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share action is kept only when showShareAction is set, and it gets a new share
        // intent each time the menu is built.
        if (showShareAction) {
            final MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                final ShareActionProvider provider = (ShareActionProvider) item
                        .getActionProvider();

                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Captures the refresh item and replays a spinner requested before the menu existed.
        // Without a refresh action, the item is removed and the reference is cleared.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);

            if (this.progressWhenReady) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        // Cancels a running track info loader and drops the drawables held by the background view.
        if (this.trackInfoLoader != null) {
            this.trackInfoLoader.cancel(true);
            this.trackInfoLoader = null;
        }

        this.pendingTrackItem = null;
        this.audioService = null;

        if (this.backgroundView != null) {
            this.backgroundView.setImageDrawable(null);
            this.backgroundView.setBackgroundDrawable(null);
            this.backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v,
            final int position, final long id) {
        // Negative playlist indices are ignored.
        int index = playlistOffset + position;

        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
        case R.id.stop:

            if (this.audioService != null) {
                final Intent intent = new Intent(
                        this.audioService.getStopAction(), null, this,
                        this.audioService.getClass());
                startService(intent);
            }

            break;
        // Refresh saves the scroll and playback state first, then expands the playlist again.
        case R.id.refresh:
            this.savePlaybackState();
            this.expandPlaylist();
            break;
        case R.id.share:
            startActivity(this.createShareIntent());
            break;
        // The shuffle items set handled to false, so after the mode changes, ActionBarHelper and
        // the superclass also see them.
        case R.id.shuffle_mode_on:
            this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:

            // Repeat items apply only when there is a playlist; otherwise they fall through to
            // ActionBarHelper and the superclass.
            if (playlist != null) {
                this.setRepeatMode(RepeatMode.OFF, null);
            } else {
                handled = false;
            }

            break;
        case R.id.repeat_mode_single:

            if (playlist != null) {
                this.setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }

            break;
        case R.id.repeat_mode_all:

            if (playlist != null) {
                this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }

            break;
        case R.id.goto_current_track:

            // Scrolls to the current track by converting its playlist index to a list position;
            // without a valid index, a toast is shown.
            if (this.playlist != null) {
                final int current = this.playlist.getCurrentIndex();
                if (this.playlist.isValidIndex(current)) {
                    this.getListView().setSelection(current - this.playlistOffset);
                    handled = true;
                    break;
                }
            }

            // This toast is shown when there is no valid current track.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            handled = false;
            break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saves the list scroll and playback state each time the activity leaves the foreground.
        this.savePlaybackState();
        this.retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled only while showingTrackInfo is set. Each section other than the title
        // shows its heading, divider and text when the text is non-empty, and hides all three
        // otherwise. An empty title shows track_has_no_title.
        if (id == 2) {

            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleLabel = (TextView) this.trackInfoView
                        .findViewById(R.id.title_text);

                if (titleLabel != null) {

                    if (this.trackInfoTitle != null
                            && this.trackInfoTitle.length() > 0) {
                        titleLabel.setText(this.trackInfoTitle);
                    } else {
                        titleLabel.setText(this
                                .getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading = this.trackInfoView
                        .findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView
                        .findViewById(R.id.artist_line);
                final TextView artistLabel = (TextView) this.trackInfoView
                        .findViewById(R.id.artist_text);

                if (this.trackInfoArtist != null
                        && this.trackInfoArtist.length() > 0) {

                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistLabel != null) {
                        artistLabel.setText(this.trackInfoArtist);
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                } else {

                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                }

                final View albumHeading = this.trackInfoView
                        .findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView
                        .findViewById(R.id.album_line);
                final TextView albumLabel = (TextView) this.trackInfoView
                        .findViewById(R.id.album_text);

                if (this.trackInfoAlbum != null
                        && this.trackInfoAlbum.length() > 0) {

                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumLabel != null) {
                        albumLabel.setText(this.trackInfoAlbum);
                        albumLabel.setVisibility(View.VISIBLE);
                    }
                } else {

                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.GONE);
                    }
                }

                final View yearHeading = this.trackInfoView
                        .findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView
                        .findViewById(R.id.year_line);
                final TextView yearLabel = (TextView) this.trackInfoView
                        .findViewById(R.id.year_text);

                if (this.trackInfoYear != null
                        && this.trackInfoYear.length() > 0) {

                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearLabel != null) {
                        yearLabel.setText(this.trackInfoYear);
                        yearLabel.setVisibility(View.VISIBLE);
                    }
                } else {

                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.GONE);
                    }
                }

                final View shoutcastHeading = this.trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView
                        .findViewById(R.id.shoutcast_line);
                final TextView shoutcastLabel = (TextView) this.trackInfoView
                        .findViewById(R.id.shoutcast_text);

                if (this.trackInfoShoutcast != null
                        && this.trackInfoShoutcast.length() > 0) {

                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLabel != null) {
                        shoutcastLabel.setText(this.trackInfoShoutcast);
                        shoutcastLabel.setVisibility(View.VISIBLE);
                    }
                } else {

                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.GONE);
                    }
                }

                final View descriptionHeading = this.trackInfoView
                        .findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView
                        .findViewById(R.id.description_line);
                final TextView descriptionLabel = (TextView) this.trackInfoView
                        .findViewById(R.id.description_text);

                if (this.trackInfoDescription != null
                        && this.trackInfoDescription.length() > 0) {

                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLabel != null) {
                        descriptionLabel.setText(this.trackInfoDescription);
                        descriptionLabel.setVisibility(View.VISIBLE);
                        final ScrollView sv = (ScrollView) this.trackInfoView
                                .findViewById(R.id.scrollview);

                        if (sv != null) {
                            sv.post(new SecondScrollToBottomRunnable(this,
                                    sv));
                        }
                    }
                } else {

                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the loader for pendingTrackItem. A live stream fetches stream
            // metadata unless its URI equals lastHtml, in which case empty metadata is posted at
            // once. Other tracks are read from the asset or from the URL.
            AudioItem track = this.pendingTrackItem;

            if (track != null) {

                if (track.getTrackType().isLiveStream()) {

                    if (isNewHtml(track.getUri())) {
                        this.pendingTrackItem = track;
                        final SecondRadioTrackCallback metadataListener = new SecondRadioTrackCallback(
                                this, track);
                        final MetadataFetchTask task = new MetadataFetchTask(metadataListener);
                        this.trackInfoLoader = task;
                        task.execute(new String[] { track.getUri() });
                    } else {
                        postTrackInfo(track, StreamMetadata.empty());
                    }
                } else {
                    this.pendingTrackItem = track;
                    final SecondTrackInfoCallback loadListener = new SecondTrackInfoCallback(
                            this, track);

                    if (track.isAsset()) {
                        final MetadataExtractTask task = new MetadataExtractTask(loadListener);
                        this.trackInfoLoader = task;

                        try {
                            String fileName = track.getUri();
                            final String folder = this.playlist != null ? this.playlist.getFolder() : null;

                            // Asset names get the playlist folder as a prefix: folder radio and
                            // URI a.mp3 open radio/a.mp3.
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }

                            final AssetFileDescriptor afd = getAssets().openFd(
                                    fileName);
                            task.execute(new AssetFileDescriptor[] { afd });
                        } catch (final IOException e) {
                            // When the asset cannot be opened, the fetch state is cleared and
                            // SecondPlayTrackRunnable is posted for the track.
                            e.printStackTrace();
                            this.trackInfoLoader = null;
                            this.pendingTrackItem = null;

                            if (handler != null) {
                                handler.post(new SecondPlayTrackRunnable(this, track));
                            }
                        }
                    } else {
                        final UrlLoadTask task = new UrlLoadTask(
                                loadListener);
                        this.trackInfoLoader = task;
                        task.execute(new String[] { track.getUri() });
                    }
                }
            } else {

                // With no pending track, an error runnable is posted instead.
                if (handler != null) {
                    handler.post(new SecondShowTrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // After a restart, an expandable playlist is reloaded based on the manager's saved status:
        // EXPANDED expands it again, SAVED loads it with the 24-hour limit, and any other status
        // does nothing.
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Radio72162_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so later resumes keep the current scroll.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being retained across a configuration change; onPause resets
        // the flag.
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those read back in onCreate and onRestoreInstanceState.
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);

        if (this.pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }

        outState.putString("LastBad7Html", this.lastHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

        // The dialog's scroll offset is saved only while the dialog is showing.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View sv = this.trackInfoView.findViewById(R.id.scrollview);

            if (sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady",
                this.progressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(),
                this.themeColor);

        // The stream type is read again on each start.
        this.streamType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds the player service with BIND_AUTO_CREATE unless a bind is already done or under
        // way.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;

            final Intent intent = new Intent(
                    "com.mivorio.dev130378.app241568.audio.action.START", null, this,
                    AudioService.class);
            intent
                    .putExtra(
                            "com.mivorio.dev130378.app241568.extra.PLAYER_TYPE",
                            3);
            bindService(intent, this.playerConnection,
                    1);
        }
        // The cache service is bound on every start, and onStop unbinds it unconditionally, which
        // keeps the two calls paired.
        bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, 1);

        // Each receiver is created and registered only if it is null, and onStop unregisters and
        // clears it, so no receiver is registered twice.
        if (this.audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio72162$AudioServiceReceiver(this);

            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Radio72162$SetRingtoneReceiver(this);

            if (this.setRingtoneReceiver != null) {
                registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev130378.app241568.Radio72162.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio72162.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio72162.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio72162.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio72162.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio72162$PlaylistManagerReceiver(
                    this);

            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        // Shows the service state at once instead of waiting for the next broadcast.
        this.updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist unless the manager is already saving.
        if (this.playlistExpandable
                && !Radio72162_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }

        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        unbindService(this.cacheConnection);
        // The player connection is unbound only when bound, and both flags are cleared so that
        // onStart binds again.
        if (this.serviceBound) {
            unbindService(this.playerConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }

        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // Cached views are dropped so the next lookups find them again, and both the refresh
        // spinner and any pending spinner request are cleared.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
