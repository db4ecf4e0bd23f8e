/*
 * A list screen for a radio playlist. It shows the tracks, drives a bound AudioService to play,
 * pause, stop and step through them, and offers per-track actions such as track info, sharing,
 * system sounds and cache downloads. The playlist is either built straight from resource arrays
 * or, when expandable, loaded and expanded by Radio20178_PlaylistManager, whose results reach this
 * class through the playlist receiver. The audio receiver calls back into package-private helpers
 * such as setTrackTitle and updatePlaybackUi. onStart binds the services and registers three
 * receivers, and onStop saves state, unbinds and unregisters them, so the service-dependent code
 * only acts between those two calls. Track info is fetched by background tasks started from dialog
 * 3, and its text fields are kept across recreation through the saved instance state.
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
import android.text.format.DateUtils;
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

public class Radio20178 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Static and shared by all instances; onCreate uses it to turn the resource name "button_grid"
     * into an id for the home button backdrop.
     */
    private static ResourceLookup gridHelper = new ResourceLookup();

    private static boolean sAutoplayEnabled = true;

    /**
     * Display rotation recorded at the end of onCreate; it stays -1 if no display is available.
     */
    private int lastRotation = -1;

    /**
     * Set to true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingConfig;

    private Radio20178$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled with interruption and cleared in onStop whenever it is non-null.
     */
    private CacheSyncTask4 cacheSyncTask;

    /**
     * Content view of dialog 2. It is inflated in onCreateDialog, filled in onPrepareDialog and
     * queried for its scroll offset in onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * When true, the next bindPlaylistList call made with a connected service may start track 0
     * and then clears the flag. onCreate sets it to false.
     */
    boolean needsSync;

    /**
     * Scroll offset of the track info text, captured only while that dialog is showing and saved
     * under "TrackInfoScrollY".
     */
    int trackInfoScrollY;
    /**
     * Text fields of the track info dialog. They are filled by setStreamTrackInfo or by the info
     * tasks, and each one is saved and restored under its own instance-state key, so the dialog
     * survives recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set before showDialog(3) and cleared by
     * applyTrackInfo, by an asset open failure or in onDestroy. Restoring it after recreation lets
     * dialog 3 restart the fetch.
     */
    AudioItem pendingTrackItem;
    /**
     * onPrepareDialog fills dialog 2 only while this is true. It is restored from
     * "ShowingTrackInfo".
     */
    boolean showingTrackInfo;
    /**
     * The background task currently fetching info. onDestroy cancels it with interruption.
     */
    LoadTask infoTask;
    /**
     * Compared with a stream URI by hasNewHtml and saved under "LastBad7Html". Being volatile, a
     * write to it from any thread is visible to the UI thread.
     */
    volatile String lastHtml;

    /**
     * True when the resource arrays describe a playlist the manager must expand. It decides
     * between the manager path and a direct build in onCreate, and it gates the reload in
     * onRestart and the save in onStop.
     */
    private boolean playlistExpandable;

    /**
     * Replaced in onStart with the default play mode from PodcastPreferences.
     */
    private PlayerType playbackSource = PlayerType.STREAM;

    /**
     * The playlist shown in the list. It is shared with both receivers, and
     * PlaylistManagerReceiver replaces it when the manager reports a load or an expansion.
     */
    Playlist playlist;

    /**
     * Carries the ListView state from onRestoreInstanceState to onResume, which applies it once
     * and clears it.
     */
    private Parcelable listState;

    CacheMap cacheMap;

    /**
     * Added to list positions to get playlist indices and subtracted to go the other way. For
     * example, position 3 with offset 2 is index 5.
     */
    private int listOffset;

    /**
     * Looked up lazily by resetSeekBar and cleared in onStop, so a new start looks it up again.
     */
    SeekBar seekBar;
    TextView currentTimeView;

    /**
     * Cached title view. A null value also tells updatePlaybackUi to refresh the title from the
     * service, which is why playTrack and onStop clear it.
     */
    private TextView trackTitleView;

    /**
     * Holds the refresh menu item only while refreshNeeded kept it in the menu. It is null
     * otherwise, and then the spinner is deferred.
     */
    private MenuItem refreshMenuItem;

    /**
     * Records that the spinner was requested before the menu existed. onCreateOptionsMenu applies
     * it, and it is saved under "StartProgressWhenActionReady".
     */
    private boolean progressPending;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only for expandable
     * playlists.
     */
    private boolean refreshNeeded;

    private ImageView artImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * -1 means not yet resolved; onCreate resolves it once through ActionBarHelper.getThemeId.
     */
    int themeIndex = -1;
    /**
     * Last text given to setTrackTitle. It is restored in onCreate, and the audio receiver
     * compares it with the no_track text.
     */
    String statusText;

    /**
     * Feature switches for the context menu and the share action. With these values the menu
     * offers track info and share only, and onCreateOptionsMenu removes the share provider item.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareProviderEnabled = false;

    boolean timeHidden = false;

    /**
     * Created when the activity is constructed, so posted runnables run on the thread that
     * constructed the activity.
     */
    private final Handler handler = new Handler();

    AudioService audioService;
    private Radio20178$AudioServiceReceiver audioReceiver;
    AudioCacheService audioCacheService;
    private Radio20178$SetRingtoneReceiver ringtoneReceiver;

    private Toast toast = null;

    /**
     * Passed to bindService in onStart and playTrack, and to unbindService in onStop while
     * serviceConnected is true.
     */
    private final ServiceConnection audioConnection = new AudioServiceConnection20178(this);

    /**
     * Bound on every onStart and unbound on every onStop without a guard, so these calls must stay
     * paired.
     */
    private final ServiceConnection cacheConnection = new CacheServiceConnection20178(this);

    /**
     * Created in the constructor with a BlinkCallback, so it exists before any receiver starts or
     * stops it.
     */
    ProgressTicker ticker;

    /**
     * serviceConnected and bindRequested together keep onStart from binding a second time while a
     * bind is pending or active. onStop resets both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    boolean cacheServiceBound;

    /**
     * Posted on currentTimeView with a 1000 ms delay by updatePlaybackUi whenever the service is
     * playing.
     */
    Runnable progressUpdater = new ProgressRunnable(this);

    public Radio20178() {
        super();
        this.ticker = new ProgressTicker(new BlinkCallback(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before any findViewById call below can find the stub or the
        // buttons.
        setContentView(R.layout.audio_list);

        // The stub is replaced by radio_controls. An inflated id of -1 (View.NO_ID) keeps the
        // inflated root's own id instead of overriding it.
        final ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            final View controlsView = controlsStub.inflate();
            if (controlsView != null) {
                final TextView infoView = (TextView)controlsView.findViewById(R.id.track_title);
                if (infoView != null) {
                    // If ColorParser rejects the string, the title keeps its layout colour.
                    try {
                        final int color = ColorParser.parse("#bebebe");
                        infoView.setTextColor(color);
                    } catch(IllegalArgumentException e) {
                        /* ignore */
                    }
                }
            } else {
                // If inflation returned no view, the stub is hidden so it takes no space.
                controlsStub.setVisibility(View.GONE);
            }
        }
        // Each button is looked up only if it is not cached yet. Its click goes to onClick, which
        // tells the buttons apart by view id.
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

        // The theme is resolved only once, and -1 marks it as unresolved.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final int buttonBackdropResourceId = gridHelper.lookup(this, "button_grid");
            ActionBarHelper.setupHomeButton(actionBar, false, buttonBackdropResourceId);
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        final ListView list = getListView();
        // Long-pressing a row calls onCreateContextMenu.
        registerForContextMenu(list);

        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        // The keys read here mirror those written in onSaveInstanceState, so the two methods must
        // be changed together.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            final String text = "got mLastBad7Html: " + lastHtml;
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is shown again right away; setTrackTitle also stores it back into
            // statusText.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSync = false;

        // If the manager is already loading or expanding, its result broadcast will deliver the
        // playlist, so no second request is made here.
        if (!Radio20178_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio20178_track_types,
                    R.array.Radio20178_track_files);
            // An expandable playlist is requested from the manager and arrives later through
            // PlaylistManagerReceiver, while a plain one is built synchronously below.
            if (playlistExpandable) {
                refreshNeeded = true;
                // Reload right away while track info is shown or pending, otherwise allow a day-old playlist.
                requestPlaylistLoad((showingTrackInfo || (pendingTrackItem != null)) ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                // The playlist is built directly from the four resource arrays and bound to the
                // list at once, without going through the manager.
                final PlaylistBuilder expander = new PlaylistBuilder(this);
                playlist = expander.setSource("Radio20178/radio_playlist_241568_130378_20178")
                        .setTracks(this,
                                R.array.Radio20178_track_files,
                                R.array.Radio20178_track_titles,
                                R.array.Radio20178_track_descriptions,
                                R.array.Radio20178_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlayMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(this.getClass().getName())
                        .build();
                bindPlaylistList(list);
            }
        } else {
            // After recreation, the saved playlistExpandable and refreshNeeded values are kept.
            // Only a fresh start works them out again.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio20178_track_types,
                        R.array.Radio20178_track_files);
                refreshNeeded = playlistExpandable;
            }
            // The spinner is shown only for an expansion in progress; a load shows no spinner.
            if (Radio20178_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        ScreenHelper.showEulaIfNeeded(Radio20178.this);

        // The current rotation is stored in lastRotation.
        final WindowManager winMgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        final Display display = winMgr.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The playlist index is the row position plus listOffset. Each entry's group id encodes
        // its action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share), and its item id
        // carries the row position for onContextItemSelected.
        final AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int index = adapterInfo.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(index)) {
            boolean hasHeader = false;
            final AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                hasHeader = true;
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            // If the row maps to no item, the generic menu title is used instead of the track
            // title.
            if (!hasHeader) {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, as reported by hasTelephony.
            if (!ringtoneAllowed || !hasTelephony())
                ;
            else {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (!notificationAllowed)
                ;
            else {
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (!alarmAllowed)
                ;
            else {
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (!shareAllowed)
                ;
            else {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        // The item id is the row position stored by onCreateContextMenu. An id of -1 is passed
        // straight to super.
        final int index = item.getItemId();
        if (index != -1) {
            final int offsetIndex = listOffset + index;
            // Groups 1 to 4 and 6 come from onCreateContextMenu. Groups 11 to 19 cover download
            // with or without autoplay, play, pause, stop, resetting progress and deleting the
            // cache.
            switch(item.getGroupId()) {
                case 1: {
                    // The feature flag is checked again here, so a disabled action still consumes
                    // the selection but does nothing.
                    if (ringtoneAllowed) {
                        setRingtoneFromItem(offsetIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                }
                case 2: {
                    if (notificationAllowed) {
                        setRingtoneFromItem(offsetIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                }
                case 3: {
                    if (alarmAllowed) {
                        setRingtoneFromItem(offsetIndex, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;
                }
                case 4: {
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(offsetIndex);
                            if (audioItem != null) {
                                String shareSubject = buildTrackLabel(audioItem);
                                // If the label is empty, the share text falls back to the app
                                // title from ActionBarHelper.
                                if (shareSubject.length() == 0) {
                                    final String themeName = ActionBarHelper.getAppTitle(this, this.themeIndex);
                                    shareSubject = getString(R.string.listening_to, themeName);
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareSubject);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;
                }
                case 6: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(offsetIndex);
                        if (audioItem != null) {
                            // This condition holds for every item, live stream or not, so any
                            // non-null item starts the info fetch.
                            if (!audioItem.getTrackType().isLiveStream() || true) {
                                pendingTrackItem = audioItem;
                                // Showing dialog 3 calls onPrepareDialog, which starts the fetch
                                // for pendingTrackItem.
                                showDialog(3);
                            }
                        }
                    }
                    result = true;
                    break;
                }
                case 11: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(offsetIndex);
                        if (audioItem != null) {
                            // Only cacheable, non-live items are downloaded. A bound cache service
                            // is called directly; otherwise the same request goes out as a
                            // DOWNLOAD intent. Group 11 passes autoplay true and group 12 passes
                            // false.
                            if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                }
                case 12: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(offsetIndex);
                        if (audioItem != null) {
                            if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                }
                case 13: {
                    // Cancelling needs the bound cache service; without it the selection is
                    // consumed and nothing happens.
                    if ((playlist != null) && (audioCacheService != null)) {
                        final AudioItem audioItem = playlist.getItem(offsetIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    result = true;
                    break;
                }
                case 14: {
                    playTrack(offsetIndex);
                    result = true;
                    break;
                }
                case 15: {
                    playTrack(offsetIndex);
                    result = true;
                    break;
                }
                case 16: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());

                        // Pause and stop are sent only when the service holds this playlist and
                        // the chosen index is its current track; any other row is ignored.
                        if (isPlaylist && playlist.isCurrentIndex(offsetIndex)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            final Intent intent = new Intent(audioService.getPauseAction(), null, Radio20178.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    result = true;
                    break;
                }
                case 17: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());

                        if (isPlaylist && playlist.isCurrentIndex(offsetIndex)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            final Intent intent = new Intent(audioService.getStopAction(), null, Radio20178.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    result = true;
                    break;
                }
                case 18: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean refreshView = false;
                        boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
                        // For the current track, both the service position and the cached progress
                        // are reset to zero. For any other row, only the cached progress is reset,
                        // and only when the cache service is bound.
                        if (isPlaylist && playlist.isCurrentIndex(offsetIndex)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.clearPosition();

                            if (audioCacheService != null) {
                                final String playlistUrl = playlist.getUri(offsetIndex);
                                audioCacheService.setProgress(playlistUrl, 0);
                            }
                            refreshView = true;
                        } else if (audioCacheService != null) {
                            final String playlistUrl = playlist.getUri(offsetIndex);
                            audioCacheService.setProgress(playlistUrl, 0);
                            refreshView = true;
                        }

                        // The rows are redrawn only if a reset happened.
                        if (refreshView) {
                            final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;
                }
                case 19: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(offsetIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                }
                // Unknown groups return super's answer directly instead of going through result.
                default: {
                    return super.onContextItemSelected(item);
                }
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch(id) {
            // Dialog ids: 0 is about, 2 shows the fetched track info, and 3 is the cancellable
            // progress shown while a fetch runs.
            case 0: {
                result = AboutDialog.createAboutDialog(this);
                break;
            }
            case 2: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(Radio20178.this);
                final LayoutInflater factory = LayoutInflater.from(Radio20178.this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its children.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this))
                        .setOnCancelListener(new ClearFlagOnCancelListener(this));
                result = builder.create();
                break;
            }
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskOnCancelListener(this));
                result = progress;
                break;
            }
            default: {
                result = super.onCreateDialog(id);
            }
        }
        return result;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set. Each optional field below shows
        // its heading, line and text together when the value is non-empty, and hides all three
        // otherwise.
        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                final TextView trackView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (trackView != null) {
                    // A missing or empty title shows the track_has_no_title text rather than a
                    // blank line.
                    if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
                        trackView.setText(getString(R.string.track_has_no_title));
                    } else {
                        trackView.setText(trackInfoTitle);
                    }
                }
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                final View descHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.VISIBLE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.VISIBLE);
                    }
                    if (descView != null) {
                        descView.setText(trackInfoDescription);
                        descView.setVisibility(View.VISIBLE);
                        // The scroll runnable is posted rather than run directly, so it executes
                        // after the current message and the new description text has had a chance
                        // to lay out.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.GONE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.GONE);
                    }
                    if (descView != null) {
                        descView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 begins the fetch. Live streams fetch server metadata, assets are opened
            // from the APK, and anything else is loaded from its URI.
            AudioItem trackItem = pendingTrackItem;
            if (trackItem != null) {
                if (trackItem.getTrackType().isLiveStream()) {
                    // Metadata is fetched only when the stream URI differs from lastHtml.
                    // Otherwise empty metadata is applied at once, without a network task.
                    if (hasNewHtml(trackItem.getUri())) {
                        pendingTrackItem = trackItem;
                        final MetadataCallback callback = new MetadataCallback(this, trackItem);
                        final MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                        infoTask = fetchTask;
                        fetchTask.execute(trackItem.getUri());
                    } else {
                        applyTrackInfo(trackItem, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackItem = trackItem;
                    final InfoLoadCallback callback = new InfoLoadCallback(this, trackItem);
                    if (trackItem.isAsset()) {
                        final MetadataExtractTask task = new MetadataExtractTask(callback);
                        infoTask = task;
                        try {
                            String fromUri = trackItem.getUri();
                            // A non-empty playlist folder is prefixed to the asset path. For
                            // example, folder "tracks" and URI "a.mp3" open "tracks/a.mp3".
                            final String folder = (playlist != null) ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder)) {
                                fromUri = folder + "/" + fromUri;
                            }
                            final AssetFileDescriptor descriptor = getAssets().openFd(fromUri);
                            task.execute(descriptor);
                        } catch(IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new InfoFailedRunnable(this, trackItem));
                            }
                        }
                    } else {
                        final UrlLoadTask task = new UrlLoadTask(callback);
                        infoTask = task;
                        task.execute(trackItem.getUri());
                    }
                }
            } else if (handler != null) {
                handler.post(new ToastTrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * The fetch state is cleared first, so a new fetch can begin. The result is then posted to the
     * handler, so the UI work runs on the handler's thread even when a task calls this method from
     * elsewhere.
     */
    void applyTrackInfo(AudioItem item, StreamMetadata info) {
        infoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new ApplyInfoRunnable(this, item, info));
        }
    }

    /**
     * Fills the track info fields for a stream, adding the server status lines when metadata is available.
     */
    void setStreamTrackInfo(AudioItem item, StreamMetadata info) {
        // The check uses reference equality, so only the exact object returned by
        // StreamMetadata.empty() counts as having no metadata.
        if ((info != null) && (info != StreamMetadata.empty())) {
            final String lineSeparator = System.getProperty("line.separator");
            // A station titled "Station" whose server reports the song "Song" gets the title
            // "Station", a blank line, then "Song".
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, info.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, info.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Stream info has no artist, album or year, so those fields are blanked and their rows are
        // hidden in dialog 2.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Asks the manager to load Radio20178_playlist.json, passing maxMillis as the maximum age.
     * onCreate passes 0 while track info is showing or pending, and one day otherwise. The answer
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long maxMillis) {
        Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.action.LOAD", null, this, Radio20178_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20178_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxMillis);
        startService(intent);
    }

    void bindPlaylistList(ListView list) {
        if (list != null) {
            // The adapter is created on the first call. Later calls only swap in the current
            // playlist, so the ListView keeps the same adapter object.
            if (getListAdapter() == null) {
                final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio20178);
                setListAdapter(adapter);
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The scroll position saved by savePreferences under "listIndex" and "listTop" is
            // restored here.
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final int listIndex = prefs.getInt("listIndex", 0);
                final int listTop   = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // needsSync is cleared only when a playlist and a service are both present, so
            // otherwise the request waits for a later call.
            if (needsSync && (playlist != null) && (audioService != null)) {
                final boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // After a sync, playback starts at track 0 when the service has played nothing yet,
                // or is stopped on a different playlist.
                if (audioService.isIdle() || (audioService.isStopped() && !isPlaylist)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    /**
     * Hands a freshly loaded playlist to the audio service, keeping the service's current track selected.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Three cases. With no service playlist, the new list is simply handed over. If the
        // service already holds this activity's playlist object, only the playback state is
        // copied. If the service plays an unrelated list, the method returns without touching the
        // service.
        if ((audioService != null) && (newPlaylist != null)) {
            final Playlist svcList = audioService.getPlaylist();
            if (svcList != null) {
                if (!svcList.isIdentical(playlist)) {
                    if (!svcList.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service list's current index is kept while its item still matches the
                    // service's current item. Otherwise the current item is looked up in the new
                    // list, first as an item and then by URI, and -1 means not found.
                    int currentTrack = svcList.getCurrentIndex();
                    if ((currentTrack == -1) || !AudioItem.isSame(svcList.getItem(currentTrack), audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrack = newPlaylist.indexOf(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An invalid index such as -1 leaves the new list's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The playback state is copied for every service playlist, including the
                // identical-list case.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * A track counts as cached only when the cache service is bound, the URL is non-empty and a
     * file exists at the path the service derives from it.
     */
    boolean isTrackCached(String url) {
        return (audioCacheService != null) && (url != null) && (url.length() > 0)
                && new File(audioCacheService.getPath(url)).exists();
    }

    private String buildTrackLabel(AudioItem item) {
        String s;
        if (item != null) {
            s = item.getTitle();
            // With no title, the label is the URI, or empty if there is none. Artist, album, year
            // and the share URI are added only when a title exists.
            if ((s == null) || (s.length() <= 0)) {
                s = item.getUri();
                if ((s != null) && (s.length() > 0)) {
                    s = item.getUri();
                } else {
                    s = "";
                }
            } else {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = (artist != null) && (artist.length() > 0);
                final boolean hasAlbum = (album != null) && (album.length() > 0);
                final boolean hasYear = (year != null) && (year.length() > 0);
                // Present fields are joined with commas inside parentheses. For example, title
                // "Song", artist "A" and year "1999" give "Song (A, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    s = s + " (";
                    if (hasArtist) {
                        s += artist;
                        if (hasAlbum) {
                            s += ", " + album;
                        }
                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasAlbum) {
                        s += album;
                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasYear) {
                        s += year;
                    }
                    s += ")";
                }
                // If the item asks for it, its URI is appended after a space.
                if (item.includeUriInShare()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += item.getUri();
                }
            }
        } else {
            s = "";
        }
        // Every result, even an empty one, is wrapped in the listening_to string.
        s = getString(R.string.listening_to, s);
        return s;
    }

    private void setRingtoneFromItem(int offsetIndex, int type) {
        final String extStorageState = Environment.getExternalStorageState();
        // All three sound types require mounted external storage. Otherwise a toast names the
        // sound type that could not be set.
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(offsetIndex)) {
                    audioItem = playlist.getItem(offsetIndex);
                }
                if (audioItem != null) {
                    // Live streams cannot become system sounds, and a ringtone also needs
                    // telephony. Other items go to SetRingtoneService, whose result broadcast
                    // reaches SetRingtoneReceiver.
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The mode is applied to both this playlist and the service's playlist, which may be a
     * different object. It is then stored under PLAYLIST_MODE; commit writes synchronously.
     */
    private void setShuffleMode(PlaylistMode playOrder, String text) {
        if (playlist != null) {
            playlist.setPlaylistMode(playOrder);
        }
        final Playlist svcList = (audioService != null)? audioService.getPlaylist():null;
        if (svcList != null) {
            svcList.setPlaylistMode(playOrder);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playOrder.name());
                edit.commit();
            }
        }
        // Menu callers pass null, so only the shuffle indicator shows a toast.
        if ((text != null) && (text.length() > 0)) {
            showToast(text);
        }
    }

    /**
     * REPEAT_MODE is stored in the same preferences file that the repeat indicator in onClick
     * reads to choose the next mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if ((text != null) && (text.length() > 0)) {
            showToast(text);
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button appears only when playback is active and the service plays this list.
        // Exactly one of play and pause is visible at any time.
        boolean playState = isPlaying && isServicePlayingThisList();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playState) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playState) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    boolean hasNewHtml(String inputHtml) {
        // A null URI never counts as new, so live streams with no URI skip the metadata fetch.
        return (inputHtml != null) && !inputHtml.equals(lastHtml);
    }

    /**
     * The position serves both as a playlist index and as an adapter position. getListAdapter()
     * must be non-null here or this throws.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        final AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        // Without a bound service, only the playlist's current index moves.
        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoResume(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes updatePlaybackUi refresh the title from the
            // service.
            trackTitleView = null;
            // The play intent is also used to bind when there is no connection yet, and
            // bindRequested stops onStart from binding again.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * A single Toast is reused, so a new message replaces the one on screen instead of queueing
     * behind it.
     */
    private void showToast(String s) {
        if ((s != null) && (s.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    void setTimeText(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    void stopProgressTicker() {
        // Nothing happens until the time view has been looked up. Otherwise the ticker is stopped
        // and the time is made visible, in case the ticker left it hidden.
        if ((ticker != null) && (currentTimeView != null)) {
            ticker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startProgressTicker() {
        if (ticker != null) {
            ticker.start();
        }
    }

    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Only the three RingtoneManager types are accepted, and any other value throws. The shown
     * callers pass only these three.
     */
    private String getSoundTypeName(int type) {
        String name;
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE: {
                name = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                name = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return name;
    }

    final void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the text is still saved and
        // restored.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final void expandPlaylist() {
        final Intent launchIntent = new Intent("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio20178_PlaylistManager.class);
        final PlaylistBuilder expander = new PlaylistBuilder(this);
        // The input playlist has only its source and modes, not its tracks. The track resource ids
        // go in the intent, and the playlist itself is passed through the manager's static current
        // playlist.
        final Playlist inputPlaylist = expander.setSource("Radio20178/radio_playlist_241568_130378_20178")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlayMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(this.getClass().getName())
                .build();
        if (inputPlaylist != null) {
            Radio20178_PlaylistManager.setCurrentPlaylist(inputPlaylist);
            launchIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio20178_track_files);
            launchIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio20178_track_titles);
            launchIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio20178_track_descriptions);
            launchIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio20178_track_types);
            launchIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20178_playlist.json");
            // Saving after expanding is requested so the expanded list is written to
            // Radio20178_playlist.json without a separate save.
            launchIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(launchIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindPlaylistList(getListView());
        }
    }

    final PlaylistMode getPlayMode() {
        // Takes the mode from the activity's playlist, then from the service, and falls back to
        // SEQUENTIAL.
        PlaylistMode result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                result = audioService.getPlaylistMode();
            } else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }
        return result;
    }

    private void savePreferences() {
        // The first visible row and its top offset are saved. For example, row 12 scrolled 30 px
        // above the top stores listIndex 12 and listTop -30, which bindPlaylistList passes to
        // setSelectionFromTop.
        final int firstVisible = getListView().getFirstVisiblePosition();
        final View firstView = getListView().getChildAt(0);
        final int firstTop = (firstView == null) ? 0 : firstView.getTop();

        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", firstVisible);
                ed.putInt("listTop", firstTop);

                // The playback state name and current index are saved only when a playlist exists.
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlaybackState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }

                ed.commit();
            }
        }
    }

    final boolean isServicePlayingThisList() {
        // False whenever the service or the playlist is missing; otherwise the two playlists are
        // compared with isSameAs.
        return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        // A device is treated as having telephony unless a TelephonyManager exists and reports
        // PHONE_TYPE_NONE.
        boolean result = true;
        TelephonyManager phone = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (phone != null) {
            final int phoneType = phone.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                result = false;
            }
        }
        return result;
    }

    private Intent buildShareIntent() {
        String shareSubject = "";
        // The service's now-playing text takes priority. An empty text or the no_track placeholder
        // becomes empty, and the URI may still be appended. Without a current service track, the
        // playlist's current item is used, and an empty result falls back to the app title.
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            shareSubject = audioService.getNowPlayingText();
            if ((shareSubject == null) || (shareSubject.length() <= 0) || shareSubject.equals(getString(R.string.no_track))) {
                shareSubject = "";
            } else {
                shareSubject = getString(R.string.listening_to, shareSubject);
            }
            final AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.includeUriInShare()) {
                if (shareSubject.length() > 0) {
                    shareSubject += " ";
                }
                shareSubject += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            shareSubject = buildTrackLabel(playlist.getCurrentItem());
        }
        if (shareSubject.length() == 0) {
            final String themeName = ActionBarHelper.getAppTitle(this, themeIndex);
            shareSubject = getString(R.string.listening_to, themeName);
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareSubject);
        return intent;
    }

    private void showRefreshProgress() {
        // Before the menu exists, the request is only remembered, and onCreateOptionsMenu calls
        // this method again.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    final void updatePlaybackUi() {
        // Nothing changes unless the service plays this list. A position of -1 shows "0:00", and
        // the buttons follow the service's isPlaying.
        if ((audioService != null) && isServicePlayingThisList()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                final int seekPos = audioService.getPosition();
                if (seekPos != -1) {
                    setTimeText(TimeFormatter.format(seekPos));
                } else {
                    setTimeText("0:00");
                }
                // While playing, progressUpdater is posted to run after one second, and only if
                // the time view has already been found.
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.action.SAVE", null, this, Radio20178_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20178_playlist.json");
        // The playlist is passed through the manager's static field before the SAVE request,
        // because the intent carries only the file name.
        Radio20178_PlaylistManager.setCurrentPlaylist(playlist);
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

    @Override
    public void onClick(View v) {
        if (v != null) {
            final int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    final Intent playIntent = new Intent(audioService.getPlayAction(), null, Radio20178.this, audioService.getClass());
                    // Play resumes at the playlist's current index, or 0 when there is no
                    // playlist.
                    playIntent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Radio20178.this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio20178.this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // When the service plays this list, it moves the track itself. Otherwise only the
                // local playlist's current index moves, and the rows are redrawn.
                if (isServicePlayingThisList()) {
                    final Intent prevIntent = new Intent(audioService.getPreviousAction(), null, Radio20178.this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isServicePlayingThisList()) {
                    final Intent nextIntent = new Intent(audioService.getNextAction(), null, Radio20178.this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                final PlaylistMode playOrder = getPlayMode();
                if (playOrder == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // The stored mode decides the next one, cycling through repeat one, repeat all
                // and off.
                final SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", Context.MODE_PRIVATE);
                // valueOf throws if the stored text is not a RepeatMode name; a missing value
                // defaults to OFF.
                final RepeatMode repeatMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch(repeatMode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider is set up only when enabled; otherwise the share item is removed from
        // the menu.
        if (shareProviderEnabled) {
            final MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item exists only for expandable playlists. A spinner requested earlier is
        // applied now that the item exists.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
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
        // The info task is cancelled and the drawables are released so the image view no longer
        // holds them after destroy.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (artImage != null) {
            artImage.setImageDrawable(null);
            artImage.setBackgroundDrawable(null);
            artImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View v, int position, long id) {
        final int offsetIndex = listOffset + position;
        // Negative playlist indices are ignored, but super still receives the click.
        if (offsetIndex >= 0) {
            playTrack(offsetIndex);
        }
        super.onListItemClick(list, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch(item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, Radio20178.this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            }
            case R.id.refresh: {
                savePreferences();
                expandPlaylist();
                result = true;
                break;
            }
            case R.id.share: {
                startActivity(buildShareIntent());
                result = true;
                break;
            }
            // The shuffle cases leave result false, so after the mode is set the item is also
            // passed to ActionBarHelper.handleMenuItem and then to super.
            case R.id.shuffle_mode_off: {
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.repeat_mode_off: {
                // The repeat items count as handled only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            }
            // Selects the current track; shows the "no current track" toast when there is none.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    final int current = playlist.getCurrentIndex();
                    if (playlist.isValidIndex(current)) {
                        // The list position is the playlist index minus listOffset. An invalid or
                        // missing index shows the no_current_track toast instead.
                        getListView().setSelection(current - listOffset);
                        result = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }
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
        // The list scroll position is saved on every pause, so bindPlaylistList can restore it
        // later.
        savePreferences();
        retainingConfig = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists reload. An EXPANDED status triggers a new expansion, and a
        // SAVED status loads the saved file, accepting one up to a day old.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Radio20178_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only stored here. onResume applies it once the list can take it.
        listState = savedInstanceState.getParcelable("listState");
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is also kept in listState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while dialog 2 is showing. Otherwise the last
        // captured value is not written under its key.
        if (showingTrackInfo && (trackInfoView != null)) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), themeIndex);

        playbackSource = PodcastPreferences.getDefaultPlayMode(this);

        // The audio service is bound only when no connection exists and no bind is pending. The
        // cache service is bound on every start.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            final Intent startIntent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
        }
        bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        // Each receiver is registered only while its field is null, and onStop unregisters it and
        // clears the field, so each start registers it exactly once.
        if (audioReceiver == null) {
            final IntentFilter audioFilter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio20178$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                this.registerReceiver(audioReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter audioFilter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
            audioFilter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio20178$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                this.registerReceiver(ringtoneReceiver, audioFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter playlistInFilter = new IntentFilter("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistInFilter.addAction("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistInFilter.addAction("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistInFilter.addAction("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistInFilter.addAction("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.broadcast.ERROR");
            playlistInFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio20178$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistInFilter);
            }
        }

        // The screen is brought in line with the service right away, if it is already connected.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved only when the manager is not already saving or expanding, so two
        // writes of the file do not overlap.
        if (playlistExpandable && !Radio20178_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // The cache unbind always pairs with the unconditional cache bind in onStart. The audio
        // unbind happens only while connected, and it resets both flags so the next onStart binds
        // again.
        unbindService(cacheConnection);
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped, so the next start looks them up again. The refresh spinner
        // is also cleared here.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
