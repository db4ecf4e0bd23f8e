/*
 * Shows a radio track list with play, pause, stop, previous and next controls, and drives a bound
 * AudioService plus an AudioCacheService for downloads. onStart binds both services and registers
 * three receivers that call back into the package-visible fields and methods here; onStop saves,
 * unbinds and unregisters. The playlist is built straight from resource arrays or, when it is
 * expandable, loaded or expanded by Radio72160_PlaylistManager, and the receiver reads the result
 * back through getCurrentPlaylist. Track info flows from a context-menu choice through pendingItem
 * to onPrepareDialog, which starts a task, and then to postTrackInfo, which posts the result to
 * the UI handler. Scroll position, modes and track-info text survive recreation through
 * preferences and the instance-state bundle.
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
 * One onClick serves every control wired to this activity, switching on the view id. List rows,
 * the options menu and the context menu have their own callbacks below.
 */
public class Radio72160 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * The same file name is passed to the load, expand and save requests, so all three work on one
     * saved playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio72160_playlist.json";

    // Maximum age of a saved playlist before it is reloaded (one day)
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

    /**
     * Static, so one lookup object serves every instance. onCreate uses it to resolve the
     * "button_grid" resource for the home button.
     */
    private static ResourceLookup buttonGrid = new ResourceLookup();

    static boolean enabled = true;

    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Cleared in onDestroy, and code here checks it for null before use. While it is null, paths
     * such as the play, pause and stop buttons silently do nothing.
     */
    AudioService audioService;
    /**
     * The activity's own playlist. Calling isSameAs against the service's playlist decides whether
     * the service is playing this playlist, and the playlist receiver replaces this object after
     * each load or expansion.
     */
    Playlist playlist;

    /**
     * -1 means the theme has not been resolved yet. onCreate fills it once, and onStart and the
     * share fallbacks read it.
     */
    int actionBarStyle = -1;

    /**
     * Inflated by onCreateDialog for DIALOG_TRACK_INFO; until then the three track-info lookup
     * helpers return null.
     */
    private View trackInfoView;
    /**
     * setTrackInfo writes the trackInfo* strings and onPrepareDialog shows them. They are saved
     * and restored through the instance-state bundle so the dialog can be redrawn after
     * recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Saved only while the dialog is showing. Otherwise the bundle lacks the key and onCreate
     * restores 0.
     */
    int trackInfoScrollY;

    /**
     * showToast creates this on first use and then reuses it, so a new message replaces the text
     * of the existing toast.
     */
    private Toast toast = null;

    /**
     * The item whose track info is being fetched. The context menu sets it, onPrepareDialog
     * consumes it, and postTrackInfo or an asset error clears it. It is saved under
     * GETTING_TRACK_INFO, so a recreated activity knows a fetch was in progress.
     */
    AudioItem pendingItem;
    /**
     * The fetch task started by onPrepareDialog. onDestroy cancels it and postTrackInfo forgets
     * it.
     */
    LoadTask loadTask;
    /**
     * isNewHtml compares this with a live stream's URI, and it is kept across recreation. volatile
     * makes a write on one thread visible to reads on other threads.
     */
    volatile String lastHtml;

    /**
     * bound and binding keep onStart from binding twice. binding is set before bindService is
     * called, and onStop clears both only when bound is true.
     */
    boolean bound = false;
    private boolean binding = false;

    /**
     * LISTINDEX and LISTTOP are keys in the activity's private preferences, written by
     * savePreferences and read back by refreshList. LISTSTATE names the list state in the instance
     * bundle.
     */
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String PLAYER_STATE = "playerState";
    private static final String LISTINDEX = "listIndex";
    private static final String LISTTOP = "listTop";
    private static final String LISTSTATE = "listState";

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView imageView;

    /**
     * The first four flags gate both the context-menu entries and their handlers. showShareAction
     * decides whether onCreateOptionsMenu keeps the share action or removes it.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = false;

    /**
     * Bundle keys for the three flags below, saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Set when showRefreshProgress runs before the options menu exists, so onCreateOptionsMenu can
     * start the wheel once refreshItem is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the refresh item stays in the options menu. onCreate sets it only for
     * expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Makes onCreate load rather than build the playlist. It also enables the reload in onRestart
     * and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Carries the list state from onRestoreInstanceState to onResume, where it is applied once and
     * then cleared.
     */
    private Parcelable listState;

    /**
     * Null until onCreateOptionsMenu keeps the refresh item, and it stays null when that item is
     * removed.
     */
    private MenuItem refreshItem;

    private boolean configChanging;
    boolean restoringSelection;

    /**
     * Gates the track-info lookup helpers and the dialog rendering. When it is restored as true,
     * onCreate requests the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String LAST_BAD_7_HTML = "LastBad7Html";
    private static final String STATUS_TEXT = "StatusText";

    /**
     * Dialog ids passed to showDialog, created in onCreateDialog and refilled in onPrepareDialog.
     */
    static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_HTML_PROGRESS = 3;

    boolean timeHidden = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it run there even when
     * they are posted from a task.
     */
    private final Handler handler = new Handler();

    /**
     * Actions broadcast by the audio service. onStart registers all five for AudioServiceReceiver,
     * which dispatches on them.
     */
    static final String AUDIO_SERVICE_RECEIVER = "com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED";
    static final String AUDIO_SERVICE_NOW_PLAYING_TEXT_RECEIVER = "com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String AUDIO_SERVICE_POSITION_CHANGED_RECEIVER = "com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED";
    static final String AUDIO_SERVICE_TRACK_CHANGED_RECEIVER = "com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED";
    static final String AUDIO_SERVICE_ERROR_RECEIVER = "com.mivorio.dev130378.app241568.broadcast.ERROR";


    /**
     * Playlist manager results, handled by PlaylistManagerReceiver.
     */
    static final String PLAYLIST_LOADED_RECEIVER = "com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String PLAYLIST_NOT_LOADED_RECEIVER = "com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String PLAYLIST_EXPANDED_RECEIVER = "com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String PLAYLIST_SAVED_RECEIVER = "com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String PLAYLIST_ERROR_RECEIVER = "com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.broadcast.ERROR";

    /**
     * SetRingtoneService results, handled by SetRingtoneReceiver.
     */
    static final String SET_RINGTONE_RECEIVER = "com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET";
    static final String SET_RINGTONE_ERROR_RECEIVER = "com.mivorio.dev130378.app241568.SetRingtoneService.ERROR";

    /**
     * Each receiver is created and registered in onStart only when its field is null, then
     * unregistered and nulled in onStop, so there is one registration per start.
     */
    private Radio72160$AudioServiceReceiver audioReceiver;
    private Radio72160$SetRingtoneReceiver ringtoneReceiver;

    private Radio72160$PlaylistManagerReceiver playlistReceiver;

    /**
     * Null while the cache service is not connected. The cache context entries then fall back to
     * starting AudioCacheService with an explicit intent.
     */
    AudioCacheService cacheService;
    boolean cacheBound;

    // Context menu groups
    private static final int RINGTONE_ENTRY = 1;
    private static final int NOTIFICATION_SOUND_ENTRY = 2;
    private static final int ALARM_SOUND_ENTRY = 3;
    private static final int SHARE_ENTRY = 4;
    private static final int TRACK_INFO_ENTRY = 6;
    private static final int CACHE_TRACK_ENTRY = 11;
    private static final int CACHE_ONLY_ENTRY = 12;
    private static final int CANCEL_DOWNLOAD_ENTRY = 13;
    /**
     * START_TRACK_ENTRY and START_TRACK_PP_ENTRY both call playTrack. The pause, stop and reset
     * entries act only on the track the service is currently on.
     */
    private static final int START_TRACK_ENTRY = 14;
    private static final int START_TRACK_PP_ENTRY = 15;
    private static final int PAUSE_TRACK_ENTRY = 16;
    private static final int STOP_TRACK_ENTRY = 17;
    private static final int RESET_TRACK_ENTRY = 18;
    private static final int DELETE_CACHE_ENTRY = 19;

    /**
     * A shared-preferences file holding PLAYLIST_MODE and REPEAT_MODE, separate from the activity
     * preferences that hold the list position. The repeat indicator reads its current mode from
     * here.
     */
    private static final String SCHEDULER_PREFERENCES = "com.mivorio.dev130378.app241568.AudioActivity";

    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * The one-second delay before tickRunnable runs.
     */
    private static final int MS = 1000;
    /**
     * A sentinel meaning no value: rotation holds it until onCreate reads the display, and a
     * service position of -1 is shown as 0:00.
     */
    private static final int MINUS_ONE = -1;

    /**
     * Parsed in onCreate as the track title colour. A parse failure keeps the layout's colour.
     */
    private static final String DEFAULT_TRACK_TEXT_COLOR = "#bebebe";

    /**
     * ZERO_INT is the default for a missing SEEK_POSITION extra. ZERO_TIME is the label shown
     * whenever there is no position.
     */
    static final int ZERO_INT = 0;
    static final String ZERO_TIME = "0:00";
    private static final int MIN_PROGRESS = 0;

    /**
     * The last text given to showTrackTitle, kept even before the view exists. The receivers
     * compare it with the no_track string, and it is saved under STATUS_TEXT.
     */
    String statusText;
    /**
     * Added to a ListView position to get a playlist index, and subtracted for the reverse. At its
     * default of 0, row 3 is item 3.
     */
    private int listIndexOffset;

    private int rotation = MINUS_ONE;

    /**
     * The three lookups below return null unless the dialog is marked as showing and its view has
     * been inflated, so callers null-check every view they receive.
     */
    private View getTrackInfoHeadingView(int headingId)
    {
        View result;
        if (showingTrackInfo && (trackInfoView != null))
        {
            result = trackInfoView.findViewById(headingId);
        }
        else
        {
            result = null;
        }

        return result;
    }

    private View getTrackInfoLineView(int lineId)
    {
        View result;
        if (showingTrackInfo && (trackInfoView != null))
        {
            result = trackInfoView.findViewById(lineId);
        }
        else
        {
            result = null;
        }

        return result;
    }

    /**
     * The cast expects the id to name a TextView; any other view type throws ClassCastException.
     */
    private TextView getTrackInfoTextView(int textId)
    {
        TextView result;
        if (showingTrackInfo && (trackInfoView != null))
        {
            result = (TextView) trackInfoView.findViewById(textId);
        }
        else
        {
            result = null;
        }

        return result;
    }

    /**
     * Returns text describing the given AudioItem that can be used for a status
     * line, toast, etc.
     * 
     * @param item an AudioItem
     * @return text describing the given AudioItem
     */
    private String nowPlayingText(AudioItem item)
    {
        String title;
        if (item != null)
        {
            title = item.getTitle();
            if ((title != null) && (title.length() > 0))
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));

                // Details are joined in artist, album, year order, with ", " between the ones
                // present. For example, title "Song", no artist, album "Live" and year "1999" give
                // "Song (Live, 1999)"; with no details the title stays bare.
                if (hasArtist || hasAlbum || hasYear)
                {
                    title += " (";
                    if (hasArtist)
                    {
                        title += artist;
                        if (hasAlbum)
                        {
                            title += ", " + album;
                        }
                        if (hasYear)
                        {
                            title += ", " + year;
                        }
                    }
                    else
                    {
                        if (hasAlbum)
                        {
                            title += album;
                            if (hasYear)
                            {
                                title += ", " + year;
                            }
                        }
                        else
                        {
                            if (hasYear)
                            {
                                title += year;
                            }
                        }
                    }
                    title += ")";
                }
                // When the item allows it, its URI follows after a space, as in "Song (Live) U"
                // for URI U.
                if (item.includeUriInShare())
                {
                    if (title.length() > 0)
                    {
                        title += " ";
                    }
                    title += item.getUri();
                }
            }
            else
            {
                // Without a title the URI stands in, and a missing or empty URI leaves the text
                // empty.
                title = item.getUri();
                if ((title == null) || (title.length() <= 0))
                {
                    title = "";
                }
                else
                {
                    title = item.getUri();
                }
            }
        }
        else
        {
            title = "";
        }
        // The text fills the listening_to format string, so a null item still yields that string
        // with an empty argument.
        String result = getString(R.string.listening_to, title);

        return result;
    }

    /**
     * Sets the file associated with the selected index to be the ringtone for
     * the requested type, using the SetRingtoneService.
     * 
     * @param index the index of the file in the ListView
     * @param type the type of the ringtone (ringtone, notification sound, alarm
     *            sound)
     */
    private void setAsSound(int index, int type)
    {
        // A sound is set only while external storage is mounted. getTypeName, used in the refusal
        // toast, throws for any type other than the three RingtoneManager ones.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            AudioItem item = null;

            if (playlist != null)
            {
                // An out-of-range index leaves item null and ends in the could-not-get-item toast.
                if (playlist.isValidIndex(index))
                {
                    item = playlist.getItem(index);
                }

                if (item != null)
                {
                    // Live streams are refused for every type, and the ringtone type is refused on
                    // a device without a phone.
                    if (item.getTrackType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if ((!isPhoneDevice()) && (type == RingtoneManager.TYPE_RINGTONE))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // SetRingtoneService receives the item, the playlist folder and the type.
                        // SetRingtoneReceiver listens for its RINGTONE_SET and ERROR actions.
                        Intent service = new Intent(this, SetRingtoneService.class);
                        service.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
                        service.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        service.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(service);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist
     * 
     * @param maxAge the maximum age of the saved playlist in milliseconds
     */
    private void loadPlaylist(long maxAge)
    {
        // PlaylistManagerReceiver handles the answer: PLAYLIST_LOADED adopts the playlist, and
        // PLAYLIST_NOT_LOADED leads to expandPlaylist.
        Intent service = new Intent("com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.action.LOAD", null, this, Radio72160_PlaylistManager.class);
        service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(service);
    }

    /**
     * Shows the playlist and restores the scroll position. The first call creates a
     * PlaylistAdapter and later calls swap the playlist into it, so the adapter must be a
     * PlaylistAdapter. A null listView makes the whole call a no-op.
     */
    void refreshList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio72160));
            }
            else
            {
                PlaylistAdapter pla = (PlaylistAdapter) getListAdapter();
                if (pla != null)
                {
                    pla.setPlaylist(playlist);
                }
            }
            SharedPreferences p = getPreferences(MODE_PRIVATE);
            if (p != null)
            {
                int index = p.getInt(LISTINDEX, 0);
                int top = p.getInt(LISTTOP, 0);
                ListView lv = getListView();
                // Restores the first visible row and its pixel offset saved by savePreferences.
                // With nothing saved, both are 0 and the list starts at the top.
                lv.setSelectionFromTop(index, top);
            }

            // When restoringSelection is set and the service is known, track 0 starts if the
            // service is idle, or if it is stopped on another playlist. The flag is then cleared,
            // so this happens at most once each time it is set.
            if (restoringSelection && (playlist != null) && (audioService != null))
            {
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean activeTrack = playlist.isSameAs(currentPlaylist);
                if (audioService.isIdle())
                {
                    playTrack(0);
                }
                else
                {
                    if (audioService.isStopped() && !activeTrack)
                    {
                        playTrack(0);
                    }
                }
                restoringSelection = false;
            }
        }
    }

    /**
     * Clears loadTask and pendingItem first, so a state save after this point no longer records a
     * fetch in progress. It then hands the item and metadata to TrackInfoRunnable160 on the
     * main-thread handler.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        loadTask = null;
        pendingItem = null;
        if (handler != null)
        {
            handler.post(new TrackInfoRunnable160(this, item, metadata));
        }
    }

    /**
     * Fills in the track info fields from the given item and its stream
     * metadata.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        // A null metadata and the StreamMetadata.empty() instance, compared by identity, both take
        // the plain branch with no listener text. item must not be null in either branch.
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
            {
                // For example, item "Station" and song "Tune" give "Station", two line separators,
                // then "Tune".
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }
            // Five lines joined with the platform line separator: online when the status is
            // nonzero and offline otherwise, then current and unique listeners, peak, max and
            // bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank here, so onPrepareDialog hides those rows for
        // info produced by this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Returns true if the given URI has a cached file.
     */
    boolean isCached(String uri)
    {
        // False without a connected cache service or for a null or empty URI. Otherwise it is true
        // when the file at cacheService.getPath(uri) exists.
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Sets the playlist mode of this activity's playlist and the AudioService's
     * playlist to the given mode.
     */
    private void setPlaylistMode(PlaylistMode mode, String toast)
    {
        // Both the local playlist and the service's playlist are updated, because they may be
        // different objects.
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
        }
        Playlist p;
        if (audioService != null)
        {
            p = audioService.getPlaylist();

        }
        else
        {
            p = null;
        }
        if (p != null)
        {
            p.setPlaylistMode(mode);
        }
        
        // The mode is stored by name in SCHEDULER_PREFERENCES, so valueOf can read it back, and
        // commit writes it before returning.
        SharedPreferences customPrefs = getSharedPreferences(SCHEDULER_PREFERENCES, MODE_PRIVATE);
        if (customPrefs != null)
        {
            SharedPreferences.Editor prefsEditor = customPrefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString(PLAYLIST_MODE, mode.name());
                prefsEditor.commit();
            }
        }
        
        // Menu callers pass null to change the mode without a toast.
        if ((toast != null) && (toast.length() > 0))
        {
            showToast(toast);
        }
    }

    /**
     * Sets the AudioService repeat mode to the given repeat mode.
     */
    private void setRepeatMode(RepeatMode mode, String toast)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
        
        // Stored by name under REPEAT_MODE. The repeat indicator in onClick reads this value to
        // pick the next mode, so it has to be written on every change made here.
        SharedPreferences customPrefs = getSharedPreferences(SCHEDULER_PREFERENCES, MODE_PRIVATE);
        if (customPrefs != null)
        {
            SharedPreferences.Editor prefsEditor = customPrefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString(REPEAT_MODE, mode.name());
                prefsEditor.commit();
            }
        }

        if ((toast != null) && (toast.length() > 0))
        {
            showToast(toast);
        }
    }

    /**
     * Updates the status played status on the play and pause buttons. Always
     * call this from the UI thread.
     */
    void updatePlayButtons(boolean isPlaying)
    {
        // Play and pause are exclusive. Pause shows only when isPlaying is true and the service
        // holds this playlist; for example, isPlaying true on another screen's playlist still
        // shows play here.
        boolean playingThisPlaylist = (isPlaying && isPlayingThisPlaylist());

        // Buttons are looked up lazily and cached, so this works before onCreate has found them,
        // and a layout without them is skipped.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (playingThisPlaylist)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (playingThisPlaylist)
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
     * Fixed time display switch; the service connection and the time updater ignore the result.
     */
    static boolean refreshState()
    {
        return true;
    }

    /**
     * True for a non-null value different from lastHtml, so while lastHtml is null any non-null
     * value counts as new. onPrepareDialog passes the stream URI to choose between fetching
     * metadata and posting empty metadata.
     */
    boolean isNewHtml(String html)
    {
        boolean result = (html != null) && (!html.equals(lastHtml));
        return result;
    }

    void playTrack(int position)
    {
        // The local cursor moves first, so the service receives the playlist already pointing at
        // position.
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        // Nothing starts when the adapter has no item at position, and the adapter must already be
        // set.
        if (getListAdapter().getItem(position) != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
                // Auto-resume is switched off, and the track index travels in the play intent.
                audioService.setAutoResume(false);
                Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                service.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", position);
                startService(service);
                // Forgetting the title view makes the next updateNowPlaying look it up and refresh
                // the title from the service.
                trackTitleView = null;
                // If the service is not bound yet, the same intent is used to bind it; otherwise
                // the display is refreshed at once.
                if (!bound)
                {
                    binding = true;
                    bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Hands newPlaylist to the service, carrying over the service's current track and playback
     * state. It returns without touching the service when the service holds a playlist that is
     * neither the field's object nor the same as newPlaylist.
     */
    void syncPlaylist(Playlist newPlaylist)
    {
        if ((audioService != null) && (newPlaylist != null))
        {
            Playlist current = audioService.getPlaylist();
            if (current != null)
            {
                // When the service's playlist is the very object held in the playlist field, index
                // matching is skipped and only the state is copied.
                if (!current.isIdentical((Object) playlist))
                {
                    if (current.isSameAs(newPlaylist))
                    {
                        int currentIndex = current.getCurrentIndex();
                        // The service's index is kept only if it still points at the service's
                        // current item. Otherwise the item is searched in newPlaylist with
                        // indexOf, then with indexOfUri. For example, service index 3 whose item
                        // now sits at 5 gives 5, and an item that is not found leaves -1, which
                        // isValidIndex rejects.
                        if ((currentIndex == -1) || (!AudioItem.isSame(current.getItem(currentIndex), audioService.getCurrentItem())))
                        {
                            currentIndex = -1;
                            AudioItem item = audioService.getCurrentItem();
                            if (item != null)
                            {
                                currentIndex = newPlaylist.indexOf(item);
                                if (currentIndex == -1)
                                {
                                    currentIndex = newPlaylist.indexOfUri(item.getUri());
                                }
                            }
                        }
                        if (newPlaylist.isValidIndex(currentIndex))
                        {
                            newPlaylist.setCurrentIndex(currentIndex);
                        }
                    }
                    else
                    {
                        return;
                    }
                }
                // The playback state is copied so the adopted playlist reflects what the service
                // is doing.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    private void showToast(String text)
    {
        // Null or empty text shows nothing.
        if ((text != null) && (text.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Returns the name of the sound type corresponding a given sound type code
     * (i.e., the human readable form of the type)
     * 
     * @param type the type code for the sound type of interest
     * @return the name of the sound type (e.g., ringtone, notification)
     */
    private String getTypeName(int type)
    {
        String result;
        // Any other code throws IllegalArgumentException, so callers must pass one of the three
        // RingtoneManager types.
        switch (type)
        {
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * Found lazily by showTime. tickRunnable is posted on it, and stopTicker needs it to make the
     * label visible again.
     */
    TextView timeView;

    void showTime(String timeText)
    {
        if (timeView == null)
        {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null)
        {
            timeView.setText(timeText);
        }
    }

    private TextView trackTitleView;

    final void showTrackTitle(String title)
    {
        // statusText is recorded before any view work, so the text is kept for the receivers and
        // the saved state even when the layout has no title view.
        statusText = title;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Asks the playlist manager to expand the playlist from the track
     * resources.
     */
    final void expandPlaylist()
    {
        Intent service = new Intent("com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio72160_PlaylistManager.class);
        // An empty playlist is built with the source, mode, repeat OFF and owner, then published
        // through setCurrentPlaylist before the service starts. The receiver's PLAYLIST_EXPANDED
        // branch later reads the current playlist back the same way.
        Playlist p = new PlaylistBuilder(this)
                                               .setSource("Radio72160/radio_playlist_241568_130378_72160")
                                               .setExpandMode(ExpandMode.AUTOMATIC)
                                               .setPlaylistMode(getPlaylistMode())
                                               .setRepeatMode(RepeatMode.OFF)
                                               .setOwnerClass(getClass().getName())
                                               .build();

        if (p != null)
        {
            Radio72160_PlaylistManager.setCurrentPlaylist(p);

            // The four resource array ids supply files, titles, descriptions and track types.
            // SAVE_AFTER_EXPANDING is set, along with the same PLAYLIST_FILENAME used for loading.
            service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio72160_track_files);
            service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio72160_track_titles);
            service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio72160_track_descriptions);
            service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio72160_track_types);
            service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(service);

            // The wheel is stopped by the expanded broadcast, by an ERROR_EXPANDING status, or by
            // onStop.
            showRefreshProgress();
        }
        else
        {
            // If the build fails, a toast is shown and the list is redrawn with whatever playlist
            // is already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Returns the playlist mode to use: the mode of the playlist, else of the
     * AudioService, else sequential.
     * 
     * @return the playlist mode
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode result = null;

        if (result == null)
        {
            // The local playlist wins even when the service's mode differs; for example, local
            // SHUFFLE and service SEQUENTIAL give SHUFFLE.
            if (playlist != null)
            {
                result = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                result = audioService.getPlaylistMode();
            }
            else
            {
                result = PlaylistMode.SEQUENTIAL;
            }
        }

        return result;
    }

    private void savePreferences()
    {
        // Save the current activity frame's state into the preferences
        int index = getListView().getFirstVisiblePosition();
        // index is the first visible row and top is the pixel offset of its view, or 0 when the
        // list has no children. refreshList restores both.
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        if (p != null)
        {
            SharedPreferences.Editor prefs = p.edit();
            if (prefs != null)
            {
                prefs.putInt(LISTINDEX, index);
                prefs.putInt(LISTTOP, top);
                // PLAYER_STATE (stored by name) and CURRENT_TRACK are written only when a playlist
                // exists, and commit writes them synchronously.
                if (playlist != null)
                {
                    prefs.putString(PLAYER_STATE, playlist.getPlaybackState().name());
                    prefs.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                prefs.commit();
            }
        }
    }

    /**
     * Returns true if the audio service is active, has a playlist set, and that
     * playlist is the same as the one being managed by this activity.
     * 
     * @return true if the playlist being managed by this activity is playing or
     *         paused
     */
    final boolean isPlayingThisPlaylist()
    {
        boolean result;
        // Only isSameAs decides; the service's playback state is not consulted, so a stopped
        // service holding this playlist also counts.
        if ((audioService != null) && (playlist != null))
        {
            Playlist cp = audioService.getPlaylist();
            result = playlist.isSameAs(cp);
        }
        else
        {
            result = false;
        }
        return result;
    }

    // For ringtones, device must have a phone
    private boolean isPhoneDevice()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE returns false.
        boolean result = ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
        return result;
    }

    private Intent createShareIntent()
    {
        String nowPlaying = "";
        // The text comes from the first source that gives any. First is the service's now-playing
        // text, if it is not empty and not the no_track placeholder, wrapped in listening_to and
        // followed by the item's URI when allowed. Next is the local playlist's current item
        // through nowPlayingText.
        if ((audioService != null) && (audioService.hasCurrentTrack()))
        {
            String trackTitle = audioService.getNowPlayingText();
            if ((trackTitle != null) && (trackTitle.length() > 0) && (!trackTitle.equals(getString(R.string.no_track))))
            {
                nowPlaying = getString(R.string.listening_to, trackTitle);
            }
            AudioItem ai = audioService.getCurrentItem();
            if ((ai != null) && (ai.includeUriInShare()))
            {
                if (nowPlaying.length() > 0)
                {
                    nowPlaying += " ";
                }
                nowPlaying += ai.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
            nowPlaying = nowPlayingText(playlist.getCurrentItem());
        }

        // For example, a service with no current track and a playlist with no current index leave
        // the text empty, so the share reads listening_to with the app title.
        if (nowPlaying.length() == 0)
        {
            nowPlaying = ActionBarHelper.getAppTitle(this, actionBarStyle);
            nowPlaying = getString(R.string.listening_to, nowPlaying);
        }
        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return result;
    }

    private void showRefreshProgress()
    {
        // Start the refresh wheel
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else
        {
            // If refreshItem is null, the onCreateOptionsMenu method
            // has not been called yet, so try again later
            startProgressWhenReady = true;
        }
    }

    /**
     * Stops the refresh wheel
     */
    final void hideRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        // The flag is cleared even without a menu, so a later onCreateOptionsMenu does not restart
        // the wheel.
        startProgressWhenReady = false;
    }

    /**
     * Found lazily by resetSeekBar and written by the audio receiver. onStop nulls it, so the next
     * start looks it up again.
     */
    SeekBar seekBar;

    void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(MIN_PROGRESS);
        }
        showTime(ZERO_TIME);
    }

    /**
     * Updates the state of the seek controls to match the new track (or match
     * the current track when it is first foregrounded). Always enter from the
     * UI thread.
     */
    final void updateNowPlaying()
    {
        // Nothing changes unless the service holds this playlist.
        if ((audioService != null) && (isPlayingThisPlaylist()))
        {
            if (audioService.hasCurrentTrack())
            {
                String trackTitle;
                // The title is taken from the service only while trackTitleView is null: before
                // the first lookup, and after playTrack or onStop. Otherwise the receivers keep
                // the title current.
                if (trackTitleView == null)
                {
                    trackTitle = audioService.getNowPlayingText();
                    showTrackTitle(trackTitle);
                }
                int position = audioService.getPosition();
                // A position of -1 shows 0:00.
                if (position != MINUS_ONE)
                {
                    showTime(TimeFormatter.format(position));
                }
                else
                {
                    showTime(ZERO_TIME);
                }
                if (audioService.isPlaying())
                {
                    // timeView is normally set by the showTime call just above. The time updater
                    // then runs one second later.
                    if (timeView != null)
                    {
                        timeView.postDelayed(tickRunnable, MS);
                    }
                }
            }
            else
            {
                showTime(ZERO_TIME);
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist()
    {
        Intent service = new Intent("com.mivorio.dev130378.app241568.Radio72160.PlaylistManager.action.SAVE", null, this, Radio72160_PlaylistManager.class);
        service.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The playlist is published through setCurrentPlaylist before the service starts, so the
        // save request refers to this activity's playlist. The PLAYLIST_SAVED reply is ignored by
        // the receiver.
        Radio72160_PlaylistManager.setCurrentPlaylist(playlist);
        startService(service);
    }

    CacheMap cacheMap;

    /**
     * Paused: the ProgressTicker blinks the time label.
     */
    final void startTicker()
    {
        if (ticker != null)
        {
            ticker.start();
        }
    }

    /**
     * The blinking stops and the time label stays visible.
     */
    final void stopTicker()
    {
        // Does nothing until showTime has found timeView, because the label is made visible again
        // in the same step.
        if ((ticker != null) && (timeView != null))
        {
            ticker.stop();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The audio service is bound through this connection and the cache service through the one
     * below.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection160(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection160(this);

    // Progress updater
    ProgressTicker ticker = new ProgressTicker(new BlinkRunnable160(this));
    /**
     * updateNowPlaying posts this on timeView with a one-second delay.
     */
    Runnable tickRunnable = new TimeUpdater160(this);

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

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            switch (v.getId())
            {
            case R.id.play:
                // Play hands the local playlist to the service and starts at its current index, or
                // at 0 without a playlist. Unlike playTrack, it leaves auto-resume unchanged.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int startingPlace;
                    if (playlist != null)
                    {
                        startingPlace = playlist.getCurrentIndex();
                    }
                    else
                    {
                        startingPlace = 0;
                    }
                    service.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", startingPlace);
                    service.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);

                    startService(service);
                }
                break;
            case R.id.pause:
                if (audioService != null)
                {
                    Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(service);
                }
                break;
            case R.id.stop:
                if (audioService != null)
                {
                    Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }
                break;
            // Previous and next go through the service when it holds this playlist. Otherwise only
            // the local cursor moves, and the rows are redrawn so the list shows the new current
            // track.
            case R.id.prev:
                if (isPlayingThisPlaylist())
                {
                    Intent service = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(service);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.next:
                if (isPlayingThisPlaylist())
                {
                    Intent service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(service);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.indicator_shuffle_box:
                // Toggles between shuffle and sequential.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    // Any mode other than SEQUENTIAL, not only SHUFFLE, switches back to
                    // SEQUENTIAL.
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            case R.id.indicator_repeat_box:
                // nextMode is the saved repeat mode, so each tap moves to the next mode. The inner
                // switch has no break after it and falls through to default, which is harmless.
                RepeatMode nextMode = RepeatMode.valueOf(getSharedPreferences(SCHEDULER_PREFERENCES, MODE_PRIVATE).getString(REPEAT_MODE, RepeatMode.OFF.name()));
                // The cycle runs OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. A saved
                // name that is not a RepeatMode constant makes valueOf throw.
                switch (nextMode)
                {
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
            default:
                break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // The item id is the list row set by onCreateContextMenu, and -1 goes to the superclass.
        // Otherwise listIndexOffset turns the row into a playlist index, and the group id picks
        // the action.
        int index = item.getItemId();
        boolean result;
        if (index != -1)
        {
            result = true;
            index += listIndexOffset;

            switch (item.getGroupId())
            {
            case TRACK_INFO_ENTRY:
                if (playlist != null)
                {
                    AudioItem currentItem = playlist.getItem(index);
                    if (currentItem != null)
                    {
                        currentItem.getTrackType().isLiveStream();
                        // This only records the item and opens the progress dialog;
                        // onPrepareDialog starts the fetch.
                        pendingItem = currentItem;
                        showDialog(DIALOG_HTML_PROGRESS);
                    }
                }
                break;
            case RINGTONE_ENTRY:
                if (ringtoneEnabled)
                {
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case NOTIFICATION_SOUND_ENTRY:
                if (notificationEnabled)
                {
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ALARM_SOUND_ENTRY:
                if (alarmEnabled)
                {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case SHARE_ENTRY:
                if (shareEnabled)
                {
                    Intent intent = null;
                    if (playlist != null)
                    {
                        AudioItem ai = playlist.getItem(index);
                        if (ai != null)
                        {
                            String extraText = nowPlayingText(ai);
                            if (extraText.length() == 0)
                            {
                                String appName = ActionBarHelper.getAppTitle(this, actionBarStyle);
                                extraText = getString(R.string.listening_to, appName);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, extraText);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;
            case CACHE_TRACK_ENTRY:
                if (playlist != null)
                {
                    AudioItem ai = playlist.getItem(index);
                    // Only cacheable items that are not live streams are downloaded.
                    if ((ai != null) && (ai.isCacheable()) && (!ai.getTrackType().isLiveStream()))
                    {
                        // With a connected cache service the download starts directly; otherwise a
                        // DOWNLOAD intent starts AudioCacheService. The third argument matches the
                        // AUTOPLAY extra: true here and false for CACHE_ONLY_ENTRY.
                        if (cacheService != null)
                        {
                            cacheService.startDownload(ai.getUri(), false, true);
                        }
                        else
                        {
                            Intent cacheIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", ai.getUri());
                            cacheIntent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            case CACHE_ONLY_ENTRY:
                if (playlist != null)
                {
                    AudioItem ai = playlist.getItem(index);
                    if ((ai != null) && (ai.isCacheable()) && (!ai.getTrackType().isLiveStream()))
                    {
                        if (cacheService != null)
                        {
                            cacheService.startDownload(ai.getUri(), false, false);
                        }
                        else
                        {
                            Intent cacheIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", ai.getUri());
                            cacheIntent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            case CANCEL_DOWNLOAD_ENTRY:
                if ((playlist != null) && (cacheService != null))
                {
                    AudioItem ai = playlist.getItem(index);
                    if (ai != null)
                    {
                        cacheService.cancelDownload(ai.getUri());
                    }
                }
                break;
            case START_TRACK_ENTRY:
                playTrack(index);
                break;
            case START_TRACK_PP_ENTRY:
                playTrack(index);
                break;
            case PAUSE_TRACK_ENTRY:
                // Pause and stop act only when the service holds this playlist and index is its
                // current one; other rows are ignored.
                if ((audioService != null) && (playlist != null))
                {
                    boolean activeTrack = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                    if (activeTrack)
                    {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(service);
                    }
                }
                break;
            case STOP_TRACK_ENTRY:
                if ((audioService != null) && (playlist != null))
                {
                    boolean activeTrack = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                    if (activeTrack)
                    {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(service);
                    }
                }
                break;
            case RESET_TRACK_ENTRY:
                boolean success;
                // For the active track, the service's position is cleared and any cached progress
                // is zeroed. For another track only the cached progress is zeroed, which needs the
                // cache service. The rows are redrawn only when something was reset.
                if ((audioService != null) && (playlist != null))
                {
                    boolean activeTrack = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                    if (activeTrack)
                    {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        audioService.clearPosition();
                        if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getUri(index), 0);
                        }
                        success = true;
                    }
                    else
                    {
                        if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getUri(index), 0);
                            success = true;
                        }
                        else
                        {
                            success = false;
                        }
                    }
                    if (success)
                    {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case DELETE_CACHE_ENTRY:
                if (playlist != null)
                {
                    AudioItem ai = playlist.getItem(index);
                    if (ai != null)
                    {
                        // Deletion goes straight to the connected cache service, or else through a
                        // DELETE intent to AudioCacheService.
                        if (cacheService != null)
                        {
                            cacheService.deleteCache(ai.getUri());
                        }
                        else
                        {
                            Intent cacheIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", ai.getUri());
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls stub is inflated with radio_controls, and setInflatedId(-1) leaves the
        // inflated root with the id from its own layout. If inflation yields nothing, the stub is
        // hidden.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null)
        {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            View controls = controlsStub.inflate();
            if (controls == null)
            {
                controlsStub.setVisibility(View.GONE);
            }
            else
            {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    try
                    {
                        // A parse failure keeps the layout's colour.
                        int titleColor = ColorParser.parse(DEFAULT_TRACK_TEXT_COLOR);
                        titleView.setTextColor(titleColor);
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Ignore parse errors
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
        // Resolved only once per instance.
        if (actionBarStyle == -1)
        {
            actionBarStyle = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupHomeButton(actionBar, false, buttonGrid.lookup(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
        }
        ListView listView = getListView();
        // Long presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean absoluteNew = false;
        // Restores the track-info and flag state saved by onSaveInstanceState. absoluteNew is true
        // when a fetch was pending or the dialog was showing.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            lastHtml = savedInstanceState.getString(LAST_BAD_7_HTML);

            pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            absoluteNew = (pendingItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // The restored title is shown at once rather than waiting for the next service
            // broadcast.
            if (statusText != null)
            {
                showTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        restoringSelection = false;
        // When the manager is idle, an expandable playlist is requested from the saved file. The
        // age limit is one day (86,400,000 ms) normally and 0 when track-info work is being
        // restored. Otherwise the playlist is built straight from the four resource arrays and
        // shown.
        if (!Radio72160_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio72160_track_types, R.array.Radio72160_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                long maxAge = ((!showingTrackInfo) && (!absoluteNew)) ? PLAYLIST_MAX_AGE_MILLIS
                                                                      : 0;

                loadPlaylist(maxAge);
            }
            else
            {
                playlist = new PlaylistBuilder(this)
                                                     .setSource("Radio72160/radio_playlist_241568_130378_72160")
                                                     .setTracks(this, R.array.Radio72160_track_files, R.array.Radio72160_track_titles,
                                                             R.array.Radio72160_track_descriptions, R.array.Radio72160_track_types)
                                                     .setExpandMode(ExpandMode.AUTOMATIC)
                                                     .setPlaylistMode(getPlaylistMode())
                                                     .setRepeatMode(RepeatMode.OFF)
                                                     .setOwnerClass(getClass().getName())
                                                     .build();
                refreshList(listView);
            }
        }
        else
        {
            // While the manager is already loading or expanding, no new request is made, and the
            // receiver registered in onStart handles its broadcasts. A fresh start recomputes the
            // flags that a restored instance already has, and the wheel reappears while an
            // expansion runs.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio72160_track_types, R.array.Radio72160_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio72160_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        View rootView = findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, (LinearLayout) rootView);

        ScreenHelper.showEulaIfNeeded(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
        {
            // Records the current display rotation; it stays -1 when there is no display.
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the context menu for the selected track
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row position, not the playlist index, is stored as each item id, because
        // onContextItemSelected adds listIndexOffset itself. An invalid index adds no entries.
        int index = info.position + listIndexOffset;

        if ((playlist != null) && (playlist.isValidIndex(index)))
        {
            AudioItem item = playlist.getItem(index);
            String itemName;
            if (item != null)
            {
                itemName = item.getTitle();
                menu.setHeaderTitle(itemName);
                // Track info is offered only for a real item, and the ringtone entry also requires
                // a phone.
                menu.add(TRACK_INFO_ENTRY, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isPhoneDevice())
            {
                menu.add(RINGTONE_ENTRY, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                menu.add(NOTIFICATION_SOUND_ENTRY, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(ALARM_SOUND_ENTRY, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(SHARE_ENTRY, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog result;

        // Each dialog is created here once per id and filled in onPrepareDialog every time it is
        // shown. The track-info view is kept in trackInfoView for the lookup helpers, and
        // cancelling the progress dialog goes to TaskCancelListener160.
        switch (id)
        {
        case DIALOG_ABOUT:
            result = AboutDialog.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            result = new AlertDialog.Builder(this)
                                                  .setTitle(R.string.track_info_dialog_title)
                                                  .setView(trackInfoView)
                                                  .setPositiveButton(android.R.string.ok, new DialogClickListener160(this))
                                                  .setOnCancelListener(new DialogCancelListener160(this))
                                                  .create();
            break;
        case DIALOG_HTML_PROGRESS:
            ProgressDialog progressDialog = new ProgressDialog(this);
            result = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new TaskCancelListener160(this));
            break;
        default:
            result = super.onCreateDialog(id);
            break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider gets its intent only when the menu is built, so its text reflects the
        // state at that moment.
        if (showShareAction)
        {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated after the radio menu, so its items follow.
        inflater.inflate(R.menu.default_options_menu, menu);

        // refreshItem is kept only when needRefreshAction is set, and a wheel requested before the
        // menu existed starts here.
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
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

        // The field is nulled below so later callbacks see no service.
        
        if (loadTask != null)
        {
            // cancel(true) allows the running task to be interrupted. pendingItem is dropped as
            // well, so no fetch is left recorded.
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingItem = null;

        audioService = null;

        if (imageView != null)
        {
            // The image view's drawables are released before the reference is dropped.
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
            imageView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int index = position + listIndexOffset;
        // A tap plays the tapped track. A negative index, which only a negative offset could
        // produce, is ignored.
        if (index >= 0)
        {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        int itemId = item.getItemId();
        switch (itemId)
        {
        case R.id.stop:
            if (audioService != null)
            {
                Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(service);
            }
            handled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved before expansion, so refreshList can restore it
            // afterwards.
            savePreferences();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            // The shuffle items leave handled false, so after the mode changes the item still goes
            // to ActionBarHelper.handleMenuItem and then to the superclass.
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            // The repeat items count as handled only when a playlist exists; without one they go
            // on to the fallbacks below.
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            else
            {
                handled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            else
            {
                handled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            else
            {
                handled = false;
            }
            break;
        // This selects the current track, or shows the no_current_track toast; the service copy
        // is unused.
        case R.id.goto_current_track:
            if (playlist != null)
            {
                int current = playlist.getCurrentIndex();
                if (playlist.isValidIndex(current))
                {
                    // The row is the index minus listIndexOffset, and the break here skips the
                    // toast below.
                    getListView().setSelection(current - listIndexOffset);
                    handled = true;
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            handled = false;
            break;
        }

        // Unhandled items try ActionBarHelper first, then the superclass.
        if (handled)
        {
            // Do nothing
        }
        else if (ActionBarHelper.handleMenuItem(this, item))
        {
            handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The list position and playlist state are saved on every pause, after the superclass
        // call.
        savePreferences();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // Each show rebuilds the track-info dialog from the trackInfo* fields, with the title
        // falling back to the no-title string. Artist, album, year, listener text and description
        // each show their heading, divider line and text only when non-empty, and otherwise all
        // three are hidden.
        if (id == DIALOG_TRACK_INFO)
        {
            if ((showingTrackInfo) && (trackInfoView != null))
            {
                TextView titleText = getTrackInfoTextView(R.id.title_text);
                if (titleText != null)
                {
                    String title = trackInfoTitle;
                    if ((title != null) && (title.length() > 0))
                    {
                        titleText.setText(title);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = getTrackInfoHeadingView(R.id.artist_heading);
                View artistLine = getTrackInfoLineView(R.id.artist_line);
                TextView artistText = getTrackInfoTextView(R.id.artist_text);

                String artist = trackInfoArtist;
                if ((artist != null) && (artist.length() > 0))
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = getTrackInfoHeadingView(R.id.album_heading);
                View albumLine = getTrackInfoLineView(R.id.album_line);
                TextView albumText = getTrackInfoTextView(R.id.album_text);

                String album = trackInfoAlbum;
                if ((album != null) && (album.length() > 0))
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(album);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = getTrackInfoHeadingView(R.id.year_heading);
                View yearLine = getTrackInfoLineView(R.id.year_line);
                TextView yearText = getTrackInfoTextView(R.id.year_text);

                String year = trackInfoYear;
                if ((year != null) && (year.length() > 0))
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(year);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = getTrackInfoHeadingView(R.id.shoutcast_heading);
                View shoutcastLine = getTrackInfoLineView(R.id.shoutcast_line);
                TextView shoutcastText = getTrackInfoTextView(R.id.shoutcast_text);

                String shoutcast = trackInfoShoutcast;
                if ((shoutcast != null) && (shoutcast.length() > 0))
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(shoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = getTrackInfoHeadingView(R.id.description_heading);
                View descriptionLine = getTrackInfoLineView(R.id.description_line);
                TextView descriptionText = getTrackInfoTextView(R.id.description_text);

                String description = trackInfoDescription;
                if ((description != null) && (description.length() > 0))
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(description);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The scroll view receives ScrollRunnable160 through post, so it runs
                        // after this method returns rather than at once.
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null)
                        {
                            sv.post(new ScrollRunnable160(this, sv));
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_HTML_PROGRESS)
        {
            if (pendingItem != null)
            {
                AudioItem currentItem = pendingItem;
                // Live streams fetch metadata only for a URI that differs from lastHtml. A
                // repeated URI posts empty metadata directly, which yields a title-only dialog.
                if (currentItem.getTrackType().isLiveStream())
                {
                    if (isNewHtml(currentItem.getUri()))
                    {
                        pendingItem = currentItem;
                        TrackPlaybackCallback160 fetchListener = new TrackPlaybackCallback160(this, currentItem);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(fetchListener);
                        loadTask = fetchTask;
                        String uri = currentItem.getUri();
                        fetchTask.execute(uri);
                    }
                    else
                    {
                        postTrackInfo(currentItem, StreamMetadata.empty());
                    }
                }
                else
                {
                    pendingItem = currentItem;
                    TrackInfoLoadListener160 extractListener = new TrackInfoLoadListener160(this, currentItem);
                    // Other items read tags from an asset, opened relative to the playlist folder
                    // when one is set, or else from the URI with UrlLoadTask. For example, folder
                    // F and URI a.mp3 open F/a.mp3.
                    if (currentItem.isAsset())
                    {
                        MetadataExtractTask extractTask = new MetadataExtractTask(extractListener);
                        loadTask = extractTask;
                        try
                        {
                            String uri = currentItem.getUri();
                            String filesFolder = (playlist != null) ? playlist.getFolder() : null;
                            if ((filesFolder != null) && (!"".equals(filesFolder)))
                            {
                                uri = filesFolder + "/" + uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            extractTask.execute(afd);
                        }
                        catch (IOException e)
                        {
                            // Problem asset file
                            e.printStackTrace();
                            // A failed asset open clears the task and the pending item, then posts
                            // the fallback runnable with the item.
                            loadTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new TrackInfoFallbackRunnable160(this, currentItem));
                            }
                        }
                    }
                    else
                    {
                        UrlLoadTask urlTask = new UrlLoadTask(extractListener);
                        loadTask = urlTask;
                        urlTask.execute(currentItem.getUri());
                    }
                }
            }
            else
            {
                // Without a pending item, the error runnable is posted instead of starting any
                // fetch.
                if (handler != null)
                {
                    handler.post(new ShowErrorRunnable160(this));
                }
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
        // Only expandable playlists are refreshed. An EXPANDED status expands again, SAVED reloads
        // with the one-day limit, and any other status does nothing.
        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio72160_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(PLAYLIST_MAX_AGE_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only held here; onResume applies it.
        listState = savedInstanceState.getParcelable(LISTSTATE);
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
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The list state is kept in the field as well as stored in the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LISTSTATE, listState);
        // pendingItem is stored only when it is set, so onCreate reads null otherwise.
        if (pendingItem != null)
        {
            outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(LAST_BAD_7_HTML, lastHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is stored only while the dialog is showing. Otherwise the key is
        // absent and 0 is restored.
        if ((showingTrackInfo) && (trackInfoView != null))
        {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null)
            {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), actionBarStyle);

        // The default play mode is re-read on every start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to AudioService
        if ((!bound) && (!binding))
        {
            // binding is set before bindService, and the guard above skips binding while either
            // flag is set, so a second start before the connection arrives does not bind again.
            binding = true;
            Intent intent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start and unbound on every stop, so the two calls
        // stay paired.
        bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Receivers are registered here and unregistered in onStop, so broadcasts reach only a
        // started activity.
        if (audioReceiver == null)
        {
            IntentFilter serviceFilter = new IntentFilter(AUDIO_SERVICE_RECEIVER);
            serviceFilter.addAction(AUDIO_SERVICE_NOW_PLAYING_TEXT_RECEIVER);
            serviceFilter.addAction(AUDIO_SERVICE_POSITION_CHANGED_RECEIVER);
            serviceFilter.addAction(AUDIO_SERVICE_TRACK_CHANGED_RECEIVER);
            serviceFilter.addAction(AUDIO_SERVICE_ERROR_RECEIVER);
            serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio72160$AudioServiceReceiver(this);
            if (audioReceiver != null)
            {
                registerReceiver(audioReceiver, serviceFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter(SET_RINGTONE_RECEIVER);
            ringtoneFilter.addAction(SET_RINGTONE_ERROR_RECEIVER);
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio72160$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter playistFilter = new IntentFilter(PLAYLIST_LOADED_RECEIVER);
            playistFilter.addAction(PLAYLIST_NOT_LOADED_RECEIVER);
            playistFilter.addAction(PLAYLIST_SAVED_RECEIVER);
            playistFilter.addAction(PLAYLIST_EXPANDED_RECEIVER);
            playistFilter.addAction(PLAYLIST_ERROR_RECEIVER);
            playistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio72160$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, playistFilter);
            }
        }

        // Brings the title, time and buttons up to date when a service reference is already
        // present.
        updateNowPlaying();
    }

    @Override
    protected void onStop()
    {
        super.onStop();        

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable)
        {
            if (!Radio72160_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        // Each unbind matches a bind made in onStart. The player is unbound only if bound, and
        // both flags are cleared so the next onStart binds again.
        unbindService(cacheConnection);
        if (bound)
        {
            unbindService(playerConnection);
            bound = false;
            binding = false;
        }
        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so the next start looks them up again. A null trackTitleView
        // also makes updateNowPlaying refresh the title.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    /**
     * Called when our application is sent to the background
     */
    @Override
    protected void onUserLeaveHint()
    {
        if (audioService != null)
        {
        }
    }

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask160 infoTask;

}
