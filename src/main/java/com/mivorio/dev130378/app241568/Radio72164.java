/*
 * Runs a radio playlist screen. It builds or loads a playlist, shows it in a list, and drives an
 * audio service and an audio cache service through intents and bound calls. onStart binds both
 * services and registers three broadcast receivers that feed service and playlist-manager events
 * back into the fields here; onStop saves the playlist, unbinds the services and unregisters the
 * receivers. Loading and expanding the playlist are handed to the playlist manager service, which
 * passes results through its static current playlist. Shuffle and repeat choices are stored in
 * shared preferences and mirrored to both the local playlist and the service's playlist.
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
 * onClick dispatches every control click by view id. onCreate registers it on the play, pause and
 * stop buttons, and onClick also handles prev, next and the shuffle and repeat indicators.
 */
public class Radio72164 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Context menu group ids. onContextItemSelected picks the action by group and reads the list
     * position from the item id.
     */
    private static final int RINGTONE_GROUP_ID = 1;
    private static final int NOTIFICATION_GROUP_ID = 2;
    private static final int ALARM_GROUP_ID = 3;
    private static final int SHARE_GROUP_ID = 4;
    private static final int TRACK_INFO_GROUP_ID = 6;
    private static final int BEGIN_CACHE_AND_PLAY_GROUP_ID = 11;
    private static final int BEGIN_CACHE_GROUP_ID = 12;
    private static final int CANCEL_CACHE_GROUP_ID = 13;
    private static final int PLAY_START_GROUP_ID = 14;
    private static final int PLAY_NEXT_GROUP_ID = 15;
    private static final int PAUSE_ONLY_GROUP_ID = 16;
    private static final int STOP_PLAYBACK_GROUP_ID = 17;
    private static final int RETRY_GROUP_ID = 18;
    private static final int DELETE_CACHE_GROUP_ID = 19;

    /**
     * Static and shared by all instances. onCreate uses it to look up the grid resource for the
     * home button.
     */
    private static ResourceLookup gridHelper = new ResourceLookup();

    /**
     * -1 means not resolved yet. onCreate fills it once from ActionBarHelper, and the value is
     * then reused for theming and the share fallback text.
     */
    int themeId;
    /**
     * Overwritten from the default play mode preference on every onStart.
     */
    private PlayerType mediaType;

    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private View trackInfoView;

    /**
     * Added to list positions to turn them into playlist indexes. No code here assigns it, so list
     * positions and playlist indexes coincide.
     */
    private int listOffset;
    /**
     * Content of the track info dialog. setTrackInfo fills it, onPrepareDialog shows it, and
     * onSaveInstanceState and onCreate carry it across recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched behind the progress dialog. It is saved across recreation,
     * so the fetch can restart in onPrepareDialog, and cleared once results are posted or the
     * asset fails to open.
     */
    AudioItem pendingTrackItem;
    /**
     * Refresh action found in onCreateOptionsMenu. It is null before the menu exists and when the
     * menu has no refresh action.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before refreshMenuItem existed. onCreateOptionsMenu then
     * applies it.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh action in the options menu. It is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    private Radio72164$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * When set, the next updateListView may start track 0. onCreate resets it, and updateListView
     * clears it after one use.
     */
    boolean pendingSeekSync;
    private Radio72164$SetRingtoneReceiver setRingtoneReceiver;
    private Radio72164$AudioServiceReceiver audioServiceReceiver;
    private CacheSyncTask9 cacheSyncTask;
    private Toast toast;
    /**
     * Cleared in onStop after unbinding. bindRequested stops onStart from issuing a second bind
     * while one is already outstanding.
     */
    boolean serviceBound;
    private boolean bindRequested;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state held from onRestoreInstanceState until onResume applies it and clears it.
     */
    private Parcelable listState;
    /**
     * Declared volatile so a value written on another thread is visible here. A live stream whose
     * URI equals it skips the metadata fetch in onPrepareDialog.
     */
    volatile String lastBadHtml;

    /**
     * Switches for the context menu entries. The constructor leaves only shareEnabled true, and
     * nothing here changes them.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareActionEnabled;

    Playlist playlist;
    private static boolean isFirstLaunch = true;
    /**
     * Bound cache service, null until the cache connection supplies it. Callers that need it fall
     * back to starting the service with an intent.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    /**
     * Bound audio service. It is null before connection and after onDestroy, so every use is
     * guarded.
     */
    AudioService audioService;
    /**
     * Last text passed to setTrackTitle. It is saved across recreation, and the receivers compare
     * it with the no-track text.
     */
    String statusText;
    /**
     * Rotation of the default display, captured at the end of onCreate. It is -1 before that.
     */
    private int displayRotation;
    CacheMap cacheMap;
    LoadTask infoTask;

    /**
     * Bound to the looper of the thread that constructs the activity. Runnables posted from the
     * info fetch callbacks therefore run on that thread.
     */
    private final Handler handler;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Drives the blinking time text while paused. startTimeBlinking starts it and stopTimeBlinking
     * stops it.
     */
    ProgressTicker ticker;
    /**
     * refreshPlaybackUi posts it on the time view one second later while the service is playing.
     */
    Runnable positionUpdater;
    /**
     * Gates the track info dialog: onPrepareDialog fills the dialog only while this is set. It is
     * saved in the instance state, and on recreation it forces a fresh playlist load.
     */
    boolean showingTrackInfo;
    boolean timeHidden;

    /**
     * Only initialises fields, including both service connections and the ticker. Views are
     * attached in onCreate, and services are bound in onStart.
     */
    public Radio72164() {
        super();
        themeId = -1;
        mediaType = PlayerType.STREAM;
        toast = null;
        serviceBound = false;
        bindRequested = false;
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareEnabled = true;
        shareActionEnabled = false;
        timeHidden = false;
        handler = new Handler();
        displayRotation = -1;
        audioConnection = new PlaybackConnection2(this);
        cacheConnection = new CacheServiceConnection23(this);
        ticker = new ProgressTicker(new BlinkRunnable23(this));
        positionUpdater = new ProgressUpdater22(this);
    }

    /**
     * Builds the listening_to line for sharing a track. With a title, the non-empty artist, album
     * and year are appended in brackets, separated by commas, followed by the URI when the track
     * allows it in shares. Example: title "Song", empty artist, album "A", year "1999" gives "Song
     * (A, 1999)". A null track yields listening_to with an empty argument.
     */
    private String formatTrackTitle(AudioItem track) {
        String statusText;
        if (track == null) {
            statusText = "";
        } else {
            statusText = track.getTitle();
            if (statusText != null && statusText.length() > 0) {
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    statusText += " (";
                    if (hasArtist) {
                        statusText += artist;
                        if (hasAlbum) {
                            statusText += ", " + album;
                        }
                        if (hasYear) {
                            statusText += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        statusText += album;
                        if (hasYear) {
                            statusText += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        statusText += year;
                    }
                    statusText += ")";
                }
                if (track.includeUriInShare()) {
                    statusText += " " + track.getUri();
                }
            }
            else {
                // Without a title, the URI is used alone, or an empty string when the URI is null
                // or empty.
                statusText = track.getUri();
                if (statusText == null || statusText.length() <= 0) {
                    statusText = "";
                }
                else {
                    statusText = track.getUri();
                }
            }
        }

        return getString(R.string.listening_to, statusText);
    }

    /**
     * Hands one playlist track to SetRingtoneService after a chain of checks, each of which
     * reports failure with a long toast. External storage must be mounted, a playlist must exist,
     * the index must be valid, the track must not be a live stream, and a ringtone needs a phone
     * radio. The outcome comes back later as a broadcast to the ringtone receiver.
     */
    private void setAudioAsRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem track = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    track = playlist.getItem(position);
                }

                if (track != null) {
                    if (track.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent setRingtoneService = new Intent(this, SetRingtoneService.class);
                        setRingtoneService.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", track);
                        setRingtoneService.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneService.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneService);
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
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist. maxAgeMillisecs is passed through
     * unchanged as the MAX_AGE extra: onCreate passes 0 when track info is showing or pending and
     * 86400000 otherwise, the same value onRestart spells out as one day. The answer arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylistFromFile(long maxAgeMillisecs) {
        Intent loadIntent = new Intent("com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.action.LOAD", null, this, Radio72164_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72164_playlist.json");
        loadIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(loadIntent);
    }

    /**
     * Shows the current playlist in the list. The adapter is created on first use and otherwise
     * has its playlist swapped, and then the list scrolls to the place saveListState stored. A
     * null list makes this a no-op.
     */
    void updateListView(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio72164);
                setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                // Restores the first visible row and its pixel offset. Missing keys default to 0
                // and 0, which puts the list at the top.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // A pending sync starts track 0 when the service is idle, or when it is stopped on
            // another playlist. The flag is cleared in either case, so the check runs once.
            if (pendingSeekSync && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean serviceUsesMyPlaylist = playlist.isSameAs(servicePlaylist);

                if (audioService.isIdle() || (audioService.isStopped() && !serviceUsesMyPlaylist)) {
                    playTrack(0);
                }
                pendingSeekSync = false;
            }
        }
    }

    /**
     * Called when a metadata fetch finishes. It drops the task and the pending track, then posts a
     * runnable carrying the track and metadata to the handler, so the follow-up runs on the
     * handler's thread.
     */
    void postTrackInfo(AudioItem track, final StreamMetadata metadata) {
        infoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            final AudioItem trackFinal = track;
            handler.post(new PlayTrackRunnable23(this, trackFinal, metadata));
        }
    }

    // Fills the track info fields from the stream metadata.
    void setTrackInfo(AudioItem track, StreamMetadata metadata) {
        // track must be non-null, because both branches read its title. Null metadata and the
        // empty instance get only the title and a blank server section. Other metadata puts the
        // song title two line separators below the track title, and lists status, listeners, peak,
        // maximum and bitrate on separate lines.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = track.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = track.getTitle();
            }
            // A non-zero status reads as online and zero as offline. Current and unique listeners
            // share one line.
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
        }
        else {
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied, so onPrepareDialog hides those three
        // sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.getDescription();
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, which may be separate
     * objects, then stores it under PLAYLIST_MODE. The toast appears only for a non-empty message;
     * the options menu passes null to suppress it.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * Follows the same pattern for repeat mode: the service, the local playlist, then REPEAT_MODE
     * in preferences. onClick reads REPEAT_MODE back to choose the next step, so the stored value
     * must be written for the indicator to advance.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * Shows exactly one of play and pause. Pause appears only when the argument is true and the
     * service is playing this playlist. The receiver passes true for Preparing and Playing, and
     * refreshPlaybackUi passes isPlaying. Buttons are looked up when first needed and then cached.
     */
    void updatePlayPauseButtons(boolean serviceHasPlaylist) {
        boolean showPause = serviceHasPlaylist && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and the file at the
     * service's path for that URI exists.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * True for a non-null string that differs from lastBadHtml. Null input yields false.
     */
    boolean hasNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    static boolean logServiceState() {
        return true;
    }

    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * position is used both as the playlist index and as the adapter position. A null adapter item
     * or a null service leaves only the index change. Otherwise the service gets this playlist and
     * a play intent for the index.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem track = (AudioItem) getListAdapter().getItem(position);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            // Auto-resume is turned off before an explicit play starts.
            audioService.setAutoResume(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", position);
            startService(playIntent);
            // Forces the title view to be looked up again on the next update.
            trackTitleView = null;
            // An unbound service is bound with the same play intent, and the UI refreshes after
            // connection. A bound service refreshes the UI at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
            }
            else {
                refreshPlaybackUi();
            }
        }
    }

    // Points the service at the given playlist, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service holds this activity's playlist object itself, the index is left
                // alone. When the service holds an unrelated playlist, the method returns without
                // touching the service. Otherwise the service's track is located in newPlaylist,
                // so the new list marks the same track.
                if (!servicePlaylist.isIdentical((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when its item still matches the playing item.
                    // For example, an index of 3 holding the playing track is reused, while -1 or
                    // a mismatch triggers a search by item and then by URI.
                    int position = servicePlaylist.getCurrentIndex();
                    if (position == -1 || !AudioItem.isSame(servicePlaylist.getItem(position), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            position = newPlaylist.indexOf(currentTrack);
                            if (position == -1) {
                                position = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        }
                        else {
                            position = -1;
                        }
                    }
                    // If both searches return -1, newPlaylist keeps its own current index.
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                // Copies the service's state, so the row indicators match what is playing.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service had no playlist, in which case newPlaylist is
            // installed with its index unchanged.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Reuses a single Toast, so repeated messages update one toast. Null or empty messages show
     * nothing.
     */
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
     * The time view is looked up once and cached. A layout without it makes this a no-op.
     */
    void setTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int RingtoneType) {
        String name = "";
        switch (RingtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + RingtoneType);
        }
        return name;
    }

    /**
     * Stores the text in statusText even when no title view exists, so it still reaches the saved
     * instance state.
     */
    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Requires both the service and a local playlist. The service's playlist must then match this
     * one by isSameAs, not necessarily by identity.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Does nothing until the time view has been found. Otherwise it stops the ticker and leaves
     * the time view visible.
     */
    void stopTimeBlinking() {
        if (ticker != null && currentTimeView != null) {
            ticker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE returns false.
     */
    private boolean hasTelephony() {
        boolean hasMSCDMA = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                hasMSCDMA = false;
            }
        }
        return hasMSCDMA;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. If the service has a current track, the text is its
     * now-playing line (skipped when empty or the no-track text) plus the URI if the track allows
     * it. Otherwise the text comes from the local playlist's current track through
     * formatTrackTitle. An empty result falls back to listening_to with the app title.
     */
    private Intent buildShareIntent() {
        Intent shareIntent = null;
        String musicText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                musicText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null && track.includeUriInShare()) {
                if (musicText.length() > 0) {
                    musicText += " ";
                }
                musicText += track.getUri();
            }
        }
        else {
            if (playlist != null) {
                if (playlist.getCurrentIndex() != -1) {
                    AudioItem track = playlist.getCurrentItem();
                    musicText = formatTrackTitle(track);
                }
            }
        }
        if (musicText.length() == 0) {
            musicText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }
        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, musicText);
        return shareIntent;
    }

    /**
     * Puts the spinner layout into the refresh item. Before the menu is built, the request is
     * parked in progressPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Puts progress back to zero and the time to 0:00. The seek bar is looked up lazily because
     * onStop clears it.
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
     * Removes the spinner and also drops any parked request, so a later menu build does not show
     * it.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Pulls the current state from the service, but only while the service plays this playlist. It
     * refreshes the title when the view was reset, the time from the position (-1 shows 0:00), a
     * position update one second out while playing, and the buttons.
     */
    final void refreshPlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is fetched only while trackTitleView is null, which playTrack and
                // onStop bring about by clearing it.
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
                    if (currentTimeView != null) {
                        // Schedules positionUpdater 1000 ms out. Without the time view, no update
                        // is scheduled.
                        currentTimeView.postDelayed(positionUpdater, 1000);
                    }
                }
            }
            else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the filename, so the playlist is placed in the manager's static slot
     * before the SAVE starts.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.action.SAVE", null, this, Radio72164_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72164_playlist.json");
        Radio72164_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Starts the ticker that blinks the time text. It is called when playback is paused.
     */
    void startTimeBlinking() {
        if (ticker != null) {
            ticker.start();
        }
    }

    /**
     * Builds a fresh playlist and hands it to the manager, which expands it, saves it and answers
     * with PLAYLIST_EXPANDED or an ERROR status. The receiver then installs the result and hides
     * the spinner started here.
     */
    final void expandPlaylist() {
        // Starts the playlist manager to expand the playlist and save it afterwards.
        Intent startIntent = new Intent("com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio72164_PlaylistManager.class);
        PlaylistMode mode = getPlaylistMode();
        // The playlist comes from the fixed source with automatic expansion, the current playlist
        // mode and repeat OFF. It travels through the manager's static slot, while the track
        // arrays travel as resource ids.
        Playlist newPlaylist = new PlaylistBuilder(this).setSource("Radio72164/radio_playlist_241568_130378_72164").setExpandMode(
                ExpandMode.AUTOMATIC).setPlaylistMode(mode).setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio72164_PlaylistManager.setCurrentPlaylist(newPlaylist);
            startIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio72164_track_files);
            startIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio72164_track_titles);
            startIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio72164_track_descriptions);
            startIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio72164_track_types);
            startIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72164_playlist.json");
            startIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(startIntent);
            showRefreshProgress();
        }
        else {
            // If no playlist could be built, a toast is shown and the list redraws with the
            // existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Returns the playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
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
     * Stores the first visible row and its pixel top in the activity's own preferences; the top is
     * 0 when no row is laid out. updateListView restores these values. The playlist's state name
     * and current index are saved alongside.
     */
    private void saveListState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
        super.onActivityResult(reqCode, resultCode, intent);
    }

    /**
     * LifecycleHelper reacts before the default back handling.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes control clicks by view id. Prev and next go to the service only while it plays this
     * playlist. Otherwise they move the local playlist's index and redraw the list, and a missing
     * playlist gets a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always re-sends this playlist, so the service switches to it if it held
                    // another. The index is the current one, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                }
                else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Toggles shuffle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                // SEQUENTIAL.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Steps from the stored repeat mode: off, one track, all tracks, then off again.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // A missing REPEAT_MODE key reads as OFF. A stored value that is not a RepeatMode
                // name makes valueOf throw before this switch.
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

                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the list position and the group carries the action. listOffset turns the
     * position into a playlist index. An id of -1 and any unknown group go to the superclass.
     * Every known group returns true, even when its guards skip the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            int group = item.getGroupId();
            switch (group) {
                case RINGTONE_GROUP_ID:
                    if (ringtoneEnabled) {
                        setAudioAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case NOTIFICATION_GROUP_ID:
                    if (notificationEnabled) {
                        setAudioAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case ALARM_GROUP_ID:
                    if (alarmEnabled) {
                        setAudioAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                // Shares the selected row's track rather than the one playing. An empty text falls
                // back to the app title.
                case SHARE_GROUP_ID:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(index);
                            if (track != null) {
                                String musicText = formatTrackTitle(track);
                                if (musicText.length() == 0) {
                                    musicText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, musicText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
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

                // Stores the track and opens the progress dialog. onPrepareDialog starts the
                // actual fetch.
                case TRACK_INFO_GROUP_ID:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            track.getTrackType().isLiveStream();
                            pendingTrackItem = track;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;

                // Both play groups start the chosen row immediately.
                case PLAY_START_GROUP_ID:
                    playTrack(index);
                    break;

                case PLAY_NEXT_GROUP_ID:
                    playTrack(index);
                    break;

                // Caching applies only to cacheable tracks that are not live streams. The bound
                // service is used when available; otherwise the service is started by intent with
                // AUTOPLAY true. BEGIN_CACHE below differs only in passing false in both places.
                case BEGIN_CACHE_AND_PLAY_GROUP_ID:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            if (track.isCacheable()) {
                                if (!track.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(track.getUri(), false, true);
                                    }
                                    else {
                                        Intent startCaching = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        startCaching.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", track.getUri());
                                        startCaching.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
                                        startService(startCaching);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case BEGIN_CACHE_GROUP_ID:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            if (track.isCacheable()) {
                                if (!track.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(track.getUri(), false, false);
                                    }
                                    else {
                                        Intent startCaching = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        startCaching.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", track.getUri());
                                        startCaching.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
                                        startService(startCaching);
                                    }
                                }
                            }
                        }
                    }
                    break;

                // Cancelling needs the bound cache service and does nothing while it is unbound.
                case CANCEL_CACHE_GROUP_ID:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;

                // Falls back to a DELETE intent when the cache service is not bound.
                case DELETE_CACHE_GROUP_ID:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(track.getUri());
                            }
                            else {
                                Intent deleteIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", track.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                // Pause and stop act only on the current row of a playlist the service is playing.
                // Other rows do nothing.
                case PAUSE_ONLY_GROUP_ID:
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean serviceUsesMyPlaylist = playlist.isSameAs(servicePlaylist);
                        if (serviceUsesMyPlaylist && playlist.isCurrentIndex(index)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            Intent playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(playIntent);
                        }
                    }
                    break;

                case STOP_PLAYBACK_GROUP_ID:
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean serviceUsesMyPlaylist = playlist.isSameAs(servicePlaylist);
                        if (serviceUsesMyPlaylist && playlist.isCurrentIndex(index)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            Intent playIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(playIntent);
                        }
                    }
                    break;

                // For the current row of the playing playlist, this clears the service's position
                // and resets the row's cache progress. For other rows, it resets only the cache
                // progress, and only when the cache service is bound. The list redraws whenever
                // either branch ran.
                case RETRY_GROUP_ID:
                    if (audioService != null && playlist != null) {
                        boolean updateListView = false;
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean serviceUsesMyPlaylist = playlist.isSameAs(servicePlaylist);
                        if (serviceUsesMyPlaylist && playlist.isCurrentIndex(index)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.clearPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            updateListView = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            updateListView = true;
                        }
                        if (updateListView) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the layout and controls, restores dialog and title state from savedState, and then
     * obtains the playlist. If the manager is busy, the playlist arrives later by broadcast.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.audio_list);
        // Inflates the radio control bar into the stub. If inflation yields no view, the stub is
        // hidden.
        ViewStub buttonBarStub = (ViewStub) findViewById(R.id.music_controls);
        if (buttonBarStub != null) {
            buttonBarStub.setLayoutResource(R.layout.radio_controls);
            buttonBarStub.setInflatedId(-1);
            View buttonBar = buttonBarStub.inflate();
            if (buttonBar != null) {
                TextView trackTitle = (TextView) buttonBar.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // A colour string the parser rejects leaves the default text colour.
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) { }
                }
            }
            else {
                buttonBarStub.setVisibility(View.GONE);
            }
        }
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

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false, gridHelper.lookup(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor((int) 0x7F333333);
        }

        // Becomes true when the info dialog was showing or a fetch was pending. It makes the
        // playlist load pass age 0.
        boolean trackInfoPending = false;
        if (savedState != null) {
            showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            trackInfoPending = showingTrackInfo;
            // Keys here must match the ones onSaveInstanceState writes.
            lastBadHtml = savedState.getString("LastBad7Html");
            String stuff = "got mLastBad7Html: " + lastBadHtml;
            pendingTrackItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
            trackInfoPending = trackInfoPending || (pendingTrackItem != null);
            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");
            trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            statusText = savedState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }
        pendingSeekSync = false;

        // If the manager is idle, an expandable playlist is loaded from its file, and a fixed one
        // is built from resource arrays and shown at once. If the manager is busy, only the flags
        // are set and the spinner is shown during expansion, because its pending broadcast will
        // deliver the playlist.
        if (!Radio72164_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio72164_track_types, R.array.Radio72164_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Passes 0 while track info is showing or pending and 86400000 otherwise, the
                // value onRestart writes as one day.
                long maxPlaylistAge = (showingTrackInfo || trackInfoPending) ? 0 : 86400000;
                loadPlaylistFromFile(maxPlaylistAge);
            }
            else {
                playlist = new PlaylistBuilder(this)
                        .setSource("Radio72164/radio_playlist_241568_130378_72164")
                        .setTracks(this, R.array.Radio72164_track_files, R.array.Radio72164_track_titles, R.array.Radio72164_track_descriptions, R.array.Radio72164_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();
                updateListView(listView);
            }
        }
        else {
            if (savedState == null) {
                // Without saved state, both flags are recomputed from the resource arrays. With
                // saved state, the restored values stand.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio72164_track_types, R.array.Radio72164_track_files);
            }
            if (Radio72164_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // While this screen is in front, the hardware volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.showEulaIfNeeded(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Item ids are list positions. The header shows the track title when the track exists. Nothing
     * is added for an invalid index or a missing playlist, and the ringtone entry also requires
     * telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int playlistPosition = -1;
        int listItemPosition = -1;
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on the menu coming from the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        playlistPosition = info.position + listOffset;
        listItemPosition = info.position;
        if (playlist != null && playlist.isValidIndex(playlistPosition)) {
            AudioItem track = playlist.getItem(playlistPosition);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                menu.add(TRACK_INFO_GROUP_ID, listItemPosition, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(RINGTONE_GROUP_ID, listItemPosition, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(NOTIFICATION_GROUP_ID, listItemPosition, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(ALARM_GROUP_ID, listItemPosition, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_GROUP_ID, listItemPosition, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates each dialog once. Per-show content is filled in onPrepareDialog, and the track info
     * dialog keeps its inflated view in trackInfoView for that purpose.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case ABOUT_DIALOG:
                dialog	= AboutDialog.createAboutDialog(this);
                break;

            case GETTING_TRACK_INFO_DIALOG:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling the progress dialog reports to a listener that holds this activity.
                pd.setOnCancelListener(new CancelTaskDialogListener3(this));
                break;

            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this))
                        .setOnCancelListener(new CancelDismissListener2(this))
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the radio menu and wires or removes the share action, then adds the default menu.
     * The refresh item is kept only when needRefreshAction is set, and a spinner requested earlier
     * is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The share intent is built once, at menu creation, from the playback state at
                // that moment.
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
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
     * Cancels a running info task and drops references to the service, the pending track and the
     * album art images.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Plays the tapped row, converted to a playlist index with listOffset. A negative index is
     * ignored.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int realPosition = listOffset + position;
        if (realPosition >= 0) {
            playTrack(realPosition);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Saves the scroll position and playlist state on every pause, so updateListView can restore
     * them later.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * Items handled here return true. Shuffle items, repeat items without a playlist, and unknown
     * items are then offered to ActionBarHelper and finally to the superclass. For example,
     * shuffle_mode_on changes the mode and still passes the item on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;

            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                break;

            case R.id.refresh:
                saveListState();
                expandPlaylist();
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                success = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                success = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    success = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    success = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    success = false;
                }
                break;

            // Scrolls to the current track. A missing playlist or an invalid index falls through
            // to the toast.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int current = playlist.getCurrentIndex();
                    if (playlist.isValidIndex(current)) {
                        getListView().setSelection(current - listOffset);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            default:
                success = false;
                break;
        }

        if (!success) {
            success = ActionBarHelper.handleMenuItem(this, item);
            if (!success) {
                success = super.onOptionsItemSelected(item);
            }
        }
        return success;
    }

    /**
     * Runs on each showing of a dialog. For track info, it fills each section and hides its
     * heading, divider and text when the value is empty. For the progress dialog, it starts the
     * fetch that fits the track type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case TRACK_INFO_DIALOG:
                // Nothing is filled unless showingTrackInfo is set and the dialog view exists.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        }
                        else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
                    View artistSpacer = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistLabel != null) {
                            artistLabel.setVisibility(View.VISIBLE);
                        }
                        if (artistSpacer != null) {
                            artistSpacer.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistLabel != null) {
                            artistLabel.setVisibility(View.GONE);
                        }
                        if (artistSpacer != null) {
                            artistSpacer.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    View albumLabel = trackInfoView.findViewById(R.id.album_heading);
                    View albumSpacer = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumLabel != null) {
                            albumLabel.setVisibility(View.VISIBLE);
                        }
                        if (albumSpacer != null) {
                            albumSpacer.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumLabel != null) {
                            albumLabel.setVisibility(View.GONE);
                        }
                        if (albumSpacer != null) {
                            albumSpacer.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }

                    View yearLabel = trackInfoView.findViewById(R.id.year_heading);
                    View yearSpacer = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearLabel != null) {
                            yearLabel.setVisibility(View.VISIBLE);
                        }
                        if (yearSpacer != null) {
                            yearSpacer.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearLabel != null) {
                            yearLabel.setVisibility(View.GONE);
                        }
                        if (yearSpacer != null) {
                            yearSpacer.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastSpacer = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastLabel != null) {
                            shoutcastLabel.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastSpacer != null) {
                            shoutcastSpacer.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastLabel != null) {
                            shoutcastLabel.setVisibility(View.GONE);
                        }
                        if (shoutcastSpacer != null) {
                            shoutcastSpacer.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionSpacer = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionLabel != null) {
                            descriptionLabel.setVisibility(View.VISIBLE);
                        }
                        if (descriptionSpacer != null) {
                            descriptionSpacer.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollRunnable2(this, scrollView));
                            }
                        }
                    }
                    else {
                        if (descriptionLabel != null) {
                            descriptionLabel.setVisibility(View.GONE);
                        }
                        if (descriptionSpacer != null) {
                            descriptionSpacer.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            // A live stream fetches stream metadata from its URI, unless the URI equals
            // lastBadHtml, in which case empty metadata is posted at once. An asset opens from the
            // playlist folder, or from the asset root when the folder is null or empty. Any other
            // track loads from its URL.
            case GETTING_TRACK_INFO_DIALOG:
                AudioItem track = pendingTrackItem;
                if (track != null) {
                    if (track.getTrackType().isLiveStream()) {
                        String url = track.getUri();
                        if (hasNewBadHtml(url)) {
                            pendingTrackItem = track;
                            TrackErrorListener2 listener = new TrackErrorListener2(this, track);
                            infoTask = new MetadataFetchTask(listener);
                            ((MetadataFetchTask) infoTask).execute(url);
                        }
                        else {
                            postTrackInfo(track, StreamMetadata.empty());
                        }
                    }
                    else {
                        pendingTrackItem = track;
                        TrackInfoCallback23 callback = new TrackInfoCallback23(this, track);
                        String url = track.getUri();
                        if (track.isAsset()) {
                            infoTask = new MetadataExtractTask(callback);
                            try {
                                String assetFilename;
                                String folder = playlist != null ? playlist.getFolder() : null;
                                if (folder == null || "".equals(folder)) {
                                    assetFilename = url;
                                }
                                else {
                                    assetFilename = folder + "/" + url;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(assetFilename);
                                ((MetadataExtractTask) infoTask).execute(afd);
                            } catch (IOException exception) {
                                // If the asset cannot be opened, the task and the pending track
                                // are cleared and TrackLoadRunnable2 is posted for the track.
                                exception.printStackTrace();
                                infoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    final AudioItem trackFinal = track;
                                    handler.post(new TrackLoadRunnable2(this, trackFinal));
                                }
                            }
                        }
                        else {
                            infoTask = new UrlLoadTask(callback);
                            ((UrlLoadTask) infoTask).execute(url);
                        }
                    }
                }
                else {
                    // Without a pending track, UnableToGetTrackInfoToast2 is posted to the
                    // handler.
                    if (handler != null) {
                        handler.post(new UnableToGetTrackInfoToast2(this));
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, resumes according to the manager's stored status. EXPANDED runs
     * expansion again, SAVED reloads the file with a one-day age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Radio72164_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                long maxPlaylistAge = 24 * 60 * 60 * 1000;	// Millisecs = 1 day
                loadPlaylistFromFile(maxPlaylistAge);
            }
        }
    }

    /**
     * Holds the list state until onResume applies it to the list view.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        listState = savedState.getParcelable("listState");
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

    /**
     * Marks the instance as retained. onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back, under the same keys. The dialog's scroll offset is
     * refreshed from its scroll view only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Refreshes the theme and the play mode, binds the audio service unless it is bound or a bind
     * is pending, and always binds the cache service. It then registers each receiver not yet
     * registered and pulls the current playback state.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.refreshTheme(actionBar, themeId);

        mediaType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind uses the START action. BIND_AUTO_CREATE creates the service if needed.
            Intent playIntent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
            bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Bound on every start with no flag, which pairs with the unconditional unbind in onStop.
        bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is null-checked, so it is never registered twice. onStop nulls them, which
        // allows registration again on the next start.
        if (audioServiceReceiver == null) {
            IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio72164$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioIntentFilter);
            }

        }
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio72164$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringtoneIntentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerIntentFilter = new IntentFilter("com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio72164$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
            }
        }
        // Catches up on state the receivers missed while they were unregistered.
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache sync task, unbinds both services and unregisters all receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio72164_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        unbindService(cacheConnection);
        if (serviceBound) {
            unbindService(audioConnection);
            // Clearing both flags lets the next onStart bind again.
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
        // Cached views are cleared, so they are looked up afresh. Clearing trackTitleView also
        // makes refreshPlaybackUi fetch the title again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
