/*
 * Radio station list screen that shows a playlist and drives playback through a bound audio
 * service. onCreate inflates the controls and either asks the playlist manager service to load a
 * stored playlist or builds one from resource arrays at once; onStart binds the playback and cache
 * services and registers three broadcast receivers, which write state back into this activity's
 * package-visible fields; onStop saves, unbinds and unregisters. List clicks, buttons and menus
 * hand the playlist to the service and send it play, pause, stop, previous or next intents. A
 * track info dialog is filled from stream metadata or file tags read by background tasks and
 * posted back through a Handler.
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

public class Radio20175 extends SherlockListActivity implements View.OnClickListener {
    static boolean enabled = true;
    private static ResourceLookup resources = new ResourceLookup();
    private boolean retainingConfig = false;
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume, then
     * cleared.
     */
    private Parcelable listState = null;
    boolean playerReady;
    /**
     * True when the track arrays describe a playlist the manager must expand; it decides loading
     * in onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable = false;
    /**
     * When set, the next updateList with a service starts track 0 if the service is idle or
     * stopped on another playlist; cleared after that check.
     */
    boolean playlistNeedsSync = false;
    private CacheSyncTask3 scanTask = null;
    /**
     * The screen's playlist; replaced by the playlist receiver and passed to the audio service
     * with setPlaylist.
     */
    Playlist playlist;
    private final Handler uiHandler = new Handler();
    /**
     * -1 until resolved once in onCreate; later passed to theme refreshes and app title lookups.
     */
    int themeId = -1;
    /**
     * Remembers a spinner request made before the refresh menu item existed, so
     * onCreateOptionsMenu can show it then.
     */
    private boolean progressVisible = false;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction = false;
    /**
     * Started while playback is paused and stopped in the other states by the receivers and the
     * playlist receiver.
     */
    ProgressTicker ticker;
    /**
     * Posted on the time view one second later by refreshPlaybackUi while the service is playing.
     */
    Runnable updateTimeTask;
    /**
     * Added to list row positions to get playlist indices, and subtracted when selecting a row
     * from a playlist index.
     */
    private int listOffset;
    /**
     * Saved and restored across recreation, and checked before the track info dialog is filled.
     */
    boolean showingTrackInfo = false;
    /**
     * Track info dialog text fields, written by applyTrackInfo and saved in onSaveInstanceState.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Compared with a live stream's URI by isNewTrackTitle; volatile, so a write from another
     * thread is visible to the UI thread.
     */
    volatile String lastHtml;
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * The running metadata task; cancelled in onDestroy and cleared when its result is shown.
     */
    LoadTask trackInfoTask;
    /**
     * Track whose info is requested; set before showDialog(3), saved across recreation and cleared
     * when a result arrives.
     */
    AudioItem gettingTrackInfo;
    private PlayerType playerType = PlayerType.STREAM;
    CacheMap cacheMap;
    private int lastRotation = -1;
    /**
     * Last text passed to setTrackTitle, compared with the no-track string by the receivers and
     * saved across recreation.
     */
    String statusText;
    /**
     * Looked up lazily; nulled in onStop and after a play request, so the next refreshPlaybackUi
     * sets the title from the service again.
     */
    private TextView trackTitleView = null;
    private ImageView artView = null;
    private ImageButton playButton = null;
    private ImageButton pauseButton = null;
    private ImageButton stopButton = null;
    /**
     * Package visible for the receiver; nulled in onStop and looked up again on a Stopped
     * broadcast.
     */
    SeekBar seekBar = null;
    TextView timeCurrentView = null;

    /**
     * Null-checked before most uses, since it may be unset and is cleared in onDestroy.
     */
    AudioService audioService;
    private ServiceConnection playbackConnection;
    private Radio20175$AudioServiceReceiver audioServiceReceiver;
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection;
    private Radio20175$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Marks a bind request in flight, so onStart and playTrackAt do not call bindService again;
     * serviceBound is reset with it in onStop.
     */
    private boolean serviceBinding = false;
    boolean serviceBound = false;
    /**
     * Feature switches for the context menu: ringtone, notification and alarm entries start
     * disabled, sharing enabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Whether the options menu keeps the share action with its provider.
     */
    private boolean showShareItem = false;
    private Radio20175$PlaylistManagerReceiver playlistReceiver;
    private Toast toast = null;
    boolean timeHidden = false;
    private MenuItem refreshMenuItem;

    /**
     * Connections, ticker and time updater are created once per activity and given it, so each
     * onStart and onStop pair reuses the same connection objects.
     */
    public Radio20175() {
        cacheConnection = new AltCacheServiceConnection(this);
        playbackConnection = new AltPlaybackServiceConnection(this);
        ticker = new ProgressTicker(new AltProgressBlinker(this));
        updateTimeTask = new AltProgressUpdater(this);
    }

    /**
     * Builds the UI and decides how the playlist is obtained: while the manager is already loading
     * or expanding, only flags are restored and progress shown; otherwise an expandable playlist
     * is requested from the manager and a fixed one is built from the resource arrays at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String s;
        super.onCreate(savedInstanceState);
        boolean hasTrackInfo = false;
        setContentView(R.layout.audio_list);
        // The controls stub is inflated with R.layout.radio_controls; an inflated id of -1 leaves
        // the inflated view with its own id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated != null) {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // If the colour string is rejected, the title keeps its layout colour.
                        title.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }
        // Play, pause and stop clicks all go to onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null && true) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null && true) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null && true) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null && true) {
            stopButton.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupHomeButton(bar, false, resources.lookup(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
        // Restores the track info dialog content, status text and menu flags written by
        // onSaveInstanceState; a saved GettingTrackInfo item marks a fetch that was in progress.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            s = "got mLastBad7Html: " + lastHtml;
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
                hasTrackInfo = true;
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
            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        int i = -1;
        playlistNeedsSync = false;
        // When the manager is already busy, its broadcast will bring the playlist to the playlist
        // receiver, so nothing is started here.
        if (!Radio20175_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio20175_track_types, R.array.Radio20175_track_files);
            PlaylistBuilder expander;
            if (playlistExpandable) {
                needRefreshAction = true;
                boolean refresh;
                // With the info dialog showing or a fetch pending, the max age is 0; otherwise it
                // is 86400000 ms (24 hours), so a fresh start passes 86400000.
                if ((showingTrackInfo) || (hasTrackInfo)) {
                    refresh = false;
                } else {
                    refresh = true;
                }
                i = refresh ? 86400000 : 0;
                loadPlaylist(i);
            } else {
                // A fixed playlist is built from the resource arrays with repeat OFF and the
                // current playlist mode, and listed at once.
                expander = new PlaylistBuilder(this);
                playlist = expander.setSource("Radio20175/radio_playlist_241568_130378_20175").setTracks(this, R.array.Radio20175_track_files, R.array.Radio20175_track_titles, R.array.Radio20175_track_descriptions, R.array.Radio20175_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            // On recreation the restored flags are kept; on a first start they are computed again.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio20175_track_types, R.array.Radio20175_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only an expansion shows the spinner; a plain load does not.
            if (Radio20175_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, rootLayout);
        ScreenHelper.showEulaIfNeeded(this);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The rotation is recorded only when a default display exists.
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Asks the playlist manager service to load the stored playlist file, passing the maximum age
     * in milliseconds; the playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * broadcasts.
     */
    private void loadPlaylist(long maxAgeMs) {
        Intent i = new Intent("com.mivorio.dev130378.app241568.Radio20175.PlaylistManager.action.LOAD", null, this, Radio20175_PlaylistManager.class);
        i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20175_playlist.json");
        i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(i);
    }

    /**
     * Puts the current playlist into the list adapter, creating the adapter on first use, restores
     * the saved scroll position and, if a sync was requested, starts the first track.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio20175));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // listIndex and listTop are written by savePlaybackPosition; the defaults of 0 show
            // the top of the list.
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int position = prefs.getInt("listTop", 0);
                ListView lv = getListView();
                lv.setSelectionFromTop(index, position);
            }
            // Track 0 starts only when the service is idle, or stopped on a different playlist; a
            // service stopped on this same playlist is left alone. The flag is cleared either way.
            if ((playlistNeedsSync) && (playlist != null) && (audioService != null)) {
                boolean playlistMatches = playlist.isSameAs(audioService.getPlaylist());
                if ((audioService.isIdle()) || ((audioService.isStopped()) && (!playlistMatches))) {
                    playTrackAt(0);
                }
                playlistNeedsSync = false;
            }
        }
    }

    /**
     * Dialog 2 is the track info dialog, whose view is kept in trackInfoView for onPrepareDialog
     * and onSaveInstanceState; 0 is the about dialog; 3 is an indeterminate progress dialog with
     * its own cancel listener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Object dialog;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(17039370, new DialogDismissListener(this)).setOnCancelListener(new DialogCancelListener2(this)).create();
                return (Dialog) dialog;
            case 0:
                return AboutDialog.createAboutDialog(this);
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogCancelTaskListener(this));
                return progress;
        }
        return super.onCreateDialog(id);
    }

    /**
     * For dialog 2, fills each section from the trackInfo fields; for dialog 3, starts the
     * background fetch for gettingTrackInfo, so every showing of the progress dialog starts a new
     * fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView txt;
        ScrollView container;
        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set and the dialog view exists.
            if ((showingTrackInfo) && (trackInfoView != null)) {
                txt = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (txt != null) {
                    // An empty title shows a placeholder text instead of hiding the section.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        txt.setText(trackInfoTitle);
                    } else {
                        txt.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Artist, album, year, stream status and description share one pattern: heading,
                // divider and text are VISIBLE with text when non-empty and GONE otherwise.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                txt = (TextView) trackInfoView.findViewById(R.id.artist_text);
                boolean hasContent = false;
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    hasContent = true;
                }
                if (hasContent) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (txt != null) {
                        txt.setText(trackInfoArtist);
                        txt.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (txt != null) {
                        txt.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                txt = (TextView) trackInfoView.findViewById(R.id.album_text);
                hasContent = false;
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    hasContent = true;
                }
                if (hasContent) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (txt != null) {
                        txt.setText(trackInfoAlbum);
                        txt.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (txt != null) {
                        txt.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                txt = (TextView) trackInfoView.findViewById(R.id.year_text);
                hasContent = false;
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    hasContent = true;
                }
                if (hasContent) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (txt != null) {
                        txt.setText(trackInfoYear);
                        txt.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (txt != null) {
                        txt.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                txt = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                hasContent = false;
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    hasContent = true;
                }
                if (hasContent) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (txt != null) {
                        txt.setText(trackInfoShoutcast);
                        txt.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (txt != null) {
                        txt.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                txt = (TextView) trackInfoView.findViewById(R.id.description_text);
                hasContent = false;
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    hasContent = true;
                }
                if (hasContent) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (txt != null) {
                        txt.setText(trackInfoDescription);
                        txt.setVisibility(View.VISIBLE);
                        // The scroll is posted to the view's queue instead of run now, so it
                        // happens after the current UI work finishes.
                        container = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (container != null) {
                            container.post(new ScrollToPositionRunnable(this, container));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (txt != null) {
                        txt.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = gettingTrackInfo;
            if (item != null) {
                // Live streams fetch metadata over the network only when the URI differs from
                // lastHtml; a null or repeated URI shows the dialog with empty metadata.
                if (item.getTrackType().isLiveStream()) {
                    if (isNewTrackTitle(item.getUri())) {
                        gettingTrackInfo = item;
                        MetadataFetchTask fetchTask = new MetadataFetchTask(new AltCacheListener(this, item));
                        trackInfoTask = fetchTask;
                        fetchTask.execute(new String[]{item.getUri()});
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    gettingTrackInfo = item;
                    // Bundled assets are opened under the playlist folder, so folder "f" and file
                    // "x.mp3" give "f/x.mp3"; a null or empty folder uses the file name alone.
                    if (item.isAsset()) {
                        MetadataExtractTask extractTask = new MetadataExtractTask(new AltTrackInfoCallback(this, item));
                        trackInfoTask = extractTask;
                        try {
                            String fileName = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            extractTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackLoadedRunnable(this, item));
                            }
                        }
                    } else {
                        UrlLoadTask fileTask = new UrlLoadTask(new AltTrackInfoCallback(this, item));
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (uiHandler != null) {
                uiHandler.post(new TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * A null value or one equal to lastHtml is not new: with lastHtml "u", "u" gives false and "v"
     * gives true.
     */
    private boolean isNewTrackTitle(String normalizedTitle) {
        boolean isNew;
        if ((normalizedTitle == null) || (normalizedTitle.equals(lastHtml))) {
            isNew = false;
        } else {
            isNew = true;
        }
        return isNew;
    }

    /**
     * Clears the fetch state so another request can start, then posts the display of the result
     * through uiHandler, which was created with the activity and runs on its thread.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        trackInfoTask = null;
        gettingTrackInfo = null;
        if (uiHandler != null) {
            uiHandler.post(new AltPlaybackStarter(this, item, metadata));
        }
    }

    /**
     * Fills the dialog fields from stream metadata; only the StreamMetadata.empty() instance
     * itself, compared by reference, counts as no metadata. Artist, album and year are always
     * emptied, and the description comes from the item.
     */
    void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            String separator = System.getProperty("line.separator");
            // With a song title the dialog title becomes the item title, a blank line and the
            // song: item "Radio A" with song "Song B" gives "Radio A", separator, separator, "Song
            // B".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // One line each for online or offline status, current and unique listeners, peak,
            // maximum and bitrate; a status of 0 reads offline and any other value online.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only with a cache service, a non-empty URI and an existing file at the path the service
     * gives for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    // Hands the reloaded playlist to the service, keeping the service's current track where possible.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist; when the service has no playlist,
        // the new one is handed over without index or state changes.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service's playlist is a different object from the screen's, it must be
                // the same list as newPlaylist or the service is left untouched; only then is the
                // position carried over.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if it still points at the item the service is
                    // playing; otherwise that item is looked up in the new list, first as an item
                    // and then by URI. Example: service index 3 but its current item is at 5 in
                    // newPlaylist, giving 5; no current item gives -1.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index not valid in the new list, such as -1, leaves the new list's
                    // current index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's playback state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Marks index as current, hands the playlist to the service and sends a play intent for that
     * index; without a service nothing is sent, though the playlist's current index has already
     * changed.
     */
    void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoResume(false);
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", index);
            startService(i);
            // Clearing the cached title view makes refreshPlaybackUi set the title from the
            // service again.
            trackTitleView = null;
            // The same play intent binds the service when it is not bound yet.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(i, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Reuses one Toast, setting new text on it instead of creating a toast per message; null or
     * empty messages are ignored.
     */
    private void showToast(String msg) {
        if ((msg != null) && (msg.length() > 0)) {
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
     * Looks the time view up on first use and does nothing if the layout has none.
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
     * statusText is updated even when no title view exists, so the text is still saved and seen by
     * the receivers.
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
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream and, for type 1, that the device has phone service; each failure
     * shows its own toast, and success starts the ringtone service with the item, folder and type.
     */
    private void setAsRingtone(int index, int type) {
        AudioItem selectedItem = null;
        String ringtoneTypeName;
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            ringtoneTypeName = ringtoneTypeName(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName), Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                selectedItem = playlist.getItem(index);
            }
            if (selectedItem != null) {
                if (selectedItem.getTrackType().isLiveStream()) {
                    ringtoneTypeName = ringtoneTypeName(type);
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName), Toast.LENGTH_LONG).show();
                } else {
                    if ((hasPhoneService()) || (type != 1)) {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        i.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        i.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(i);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps 1, 2 and 4 to the ringtone, notification and alarm names; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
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
     * Builds a playlist from the source name alone, publishes it as the manager's current playlist
     * and asks the manager to expand it from the resource arrays and save it afterwards;
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status later hides the spinner shown here. If
     * building fails, a toast appears and the list is redrawn with the old playlist.
     */
    final void expandPlaylist() {
        Intent i = new Intent("com.mivorio.dev130378.app241568.Radio20175.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio20175_PlaylistManager.class);
        PlaylistBuilder expander = new PlaylistBuilder(this);
        Playlist nextPlaylist = expander.setSource("Radio20175/radio_playlist_241568_130378_20175").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        if (nextPlaylist != null) {
            Radio20175_PlaylistManager.setCurrentPlaylist(nextPlaylist);
            i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio20175_track_files);
            i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio20175_track_titles);
            i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio20175_track_descriptions);
            i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio20175_track_types);
            i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20175_playlist.json");
            i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Returns the mode of this playlist, else the service's, else SEQUENTIAL.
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
     * Sets the mode on both the screen's playlist and the service's, which may be another object,
     * and stores it as PLAYLIST_MODE in the shared preferences; commit writes synchronously.
     */
    private void setPlaylistMode(PlaylistMode value, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(value);
        }
        Playlist curPlaylist = null;
        if (audioService != null) {
            curPlaylist = audioService.getPlaylist();
        }
        if (curPlaylist != null) {
            curPlaylist.setPlaylistMode(value);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", value.name());
                editor.commit();
            }
        }
        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Same pattern for repeat mode through the service's setter; the stored REPEAT_MODE is what
     * the repeat indicator reads to choose the next mode.
     */
    private void setRepeatMode(RepeatMode value, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(value);
        }
        if (playlist != null) {
            playlist.setRepeatMode(value);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", value.name());
                editor.commit();
            }
        }
        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Stores the first visible row and its pixel offset, read back by updateList, plus the
     * playlist's state and current index; row 4 scrolled up by 12 px stores listIndex 4 and
     * listTop -12, and an empty list stores offset 0.
     */
    private void savePlaybackPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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

    /**
     * True only when a service exists and its playlist is the same list as the screen's by
     * isSameAs; it does not check that audio is actually playing.
     */
    final boolean isServicePlayingPlaylist() {
        boolean isPlaying;
        if ((audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()))) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }
        return isPlaying;
    }

    /**
     * Phone service is assumed when no TelephonyManager is available; only PHONE_TYPE_NONE gives
     * false.
     */
    private boolean hasPhoneService() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasPhoneService = true;
        if (telManager != null) {
            int phoneType = telManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                hasPhoneService = false;
            }
        }
        return hasPhoneService;
    }

    /**
     * Share text comes from the service's now-playing text plus, where the item allows, its URI;
     * without a current service track it comes from the playlist's current item, and if still
     * empty it reads listening to the app title.
     */
    private Intent buildShareIntent() {
        String subject = "";
        if ((audioService != null) && (audioService.hasCurrentTrack())) {
            String itemName = audioService.getNowPlayingText();
            if ((itemName != null) && (itemName.length() > 0)) {
                String noTrack = getString(R.string.no_track);
                // The no-track placeholder is never used as the shared title.
                if (!itemName.equals(noTrack)) {
                    subject = getString(R.string.listening_to, itemName);
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && (item.includeUriInShare())) {
                if (subject.length() > 0) {
                    subject = subject + " ";
                }
                subject = subject + item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            subject = buildListeningToText(playlist.getCurrentItem());
        }
        if (subject.length() == 0) {
            String appName = ActionBarHelper.getAppTitle(this, themeId);
            subject = getString(R.string.listening_to, appName);
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", subject);
        return shareIntent;
    }

    /**
     * Here type holds the item title, title the artist, artist the album and year the year. Title
     * "T", artist "A" and year "Y" give "T (A, Y)"; with no artist, album or year only "T"
     * remains; the URI follows after a space when the item allows; the result is wrapped in the
     * listening_to string.
     */
    private String buildListeningToText(AudioItem item) {
        String subject = "";
        if (item != null) {
            String type = item.getTitle();
            if ((type != null) && (type.length() > 0)) {
                String title = item.getArtist();
                String artist = item.getAlbum();
                String year = item.getYear();
                boolean hasTitle;
                boolean hasArtist;
                boolean hasYear;
                if ((title != null) && (title.length() > 0)) {
                    hasTitle = true;
                } else {
                    hasTitle = false;
                }
                if ((artist != null) && (artist.length() > 0)) {
                    hasArtist = true;
                } else {
                    hasArtist = false;
                }
                if ((year != null) && (year.length() > 0)) {
                    hasYear = true;
                } else {
                    hasYear = false;
                }
                if ((hasTitle) || (hasArtist) || (hasYear)) {
                    subject = type + " (";
                    if (hasTitle) {
                        subject = subject + title;
                        if (hasArtist) {
                            subject = subject + ", " + artist;
                        }
                        if (hasYear) {
                            subject = subject + ", " + year;
                        }
                    } else if (hasArtist) {
                        subject = subject + artist;
                        if (hasYear) {
                            subject = subject + ", " + year;
                        }
                    } else if (hasYear) {
                        subject = subject + year;
                    }
                    subject = subject + ")";
                } else {
                    subject = type;
                }
                if (item.includeUriInShare()) {
                    String shoutcast = item.getUri();
                    if (subject.length() > 0) {
                        subject = subject + " ";
                    }
                    subject = subject + shoutcast;
                }
            } else {
                // Without a title the URI alone is used; with neither, an empty subject is wrapped
                // in the listening_to string.
                type = item.getUri();
                if ((type != null) && (type.length() > 0)) {
                    type = item.getUri();
                    subject = type;
                }
            }
            subject = getString(R.string.listening_to, subject);
        } else {
            subject = getString(R.string.listening_to, subject);
        }
        return subject;
    }

    /**
     * Removes the spinner from the refresh item and cancels any request waiting for the menu.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressVisible = false;
    }

    /**
     * Shows the spinner in the refresh item if the menu exists; otherwise the request waits in
     * progressVisible for onCreateOptionsMenu.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    /**
     * Acts only when the service plays this screen's playlist. The title is set only when
     * trackTitleView is null, after onStop or a play request; the time shows the service position,
     * or 0:00 for -1 or no track; while playing, the time updater is posted one second later; the
     * buttons then follow isPlaying.
     */
    final void refreshPlaybackUi() {
        if (audioService != null) {
            if (isServicePlayingPlaylist()) {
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
                    if ((audioService.isPlaying()) && (timeCurrentView != null)) {
                        timeCurrentView.postDelayed(updateTimeTask, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }
                boolean isLive = audioService.isPlaying();
                updatePlayPauseButtons(isLive);
            }
        }
    }

    /**
     * Pause is shown and play hidden only when isPlaying is true and the service plays this
     * playlist; otherwise play is shown and pause hidden. Buttons missing from the layout are
     * skipped.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean valid = false;
        if ((isPlaying) && (isServicePlayingPlaylist())) {
            valid = true;
        }
        boolean create = false;
        if ((playButton == null) && (true)) {
            create = true;
        }
        if (create) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (valid) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        create = false;
        if ((pauseButton == null) && (true)) {
            create = true;
        }
        if (create) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (valid) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The playlist is published to the manager before SAVE starts, since the intent carries only
     * the file name.
     */
    final void savePlaylist() {
        Intent i = new Intent("com.mivorio.dev130378.app241568.Radio20175.PlaylistManager.action.SAVE", null, this, Radio20175_PlaylistManager.class);
        i.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20175_playlist.json");
        Radio20175_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Handled items set consumed; unhandled ones, including both shuffle items, are then passed to
     * ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                consumed = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so updateList can restore it after the
                // expansion.
                savePlaybackPosition();
                expandPlaylist();
                consumed = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                consumed = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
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
            // Selects the current track, or shows the no-current-track message when there is none.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int current = playlist.getCurrentIndex();
                    if (playlist.isValidIndex(current)) {
                        // The playlist index is turned back into a list row by subtracting
                        // listOffset.
                        getListView().setSelection(current - listOffset);
                        consumed = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
        }
        if (!consumed) {
            consumed = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * For expandable playlists, rereads the manager's stored status: EXPANDED expands again from
     * resources, SAVED reloads with a 86400000 ms max age, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio20175_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    /**
     * Binds the playback service unless bound or binding, always binds the cache service, and
     * registers each receiver not yet registered; onStop undoes each step, so the two must stay
     * paired. refreshPlaybackUi does nothing while audioService is null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBar bar = getSupportActionBar();
        ActionBarHelper.refreshTheme(bar, themeId);
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        if ((!serviceBound) && (!serviceBinding)) {
            serviceBinding = true;
            Intent i = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this, AudioService.class);
            int type = 3;

            i.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", type);
            bindService(i, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start and unbound on every stop without a flag.
        bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter;
        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio20175$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Radio20175$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev130378.app241568.Radio20175.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20175.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20175.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20175.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Radio20175$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels a
     * scan, unbinds, unregisters the receivers, and drops cached views so they are looked up again
     * after the next start.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if ((playlistExpandable) && (!Radio20175_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylist();
        }
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }
        unbindService(cacheConnection);
        // Only a completed bind is undone here; a bind still pending leaves serviceBinding true,
        // so the next onStart does not bind again.
        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();

        LifecycleHelper.onStop(this);
    }

    /**
     * Cancels a running track info fetch and releases the art view's drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    /**
     * List state restored from the saved bundle is applied once, then cleared.
     */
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
     * Every pause saves the scroll position, playback state and current index.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingConfig = false;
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

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Row position plus listOffset gives the playlist index; negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Each entry carries the row position as its item id and the action as its group id: 6 info, 1
     * ringtone (only with phone service), 2 notification, 3 alarm, 4 share; onContextItemSelected
     * adds listOffset back.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if ((playlist != null) && (playlist.isValidIndex(position))) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ((ringtoneEnabled) && (hasPhoneService())) {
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
     * The item id holds the row position and the group id picks the action; an id of -1 goes
     * straight to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean consumed = false;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                // Remembers the track and shows progress dialog 3, whose onPrepareDialog starts
                // the fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            track.getTrackType().isLiveStream();
                            gettingTrackInfo = track;
                            showDialog(3);
                        }
                    }
                    break;
                case 14:
                    playTrackAt(position);
                    break;
                case 15:
                    playTrackAt(position);
                    break;
                // Groups 12 and 11 download a cacheable, non-live track, 11 with autoplay; without
                // a bound cache service the request goes as a DOWNLOAD intent instead.
                case 12:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if ((track != null) && (track.isCacheable()) && (!track.getTrackType().isLiveStream())) {
                            if (audioCacheService == null) {
                                Intent i = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", track.getUri());
                                i.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
                                startService(i);
                            } else {
                                audioCacheService.startDownload(track.getUri(), false, false);
                            }
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if ((track != null) && (track.isCacheable()) && (!track.getTrackType().isLiveStream())) {
                            if (audioCacheService == null) {
                                Intent i = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", track.getUri());
                                i.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
                                startService(i);
                            } else {
                                audioCacheService.startDownload(track.getUri(), false, true);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                // Pause (16) and stop (17) act only when the row is the current track of the
                // playlist the service is playing.
                case 16:
                    if ((audioService != null) && (playlist != null)) {
                        boolean forAudioService = playlist.isSameAs(audioService.getPlaylist());
                        if ((forAudioService) && (playlist.isCurrentIndex(position))) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null)) {
                        boolean forAudioService = playlist.isSameAs(audioService.getPlaylist());
                        if ((forAudioService) && (playlist.isCurrentIndex(position))) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                // For the service's current track it clears the service position and zeroes cached
                // progress; for other rows it zeroes cached progress only with a cache service;
                // rows are redrawn if anything changed.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean changed = false;
                        boolean forAudioService = playlist.isSameAs(audioService.getPlaylist());
                        if ((forAudioService) && (playlist.isCurrentIndex(position))) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.clearPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletion goes through the bound cache service, or a DELETE intent when none is
                // bound.
                case 19:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            if (audioCacheService == null) {
                                Intent i = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", track.getUri());
                                startService(i);
                            } else {
                                audioCacheService.deleteCache(track.getUri());
                            }
                        }
                    }
                    break;
                // Group 2 sets type 2, group 3 type 4 and group 1 type 1, each only when its
                // feature flag is on.
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(position, 2);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null) {
                                String shareText = buildListeningToText(item2);
                                if (shareText.length() == 0) {
                                    String appName = ActionBarHelper.getAppTitle(this, themeId);
                                    shareText = getString(R.string.listening_to, appName);
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(position, 4);
                    }
                    break;
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, 1);
                    }
                    break;
                // Unknown groups return the superclass result directly, skipping consumed.
                default:
                    return super.onContextItemSelected(item);
            }
            consumed = true;
        } else {
            consumed = super.onContextItemSelected(item);
        }
        return consumed;
    }

    /**
     * The share provider is set up only when showShareItem is set; the refresh item is kept only
     * when needRefreshAction is set, and a spinner requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareItem) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Play hands the playlist to the service and starts the current index, or 0 without a
     * playlist; previous and next go to the service when it plays this playlist, and otherwise
     * only move the playlist's own index and redraw; the shuffle and repeat indicators toggle
     * modes with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
                    startService(i);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The saved mode decides the next one: off, repeat-one, repeat-all, then off again.
                SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
                // The stored name defaults to OFF; a value that is not a RepeatMode name makes
                // valueOf throw.
                RepeatMode repeatMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
                }
            }
        }
    }

    /**
     * Saves list state, track info dialog content and scroll offset, the pending fetch item,
     * status text and menu flags under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the dialog shows; otherwise no TrackInfoScrollY is
        // written and onCreate reads 0.
        if ((showingTrackInfo) && (trackInfoView != null)) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

}
