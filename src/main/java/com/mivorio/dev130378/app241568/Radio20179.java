/*
 * Runs the radio station screen. It is a list activity that shows the station playlist, drives an
 * AudioService for playback and an AudioCacheService for downloads, and reflects their state in a
 * title, time text, seek bar and play/pause buttons. onStart binds both services and registers
 * three broadcast receivers, which write back into this activity's package-private fields; onStop
 * saves the playlist when needed and releases services and receivers. The playlist is either built
 * directly from resource arrays or, when expandable, loaded, expanded and saved by
 * Radio20179_PlaylistManager, with the Playlist object passed through that manager's static
 * current-playlist slot. Playback commands are startService intents that use the action strings
 * the bound service reports.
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
 * Acts as the click listener for the playback buttons; onClick also handles the previous, next,
 * shuffle and repeat views by id.
 */
public class Radio20179 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Text shown by the track-info dialog, id 2. setTrackInfo fills these strings, onPrepareDialog
     * displays them, and onSaveInstanceState carries them across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the track-info dialog, captured in onSaveInstanceState only while
     * the dialog is shown.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * Item whose track info is being fetched. It is set when the track-info context entry is
     * chosen, read by onPrepareDialog for dialog 3, and cleared by postTrackInfo, a failed asset
     * open or onDestroy.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task, cancelled in onDestroy.
     */
    LoadTask fetchTask;
    /**
     * Compared by isNewTrack against a stream URI; when they match, the stream fetch is skipped
     * and empty metadata is shown. Saved under "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * Restored in onCreate, where a true value also makes the playlist reload use a max age of 0;
     * onPrepareDialog fills dialog 2 only while it is set.
     */
    boolean showingTrackInfo;

    /**
     * Background task that onStop cancels and clears.
     */
    private CacheSyncTask22 loadTask;

    /**
     * Playlist shown in the list; the service may hold this object or another one, and the two are
     * compared with isSameAs.
     */
    Playlist playlist;
    CacheMap cacheMap;
    /**
     * Set when the activity hands over a non-configuration instance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * -1 until onCreate resolves the theme id through ActionBarHelper.
     */
    int actionBarStyle = -1;

    /**
     * When set, setupListAdapter starts track 0 if the service is idle or stopped on another
     * playlist; onCreate resets it to false.
     */
    boolean needsSync;
    /**
     * Whether the playlist comes through Radio20179_PlaylistManager; it decides loading in
     * onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes the
     * item.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a request for refresh progress made before the refresh item exists, so
     * onCreateOptionsMenu can show the progress once it finds the item.
     */
    private boolean showProgressOnReady;
    private MenuItem refreshMenuItem;
    /**
     * Added to a list row position to get a playlist index, and subtracted when scrolling to the
     * current track.
     */
    private int listOffset;
    /**
     * Rotation read from the default display at the end of onCreate; -1 until then.
     */
    private int displayRotation;

    /**
     * Replaced in onStart by the default play mode from PodcastPreferences.
     */
    private PlayerType streamMode = PlayerType.STREAM;

    /**
     * Single toast reused by showToast, so a new message replaces the text of the one already
     * made.
     */
    private Toast toast = null;

    /**
     * Bound playback service; it is null until connected and again after onDestroy, so each use
     * checks for null.
     */
    AudioService audioService;
    /**
     * Bound cache service; when it is null, download and delete requests go to AudioCacheService
     * as intents instead.
     */
    AudioCacheService cacheService;

    private ServiceConnection playerConnection;
    private ServiceConnection cacheConnection;

    /**
     * serviceConnected and serviceBinding together keep onStart and playTrack from binding the
     * player twice; onStop resets both after unbinding.
     */
    boolean serviceConnected;
    private boolean serviceBinding;
    boolean cacheBound;
    /**
     * Context-menu switches: the ringtone, notification and alarm entries start disabled and
     * sharing starts enabled. shareAvailable decides whether the options menu keeps its share
     * item.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareAvailable;
    boolean timeHidden;

    private Radio20179$AudioServiceReceiver audioReceiver;
    private Radio20179$SetRingtoneReceiver ringtoneReceiver;
    private Radio20179$PlaylistManagerReceiver playlistReceiver;

    /**
     * Created in the constructor, so runnables posted to it run on the thread that built the
     * activity.
     */
    private final Handler handler;

    /**
     * Cached title view; playTrack and onStop set it to null so that updateNowPlaying writes the
     * title again.
     */
    private TextView trackTitleView;

    /**
     * Cached time view, also used to post progressUpdater.
     */
    TextView timeCurrentView;

    private ImageView albumArtView;
    /**
     * Cached seek bar, cleared in onStop and looked up again by the state receiver.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Posted one second later by updateNowPlaying while the service is playing.
     */
    Runnable progressUpdater;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing so it can be saved and
     * restored.
     */
    String statusText;

    private static boolean debugEnabled = true;

    /**
     * Returns the static debugEnabled flag, which starts as true.
     */
    static boolean getServiceFlags() {
        return debugEnabled;
    }

    /**
     * List view state saved in onSaveInstanceState, picked up in onRestoreInstanceState, and
     * applied once in onResume.
     */
    private Parcelable listState;

    /**
     * Started when playback pauses and stopped on the stop, play and prepare states.
     */
    ProgressTicker ticker;

    /**
     * Shared lookup that onCreate uses to find the "button_grid" resource for the home button.
     */
    private static ResourceLookup resourceResolver = new ResourceLookup();

    /**
     * Only wiring that needs no views happens here: the two service connections, the handler, the
     * ticker and the progress runnable, each given this activity.
     */
    public Radio20179() {

        super();
        playerConnection = new AudioServiceConnection4(this);
        cacheConnection = new CacheServiceConnection6(this);
        serviceConnected = false;
        serviceBinding = false;
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareEnabled = true;
        shareAvailable = false;
        timeHidden = false;
        handler = new Handler();
        displayRotation = -1;
        ticker = new ProgressTicker(new BlinkRunnable3(this));
        progressUpdater = new ProgressUpdateRunnable2(this);

    }

    /**
     * Builds the "listening to" share text for one item. With a title, any non-empty song name,
     * album and artist follow in brackets, comma-separated and in that order, and the URI follows
     * when the item allows it. For example, title "Morning", song "Intro", empty album and artist
     * "Band" give "Morning (Intro, Band)". Without a title the URI stands alone, and a null item
     * gives an empty string. The result is always wrapped in the listening_to format.
     */
    private String getNowPlayingText(AudioItem item) {

        String msg;

        msg = "";

        if (item != null) {

            msg = item.getTitle();
            // An empty title falls back to the URI, and the bracketed details are then skipped.
            if (msg == null || msg.length() <= 0) {

                String uri = item.getUri();
                msg = (uri != null && uri.length() > 0)
                        ? item.getUri()
                        : "";

            } else {

                String composer = item.getSongName();
                String conductor = item.getAlbum();
                String orchestra = item.getArtist();
                boolean hasComposer = (composer != null && composer.length() > 0);
                boolean hasConductor = (conductor != null && conductor.length() > 0);
                boolean hasOrchestra = (orchestra != null && orchestra.length() > 0);

                if (hasComposer || hasConductor || hasOrchestra) {

                    msg += " (";
                    if (hasComposer) {

                        msg += composer;
                        if (hasConductor) {
                            msg += ", " + conductor;
                        }
                        if (hasOrchestra) {
                            msg += ", " + orchestra;
                        }

                    } else if (hasConductor) {

                        msg += conductor;
                        if (hasOrchestra) {
                            msg += ", " + orchestra;
                        }

                    } else if (hasOrchestra) {

                        msg += orchestra;

                    }

                    msg += ")";

                }

                // Appended after the closing bracket with a leading space.
                msg += (item.includeUriInShare())
                        ? " " + item.getUri()
                        : "";

            }

        }

        return getString(R.string.listening_to, msg);

    }

    /**
     * Checks run in order: storage mounted, playlist present, index valid, not a live stream, and
     * for TYPE_RINGTONE a phone radio present. The first failure shows a toast. Otherwise the
     * item, the playlist folder and the type go to SetRingtoneService.
     */
    private void setItemAsRingtone(int position, int type) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            if (playlist != null) {

                AudioItem item = null;
                if (playlist.isValidIndex(position)) {

                    item = playlist.getItem(position);

                }
                if (item != null) {

                    // Live streams are refused for every ringtone type.
                    if (item.getTrackType().isLiveStream()) {

                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG)
                                .show();

                    } else if ((!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE)) {

                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();

                    } else {

                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);

                    }

                } else {

                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();

                }

            } else {

                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();

            }

        } else {

            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG)
                    .show();

        }

    }

    /**
     * Asks Radio20179_PlaylistManager to load the saved "Radio20179_playlist.json" playlist,
     * passing how old in milliseconds a saved copy may be; onCreate and onRestart pass 86400000,
     * which is one day. The outcome is handled by the loaded and not-loaded branches of
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {

        Intent intent = new Intent(
                "com.mivorio.dev130378.app241568.Radio20179.PlaylistManager.action.LOAD",
                null, this, Radio20179_PlaylistManager.class
        );

        intent.putExtra(
                "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
                "Radio20179_playlist.json"
        );
        intent.putExtra(
                "com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis
        );
        startService(intent);

    }

    /**
     * Binds the list to the current playlist. The first call creates a PlaylistAdapter, and later
     * calls swap the playlist into the existing adapter. It then restores the scroll from
     * "listIndex" and "listTop", written by savePlayerState, and starts track 0 once if needsSync
     * is set. A null list view skips everything.
     */
    void setupListAdapter(ListView listView) {

        if (listView != null) {

            if (getListAdapter() == null) {

                setListAdapter(new PlaylistAdapter(
                        this, playlist, R.layout.audio_list_row_radio20179));

            } else {

                PlaylistAdapter adapter;

                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {

                    adapter.setPlaylist(playlist);

                }

            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {

                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // Uses getListView rather than the parameter. listIndex 7 with listTop -30 places
                // row 7 thirty pixels above the top edge.
                getListView().setSelectionFromTop(listIndex, listTop);

            }

            if (needsSync && playlist != null && audioService != null) {

                boolean inPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // A stopped service on this same playlist is left alone. An idle service, or a
                // stopped one on another playlist, starts this playlist at track 0.
                if (audioService.isIdle()
                        || (audioService.isStopped() && !inPlaylist)) {

                    playTrack(0);

                }

                // Cleared only when the playlist and the service were both available, so a later
                // call retries otherwise.
                needsSync = false;

            }

        }

    }

    /**
     * Called with a finished fetch result. It clears the fetch state first so a new request can
     * start, then posts PlayTrackRunnable3 with the result to the handler's thread.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {

        fetchTask = null;
        pendingItem = null;

        if (handler != null) {

            handler.post(new PlayTrackRunnable3(this, item, metadata));

        }

    }

    /**
     * Fills the track-info strings from the item and, for streams, from its metadata. The
     * comparison with StreamMetadata.empty() is by reference, so only that shared instance counts
     * as no metadata. With a song title, the title becomes the item title, a blank line and the
     * song title. The stream block lists online or offline status, current and unique listeners,
     * peak, maximum and bitrate on five lines. The item must not be null.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {

        if (metadata != null && metadata != StreamMetadata.empty()) {

            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {

                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();

            } else {

                trackInfoTitle = item.getTitle();

            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();

        } else {

            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";

        }

        // Artist, album and year are always cleared, so onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();

    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the service maps that URI to.
     */
    boolean isCached(String uri) {

        return (cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists());

    }

    // Keeps the service on its current track when the displayed playlist is replaced
    void syncServicePlaylist(Playlist newPlaylist) {

        // Does nothing without a bound service or a new playlist. When the service has no old
        // playlist, the new one is simply handed over.
        if (audioService != null && newPlaylist != null) {

            Playlist oldPlaylist;

            oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {

                // At the receiver's call sites playlist already holds newPlaylist, so an identical
                // service playlist only needs the state copy below.
                if (!oldPlaylist.isIdentical(playlist)) {

                    // A service playing an unrelated playlist keeps it, and returning here skips
                    // the hand-over entirely.
                    if (!oldPlaylist.isSameAs(newPlaylist)) {

                        return;

                    }

                    int index = oldPlaylist.getCurrentIndex();
                    // The old index is kept when it still points at the service's current item;
                    // otherwise that item is searched in the new playlist, first by equality and
                    // then by URI. For example, if old index 2 holds X and the service plays X,
                    // index 2 is used. If the service plays Y, found at 5 in the new list, index 5
                    // is used.
                    if (index == -1
                            || !AudioItem.isSame(
                            oldPlaylist.getItem(index),
                            audioService.getCurrentItem())) {

                        AudioItem oldItem;
                        oldItem = audioService.getCurrentItem();
                        if (oldItem != null) {

                            index = newPlaylist.indexOf(oldItem);
                            if (index == -1) {

                                index = newPlaylist.indexOfUri(oldItem.getUri());

                            }

                        } else {

                            index = -1;

                        }

                    }
                    // An index that isValidIndex rejects, such as -1, leaves the new playlist's
                    // own current index in place.
                    if (newPlaylist.isValidIndex(index)) {

                        newPlaylist.setCurrentIndex(index);

                    }

                }
                // Copies the service's playback state onto the new playlist before the service
                // receives it.
                newPlaylist.setPlaybackState(audioService.getState());

            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();

        }

    }

    /**
     * Applies the mode to the displayed playlist and to the service's playlist, which may be a
     * different object. It then stores the mode name under PLAYLIST_MODE in the shared
     * "AudioActivity" preferences. The menu items pass a null message, so only the shuffle
     * indicator shows a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {

        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (playlist != null) {

            playlist.setPlaylistMode(mode);

        }

        Playlist servicePlaylist = (audioService != null)
                ? audioService.getPlaylist()
                : null;

        if (servicePlaylist != null) {

            servicePlaylist.setPlaylistMode(mode);

        }

        prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {

            editor = prefs.edit();
            if (editor != null) {

                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the value is stored before the method returns.
                editor.commit();

            }

        }

        if (message != null && message.length() > 0) {

            showToast(message);

        }

    }

    /**
     * Same pattern for repeat: the service, the displayed playlist, then REPEAT_MODE in the shared
     * preferences. The repeat indicator in onClick reads this key to choose the next mode, so
     * without this write the cycle would not advance.
     */
    private void setRepeatMode(RepeatMode mode, String message) {

        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (audioService != null) {

            audioService.setRepeatMode(mode);

        }

        if (playlist != null) {

            playlist.setRepeatMode(mode);

        }

        prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {

            editor = prefs.edit();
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
     * Exactly one of play and pause is visible: pause only while the service plays this activity's
     * playlist, and play otherwise. Both views are looked up lazily because they may not be found
     * yet.
     */
    void updatePlayPauseButtons(boolean playing) {

        boolean show;

        show = (playing && isServicePlayingPlaylist());
        if (playButton == null) {

            playButton = (ImageButton) findViewById(R.id.play);

        }
        if (playButton != null) {

            playButton.setVisibility((show) ? View.GONE : View.VISIBLE);

        }
        if (pauseButton == null) {

            pauseButton = (ImageButton) findViewById(R.id.pause);

        }
        if (pauseButton != null) {

            pauseButton.setVisibility((show) ? View.VISIBLE : View.GONE);

        }

    }

    /**
     * True for a non-null string that differs from lastBadHtml; onPrepareDialog passes the stream
     * URI.
     */
    private boolean isNewTrack(String html) {

        return (html != null && !html.equals(lastBadHtml));

    }

    /**
     * Marks the position as current. If the service is bound and the adapter has an item at that
     * position, it gives the service this playlist, turns off auto-resume, and sends the service's
     * play action with TRACK_INDEX. The list adapter must already be set. Without a service the
     * index still moves, but nothing plays.
     */
    void playTrack(int position) {

        if (playlist != null) {

            playlist.setCurrentIndex(position);

        }
        if (getListAdapter().getItem(position) != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", position);
            startService(intent);
            // Makes updateNowPlaying, whether called here or after binding, set the title again
            // for the new track.
            trackTitleView = null;
            // If not yet connected, the same intent is used to bind so the activity gets the
            // service reference; serviceBinding keeps onStart from binding again in the meantime.
            if (!serviceConnected) {

                serviceBinding = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);

            } else {

                updateNowPlaying();

            }

        }

    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String message) {

        if (message != null && message.length() > 0) {

            if (toast == null) {

                toast = Toast.makeText(
                        this, "",
                        Toast.LENGTH_SHORT);

            }

            if (toast != null) {

                toast.setText(message);
                toast.show();

            }

        }

    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other type throws
     * IllegalArgumentException, so callers pass only the three handled types.
     */
    private String getRingtoneTypeName(int type) {

        String name;

        switch (type) {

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
                throw new IllegalArgumentException("Invalid type: " + type);

        }

        return name;

    }

    /**
     * Looks up the time view once, and does nothing when the layout lacks it.
     */
    void setTimeText(String text) {

        if (timeCurrentView == null) {

            timeCurrentView = (TextView) findViewById(R.id.time_current);

        }
        if (timeCurrentView != null) {

            timeCurrentView.setText(text);

        }

    }

    /**
     * statusText is stored before the view check so the text survives in the saved state even
     * without a title view.
     */
    final void setTrackTitle(String text) {

        statusText = text;
        if (trackTitleView == null) {

            trackTitleView = (TextView) findViewById(R.id.track_title);

        }
        if (trackTitleView != null) {

            trackTitleView.setText(text);

        }

    }

    /**
     * Builds a playlist shell carrying the mode, repeat OFF and the owner class, and puts it in
     * the manager's static slot. It then asks the manager to fill the shell from the four resource
     * arrays and save it as "Radio20179_playlist.json". The refresh progress stays up until the
     * receiver's expanded or error branch hides it. When the builder returns null, a toast is
     * shown and the list is rebound to the existing playlist.
     */
    final void expandPlaylist() {

        Intent intent = new Intent(
                "com.mivorio.dev130378.app241568.Radio20179.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio20179_PlaylistManager.class);


        Playlist expandedPlaylist;

        PlaylistBuilder expander = new PlaylistBuilder(this);
        expandedPlaylist = expander
                .setSource("Radio20179/radio_playlist_241568_130378_20179")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();
        if (expandedPlaylist != null) {

            // The slot is filled before the request is sent; the receiver later reads the expanded
            // result back from the same slot.
            Radio20179_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra(
                    "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio20179_track_files
            );
            intent.putExtra(
                    "com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio20179_track_titles
            );
            intent.putExtra(
                    "com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio20179_track_descriptions
            );
            intent.putExtra(
                    "com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio20179_track_types
            );
            intent.putExtra(
                    "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
                    "Radio20179_playlist.json"
            );
            intent.putExtra(
                    "com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true
            );
            startService(intent);
            showRefreshProgress();

        } else {

            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            setupListAdapter(getListView());

        }

    }

    /**
     * The mode comes from the playlist, then the service, and falls back to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {

        PlaylistMode mode;

        mode = null;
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
     * Records the first visible row and its top offset in pixels for setupListAdapter, plus the
     * playlist's playback state and current index. A missing first child gives an offset of 0.
     * These values go to the activity's own preferences, not the shared "AudioActivity" ones used
     * for the modes.
     */
    private void savePlayerState() {

        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        int visibleItem;
        int top;

        visibleItem = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        top = (view == null) ? 0 : view.getTop();
        prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {

            editor = prefs.edit();
            if (editor != null) {

                editor.putInt("listIndex", visibleItem);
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
     * Gates the updates from the service: true when the service is bound and its playlist is the
     * same as the displayed one according to isSameAs.
     */
    final boolean isServicePlayingPlaylist() {

        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));

    }

    /**
     * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE makes this false, which
     * blocks ringtones.
     */
    private boolean isPhoneAvailable() {

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

    }

    /**
     * Builds a plain-text share intent. With a current track on the service, it uses the service's
     * now-playing text, unless that text is empty or the no-track string, plus the item URI when
     * allowed. Otherwise it uses the playlist's current item through getNowPlayingText. If that
     * yields nothing, the app title is shared in the listening_to format.
     */
    private Intent createShareIntent() {

        Intent intent = null;
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {

            String title = audioService.getNowPlayingText();
            if (title != null
                    && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {

                nowPlaying = getString(R.string.listening_to, title);

            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.includeUriInShare()) {

                if (nowPlaying.length() > 0) {

                    nowPlaying += " ";

                }
                nowPlaying += item.getUri();

            }

        } else {

            if (playlist != null && playlist.getCurrentIndex() != -1) {

                nowPlaying = getNowPlayingText(playlist.getCurrentItem());

            }

        }

        if (nowPlaying.length() == 0) {

            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarStyle));

        }

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return intent;

    }

    /**
     * Needs the refresh menu item; if the menu has not been created yet, the request is kept in
     * showProgressOnReady.
     */
    private void showRefreshProgress() {

        if (refreshMenuItem != null) {

            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressOnReady = false;

        } else {

            showProgressOnReady = true;

        }

    }

    /**
     * Also clears the flag, so a later menu creation does not show progress for a refresh that has
     * finished.
     */
    final void hideRefreshProgress() {

        if (refreshMenuItem != null) {

            refreshMenuItem.setActionView(null);

        }

        showProgressOnReady = false;

    }

    /**
     * Refreshes the controls from the service, and only while it plays this playlist. The title is
     * written only when trackTitleView is null, a state that playTrack and onStop set up. The time
     * shows the service position, or "0:00" when the position is -1 or there is no track.
     */
    final void updateNowPlaying() {

        if (audioService != null && isServicePlayingPlaylist()) {

            if (audioService.hasCurrentTrack()) {

                if (trackTitleView == null) {

                    setTrackTitle(audioService.getNowPlayingText());

                }

                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {

                    setTimeText(TimeFormatter.format(currentPosition));

                } else {

                    setTimeText("0:00");

                }

                if (audioService.isPlaying() && timeCurrentView != null) {

                    // Posted through the time view, so the updater runs on the UI thread about one
                    // second later.
                    timeCurrentView.postDelayed(progressUpdater, 1000);

                }

            } else {

                setTimeText("0:00");

            }

            updatePlayPauseButtons(audioService.isPlaying());

        }

    }

    /**
     * The playlist reaches the manager through its static slot, since the intent carries only the
     * filename, so the slot is set before the service starts.
     */
    final void savePlaylist() {

        Intent intent = new Intent(
                "com.mivorio.dev130378.app241568.Radio20179.PlaylistManager.action.SAVE",
                null,
                this,
                Radio20179_PlaylistManager.class
        );
        intent.putExtra(
                "com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
                "Radio20179_playlist.json");

        Radio20179_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);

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
     * Handles the transport views. Play gives the service this playlist and starts at its current
     * index, or 0 without a playlist; pause and stop send the service's actions. Previous and next
     * go through the service only when it plays this playlist. Otherwise they move the displayed
     * playlist's current item and redraw the list without starting playback.
     */
    @Override
    public void onClick(View view) {

        if (view != null) {

            int id = view.getId();
            if (id == R.id.play) {

                if (audioService != null) {

                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(
                            audioService.getPlayAction(), null, this, audioService.getClass()
                    );
                    intent.putExtra(
                            "com.mivorio.dev130378.app241568.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0
                    );
                    intent.putExtra(
                            "com.mivorio.dev130378.app241568.extra.PLAYER_TYPE",
                            3
                    );
                    startService(intent);

                }

            } else if (id == R.id.pause) {

                if (audioService != null) {

                    startService(new Intent(
                            audioService.getPauseAction(), null, this, audioService.getClass())
                    );

                }

            } else if (id == R.id.stop) {

                if (audioService != null) {

                    startService(new Intent(
                            audioService.getStopAction(), null, this, audioService.getClass())
                    );

                }

            } else if (id == R.id.prev) {

                if (isServicePlayingPlaylist()) {

                    startService(new Intent(
                            audioService.getPreviousAction(), null, this, audioService.getClass())
                    );

                } else if (playlist != null) {

                    playlist.previous();
                    BaseAdapter adapter;
                    adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {

                        adapter.notifyDataSetChanged();

                    }

                } else {

                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();

                }

            } else if (id == R.id.next) {

                if (isServicePlayingPlaylist()) {

                    startService(new Intent(
                            audioService.getNextAction(), null, this, audioService.getClass())
                    );

                } else if (playlist != null) {

                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter;
                    adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {

                        adapter.notifyDataSetChanged();

                    }

                } else {

                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();

                }

            } else if (id == R.id.indicator_shuffle_box) {

                // Any mode other than SEQUENTIAL counts as shuffle, so each tap switches to the
                // other mode.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {

                    setPlaylistMode(
                            PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on)
                    );

                } else {

                    setPlaylistMode(
                            PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off)
                    );

                }

            } else if (id == R.id.indicator_repeat_box) {

                RepeatMode newMode;
                String message;

                // The switch uses the saved REPEAT_MODE, so each tap moves to the next mode.
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {

                    // Cycle example: a saved OFF gives ONE_TRACK, the next tap ALL_TRACKS, then
                    // OFF again, each with its own toast.
                    case OFF:
                        newMode = RepeatMode.ONE_TRACK;
                        message = getString(R.string.repeating_current_song);
                        break;

                    case ONE_TRACK:
                        newMode = RepeatMode.ALL_TRACKS;
                        message = getString(R.string.repeating_all_songs);
                        break;

                    case ALL_TRACKS:
                        newMode = RepeatMode.OFF;
                        message = getString(R.string.repeat_is_off);
                        break;

                    default:
                        newMode = null;
                        message = null;

                }

                if (newMode != null && message != null) {

                    setRepeatMode(newMode, message);

                }

            }

        }

    }

    /**
     * Each context item carries the list row position as its item id and the action as its group
     * id; listOffset is added to the position to get the playlist index. Groups 1 to 3 set a
     * ringtone type when enabled, 4 shares the item, 6 opens track info, and 11 to 19 control
     * downloads, playback and cached progress. An unknown group and an item id of -1 both go to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean handled = false;
        AudioItem audioItem;
        int index;

        int groupId = item.getItemId();

        if (groupId != -1) {

            // The local named groupId holds the item id, which is the row position.
            index = listOffset + groupId;
            switch (item.getGroupId()) {

                case 1:
                    if (ringtoneEnabled) {

                        this.setItemAsRingtone(index, RingtoneManager.TYPE_RINGTONE);

                    }
                    break;

                case 2:
                    if (notificationEnabled) {

                        this.setItemAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);

                    }
                    break;

                case 3:
                    if (alarmEnabled) {

                        this.setItemAsRingtone(index, RingtoneManager.TYPE_ALARM);

                    }
                    break;

                case 4:
                    if (shareEnabled) {

                        Intent intent = null;

                        if (playlist != null) {

                            audioItem = playlist.getItem(index);
                            if (audioItem != null) {

                                String nowPlaying = getNowPlayingText(audioItem);
                                if (nowPlaying.length() == 0) {

                                    nowPlaying = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getAppTitle(this, actionBarStyle)
                                    );

                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

                            } else {

                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                        .show();

                            }

                        } else {

                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();

                        }

                        if (intent != null) {

                            startActivity(intent);

                        }

                    }
                    break;

                case 6:
                    if (playlist != null) {

                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {

                            audioItem.getTrackType().isLiveStream();
                            // The item is stored before showDialog(3) because onPrepareDialog for
                            // that dialog reads pendingItem to start the fetch.
                            pendingItem = audioItem;
                            showDialog(3);

                        }

                    }
                    break;

                // Only cacheable items that are not live streams are downloaded. The bound service
                // is used directly; otherwise an AudioCache DOWNLOAD intent with AUTOPLAY true is
                // sent. Group 12 does the same with autoplay false.
                case 11:
                    if (playlist != null) {

                        audioItem = playlist.getItem(index);
                        if (audioItem != null
                                && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {

                            if (cacheService != null) {

                                cacheService.startDownload(
                                        audioItem.getUri(), false, true
                                );

                            } else {

                                Intent intent = new Intent(
                                        "com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class
                                );
                                intent.putExtra(
                                        "com.mivorio.dev130378.app241568.extra.FROM_URI",
                                        audioItem.getUri()
                                );
                                intent.putExtra(
                                        "com.mivorio.dev130378.app241568.extra.AUTOPLAY",
                                        true
                                );
                                startService(intent);

                            }

                        }

                    }
                    break;

                case 12:
                    if (playlist != null) {

                        audioItem = playlist.getItem(index);
                        if (audioItem != null
                                && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {

                            if (cacheService != null) {

                                cacheService.startDownload(
                                        audioItem.getUri(), false, false
                                );

                            } else {

                                Intent intent = new Intent(
                                        "com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class
                                );
                                intent.putExtra(
                                        "com.mivorio.dev130378.app241568.extra.FROM_URI",
                                        audioItem.getUri()
                                );
                                intent.putExtra(
                                        "com.mivorio.dev130378.app241568.extra.AUTOPLAY",
                                        false
                                );
                                startService(intent);

                            }

                        }

                    }
                    break;

                // Cancelling needs the bound cache service; without it this choice does nothing.
                case 13:
                    if (playlist != null && cacheService != null) {

                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {

                            cacheService.cancelDownload(audioItem.getUri());

                        }

                    }
                    break;

                case 14:
                    playTrack(index);
                    break;

                case 15:
                    playTrack(index);
                    break;

                // Pause here, and stop in group 17, act only when the row is the current item of
                // the playlist the service is playing; other rows are ignored.
                case 16:
                    if (audioService != null && playlist != null) {

                        boolean isCurrent = (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index));
                        if (isCurrent) {

                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            startService(new Intent(
                                    audioService.getPauseAction(),
                                    null, Radio20179.this, audioService.getClass())
                            );

                        }

                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null) {

                        boolean isCurrent = (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index));
                        if (isCurrent) {

                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            startService(new Intent(
                                    audioService.getStopAction(),
                                    null, Radio20179.this, audioService.getClass())
                            );

                        }

                    }
                    break;

                // Resets playback progress. For the service's current row, the service position is
                // cleared too, and the cache service's stored progress for that URI is set to 0
                // before the list is redrawn. Without a cache service, only the current row is
                // affected.
                case 18:
                    if (audioService != null && playlist != null) {

                        boolean isCurrent = (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index));
                        boolean update = false;
                        if (isCurrent) {

                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.clearPosition();
                            if (cacheService != null) {

                                cacheService.setProgress(
                                        playlist.getUri(index), 0
                                );

                            }
                            update = true;

                        } else if (cacheService != null) {

                            cacheService.setProgress(
                                    playlist.getUri(index), 0
                            );
                            update = true;

                        }
                        if (update) {

                            BaseAdapter adapter;
                            adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {

                                adapter.notifyDataSetChanged();

                            }

                        }

                    }
                    break;

                case 19:
                    if (playlist != null) {

                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {

                            // The bound cache service deletes directly; otherwise an AudioCache
                            // DELETE intent with the URI is sent.
                            if (cacheService != null) {

                                cacheService.deleteCache(audioItem.getUri());

                            } else {

                                Intent intent = new Intent(
                                        "com.mivorio.dev130378.app241568.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class
                                );

                                intent.putExtra(
                                        "com.mivorio.dev130378.app241568.extra.FROM_URI",
                                        audioItem.getUri()
                                );
                                startService(intent);

                            }

                        }

                    }
                    break;

                default:
                    // Returns directly so that handled is not set for unknown groups.
                    return super.onContextItemSelected(item);

            }
            handled = true;

        } else {

            handled = super.onContextItemSelected(item);

        }
        return handled;

    }

    /**
     * Builds the screen and restores dialog and title state. It then obtains the playlist in one
     * of three ways: wait for a load already running, ask the manager to load an expandable
     * playlist, or build a fixed playlist from the resource arrays and bind it at once.
     */
    @Override
    public void onCreate(Bundle instanceState) {

        boolean gettingTrackInfo;

        super.onCreate(instanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {

            // The stub becomes the radio controls layout; if inflation yields nothing, the stub is
            // hidden.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflatedLayout = stub.inflate();
            if (inflatedLayout == null) {

                stub.setVisibility(View.GONE);

            } else {

                TextView wavetext = (TextView) inflatedLayout.findViewById(R.id.track_title);
                if (wavetext != null) {

                    try {

                        // If ColorParser.parse throws IllegalArgumentException, the title keeps
                        // its layout color.
                        wavetext.setTextColor(ColorParser.parse("#bebebe"));

                    } catch (IllegalArgumentException e) {

                    }

                }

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
        // Resolved only once; a value already set is kept.
        if (actionBarStyle == -1) {

            actionBarStyle = ActionBarHelper.getThemeId(this);

        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            ActionBarHelper.setupHomeButton(
                    actionBar, false,
                    resourceResolver.lookup(this, "button_grid")
            );
            ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);

        }

        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View bgFrosting = findViewById(R.id.background_frosting);
        if (bgFrosting != null) {

            bgFrosting.setBackgroundColor(2134061875);

        }

        // Restore saved state

        boolean updateOnVisit = false;
        // Restores the track-info and title state saved by onSaveInstanceState. A track-info fetch
        // pending at save time, or a shown dialog, makes updateOnVisit true.
        if (instanceState != null) {

            showingTrackInfo = instanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = instanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = instanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (pendingItem != null);
            updateOnVisit = (showingTrackInfo || gettingTrackInfo);
            trackInfoTitle = instanceState.getString("TrackInfoTitle");
            trackInfoAlbum = instanceState.getString("TrackInfoAlbum");
            trackInfoArtist = instanceState.getString("TrackInfoArtist");
            trackInfoYear = instanceState.getString("TrackInfoYear");
            trackInfoShoutcast = instanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = instanceState.getString("TrackInfoDescription");
            trackInfoScrollY = instanceState.getInt("TrackInfoScrollY", 0);
            statusText = instanceState.getString("StatusText");
            if (statusText != null) {

                setTrackTitle(statusText);

            }
            showProgressOnReady = instanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = instanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = instanceState.getBoolean("PlaylistIsExpandable");

        }

        // Create playlist

        needsSync = false;
        // A manager request that is already running is not repeated; its result arrives on the
        // playlist receiver registered in onStart.
        if (Radio20179_PlaylistManager.isLoading(this)) {

            // Without saved state both flags are computed from the resource arrays; with saved
            // state the restored values are kept.
            if (instanceState == null) {

                needRefreshAction = playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio20179_track_types, R.array.Radio20179_track_files
                );

            }
            // If the running request is an expansion, progress is shown, deferred until the menu
            // exists.
            if (Radio20179_PlaylistManager.isExpanding(this)) {

                showRefreshProgress();

            }

        } else {

            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio20179_track_types, R.array.Radio20179_track_files
            );
            if (playlistExpandable) {

                needRefreshAction = true;
                // One day in milliseconds; 0 is passed instead when track info was shown or being
                // fetched at save time.
                long freshness = 86400000L;
                if (showingTrackInfo || updateOnVisit) {

                    freshness = 0;

                }
                loadPlaylist(freshness);

            } else {

                // Not expandable: the playlist is built synchronously from the four resource
                // arrays, so the list can be bound immediately.
                PlaylistBuilder expander = new PlaylistBuilder(this);
                playlist = expander
                        .setSource("Radio20179/radio_playlist_241568_130378_20179")
                        .setTracks(
                                this,
                                R.array.Radio20179_track_files, R.array.Radio20179_track_titles,
                                R.array.Radio20179_track_descriptions, R.array.Radio20179_track_types
                        )
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();

                setupListAdapter(listView);

            }

        }

        // Set audio stream

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout;
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);
        ScreenHelper.showEulaIfNeeded(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {

            displayRotation = display.getRotation();

        }

    }

    /**
     * Builds the header and entries for a long-pressed row. Each entry stores the raw row position
     * as its item id, and onContextItemSelected adds listOffset back. The track-info entry needs a
     * real item, and the ringtone entry also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = adapterInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {

            AudioItem item = playlist.getItem(index);
            if (item != null) {

                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);

            } else {

                menu.setHeaderTitle(R.string.audio_context_menu_title);

            }
            if (ringtoneEnabled) {

                if (isPhoneAvailable()) {

                    menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);

                }

            }
            if (notificationEnabled) {

                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);

            }
            if (alarmEnabled) {

                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);

            }
            if (shareEnabled) {

                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);

            }

        }

    }

    /**
     * Dialog 0 is the about box, 2 the track-info view, and 3 the indeterminate progress shown
     * while track info is fetched. The track-info view is inflated once here and kept in
     * trackInfoView for onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        ProgressDialog dialog2;

        switch (id) {

            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;

            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null
                );
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(
                                android.R.string.ok,
                                new ClearFlagOnClickListener2(this)
                        )
                        .setOnCancelListener(new ClearFlagOnCancelListener2(this))
                        .create();
                break;

            case 3:
                dialog2 = new ProgressDialog(this);
                dialog = dialog2;
                dialog2.setMessage(getString(R.string.getting_track_info));
                dialog2.setIndeterminate(true);
                dialog2.setOnCancelListener(new CancelTaskOnCancelListener2(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;

        }
        return dialog;

    }

    /**
     * The activity menu is inflated first, then the default one. The share item stays only when
     * shareAvailable is set, and its intent is built at that point. The refresh item is kept and
     * remembered when needRefreshAction is set, and a deferred progress request is shown then.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        ShareActionProvider shareProvider;
        MenuItem shareItem;
        MenuInflater inflater = getSupportMenuInflater();

        // Inflate the activity-specific options menu

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareAvailable) {

            shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {

                shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {

                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());

                }

            }

        } else {

            menu.removeItem(R.id.share);

        }

        // Inflate the default options menu

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {

            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgressOnReady) {

                showRefreshProgress();

            }

        } else {

            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);

        }

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Cancels a running metadata task, then drops the service and album art references after the
     * superclass call; unbinding happens in onStop.
     */
    @Override
    protected void onDestroy() {

        LifecycleHelper.onDestroy(this);

        super.onDestroy();


        if (fetchTask != null) {

            fetchTask.cancel(true);
            fetchTask = null;

        }
        pendingItem = null;

        audioService = null;
        if (albumArtView != null) {

            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;

        }

    }

    /**
     * Tapping a row plays it; the row position plus listOffset must not be negative.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        int index = position + listOffset;
        if (index >= 0) {

            playTrack(index);

        }
        super.onListItemClick(l, v, position, id);

    }

    /**
     * Items that set handled stop here. The shuffle items, and the repeat items when there is no
     * playlist, fall through to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {

            case R.id.stop:
                handled = true;
                if (audioService != null) {

                    startService(new Intent(
                            audioService.getStopAction(), null, this, audioService.getClass())
                    );

                }
                break;

            case R.id.refresh:
                handled = true;
                // The scroll is saved first because setupListAdapter restores it from preferences
                // when the expanded playlist arrives.
                savePlayerState();
                expandPlaylist();
                break;

            case R.id.share:
                handled = true;
                startActivity(createShareIntent());
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {

                    handled = true;
                    setRepeatMode(RepeatMode.OFF, null);

                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {

                    handled = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);

                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {

                    handled = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);

                }
                break;

            case R.id.goto_current_track:
                handled = true;
                if (playlist != null) {

                    int current = playlist.getCurrentIndex();
                    if (playlist.isValidIndex(current)) {

                        getListView().setSelection(current - listOffset);
                        // Breaks out before the toast only for a valid current index; a missing
                        // playlist or an invalid index shows no_current_track.
                        break;

                    }

                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                break;

        }

        return (handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item));

    }

    @Override
    protected void onPause() {

        LifecycleHelper.onPause(this);

        super.onPause();

        // Saves the scroll and playback state each time the activity leaves the foreground.
        savePlayerState();
        retainingInstance = false;

    }

    /**
     * Dialog 2 fills its sections from the trackInfo strings; dialog 3 starts the fetch for
     * pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        View view;

        super.onPrepareDialog(id, dialog);

        if (id == 2) {

            // Skipped unless showingTrackInfo is set. In each section the heading, divider and
            // text are shown together when the string is non-empty and hidden together otherwise.
            if (showingTrackInfo && trackInfoView != null) {

                TextView title;
                title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {

                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {

                        title.setText(trackInfoTitle);

                    } else {

                        title.setText(getString(R.string.track_has_no_title));

                    }

                }

                view = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {

                    if (view != null) {

                        view.setVisibility(View.VISIBLE);

                    }
                    if (artistLine != null) {

                        artistLine.setVisibility(View.VISIBLE);

                    }
                    if (artist != null) {

                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);

                    }

                } else {

                    if (view != null) {

                        view.setVisibility(View.GONE);

                    }
                    if (artistLine != null) {

                        artistLine.setVisibility(View.GONE);

                    }
                    if (artist != null) {

                        artist.setVisibility(View.GONE);

                    }

                }

                view = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {

                    if (view != null) {

                        view.setVisibility(View.VISIBLE);

                    }
                    if (albumLine != null) {

                        albumLine.setVisibility(View.VISIBLE);

                    }
                    if (album != null) {

                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);

                    }

                } else {

                    if (view != null) {

                        view.setVisibility(View.GONE);

                    }
                    if (albumLine != null) {

                        albumLine.setVisibility(View.GONE);

                    }
                    if (album != null) {

                        album.setVisibility(View.GONE);

                    }

                }

                view = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {

                    if (view != null) {

                        view.setVisibility(View.VISIBLE);

                    }
                    if (yearLine != null) {

                        yearLine.setVisibility(View.VISIBLE);

                    }
                    if (year != null) {

                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);

                    }

                } else {

                    if (view != null) {

                        view.setVisibility(View.GONE);

                    }
                    if (yearLine != null) {

                        yearLine.setVisibility(View.GONE);

                    }
                    if (year != null) {

                        year.setVisibility(View.GONE);

                    }

                }

                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {

                    if (view != null) {

                        view.setVisibility(View.VISIBLE);

                    }
                    if (shoutcastLine != null) {

                        shoutcastLine.setVisibility(View.VISIBLE);

                    }
                    if (shoutcast != null) {

                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);

                    }

                } else {

                    if (view != null) {

                        view.setVisibility(View.GONE);

                    }
                    if (shoutcastLine != null) {

                        shoutcastLine.setVisibility(View.GONE);

                    }
                    if (shoutcast != null) {

                        shoutcast.setVisibility(View.GONE);

                    }

                }

                view = trackInfoView.findViewById(R.id.description_heading);
                View descLine = trackInfoView.findViewById(R.id.description_line);
                TextView desc = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {

                    if (view != null) {

                        view.setVisibility(View.VISIBLE);

                    }
                    if (descLine != null) {

                        descLine.setVisibility(View.VISIBLE);

                    }
                    if (desc != null) {

                        desc.setText(trackInfoDescription);
                        desc.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {

                            // Posted to the scroll view so it runs on a later pass of the UI
                            // thread, after the description text set above.
                            scrollView.post(new ScrollToPositionRunnable22(this, scrollView));

                        }

                    }

                } else {

                    if (view != null) {

                        view.setVisibility(View.GONE);

                    }
                    if (descLine != null) {

                        descLine.setVisibility(View.GONE);

                    }
                    if (desc != null) {

                        desc.setVisibility(View.GONE);

                    }

                }

            }

        } else if (id == 3) {

            if (pendingItem != null) {

                AudioItem item = pendingItem;
                // Streams get their metadata from MetadataFetchTask, unless isNewTrack finds the
                // URI equal to lastBadHtml; in that case empty metadata is posted at once.
                if (item.getTrackType().isLiveStream()) {

                    if (isNewTrack(item.getUri())) {

                        pendingItem = item;
                        PlaybackListener2 listener;
                        listener = new PlaybackListener2(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        fetchTask = task;
                        task.execute(item.getUri());

                    } else {

                        postTrackInfo(item, StreamMetadata.empty());

                    }

                } else {

                    pendingItem = item;
                    TrackResultCallback callback = new TrackResultCallback(this, item);
                    // Items in the app assets are opened as a descriptor under the playlist
                    // folder: folder "audio" and URI "a.mp3" give "audio/a.mp3". An empty or null
                    // folder leaves the URI unchanged.
                    if (item.isAsset()) {

                        MetadataExtractTask task = new MetadataExtractTask(callback);
                        fetchTask = task;
                        try {

                            String filename = item.getUri();
                            String assetDir = (playlist != null) ? playlist.getFolder() : null;
                            if (assetDir != null && !"".equals(assetDir)) {

                                filename = assetDir + "/" + filename;

                            }
                            task.execute(getAssets().openFd(filename));

                        } catch (IOException e) {

                            // An asset that cannot be opened clears the fetch state and posts
                            // ShowTrackRunnable for the item.
                            e.printStackTrace();
                            fetchTask = null;
                            pendingItem = null;
                            if (handler != null) {

                                handler.post(new ShowTrackRunnable(this, item));

                            }

                        }

                    } else {

                        // Other items are read from their URI by UrlLoadTask.
                        UrlLoadTask task = new UrlLoadTask(callback);
                        fetchTask = task;
                        task.execute(item.getUri());

                    }

                }

            } else if (handler != null) {

                // With no pending item, TrackInfoErrorRunnable2 is posted instead.
                handler.post(new TrackInfoErrorRunnable2(this));

            }

        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);

    }

    /**
     * For expandable playlists, reacts on return to the manager's stored status. An expanded
     * status expands again, a saved status reloads with a one-day max age, and any other status
     * does nothing.
     */
    @Override
    protected void onRestart() {

        super.onRestart();
        if (playlistExpandable) {

            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio20179_PlaylistManager.readStatus(this);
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
        // The list state is only stored here; onResume applies it.
        listState = savedInstanceState.getParcelable("listState");

    }

    @Override
    protected void onResume() {

        super.onResume();

        if (listState != null) {

            getListView().onRestoreInstanceState(listState);
            // Cleared after one use so a later resume does not reset the scroll.
            listState = null;

        }

        LifecycleHelper.onResume(this);

    }

    @Override
    public Object onRetainNonConfigurationInstance() {

        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();

    }

    /**
     * Stores everything onCreate restores, and the keys must match the ones read there.
     * "GettingTrackInfo" is written only while a fetch is pending.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {

            outState.putParcelable("GettingTrackInfo", pendingItem);

        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is captured only while the dialog is shown; otherwise no TrackInfoScrollY
        // entry is written.
        if (showingTrackInfo && trackInfoView != null) {

            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {

                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);

            }

        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", showProgressOnReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);

    }

    /**
     * Binds the player service unless it is already connected or binding, always binds the cache
     * service, and registers each of the three receivers only when its field is null. onStop
     * unbinds, unregisters and nulls the fields, so each start and stop pair registers once.
     */
    @Override
    protected void onStart() {

        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), actionBarStyle);

        // Bind the audio service and register receivers

        streamMode = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceConnected && !serviceBinding) {

            serviceBinding = true;
            Intent intent = new Intent(
                    "com.mivorio.dev130378.app241568.audio.action.START", null,
                    Radio20179.this, AudioService.class
            );
            // Sends the same PLAYER_TYPE value as the play button.
            intent.putExtra(
                    "com.mivorio.dev130378.app241568.extra.PLAYER_TYPE",
                    3
            );
            bindService(
                    intent, playerConnection, BIND_AUTO_CREATE);

        }
        // Bound on every start because onStop always unbinds it.
        bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");

            filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Radio20179$AudioServiceReceiver(this);
            if (audioReceiver != null) {

                registerReceiver(audioReceiver, filter);

            }

        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio20179$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {

                registerReceiver(ringtoneReceiver, filter);

            }

        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev130378.app241568.Radio20179.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.mivorio.dev130378.app241568.Radio20179.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20179.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20179.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20179.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio20179$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {

                registerReceiver(playlistReceiver, filter);

            }

        }

        // Brings the controls up to date with the service; before the connection exists, it does
        // nothing.
        updateNowPlaying();

    }

    /**
     * Saves an expandable playlist unless the manager is already saving, then releases the
     * services and receivers and drops the cached views.
     */
    @Override
    protected void onStop() {

        super.onStop();

        // Save playlist

        if (playlistExpandable && !Radio20179_PlaylistManager.isSaving(this)) {

            savePlaylist();

        }

        // Release service and receivers
        if (loadTask != null) {

            loadTask.cancel(true);
            loadTask = null;

        }

        unbindService(cacheConnection);
        // The player connection is unbound only once connected, and both binding flags are then
        // reset for the next start.
        if (serviceConnected) {

            unbindService(playerConnection);
            serviceConnected = false;
            serviceBinding = false;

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

        // Cleared so the receivers and updateNowPlaying look these views up again after a restart.
        trackTitleView = null;
        seekBar = null;

        // Removes any refresh spinner and clears the deferred progress request.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);

    }

    @Override
    protected void onUserLeaveHint() {


    }

}
