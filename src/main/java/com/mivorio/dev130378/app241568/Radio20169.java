/*
 * Activity that lists one radio station's tracks and controls playback through a bound
 * AudioService. onCreate either asks the playlist manager service to load a saved, expandable
 * playlist, whose result arrives through PlaylistManagerReceiver, or builds a fixed playlist from
 * resource arrays. onStart binds the audio and cache services and registers three receivers, and
 * onStop undoes that work. Clicks, list taps and menu items become intents started on the service
 * class, while the service's broadcasts update the buttons, title, seek bar and time. Shuffle and
 * repeat modes are kept in the playlist, the service's playlist and shared preferences, and the
 * list scroll and track-info fields survive recreation through the saved-instance bundle.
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
 * Implements OnClickListener so that the play, pause and stop buttons share onClick, which
 * dispatches on the view id.
 */
public class Radio20169 extends SherlockListActivity implements View.OnClickListener {

    private static boolean D = true;
    /**
     * Static, so every instance shares it; onCreate uses it to find the "button_grid" resource for
     * the action bar home button.
     */
    private static ResourceLookup buttonGridLookup = new ResourceLookup();

    /**
     * -1 means the theme has not been looked up yet; onCreate fills it in from ActionBarHelper
     * once.
     */
    int themeId = -1;

    /**
     * Context menu group ids: each menu item's group names the action and its item id is the list
     * row, so onContextItemSelected reads the action from the group and the track from the id.
     */
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_PLAY = 14;
    private static final int CONTEXT_MENU_RESTART = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_RESET_POSITION = 18;
    private static final int CONTEXT_MENU_DELETE_DOWNLOAD = 19;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the L suffix makes the whole product a long. It is the
     * maximum age passed when loading the saved playlist.
     */
    private static final long ONE_DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Ids for the managed dialogs that onCreateDialog builds and onPrepareDialog fills.
     */
    private static final int DIALOG_ABOUT = 0;

    private static final int DIALOG_TRACK_INFO = 2;

    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Each of these flags controls whether its context menu entry is added and whether its menu
     * action runs.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the share action provider or removes the share
     * item.
     */
    private boolean showShareAction = false;

    /**
     * The activity's playlist; PlaylistManagerReceiver replaces it, and the receivers compare it
     * with the service's playlist to decide whether a broadcast applies.
     */
    Playlist playlist;

    /**
     * Null until the service is bound and again after onDestroy; every use checks for null or goes
     * through isPlayingThisPlaylist, which returns false while it is null.
     */
    AudioService audioService;
    boolean serviceBound = false;
    /**
     * Stops onStart and playTrack from binding a second time while a bind is pending; onStop
     * resets it together with serviceBound, but only when serviceBound is true.
     */
    private boolean bindRequested = false;
    private ServiceConnection audioConnection = new AudioConnection(this);

    /**
     * One Toast is created once and reused by showToast, which sets new text on it and shows it
     * again.
     */
    private Toast toast = null;

    /**
     * The control views are looked up lazily and set to null in onStop, so every writer looks them
     * up again with findViewById when they are null.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    /**
     * Package-visible so that the receivers can update the time label and the seek bar directly.
     */
    TextView currentTimeView;
    SeekBar seekBar;

    private ImageView backgroundImage;

    private PlayerType playbackSource = PlayerType.STREAM;

    /**
     * Created with the activity, so its runnables run on the thread that created the activity; the
     * track-info results are posted through it.
     */
    private final Handler handler = new Handler();
    /**
     * The running metadata task and the item whose information it fetches; postTrackInfo clears
     * both, and onSaveInstanceState stores pendingItem so that a recreated activity starts the
     * fetch again.
     */
    LoadTask metadataTask;
    AudioItem pendingItem;
    private int displayRotation = -1;
    /**
     * The track-info dialog's contents: setTrackInfo fills them, onPrepareDialog shows them, and
     * the saved-instance bundle carries them across recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private View trackInfoView;

    /**
     * Compared by isNewTrackInfo with a live stream's URI. volatile makes a write from any thread
     * visible to the thread that reads it.
     */
    volatile String lastTrackHtml;

    private TrackInfoTask trackInfoTask;

    /**
     * Whether the track resources must be expanded by the playlist manager; it chooses between
     * loading and building in onCreate, and gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;

    private boolean retainingInstance;
    /**
     * Added to a list row to get a playlist index, and subtracted to go from an index back to a
     * row.
     */
    private int listOffset;
    /**
     * List scroll state taken from the saved bundle and applied once in onResume.
     */
    private Parcelable listState;

    /**
     * When true, populateList may start track 0 once the service and playlist are both present,
     * and then clears it.
     */
    boolean initialSyncPending;

    /**
     * Mirrors the text last passed to setTrackTitle, even when the view was missing; the receivers
     * compare it with the no-track placeholder, and it is saved across recreation.
     */
    String statusText;

    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * applies it once the item is there.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether the refresh item stays in the options menu.
     */
    private boolean needRefreshAction;

    private MenuItem refreshMenuItem;

    /**
     * Each receiver is non-null only while it is registered; onStart creates and registers it, and
     * onStop unregisters it and sets it to null.
     */
    private Radio20169$AudioServiceReceiver audioServiceReceiver;
    private Radio20169$SetRingtoneReceiver ringtoneReceiver;
    private Radio20169$PlaylistManagerReceiver playlistReceiver;

    private ServiceConnection cacheConnection = new CacheServiceConnection20169(this);
    /**
     * Null while the cache service is not bound; the download and delete menu actions then send
     * intents to the service class instead.
     */
    AudioCacheService audioCacheService;

    boolean cacheServiceBound;
    boolean timeHidden = false;
    CacheMap cacheMap;

    /**
     * Started only by startPositionTicker, which runs while playback is paused; the callback it
     * runs gets the activity.
     */
    ProgressTicker ticker = new ProgressTicker(new PositionCallback(this));

    /**
     * updateNowPlaying posts it on the time label one second later while the service is playing.
     */
    Runnable positionUpdater = new PositionRunnable(this);

    /**
     * Builds the share text for one item. With the title "Jazz FM", the song "Blue", no album and
     * the artist "Ann", the text is "Jazz FM (Blue, Ann)" before it is wrapped in the listening_to
     * string; a null item gives listening_to with an empty argument.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";

        if (item != null) {
            nowPlaying = item.getTitle();
            // Without a title the URI alone is used, with no details in parentheses and no second
            // copy of the URI.
            if (nowPlaying == null || nowPlaying.length() <= 0) {
                String itemName = item.getUri();
                if (itemName != null && itemName.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            } else {
                String songName = item.getSongName();
                String albumName = item.getAlbum();
                String artist = item.getArtist();

                boolean hasSongName = songName != null && songName.length() > 0;
                boolean hasAlbumName = albumName != null && albumName.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                // The parts that exist are joined in the order song, album, artist, separated by
                // ", ", inside one pair of parentheses.
                if (hasSongName || hasAlbumName || hasArtist) {
                    nowPlaying += " (";

                    if (hasSongName) {
                        nowPlaying += songName;
                        if (hasAlbumName) {
                            nowPlaying += ", " + albumName;
                        }
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                    } else if (hasAlbumName) {
                        nowPlaying += albumName;
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                    } else if (hasArtist) {
                        nowPlaying += artist;
                    }

                    nowPlaying += ")";
                }

                // The URI is appended after a space only when the item asks for it to be included
                // in shares.
                if (item.includeUriInShare()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * points to an item, that the item is not a live stream, and that a ringtone is only set on a
     * device with telephony. Each failed check shows a long toast; otherwise SetRingtoneService is
     * started with the item, the playlist folder and the type.
     */
    private void startRingtoneSet(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent service = new Intent(this, SetRingtoneService.class);
                        service.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
                        service.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        service.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(service);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeLabel throws for any value other than the three RingtoneManager
            // types, so callers must pass one of those.
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager's LOAD action for the playlist JSON file; maxAgeMillis is passed on as
     * the age limit, and the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent service = new Intent("com.mivorio.dev130378.app241568.Radio20169.PlaylistManager.action.LOAD", null,
                this, Radio20169_PlaylistManager.class);
        service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20169_playlist.json");
        service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(service);
    }

    /**
     * Creates the adapter the first time and otherwise gives the existing adapter the new
     * playlist, then restores the scroll position that savePreferences stored. A null list does
     * nothing at all.
     */
    void populateList(ListView list) {
        if (list != null) {

            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio20169);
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
                // Restores the first visible row and its pixel offset, so the list reopens where
                // it was left; it uses getListView rather than the parameter.
                getListView().setSelectionFromTop(index, top);
            }

            if (initialSyncPending && playlist != null && audioService != null) {
                boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Track 0 starts only when the service is idle, or is stopped on another playlist;
                // the flag is cleared either way, so this runs once.
                if (audioService.isIdle() || (audioService.isStopped() && !playingThisPlaylist)) {
                    playTrack(0);
                }
                initialSyncPending = false;
            }
        }
    }

    /**
     * Clears the task and the pending item first, so that a recreation after this point does not
     * start the fetch again, then passes the result to the handler's thread.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new TrackInfoRunnable(this, item, metadata));
        }
    }

    /**
     * item must not be null. A real result sets the title to the item title, two line separators
     * and the song title, for example "Station" then a blank line then "Song", plus the listener
     * block; the empty sentinel gives the title alone and no listener block.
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
                            Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those sections after
        // each fetch.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, then stores its
     * name under PLAYLIST_MODE; commit writes it synchronously.
     */
    private void setPlaylistMode(PlaylistMode newMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(newMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        // Callers from the options menu pass null, so those changes show no toast.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Applies the mode to the service and to the activity's playlist, then stores its name under
     * REPEAT_MODE, which is where the repeat toggle in onClick reads the current mode.
     */
    private void setRepeatMode(RepeatMode newMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Play and pause are shown alternately, so exactly one of them is visible when both views
     * exist. A playing service counts only when it is on this activity's playlist; otherwise the
     * play button shows.
     */
    void updatePlayPauseButtons(boolean isServicePlaying) {
        boolean isPlaying = isServicePlaying && isPlayingThisPlaylist();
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

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * cache service gives for that URI.
     */
    boolean isCachedFileAvailable(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * A null value is never new; any other value is new unless it equals lastTrackHtml, which
     * includes the case where lastTrackHtml is still null.
     */
    boolean isNewTrackInfo(String newInfo) {
        return newInfo != null && !newInfo.equals(lastTrackHtml);
    }

    /**
     * Reads the item from the list adapter, so populateList must have set an adapter first; the
     * index is used both as a playlist index and as an adapter position. Nothing is played while
     * the service is not bound.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem playItem = (AudioItem) getListAdapter().getItem(index);
        if (playItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);

                audioService.notifyPlaylistChanged();

                // Auto-resume is turned off before the play intent, so the explicit track choice
                // is the one played.
                audioService.setAutoResume(false);
                Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                service.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", index);
                startService(service);

                // updateNowPlaying writes the title only when this view is null, so clearing it
                // makes the next call show the new track's title.
                trackTitleView = null;

                // When not bound, a bind is requested with the same intent; otherwise the display
                // is refreshed at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    // Moves the service onto the given playlist, keeping its current track where possible.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds this very playlist object, the index copy is
                // skipped; a service playlist that is not the same as the new one is left alone
                // and nothing is handed over.
                if (!servicePlaylist.isIdentical((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int savedPosition = servicePlaylist.getCurrentIndex();
                    // The service playlist's own index is trusted only if the item at that index
                    // is the service's current item. Otherwise the service item is searched in the
                    // new playlist by item and then by URI; for example, a track at index 3 that
                    // moved to index 5 ends up at 5.
                    if (savedPosition == -1 || !AudioItem.isSame(servicePlaylist.getItem(savedPosition),
                            audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            savedPosition = newPlaylist.indexOf(serviceItem);
                            if (savedPosition == -1) {
                                savedPosition = newPlaylist.indexOfUri(serviceItem.getUri());
                            }
                        } else {
                            savedPosition = -1;
                        }
                    }
                    // An index of -1, or one past the end, leaves the new playlist's current index
                    // as it was.
                    if (newPlaylist.isValidIndex(savedPosition)) {
                        newPlaylist.setCurrentIndex(savedPosition);
                    }
                }
                // Runs whenever the service has a playlist, so the new playlist starts with the
                // service's playback state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Empty or null messages are ignored; the single toast is created on first use and then
     * reused.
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
     * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
     * any other value.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        String label;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_ALARM:
            label = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            label = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            label = getString(R.string.ringtone);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }

    /**
     * Looks the label up lazily, since onStop does not keep it, and does nothing if the layout has
     * no such view.
     */
    void setCurrentTime(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * statusText is updated before the view lookup, so the saved state and the receivers'
     * placeholder check follow the requested title even when the view is missing.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist from the source path only, without tracks, and publishes it as the
     * manager's current playlist. The manager then receives the resource ids for files, titles,
     * descriptions and types, and the request to save after expanding. The spinner stays until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
     */
    void expandPlaylist() {
        Intent service = new Intent("com.mivorio.dev130378.app241568.Radio20169.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio20169_PlaylistManager.class);

        PlaylistBuilder expander = new PlaylistBuilder(this);
        Playlist newPlaylist = expander.setSource("Radio20169/radio_playlist_241568_130378_20169")
                .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();

        if (newPlaylist != null) {
            Radio20169_PlaylistManager.setCurrentPlaylist(newPlaylist);
            service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio20169_track_files);
            service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio20169_track_titles);
            service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio20169_track_descriptions);
            service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio20169_track_types);
            service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
                    "Radio20169_playlist.json");
            service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(service);
            showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    /**
     * Returns the playlist's mode, else the service's, else SEQUENTIAL.
     */
    PlaylistMode getPlaylistMode() {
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
     * Stores the first visible row and its top offset, which is negative when that row is partly
     * scrolled off (for example, -12), for populateList to restore. When a playlist exists, its
     * playback state name and current track index are stored too.
     */
    private void savePreferences() {
        int listIndex = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int listTop = child == null ? 0 : child.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());

                    int trackIndex = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", trackIndex);
                }

                editor.commit();
            }
        }
    }

    /**
     * False when either side is null; otherwise it is the playlist's isSameAs answer for the
     * service's playlist.
     */
    boolean isPlayingThisPlaylist() {
        boolean isPlayingThisPlaylist = false;
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            isPlayingThisPlaylist = playlist.isSameAs(servicePlaylist);
        }
        return isPlayingThisPlaylist;
    }

    /**
     * Does nothing while the time label has not been looked up, leaving the ticker in whatever
     * state it was.
     */
    void stopPositionTicker() {
        if (ticker != null && currentTimeView != null) {
            ticker.stop();
            // Makes the label visible, whatever state the ticker's callback left it in.
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports a device
     * without a phone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Chooses the text in this order: the service's current track text (skipping the no-track
     * placeholder) with the URI if the item allows it, then the playlist's current item, then the
     * app title. The result is always a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String fileName = audioService.getNowPlayingText();
            if (fileName != null && fileName.length() > 0
                    && !fileName.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, fileName);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.includeUriInShare()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }

    /**
     * With a refresh item present, the spinner is shown now; without one, the request is
     * remembered in refreshInProgress for onCreateOptionsMenu.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Also clears the pending flag, so that a menu created later does not show the spinner again.
     */
    void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Does nothing unless the service is bound and on this playlist. A position of -1 shows 0:00,
     * and a playing service schedules positionUpdater one second later on the time label, so the
     * label keeps moving.
     */
    void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    String fileName = audioService.getNowPlayingText();
                    setTrackTitle(fileName);
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    String timeString = TimeFormatter.format(position);
                    setCurrentTime(timeString);
                } else {
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name, so the playlist to save is passed by making it the
     * manager's current playlist before the service starts.
     */
    void savePlaylist() {
        Intent service = new Intent("com.mivorio.dev130378.app241568.Radio20169.PlaylistManager.action.SAVE", null,
                this, Radio20169_PlaylistManager.class);
        service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20169_playlist.json");
        Radio20169_PlaylistManager.setCurrentPlaylist(playlist);
        startService(service);
    }

    void startPositionTicker() {
        if (ticker != null) {
            ticker.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The helper runs before the default handling, which may finish the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the service this playlist and asks it to play the playlist's current index, or 0
     * without a playlist; pause and stop only send the service's own actions. Previous and next go
     * to the service when it is on this playlist; otherwise they only move the playlist's index
     * and redraw the list, without playing anything.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent service = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    service.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", trackIndex);
                    service.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
                    startService(service);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent service = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(service);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent service = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(service);
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent service = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(service);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent service = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(service);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Flips the mode returned by getPlaylistMode.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Starts from the saved repeat mode, so each tap selects the next one.
                RepeatMode currentMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (currentMode) {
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
     * An item id of -1 and unknown groups go to the superclass; every handled group returns true,
     * and only a position reset asks for the list to be redrawn.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int index = item.getItemId();
        if (index != -1) {
            boolean refreshList = false;
            // Menu item ids are list rows, so the offset turns them into playlist indices.
            index += listOffset;
            switch (item.getGroupId()) {
            case CONTEXT_MENU_RINGTONE:
                if (ringtoneEnabled) {
                    startRingtoneSet(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_MENU_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    startRingtoneSet(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_MENU_ALARM_SOUND:
                if (alarmEnabled) {
                    startRingtoneSet(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case CONTEXT_MENU_SHARE:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem shareItem = playlist.getItem(index);
                        if (shareItem != null) {
                            String nowPlaying = buildNowPlayingText(shareItem);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to, ActionBarHelper
                                        .getAppTitle(this, themeId));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case CONTEXT_MENU_TRACK_INFO:
                if (playlist != null) {
                    AudioItem infoItem = playlist.getItem(index);
                    if (infoItem != null) {
                        infoItem.getTrackType().isLiveStream();
                        // The item is stored before the dialog opens because onPrepareDialog
                        // starts the fetch for pendingItem.
                        pendingItem = infoItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem indexItem = playlist.getItem(index);
                    // Only cacheable items that are not live streams are downloaded; without a
                    // bound cache service the same request goes out as a DOWNLOAD intent with
                    // AUTOPLAY true.
                    if (indexItem != null && indexItem.isCacheable() && !indexItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(indexItem.getUri(), false, true);
                        } else {
                            Intent service = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            service.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", indexItem.getUri());
                            service.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
                            startService(service);
                        }
                    }
                }
                break;
            case CONTEXT_MENU_DOWNLOAD:
                if (playlist != null) {
                    AudioItem indexItem = playlist.getItem(index);
                    // Same checks as download-and-play, but the fallback intent sets AUTOPLAY
                    // false.
                    if (indexItem != null && indexItem.isCacheable() && !indexItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(indexItem.getUri(), false, false);
                        } else {
                            Intent service = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            service.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", indexItem.getUri());
                            service.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
                            startService(service);
                        }
                    }
                }
                break;
            case CONTEXT_MENU_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem indexItem = playlist.getItem(index);
                    if (indexItem != null) {
                        audioCacheService.cancelDownload(indexItem.getUri());
                    }
                }
                break;
            // Play and restart both go through playTrack with the same index.
            case CONTEXT_MENU_PLAY:
                playTrack(index);
                break;
            case CONTEXT_MENU_RESTART:
                playTrack(index);
                break;
            case CONTEXT_MENU_PAUSE:
                // Pause, stop and reset act on the service only when the row is the current track
                // of the playlist the service holds.
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        Intent service = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(service);
                    }
                }
                break;
            case CONTEXT_MENU_STOP:
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        Intent service = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(service);
                    }
                }
                break;
            case CONTEXT_MENU_RESET_POSITION:
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        // Clearing the service position and the cache progress together makes the
                        // track start from 0 either way.
                        audioService.clearPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        refreshList = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        refreshList = true;
                    }
                }
                break;
            case CONTEXT_MENU_DELETE_DOWNLOAD:
                // Without a bound cache service, the deletion is sent as a DELETE intent to the
                // cache service class.
                if (playlist != null) {
                    AudioItem indexItem = playlist.getItem(index);
                    if (indexItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(indexItem.getUri());
                        } else {
                            Intent service = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            service.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", indexItem.getUri());
                            startService(service);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                return result;
            }

            if (refreshList) {
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Sets up the layout, controls, theme and context menu, restores the saved fields, then gets a
     * playlist: it loads or builds one when the manager is idle, and otherwise waits for the
     * manager's broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
            controls.setInflatedId(-1);
            View inflated = controls.inflate();
            if (inflated == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    // A parse failure is ignored and the title keeps its default color.
                    try {
                        title.setTextColor(ColorParser.parse("#bebebe"));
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

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false, buttonGridLookup.lookup(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        int bgFrostColor = 0x7f333333;
        View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            frost.setBackgroundColor(bgFrostColor);
        }

        boolean isResumedOrLoading = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastTrackHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pending item means a track-info fetch was running, and that forces a
            // fresh load below.
            if (pendingItem != null) {
                isResumedOrLoading = true;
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
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        initialSyncPending = false;
        // Runs only when the manager is neither loading nor expanding; otherwise its broadcast
        // will deliver the playlist.
        if (!Radio20169_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio20169_track_types,
                    R.array.Radio20169_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A dialog or fetch carried over from a previous instance gives a max age of 0; a
                // fresh start accepts a saved playlist up to 86,400,000 ms (one day) old.
                long maxAge = (showingTrackInfo || isResumedOrLoading) ? 0 : ONE_DAY_MS;
                loadPlaylist(maxAge);
            } else {
                // Non-expandable resources are built straight into a full playlist and shown at
                // once.
                PlaylistBuilder expander = new PlaylistBuilder(this);
                playlist = expander
                        .setSource("Radio20169/radio_playlist_241568_130378_20169")
                        .setTracks(this, R.array.Radio20169_track_files, R.array.Radio20169_track_titles,
                              R.array.Radio20169_track_descriptions,
                              R.array.Radio20169_track_types).setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName()).build();
                populateList(list);
            }
        } else {
            // On a fresh start nothing was restored, so expandability and the refresh item are
            // worked out here.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio20169_track_types,
                        R.array.Radio20169_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio20169_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Makes the volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.showEulaIfNeeded(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Row positions go into each item id, and the offset is added only to look up the playlist
        // item.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        // Invalid indices and a missing playlist give no extra items beyond what the superclass
        // added.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0,
                         R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry is added only with telephony, which matches the check in
            // startRingtoneSet.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CONTEXT_MENU_RINGTONE, info.position, 0,
                         R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, info.position, 0,
                         R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_ALARM_SOUND, info.position, 0,
                         R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }

        }
    }

    /**
     * Managed dialogs are created once per id; trackInfoView is kept so that onPrepareDialog can
     * fill it each time the dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialog.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView).setPositiveButton(android.R.string.ok,
                            new InfoOkListener(this))
                    .setOnCancelListener(new InfoDialogCancelListener(this)).create();
            break;
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new ProgressCancelListener(this));

            dialog = progress;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built when the menu is created. The refresh item is kept
     * only when needRefreshAction is set, and a spinner requested earlier is applied once the item
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default menu is inflated after the radio menu, so its items come after the radio
        // items.
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running metadata task with interruption allowed and drops the service reference
     * and the background image drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The row is turned into a playlist index, and negative results are ignored.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Handled items set result to true; anything left false goes to ActionBarHelper and then to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.refresh:
            // The list position is saved first so that populateList restores it after the
            // expansion.
            savePreferences();
            expandPlaylist();
            result = true;
            break;
        case R.id.repeat_mode_off:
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
        // The shuffle items leave result false, so they still pass on to ActionBarHelper and the
        // superclass after the mode change.
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                int current = playlist.getCurrentIndex();
                // Without a valid current index the code falls through to the toast below.
                if (playlist.isValidIndex(current)) {
                    // The playlist index is turned back into a list row.
                    getListView().setSelection(current - listOffset);
                    result = true;
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
            break;
        case R.id.stop:
            if (audioService != null) {
                Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(service);
            }
            result = true;
            break;
        case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            result = true;
            break;
        }

        if (!result) {
            result = ActionBarHelper.handleMenuItem(this, item);
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Runs on every pause, so the stored list position and track are current if the activity
        // is not resumed.
        savePreferences();
        retainingInstance = false;
    }

    /**
     * Fills the track-info dialog: each optional section (artist, album, year, listener block,
     * description) shows its heading, divider and text only when that text is non-empty. For the
     * progress dialog it starts the metadata task that fits the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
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

                View descHeading = trackInfoView.findViewById(R.id.description_heading);
                View descLine = trackInfoView.findViewById(R.id.description_line);
                TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.VISIBLE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.VISIBLE);
                    }
                    if (descText != null) {
                        descText.setText(trackInfoDescription);
                        descText.setVisibility(View.VISIBLE);
                        ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            // Posted so that it runs after this method returns and the description
                            // text has been set.
                            ScrollToBottomRunnable runnable = new ScrollToBottomRunnable(this, scroll);
                            scroll.post(runnable);
                        }
                    }
                } else {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.GONE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.GONE);
                    }
                    if (descText != null) {
                        descText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem pending = pendingItem;
            if (pending != null) {
                if (pending.getTrackType().isLiveStream()) {
                    String newPendingUrl = pending.getUri();
                    // A stream whose URI equals lastTrackHtml gets the empty sentinel, which
                    // setTrackInfo turns into the title alone with no listener block.
                    if (isNewTrackInfo(newPendingUrl)) {
                        pendingItem = pending;
                        UrlInfoCallback callback = new UrlInfoCallback(this, pending);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        metadataTask = task;
                        task.execute(pending.getUri());
                    } else {
                        postTrackInfo(pending, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = pending;
                    TrackInfoCallback callback = new TrackInfoCallback(this, pending);
                    if (pending.isAsset()) {
                        MetadataExtractTask task = new MetadataExtractTask(callback);
                        metadataTask = task;
                        try {
                            String mediaFile = pending.getUri();
                            final String folderPath = playlist != null ? playlist.getFolder() : null;
                            // Assets are opened relative to the playlist folder; for example,
                            // folder "music" and URI "a.mp3" open "music/a.mp3".
                            if (folderPath != null && !"".equals(folderPath)) {
                                mediaFile = folderPath + "/" + mediaFile;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(mediaFile);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new InfoErrorRunnable(this, pending));
                            }
                        }
                    } else {
                        UrlLoadTask task = new UrlLoadTask(callback);
                        metadataTask = task;
                        task.execute(pending.getUri());
                    }
                }
            } else {
                // With no pending item, a runnable is still posted, so the progress dialog gets an
                // answer.
                if (handler != null) {
                    handler.post(new NoItemRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists: an EXPANDED manager status expands again, and SAVED reloads
     * with a one-day max age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio20169_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY_MS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept here and applied in onResume, once the list is in place.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            // Cleared after use so that later resumes do not rewind the list.
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears it
        // again.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys must match those read in onCreate. The pending item is stored only when non-null,
     * and the dialog's scroll offset only while the dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastTrackHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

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

        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds the audio service only when it is neither bound nor pending. The cache service is
        // bound on every start, which matches the unbind on every stop. Receivers are registered
        // once, and the display is refreshed at the end.
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

        playbackSource = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent service = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this,
                    AudioService.class);
            service.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
            bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // No null check on a flag here, since onStop always unbinds this connection.
        bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio20169$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio20169$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev130378.app241568.Radio20169.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20169.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20169.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20169.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20169.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio20169$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Brings the controls up to date at once if the service is already bound; otherwise
        // nothing shows until a broadcast arrives.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved only when the manager is not already saving or expanding.
        if (playlistExpandable && !Radio20169_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // The audio connection is unbound only when bound; both flags are reset so that the next
        // onStart binds again.
        unbindService(cacheConnection);
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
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

        // Setting these to null makes the next updateNowPlaying and resetSeekBar look the views up
        // again and set the title.
        trackTitleView = null;
        seekBar = null;

        // Also clears a pending spinner request, so the next menu starts without one.
        hideProgressIndicator();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
