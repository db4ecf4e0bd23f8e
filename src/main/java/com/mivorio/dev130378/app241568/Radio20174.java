/*
 * Shows a radio playlist as a list and drives playback by sending action intents to the
 * AudioService, while three receivers registered in onStart and unregistered in onStop reflect the
 * service's and the playlist manager's broadcasts back onto the controls. The playlist is built
 * directly from resource arrays or, when expandable, loaded or expanded by
 * Radio20174_PlaylistManager and exchanged through its static current-playlist slot. Shuffle and
 * repeat choices go to both the local and the service playlist and into shared preferences. List
 * scroll, refresh spinner and track info dialog state survive restarts through preferences and the
 * saved instance state.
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
import android.widget.ListAdapter;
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

public class Radio20174 extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * Only used in onCreate, to look up the resource named button_grid for the action bar's home
     * button.
     */
    private static ResourceLookup themeHelper = new ResourceLookup();
    static boolean defaultFlag = true;
    /**
     * -1 marks the theme as not yet resolved; onCreate asks ActionBarHelper for it once, and the
     * value is reused for the action bar theme in onStart and for the app title in share texts.
     */
    int themeId = -1;
    private Radio20174$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Holds the list view's saved scroll state between onRestoreInstanceState and onResume, which
     * applies it once and clears it so a later resume does not jump back.
     */
    private Parcelable listState;
    private Radio20174$AudioServiceReceiver audioServiceReceiver;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageButton playButton;
    private TextView trackTitleView;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh spinner request made while the refresh menu item did not exist yet;
     * onCreateOptionsMenu shows the spinner once the item is found, and the flag is saved across
     * recreation.
     */
    private boolean progressPending;
    /**
     * True when the playlist is loaded and expanded through the playlist manager rather than built
     * directly; it decides whether onRestart reloads and onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh action in the options menu; onCreate sets it whenever the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private int lastRotation = -1;
    /**
     * Last text handed to setTrackTitle, kept even when the title view is missing; it is saved in
     * the instance state and compared with the no_track string by the receivers.
     */
    String statusText;
    TextView currentTimeView;
    AudioService audioService;
    /**
     * Drives the blinking of the current time; started and stopped through startPositionBlink and
     * stopPositionBlink.
     */
    ProgressTicker ticker;
    SeekBar seekBar;
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    CacheMap cacheMap;
    private CacheStatusTask cacheStatusTask;
    Playlist playlist;
    private ImageView albumArtView;
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * One toast reused by showToast, so rapid mode toggles replace the shown text instead of
     * queueing a toast per click.
     */
    private Toast statusToast = null;
    boolean serviceBound = false;
    /**
     * Set as soon as a bind is requested so onStart does not bind a second time before
     * serviceBound is set; onStop clears both after unbinding.
     */
    private boolean bindRequested = false;
    /**
     * These five flags decide which context menu entries exist and are checked again when an entry
     * is chosen; as initialised, only sharing is offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareVisible = false;
    boolean timeHidden = false;
    /**
     * Added to a list position to get a playlist index and subtracted for the reverse; it is never
     * assigned in this class, so it stays 0 and both indices coincide.
     */
    private int positionOffset;
    /**
     * Created together with the activity on the main thread, so runnables posted to it run on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * When true, bindListAdapter may start track 0 after binding; onCreate resets it to false.
     */
    boolean needsRestore;

    // Track Info Dialog state
    private View trackInfoView;
    /**
     * Saved and restored with the other track info fields; onPrepareDialog fills dialog 2 only
     * when it is true, and onCreate passes a max age of 0 to loadPlaylist when it is.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Compared with a live stream's URI by isDifferentFromLast to decide whether to fetch metadata
     * again; volatile so a write from another thread is seen by the UI thread, and kept across
     * recreation under the LastBad7Html key.
     */
    volatile String lastHtml;
    /**
     * The item whose track info is being fetched; set before dialog 3 is shown, read in
     * onPrepareDialog, saved across recreation and cleared by showTrackInfo, on a failed asset
     * open and in onDestroy.
     */
    AudioItem pendingTrackInfoItem;
    LoadTask trackInfoTask;
    private boolean retainingConfig;
    /**
     * Posted on the time view one second later by refreshNowPlaying while the service is playing.
     */
    Runnable progressRunnable;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    private Radio20174$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * All four helpers keep a reference to this activity, so they exist before any lifecycle
     * callback can use them.
     */
    public Radio20174() {
        audioConnection = new PlaybackServiceConnection(this);
        cacheConnection = new CacheServiceConnection3(this);
        ticker = new ProgressTicker(new ProgressBlinker(this));
        progressRunnable = new ProgressUpdater3(this);
    }

    /**
     * Builds the menu in two inflations: the radio menu first, whose share item is removed unless
     * shareVisible is set (false as initialised) and otherwise wired to a share intent, then the
     * default menu. The refresh item is kept only when needRefreshAction is true, and a spinner
     * requested earlier is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareVisible) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) share.getActionProvider();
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
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Also clears progressPending so a menu created later does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * With no refresh item yet the request is deferred through progressPending;
     * onCreateOptionsMenu replays it once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A missing TelephonyManager counts as a phone, so only a device reporting PHONE_TYPE_NONE is
     * treated as lacking telephony; this gates the ringtone entry.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * For an expandable playlist, an EXPANDED status from the manager triggers a fresh expansion
     * and a SAVED status a reload with a max age of 86400000 ms (24 hours); any other status
     * leaves the playlist alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio20174_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Items that set selected are consumed here. The shuffle items change the mode without setting
     * it, so they still fall through to ActionBarHelper and, if it declines, to super; repeat
     * items are consumed only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = false;
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(svc);
                }
                selected = true;
                break;
            case R.id.refresh: {
                // The list position is stored before expanding, so bindListAdapter can scroll back
                // to it after the expanded playlist is bound.
                savePlaylistState();
                expandPlaylist();
                selected = true;
                break;
            }
            case R.id.share:
                startActivity(buildShareIntent());
                selected = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    selected = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    selected = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    selected = true;
                }
                break;
            // The break inside the inner if skips the toast; with no playlist or an invalid
            // current index the toast is shown and the item is still consumed.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int current = playlist.getCurrentIndex();
                    if (playlist.isValidIndex(current)) {
                        // Converts the playlist index to a list position; with positionOffset 0,
                        // index 7 selects row 7.
                        getListView().setSelection(current - positionOffset);
                        selected = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                selected = true;
                break;
        }
        if (selected) {
            handled = true;
        } else if (ActionBarHelper.handleMenuItem(this, item)) {
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The menu item's id carries the list position set by onCreateContextMenu and its group
     * selects the action, so the offset is added back to reach the playlist index; an id of -1
     * skips every action and goes to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int listPosition = item.getItemId();

        if (listPosition != -1) {
            int itemPosition = positionOffset + listPosition;

            switch (item.getGroupId()) {
                case 1:
                    // Each of groups 1 to 3 checks its flag again and passes the matching
                    // RingtoneManager type to setItemAsRingtone, which does the remaining checks.
                    if (ringtoneEnabled) {
                        setItemAsRingtone(itemPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setItemAsRingtone(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setItemAsRingtone(itemPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemPosition);
                            if (audioItem != null) {
                                // describeItem builds the share text, with the app-title text as
                                // fallback when it comes back empty; a missing playlist or item
                                // shows an error toast and sends nothing.
                                String status = describeItem(audioItem);
                                if (status.length() == 0) {
                                    status = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, status);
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
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemPosition);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The item must be stored before showDialog(3), because
                            // onPrepareDialog for dialog 3 reads pendingTrackInfoItem to choose
                            // and start the fetch.
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemPosition);
                        // Downloads apply only to cacheable, non-live items. A bound cache service
                        // is called directly; otherwise the same request goes out as a DOWNLOAD
                        // intent with the URI and autoplay flag. Group 11 passes autoplay true and
                        // group 12 false.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent svcIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                svcIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
                                svcIntent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
                                startService(svcIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemPosition);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent svcIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                svcIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
                                svcIntent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
                                startService(svcIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it the entry does nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(itemPosition);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both start the chosen track.
                case 14:
                    playTrack(itemPosition);
                    break;
                case 15:
                    playTrack(itemPosition);
                    break;
                // Pause (16) and stop (17) act only when the service holds this playlist and the
                // chosen row is its current track; auto-resume is switched off before the intent
                // is sent.
                case 16:
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        Intent svcIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(svcIntent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(svcIntent);
                    }
                    break;
                // For the current track of this playlist, resetting clears the service's position
                // and sets the cached progress to 0 when a cache service is bound; for any other
                // row only the cached progress is reset. The list is redrawn only when something
                // changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changesMade = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.clearPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(itemPosition), 0);
                            }
                            changesMade = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(itemPosition), 0);
                            changesMade = true;
                        }
                        if (changesMade) {
                            ListAdapter adapter = getListAdapter();
                            if (adapter != null) {
                                ((BaseAdapter) adapter).notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deleting uses the bound cache service when present, else a DELETE intent
                // carrying the item's URI.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemPosition);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent svcIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                svcIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
                                startService(svcIntent);
                            }
                        }
                    }
                    break;
                // Unknown groups return super's result directly, skipping the handled flag.
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }

        return handled ? true : super.onContextItemSelected(item);
    }

    /**
     * The cast assumes the menu comes from the list view registered in onCreate. Entries use the
     * adapter position as item id, not the playlist index, and the group ids 1, 2, 3, 4 and 6 that
     * onContextItemSelected switches on; no entries are added for an index outside the playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemPosition = adapterInfo.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(itemPosition)) {
            AudioItem audioItem = playlist.getItem(itemPosition);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, which setItemAsRingtone checks again.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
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
     * Dialog 0 is the about dialog, 2 the track info dialog whose inflated view is kept in
     * trackInfoView for onPrepareDialog, and 3 an indeterminate progress dialog shown while track
     * info loads; other ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new LoadCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For dialog 2, each section (artist, album, year, stream status, description) shows its
     * heading, divider and text only when its field is non-empty and hides all three otherwise,
     * and the title falls back to track_has_no_title; every view is null-checked before use.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so ScrollRunnable runs after this method returns and the
                            // description text has been set.
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // For dialog 3 the stored item picks the fetch: live streams fetch stream metadata
            // unless the URI equals lastHtml, in which case the info is shown with empty metadata;
            // asset items read their data from the packaged file; other items load from their URI.
            // The running task is kept in trackInfoTask so onDestroy can cancel it.
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    if (isDifferentFromLast(audioItem.getUri())) {
                        pendingTrackInfoItem = audioItem;
                        CacheListener shoutcastListener = new CacheListener(this, audioItem);
                        MetadataFetchTask shoutcastTask = new MetadataFetchTask(shoutcastListener);
                        trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{audioItem.getUri()});
                    } else {
                        showTrackInfo(audioItem, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoListener trackListener = new TrackInfoCallback2(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataExtractTask extractTask = new MetadataExtractTask(trackListener);
                        trackInfoTask = extractTask;
                        try {
                            String fileName = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // A folder is joined with a slash, so folder radio and file a.mp3 open
                            // radio/a.mp3; a null or empty folder opens the file name as is.
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            extractTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new ReloadTask(this, audioItem));
                            }
                        }
                    } else {
                        UrlLoadTask fetchTask = new UrlLoadTask(trackListener);
                        trackInfoTask = fetchTask;
                        fetchTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else if (mainHandler != null) {
                mainHandler.post(new TrackInfoErrorNotifier(this));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The helper runs before super, which may finish the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The offset turns the row into a playlist index; a negative index is ignored.
        int playlistPosition = positionOffset + position;
        if (playlistPosition >= 0) {
            playTrack(playlistPosition);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Moves the playlist's cursor first, so the playlist handed to the service already points at
     * the chosen track, then sends a play intent with the same index as TRACK_INDEX. The item is
     * looked up through the adapter, which must be bound; nothing is sent while audioService is
     * null.
     */
    void playTrack(int playlistPosition) {
        // Set correct track in playlist
        if (playlist != null) {
            playlist.setCurrentIndex(playlistPosition);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(playlistPosition);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoResume(false);

            Intent svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            svcIntent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", playlistPosition);
            startService(svcIntent);

            // Clearing the cached title view makes refreshNowPlaying, which only writes the title
            // when this is null, show the new track's text.
            trackTitleView = null;

            // If not yet bound, the play intent is reused to bind; otherwise the display is
            // refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(svcIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent svcIntent;
        if (view != null) {
            switch (view.getId()) {
                case R.id.indicator_repeat_box:
                    // The starting mode is read from the saved preference, so each click moves to
                    // the next mode.
                    RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE)
                            .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                    // Clicks cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF; for example a
                    // stored ONE_TRACK becomes ALL_TRACKS with the repeating_all_songs toast. An
                    // unknown stored name makes valueOf throw before this switch.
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
                        default:
                            break;
                    }
                    break;

                case R.id.indicator_shuffle_box:
                    // Toggles between sequential and shuffle based on the mode getPlaylistMode
                    // reports.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.play:
                    if (audioService != null) {
                        // The service is given this playlist before the play intent, which starts
                        // at the playlist's current index, or 0 without a playlist, with player
                        // type 3.
                        audioService.setPlaylist(playlist);
                        audioService.notifyPlaylistChanged();
                        svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        svcIntent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        svcIntent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
                        startService(svcIntent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        svcIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(svcIntent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(svcIntent);
                    }
                    break;

                case R.id.prev:
                    // When the service plays this playlist the step is delegated to it; otherwise
                    // only the local cursor moves and the list is redrawn, without starting
                    // playback.
                    if (isPlayingThisPlaylist()) {
                        svcIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(svcIntent);
                    } else if (playlist != null) {
                        playlist.previous();
                        ListAdapter adapter = getListAdapter();
                        if (adapter != null) {
                            ((BaseAdapter) adapter).notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        svcIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(svcIntent);
                    } else if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        ListAdapter adapter = getListAdapter();
                        if (adapter != null) {
                            ((BaseAdapter) adapter).notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    /**
     * Sets the mode on the local playlist and on the service's playlist, which may be a different
     * object, then stores its name under PLAYLIST_MODE; an empty or null toast text shows nothing.
     */
    private void setPlaylistMode(PlaylistMode mode, String toast) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        if (audioService != null) {
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                svcPlaylist.setPlaylistMode(mode);
            }
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Applies the mode to the service and the local playlist and stores it under REPEAT_MODE, the
     * key onClick reads to choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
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
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                // Created once with an empty text, then reused for each new message.
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Stores the list position each time the activity leaves the foreground.
        savePlaylistState();
        retainingConfig = false;
    }

    /**
     * Uses the activity's own preferences, not the AudioActivity file. listIndex and listTop are
     * read back by bindListAdapter: first visible row 5 with its top at -12 pixels is restored
     * through setSelectionFromTop(5, -12). The playback state name and current track are stored
     * only when a playlist exists.
     */
    private void savePlaylistState() {
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        // An empty list has no child, so the offset defaults to 0.
        int top = (topView == null) ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the list state restored in onRestoreInstanceState once, then drops it.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Only the list state is read here; the other saved values are read in onCreate.
        this.listState = state.getParcelable("listState");
    }

    /**
     * Saves the list scroll state, every field the track info dialog needs, and the spinner,
     * refresh, expandable and title state that onCreate reads back; the track info scroll offset
     * is read only while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        state.putString("LastBad7Html", lastHtml);

        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressPending);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration-change restart; onPause resets it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds the audio service only when neither bound nor already requested, using a START action
     * with player type 3, and binds the cache service on every start since onStop always unbinds
     * it. Each receiver is created and registered only if its field is null, and onStop
     * unregisters and nulls it, so registrations pair up. refreshNowPlaying at the end does
     * nothing while audioService is null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
        playerMode = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent svcIntent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this, AudioService.class);
            svcIntent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
            bindService(svcIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio20174$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio20174$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev130378.app241568.Radio20174.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev130378.app241568.Radio20174.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev130378.app241568.Radio20174.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.mivorio.dev130378.app241568.Radio20174.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.mivorio.dev130378.app241568.Radio20174.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio20174$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        refreshNowPlaying();
    }

    /**
     * An expandable playlist is saved unless the manager is already saving or expanding. The cache
     * status task is cancelled, both services unbound, all three receivers unregistered, and the
     * cached title view and seek bar dropped so they are looked up again. The spinner is hidden,
     * which also clears progressPending.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio20174_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
            cacheStatusTask = null;
        }

        // Unbound unconditionally, matching the unconditional bind in onStart.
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
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        // The running track info task is cancelled with interruption allowed, and the pending
        // item, the service reference and the album art are released.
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

    /**
     * Inflates the controls into the stub, wires the three buttons, applies the theme, restores
     * the saved track info, title and menu state, then picks how the playlist is obtained. Unless
     * the manager is already loading or expanding, an expandable playlist is requested through
     * loadPlaylist and any other is built from resource arrays and bound immediately; while the
     * manager is busy, the playlist arrives later through the playlist manager receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own id.
            controlsStub.setInflatedId(-1);
            View controlsCont = controlsStub.inflate();
            if (controlsCont == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) controlsCont.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        int trackTitleColor;
                        // A parse failure leaves the default text color.
                        trackTitleColor = ColorParser.parse("#bebebe");
                        textView.setTextColor(trackTitleColor);
                    } catch (IllegalArgumentException e) {
                        // Ignore failure to set color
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
            ActionBarHelper.setupHomeButton(actionBar, false, themeHelper.lookup(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            boolean showing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String logSummary = "got mLastBad7Html: " + lastHtml;
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as pending when an item was being fetched or the dialog was
            // showing.
            trackInfoPending = pendingTrackInfoItem != null ? true : showing;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Only a saved non-null title is written back to the title view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        needsRestore = false;
        if (!Radio20174_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio20174_track_types,
                    R.array.Radio20174_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Pending or shown track info makes the load pass 0 instead of 86400000 ms (24
                // hours) as the maximum age.
                long limit = (showingTrackInfo || trackInfoPending)
                        ? 0L
                        : 86400000L;
                loadPlaylist(limit);
            } else {
                playlist = new PlaylistBuilder(this).setSource("Radio20174/radio_playlist_241568_130378_20174")
                        .setTracks(this, R.array.Radio20174_track_files,
                                R.array.Radio20174_track_titles,
                                R.array.Radio20174_track_descriptions,
                                R.array.Radio20174_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();
                bindListAdapter(listView);
            }
        } else {
            // When recreated while the manager is busy, the restored expandable and refresh flags
            // are kept; only a fresh start recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio20174_track_types,
                        R.array.Radio20174_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion shows the spinner, deferred until the menu exists.
            if (Radio20174_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.showEulaIfNeeded(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then scrolls
     * to the position savePlaylistState stored. When needsRestore is set and the service is known,
     * track 0 starts if the service is stopped, or paused on a different playlist; && binds
     * tighter than ||, so a stopped service restarts regardless of playlist.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio20174));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                // Defaults of 0 and 0 scroll to the top when nothing was saved.
                getListView().setSelectionFromTop(index, top);
            }

            if (needsRestore && playlist != null && audioService != null) {
                boolean sameTrack = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameTrack) {
                    playTrack(0);
                }
                needsRestore = false;
            }
        }
    }

    /**
     * Prefers the service's now-playing text, skipping it when empty or the no_track placeholder,
     * then appends the current item's URI after a space when the item asks for it. Without a
     * current service track but with a current playlist index, describeItem describes the
     * playlist's current item. An empty result falls back to the listening_to text with the app
     * title.
     */
    private Intent buildShareIntent() {
        String status = "";

        if (audioService != null && audioService.hasCurrentTrack()) {

            String audioText = audioService.getNowPlayingText();
            if (audioText != null && audioText.length() > 0 && !audioText.equals(getString(R.string.no_track))) {
                status += getString(R.string.listening_to, audioText);
            }

            AudioItem currentTrack = audioService.getCurrentItem();
            if (currentTrack != null && currentTrack.includeUriInShare()) {
                if (status.length() > 0) {
                    status += " ";
                }
                status += currentTrack.getUri();
            }

        } else if (playlist != null && playlist.getCurrentIndex() != -1) {

            AudioItem currentTrack = playlist.getCurrentItem();
            status = describeItem(currentTrack);

        }

        if (status.length() == 0) {
            status = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, status);
        return shareIntent;
    }

    /**
     * statusText is updated even when the view cannot be found, so the title can still be saved
     * and restored.
     */
    final void setTrackTitle(String value) {
        this.statusText = value;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(value);
        }
    }

    /**
     * Looks up the time view on first use and caches it.
     */
    void setTimeText(String value) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    void updatePlayPauseButtons(final boolean playing) {
        // The pause button shows only while playing this activity's playlist; in every other case,
        // including the service playing another playlist, the play button shows.
        boolean isThisPlaylist = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops the position blinking and makes the current time visible again.
     */
    void stopPositionBlink() {
        if (ticker != null && currentTimeView != null) {
            ticker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts blinking the current time, as done while paused.
     */
    void startPositionBlink() {
        if (ticker != null) {
            ticker.start();
        }
    }

    /**
     * Resets the seek bar and the current time to the start.
     */
    void resetPosition() {
        // Unlike the receiver, this looks the seek bar up again after onStop has cleared it.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Returns {@code true} if {@code html} is non-{@code null} and differs from {@code lastHtml}.
     */
    boolean isDifferentFromLast(String html) {
        return html != null && !html.equals(lastHtml);
    }

    boolean isCached(String uri) {
        // Needs a bound cache service and a non-empty URI, then checks whether the file at the
        // service's path for that URI exists.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * With no title the text is the URI, or empty. With a title it becomes title, then song, album
     * and artist in brackets with missing parts skipped, then the URI after a space when the item
     * includes it in shares. For title Radio A, no song, album Live and artist Band the inner text
     * is Radio A (Live, Band), which is then wrapped in the listening_to string.
     */
    private String describeItem(AudioItem item) {
        String value = "";
        if (item != null) {
            value = item.getTitle();
            if (value == null || value.length() == 0) {
                String assetPath = item.getUri();
                value = (assetPath != null && assetPath.length() > 0) ? item.getUri() : "";
            } else {
                String trackTitle = item.getSongName();
                String albumTitle = item.getAlbum();
                String artistName = item.getArtist();
                boolean haveTrack = trackTitle != null && trackTitle.length() > 0;
                boolean haveAlbum = albumTitle != null && albumTitle.length() > 0;
                boolean haveArtist = artistName != null && artistName.length() > 0;

                if (haveTrack || haveAlbum || haveArtist) {
                    value += " (";
                    if (haveTrack) {
                        value += trackTitle;
                        if (haveAlbum) {
                            value += ", " + albumTitle;
                        }
                        if (haveArtist) {
                            value += ", " + artistName;
                        }
                    } else if (haveAlbum) {
                        value += albumTitle;
                        if (haveArtist) {
                            value += ", " + artistName;
                        }
                    } else if (haveArtist) {
                        value += artistName;
                    }
                    value += ")";
                }

                if (item.includeUriInShare()) {
                    if (value.length() > 0) {
                        value += " ";
                    }
                    value += item.getUri();
                }
            }
        }
        value = getString(R.string.listening_to, value);
        return value;
    }


    /**
     * Asks the playlist manager to load the saved playlist file, passing the maximum age in
     * milliseconds; the playlist manager receiver reacts to the PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED actions.
     */
    private void loadPlaylist(long limit) {
        Intent svcIntent = new Intent("com.mivorio.dev130378.app241568.Radio20174.PlaylistManager.action.LOAD", null, this, Radio20174_PlaylistManager.class);
        svcIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20174_playlist.json");
        svcIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", limit);
        startService(svcIntent);
    }

    /**
     * Builds the playlist from its source and publishes it through the manager's static
     * current-playlist slot before sending EXPAND with the four resource array ids, the file name
     * and a save-after flag, then shows the spinner that the receiver hides on PLAYLIST_EXPANDED
     * or ERROR_EXPANDING. If building fails, an error toast appears and the list is rebound to the
     * existing playlist.
     */
    final void expandPlaylist() {
        Intent svcIntent = new Intent("com.mivorio.dev130378.app241568.Radio20174.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio20174_PlaylistManager.class);
        PlaylistBuilder expander = new PlaylistBuilder(this);
        Playlist expanded = expander.setSource("Radio20174/radio_playlist_241568_130378_20174")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();
        if (expanded != null) {
            Radio20174_PlaylistManager.setCurrentPlaylist(expanded);
            svcIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio20174_track_files);
            svcIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio20174_track_titles);
            svcIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio20174_track_descriptions);
            svcIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio20174_track_types);
            svcIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20174_playlist.json");
            svcIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(svcIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    final void savePlaylist() {
        Intent svcIntent = new Intent("com.mivorio.dev130378.app241568.Radio20174.PlaylistManager.action.SAVE", null, this, Radio20174_PlaylistManager.class);
        svcIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20174_playlist.json");
        // The manager's static slot is set before the SAVE intent is sent, so the published
        // playlist is the one to save.
        Radio20174_PlaylistManager.setCurrentPlaylist(playlist);
        startService(svcIntent);
    }

    /**
     * The shuffle preference written by setPlaylistMode is not read here, so without a playlist or
     * a service the result is SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        // The mode comes from the playlist, then the service, else SEQUENTIAL.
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
     * Acts only while the service plays this playlist. The title is set only when the cached title
     * view is null, which playTrack arranges; a position of -1 shows 0:00, and a playing service
     * gets progressRunnable posted one second later on the time view.
     */
    final void refreshNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int millis = audioService.getPosition();
                if (millis != -1) {
                    setTimeText(TimeFormatter.format(millis));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Clears the fetch state first so a finished fetch no longer counts as pending, then posts the
     * item and metadata to the main handler.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new PlaybackStarter(this, item, metadata));
        }
    }

    /**
     * Fills the track info fields from the item and, for streams, the server metadata.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Stream metadata other than the shared empty instance adds the song title below the item
        // title after two line separators, and fills the stream section with online or offline
        // status (offline when status is 0), current and unique listeners, peak, maximum and
        // bitrate. Artist, album and year are always cleared, so dialog 2 hides those sections.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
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
     * Hands the given playlist to the audio service, keeping the service's current track selected.
     */
    void syncPlaylist(Playlist newPlaylist) {
        // With no service playlist, the new one is simply handed over. If the service's playlist
        // is not isIdentical to this.playlist, the handover happens only when it isSameAs the new
        // one; then the service's current index is reused if it still points at the service's
        // current item, else that item is searched in the new playlist by item and then by URI, so
        // an item moved from index 4 to 6 is found at 6 and selected. The service's playback state
        // is copied onto the new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                if (!current.isIdentical((Object) playlist)) {
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index and item, not a live
     * stream, and telephony when the type is a ringtone; each failure shows its own toast.
     * Otherwise SetRingtoneService gets the item, the playlist folder and the type.
     */
    private void setItemAsRingtone(final int position, final int type) {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {

                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {

                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        serviceIntent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types used by the context menu have names; any other type
     * throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name = null;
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
     * False without a service; otherwise true only when this activity's playlist isSameAs the
     * service's.
     */
    final boolean isPlayingThisPlaylist() {
        if (audioService != null) {
            return playlist != null && playlist.isSameAs(audioService.getPlaylist());
        }
        return false;
    }


}
