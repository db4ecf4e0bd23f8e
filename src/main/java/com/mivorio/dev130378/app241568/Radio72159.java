/*
 * Shows a playlist of radio tracks in a list screen, plays them through a bound AudioService and
 * caches them through AudioCacheService. onCreate builds the playlist from resource arrays or,
 * when the arrays are expandable, asks Radio72159_PlaylistManager to load a saved copy, whose
 * result arrives through the PlaylistManagerReceiver. onStart binds both services and registers
 * three receivers, and onStop undoes both. In between, buttons and menus send action intents to
 * the service, while the receivers write state back into fields such as seekBar, ticker and
 * statusText. Track details are fetched by tasks that onPrepareDialog starts for dialog 3 and are
 * shown in dialog 2.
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

public class Radio72159 extends SherlockListActivity implements View.OnClickListener {
    static boolean firstRunFlag = true;
    /**
     * Resolves the "button_grid" resource that onCreate passes to the action bar home button
     * setup.
     */
    private static ResourceLookup buttonStyler = new ResourceLookup();
    private Radio72159$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask159 metadataTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. onSaveInstanceState captures it only while that
     * dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Track info dialog texts. They survive recreation through the bundle keys written in
     * onSaveInstanceState and read in onCreate, and onPrepareDialog hides each row whose text is
     * empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. While it is non-null, onSaveInstanceState stores it as
     * GettingTrackInfo, and after recreation onCreate loads the playlist with a zero max age.
     */
    AudioItem trackInfoItem;
    /**
     * The running fetch task. showTrackMetadata clears it, and onDestroy cancels it.
     */
    LoadTask trackInfoTask;
    /**
     * The value isNewHtml compares against: a live stream whose uri equals it skips the fetch and
     * shows empty metadata. It is volatile, so a write on any thread is visible to the UI thread,
     * and it is kept across recreation under LastBad7Html.
     */
    volatile String lastBad7Html;
    /**
     * True when the track arrays can be expanded. In that case the playlist comes from the
     * manager, onStop saves it, and onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * When set, populateList starts track 0 once if the service is idle, or stopped on another
     * playlist, and then clears the flag; onCreate resets it to false.
     */
    boolean pendingAutoScroll;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, which applies it and
     * clears it.
     */
    private Parcelable listState;
    /**
     * The refresh menu item. It is null until onCreateOptionsMenu runs, and stays null when the
     * menu has no refresh action.
     */
    private MenuItem refreshItem;
    /**
     * Pending-spinner flag. showRefreshProgress sets it when refreshItem does not exist yet, and
     * onCreateOptionsMenu shows the spinner once the item exists.
     */
    private boolean refreshing;
    /**
     * Whether the options menu keeps the refresh item; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices, and subtracted again when a row is selected
     * by playlist index.
     */
    private int listOffset;
    /**
     * The screen's own playlist. It may be a different object from the service's playlist;
     * isSameAs and syncServicePlaylist reconcile the two.
     */
    Playlist playlist;
    CacheMap cacheMap;
    /**
     * Looked up by id on first use. onStop clears it, so the next use finds it again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView artView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle. It is kept even when the title view is missing, so it can
     * be saved and restored.
     */
    String statusText;
    AudioService audioService;
    private Radio72159$AudioServiceReceiver audioReceiver;
    /**
     * Cleared together with bindRequested in onStop after unbinding. The two flags together keep
     * onStart and playTrack from binding twice.
     */
    boolean serviceAttached;
    AudioCacheService cacheService;
    private Radio72159$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means the theme has not been read yet; onCreate resolves it once.
     */
    int themeIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the old text instead of stacking.
     */
    private Toast toast = null;
    boolean serviceBound = false;
    /**
     * Set when a bind call is made, before the connection reports back.
     */
    private boolean bindRequested = false;
    /**
     * These flags gate the ringtone, notification, alarm and share context entries, both when the
     * menu is built and when an entry is chosen.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareVisible = false;
    boolean timeHidden = false;
    /**
     * Created with the activity, so the runnables posted to it run on the main thread.
     */
    private final Handler uiHandler = new Handler();
    private int lastRotation = -1;
    /**
     * Connections for the two bindService calls; onStop passes the same objects to unbindService.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection6(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection12(this);
    /**
     * Started while playback is paused and stopped on play, prepare and stop; it runs
     * BlinkRunnable8.
     */
    ProgressTicker ticker = new ProgressTicker(new BlinkRunnable8(this));
    /**
     * updateNowPlayingUi posts this one second ahead while the service is playing.
     */
    Runnable progressUpdater = new ProgressRunnable2(this);

    /**
     * Builds share text as "Title (Artist, Album, Year)", skipping empty parts and dropping the
     * brackets when all three are empty. It then appends the uri after a space when the item
     * allows it, and wraps the result in the listening_to string. For title "Jazz FM", no artist,
     * album "Live" and year "1999", the inner text is "Jazz FM (Live, 1999)". An item without a
     * title falls back to its uri, and a null item to an empty string.
     */
    private String describeTrack(AudioItem audioItem) {
        boolean hasYear;
        String text;
        if (audioItem != null) {
            text = audioItem.getTitle();
            if (text != null && text.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                if (year == null || year.length() <= 0) {
                    hasYear = false;
                } else {
                    hasYear = true;
                }
                if (hasArtist || hasAlbum || hasYear) {
                    text = text + " (";
                    if (hasArtist) {
                        String prefix = text;
                        text = prefix + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasAlbum) {
                        String prefix = text;
                        text = prefix + album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }
                    text = text + ")";
                }
                if (audioItem.includeUriInShare()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + audioItem.getUri();
                }
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    text = audioItem.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, new Object[]{text});
    }

    /**
     * Sets the track at position as ringtone (1), notification (2) or alarm (4) by handing the
     * item, the playlist folder and the type to SetRingtoneService. The checks run in order:
     * external storage must be mounted, a playlist must exist, the index must be valid, live
     * streams are refused, and a ringtone needs phone hardware. Each failure shows its own toast.
     */
    private void setAsSound(int position, int soundType) {
        AudioItem audioItem;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(position)) {
                    audioItem = this.playlist.getItem(position);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        // getSoundTypeName throws for types other than 1, 2 and 4, so this message
                        // can only be built for those types.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getSoundTypeName(soundType)}), Toast.LENGTH_LONG).show();
                        return;
                    } else if (!hasPhoneHardware() && soundType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                        return;
                    }
                }
                // Reached when the index is out of range or the item is null.
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getSoundTypeName(soundType)}), Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis as
     * the allowed age. The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.action.LOAD", null, this, Radio72159_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72159_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Attaches the playlist to the list: the first call creates the adapter, and later calls swap
     * the playlist into the existing adapter. It then restores the scroll position that
     * savePlaybackState stored and handles a pending auto-start. A null listView makes the call do
     * nothing.
     */
    void populateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio72159));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                // The saved position is applied to getListView() rather than the argument. Both
                // defaults are 0, so with nothing saved the list starts at the top.
                getListView().setSelectionFromTop(index, top);
            }
            if (this.pendingAutoScroll && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Track 0 starts only when the service is idle, or stopped while holding a
                // different playlist; a stopped service on this playlist is left alone. The flag
                // is cleared either way, so this runs once.
                if (this.audioService.isIdle() || (this.audioService.isStopped() && !samePlaylist)) {
                    playTrack(0);
                }
                this.pendingAutoScroll = false;
            }
        }
    }

    /**
     * Finishes a track info fetch. Clearing trackInfoTask and trackInfoItem marks the fetch as
     * done, so onSaveInstanceState stops saving GettingTrackInfo. The display work is posted to
     * uiHandler so it runs on the main thread.
     */
    void showTrackMetadata(AudioItem audioItem, StreamMetadata streamMetadata) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.uiHandler != null) {
            this.uiHandler.post(new PlayItemRunnable(this, audioItem, streamMetadata));
        }
    }

    // Fills the track info dialog fields from the stream's metadata, or from the item alone.
    void fillTrackInfo(AudioItem audioItem, StreamMetadata streamMetadata) {
        // Null metadata, or the shared empty instance, gives only the item title and no stream
        // section. With a song title, the dialog title is the item title, a blank line, then the
        // song. A status of 0 reads as offline and any other value as online, followed by lines
        // for listeners, peak, maximum and bitrate.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + streamMetadata.getSongTitle();
            } else {
                this.trackInfoTitle = audioItem.getTitle();
            }
            this.trackInfoShoutcast = new StringBuilder()
                    .append(streamMetadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(streamMetadata.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(streamMetadata.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(streamMetadata.getBitrate()))).toString();
        } else {
            this.trackInfoTitle = audioItem.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so onPrepareDialog hides those rows for
        // every item shown through this method.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Applies the mode to both the screen's playlist and the service's playlist, which may be
     * different objects. It stores the mode as PLAYLIST_MODE in the shared AudioActivity
     * preferences with a blocking commit, and shows the message only when it is non-empty; the
     * options menu passes null to stay silent.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Works like setPlaylistMode but for repeat. The stored REPEAT_MODE is what the repeat button
     * in onClick reads to choose the next mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Play and pause get opposite visibility. Pause shows only when playing is true and the
     * service is playing this screen's playlist, so playback of another playlist still shows play
     * here. Both buttons are looked up by id on first use.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the uri is non-empty, and a file exists at the
     * path the cache service maps the uri to.
     */
    boolean isCachedLocally(String uri) {
        return this.cacheService != null && uri != null && uri.length() > 0 && new File(this.cacheService.getPath(uri)).exists();
    }

    /**
     * True for a non-null value that differs from lastBad7Html; a null value always counts as not
     * new.
     */
    boolean isNewHtml(String html) {
        return html != null && !html.equals(this.lastBad7Html);
    }

    /**
     * Starts playback of a playlist index. It marks the index as current, hands the whole playlist
     * to the service with auto-resume off, and sends the play action with TRACK_INDEX. The item is
     * read through getListAdapter(), so populateList must have set the adapter first. If the
     * service is not bound yet, the method binds and returns before updating the UI; a missing
     * item or service does nothing beyond setting the index.
     */
    void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.notifyPlaylistChanged();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes the next updateNowPlayingUi call set the title
            // again, because it only does so while this field is null.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                // Flag 1 is Context.BIND_AUTO_CREATE, so binding also creates the service if
                // needed. bindRequested keeps onStart from binding again in the meantime.
                bindService(intent, this.audioConnection, 1);
                return;
            }
            updateNowPlayingUi();
        }
    }

    // Hands the given playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            // With no service playlist, the new one is installed directly without any index
            // matching.
            if (servicePlaylist != null) {
                // The check uses the activity's field, which callers set to newPlaylist
                // beforehand. When the service already holds that exact object, its index is left
                // alone.
                if (!servicePlaylist.isIdentical((Object) this.playlist)) {
                    // A service playing an unrelated playlist keeps it: the method returns without
                    // touching the service.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service playlist's own index is trusted only while it still points at
                    // the service's current item. Otherwise the item is looked up in newPlaylist,
                    // first as an item and then by uri, and -1 means it was not found.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's current index unchanged.
                    // For example, if the service is on index 4 and the reloaded list has moved
                    // that track to index 2, index 2 is found by item or by uri and selected.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied only when the service already had a playlist.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.notifyPlaylistChanged();
        }
    }

    private void showToast(String message) {
        // Null or empty messages show nothing.
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Maps the sound type codes used by setAsSound to display names. Types 3 and any other value
     * throw IllegalArgumentException; the alarm context group 3 passes type 4, which maps here.
     */
    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
            case 4:
                return getString(R.string.alarm_sound);
        }
    }

    void setTimeText(String time) {
        // The time view is looked up once and then reused. Without the view, the text is dropped.
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated before the view check, so the title survives in saved state even
        // when the controls were not inflated.
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Rebuilds the playlist from the source and the resource arrays and asks the manager service
     * to expand it. The built playlist goes into the manager's static slot before the EXPAND
     * intent starts; the intent carries the array ids and asks for a save afterwards. The result
     * returns as PLAYLIST_EXPANDED or ERROR. If the builder returns null, a toast is shown and the
     * list is repopulated with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio72159_PlaylistManager.class);
        Playlist expanded = new PlaylistBuilder(this).setSource("Radio72159/radio_playlist_241568_130378_72159").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        if (expanded != null) {
            Radio72159_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio72159_track_files);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio72159_track_titles);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio72159_track_descriptions);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio72159_track_types);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72159_playlist.json");
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner appears now, or once onCreateOptionsMenu runs if the menu is not built
            // yet.
            showRefreshProgress();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        populateList(getListView());
    }

    final PlaylistMode getPlaylistMode() {
        // Reads the mode from the playlist, then the service, falling back to SEQUENTIAL.
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel offset (0 for an empty list) in the activity's
     * private preferences, which populateList reads back with setSelectionFromTop. When a playlist
     * exists, it also stores the playback state and current index. These preferences are a
     * different file from the shared AudioActivity preferences used for the modes.
     */
    private void savePlaybackState() {
        int top;
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View childAt = getListView().getChildAt(0);
        if (childAt == null) {
            top = 0;
        } else {
            top = childAt.getTop();
        }
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlaybackState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // The service must be bound, and its playlist must match by isSameAs, which does not
        // require the same object.
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    void stopTimeBlink() {
        // Same steps as the Playing branch of the service receiver: stop the blink and leave the
        // time visible.
        if (this.ticker != null && this.currentTimeView != null) {
            this.ticker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasPhoneHardware() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        // Phone type 0 is TelephonyManager.PHONE_TYPE_NONE. A missing manager counts as having a
        // phone.
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Builds the SEND text from the best source available. The first choice is the service's
     * now-playing text, unless it is the no_track placeholder, plus the uri when the item allows
     * it. Next comes describeTrack of the playlist's current item, and last the listening_to
     * string with the app title. For example, a service with no current track and a playlist at
     * index -1 fall through to the app title.
     */
    private Intent createShareIntent() {
        String str = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                str = getString(R.string.listening_to, new Object[]{nowPlaying});
            }
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.includeUriInShare()) {
                if (str.length() > 0) {
                    str = str + " ";
                }
                str = str + currentItem.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            str = describeTrack(this.playlist.getCurrentItem());
        }
        if (str.length() == 0) {
            str = getString(R.string.listening_to, new Object[]{ActionBarHelper.getAppTitle(this, this.themeIndex)});
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", str);
        return intent;
    }

    /**
     * Sets the spinner on the refresh item when the item exists. Otherwise it records refreshing
     * so onCreateOptionsMenu applies the spinner later; the flag is false whenever the spinner is
     * actually set.
     */
    private void showRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshing = false;
            return;
        }
        this.refreshing = true;
    }

    void resetSeekBar() {
        // Same reset as the Stopped branch of the service receiver.
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Clears both the visible spinner and the pending flag, so a later menu build will not show
     * the spinner.
     */
    final void hideRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.refreshing = false;
    }

    /**
     * Runs only while the service plays this screen's playlist. With a current track, it sets the
     * title when the cached title view was cleared and shows the position (0:00 when the position
     * is -1). While playing, it schedules progressUpdater one second later on the time view.
     * Without a track it shows 0:00, and the buttons follow isPlaying either way.
     */
    final void updateNowPlayingUi() {
        if (this.audioService != null && isPlayingThisPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    // currentTimeView is non-null here only if setTimeText above found it, since
                    // that call looks it up.
                    this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The playlist is handed over through the manager's static slot before the SAVE intent starts,
     * since the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.action.SAVE", null, this, Radio72159_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72159_playlist.json");
        Radio72159_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    void startTimeBlink() {
        if (this.ticker != null) {
            this.ticker.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before super.onBackPressed, which may finish the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // Play hands the current playlist to the service and starts at its current
                    // index, or at index 0 without a playlist. PLAYER_TYPE 3 is the same value
                    // onStart sends when binding.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Prev and next go to the service only when it plays this playlist. Otherwise they
                // only move the local playlist's cursor and redraw the rows, without starting
                // playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter baseAdapter2 = (BaseAdapter) getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles on the effective mode from getPlaylistMode, so any mode other
                // than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The stored mode decides the next one, cycling OFF, ONE_TRACK, ALL_TRACKS.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // valueOf throws if the stored name is not a RepeatMode constant. A missing key
                // reads as OFF, so the first press turns on ONE_TRACK.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Context items carry the list row as the item id and an action code as the group id. Row -1
     * goes to super; other rows are shifted by listOffset to a playlist index. onCreateContextMenu
     * adds groups 1, 2, 3, 4 and 6, and group 3 sets an alarm sound with type 4. Recognised groups
     * return true even when their guard skips the action, and unknown groups go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int position = this.listOffset + itemId;
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.ringtoneAllowed) {
                    setAsSound(position, 1);
                }
                break;
            case 2:
                if (this.notificationAllowed) {
                    setAsSound(position, 2);
                }
                break;
            case 3:
                if (this.alarmAllowed) {
                    setAsSound(position, 4);
                }
                break;
            case 4:
                if (this.shareAllowed) {
                    Intent intent;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            String text = describeTrack(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, new Object[]{ActionBarHelper.getAppTitle(this, this.themeIndex)});
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        // The item must be stored before showDialog, because onPrepareDialog for
                        // dialog 3 reads trackInfoItem to choose which fetch to start.
                        this.trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    // Downloads apply only to cacheable, non-live items. With the cache service
                    // bound, the download starts directly; otherwise a DOWNLOAD intent starts the
                    // service with the uri and the autoplay flag (true in group 11, false in group
                    // 12).
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                        if (this.cacheService != null) {
                            this.cacheService.startDownload(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                        if (this.cacheService != null) {
                            this.cacheService.startDownload(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                if (this.playlist != null && this.cacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        this.cacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14:
                // Groups 14 and 15 both play the item at position.
                playTrack(position);
                break;
            case 15:
                playTrack(position);
                break;
            case 16:
                // Pause and stop act only when the service plays this playlist and position is its
                // current track. Auto-resume is turned off before the action is sent.
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.notifyPlaylistChanged();
                    this.audioService.setAutoResume(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.notifyPlaylistChanged();
                    this.audioService.setAutoResume(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean changed;
                    // Resets a track's progress. For the playing track, the service position is
                    // cleared and the cached progress set to 0; for other tracks only the cached
                    // progress is reset, which needs the cache service. The list redraws only when
                    // something changed.
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.notifyPlaylistChanged();
                        this.audioService.setAutoResume(false);
                        this.audioService.clearPosition();
                        if (this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setProgress(this.playlist.getUri(position), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        // Deletion goes through the bound cache service when possible, or else
                        // through a DELETE intent that starts the service.
                        if (this.cacheService != null) {
                            this.cacheService.deleteCache(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Inflates the radio controls, wires the play, pause and stop buttons, applies the theme and
     * restores saved state, then obtains a playlist. A non-expandable playlist is built from
     * resources directly, and an expandable one is requested from the manager with a 24-hour
     * limit. When a manager request is already running, it is left to finish, and its broadcast is
     * picked up once onStart registers the receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            viewStub.setInflatedId(-1);
            View controlsView = viewStub.inflate();
            if (controlsView == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitleView = (TextView)controlsView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // A color the parser rejects is ignored, and the title keeps its layout color.
                    try {
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {}
                }
            }
        }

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
        if (this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.getThemeId((Context)this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false, buttonStyler.lookup(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        final View backFrostingView = findViewById(R.id.background_frosting);
        if (backFrostingView != null) {
            backFrostingView.setBackgroundColor(0x7f333333);
        }

        // hadTrackInfo records that a fetch was in progress when state was saved.
        boolean hadTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            final String logMessage = "got mLastBad7Html: " + lastBad7Html;

            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                hadTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            // Restores the title shown before recreation, before any service update arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // The pending spinner flag is restored here and shown once the options menu is built.
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingAutoScroll = false;
        // A new load or build starts only when the manager is neither loading nor expanding, so a
        // request begun before recreation is not repeated.
        if (!Radio72159_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio72159_track_types, R.array.Radio72159_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // 86,400,000 ms is 24 hours. The limit becomes 0 when the track info dialog was
                // showing or its details were being fetched.
                long maxAge = 86400000L;
                if (showingTrackInfo || hadTrackInfo) {
                    maxAge = 0L;
                }
                loadPlaylist(maxAge);
            }
            else {
                // A non-expandable playlist is built straight from the four resource arrays, with
                // the effective playlist mode and repeat OFF, and is shown at once.
                playlist = new PlaylistBuilder(this)
                .setSource("Radio72159/radio_playlist_241568_130378_72159")
                .setTracks(this, R.array.Radio72159_track_files, R.array.Radio72159_track_titles, R.array.Radio72159_track_descriptions, R.array.Radio72159_track_types)
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();

                populateList(listView);
            }
        }
        else {
            // While the manager is busy, a fresh start still computes the expandable flags, which
            // a recreation restores from the bundle instead. The spinner is shown only for an
            // expansion.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio72159_track_types, R.array.Radio72159_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio72159_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust music volume on this
        // screen.
        setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.showEulaIfNeeded(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the menu for a long-pressed row when its playlist index is valid. Each item's id is
     * the adapter position, not the playlist index, and onContextItemSelected adds listOffset
     * back. The ringtone entry also requires phone hardware, and the header falls back to a
     * generic title when the item is null.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        int position = adapterContextMenuInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && hasPhoneHardware()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds dialogs by id: 0 is the about box, 2 the track info dialog, and 3 an indeterminate
     * progress dialog shown while details are fetched; 1 and any other id go to super. The view
     * inflated for dialog 2 is kept in trackInfoView, so onPrepareDialog and onSaveInstanceState
     * can reach its fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case 1:
            default:
                dialog = super.onCreateDialog(id);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new AltOkDialogListener(this)).setOnCancelListener(new AltCancelDialogListener(this)).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new AltCancelTaskDialogListener(this));
                dialog = progressDialog;
                break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu, then the default menu. Share stays only when shareVisible, with its
     * provider given a history file and the current share intent. Refresh stays only when
     * needRefreshAction, and a pending spinner is applied to it now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater supportMenuInflater = getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareVisible) {
            MenuItem findItem = menu.findItem(R.id.share);
            if (findItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) findItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshing) {
                showRefreshProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running fetch, drops the service reference, and detaches the art drawables before
     * releasing the view. super.onDestroy runs before these steps.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (this.artView != null) {
            this.artView.setImageDrawable(null);
            this.artView.setBackgroundDrawable(null);
            this.artView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Negative indices are ignored, but the click still reaches super.
        int trackIndex = this.listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Stop, share, refresh and goto return true at once. The shuffle items change the mode and
     * still fall through to ActionBarHelper and super, because handled is false. The repeat items
     * return true only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                return true;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    return true;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    return true;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    return true;
                }
                handled = false;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                return true;
            case R.id.refresh:
                // The list position is saved before expanding, so populateList restores it once
                // the expanded playlist arrives.
                savePlaybackState();
                expandPlaylist();
                return true;
            // This branch selects the current track, or shows the "no current track" toast.
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    int current = this.playlist.getCurrentIndex();
                    if (this.playlist.isValidIndex(current)) {
                        getListView().setSelection(current - this.listOffset);
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                return true;
            default:
                handled = false;
                break;
        }
        if (handled) {
            return true;
        }
        return ActionBarHelper.handleMenuItem(this, menuItem) ? true : super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The list position and playback state are saved every time the screen leaves the
        // foreground.
        savePlaybackState();
        this.retainingConfig = false;
    }

    /**
     * Fills dialogs before they are shown. For dialog 2, it copies the stored texts into the
     * views, hiding the heading, divider line and text for artist, album, year, stream and
     * description whenever that text is empty. The description path ends by restoring the saved
     * scroll. For dialog 3, it starts the fetch for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title shows the track_has_no_title text.
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        textView.setText(getString(R.string.track_has_no_title));
                    } else {
                        textView.setText(this.trackInfoTitle);
                    }
                }
                View findViewById = this.trackInfoView.findViewById(R.id.artist_heading);
                View findViewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                TextView textView2 = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (findViewById != null) {
                        findViewById.setVisibility(View.GONE);
                    }
                    if (findViewById2 != null) {
                        findViewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                } else {
                    if (findViewById != null) {
                        findViewById.setVisibility(View.VISIBLE);
                    }
                    if (findViewById2 != null) {
                        findViewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                View findViewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                View findViewById4 = this.trackInfoView.findViewById(R.id.album_line);
                TextView textView3 = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (findViewById3 != null) {
                        findViewById3.setVisibility(View.GONE);
                    }
                    if (findViewById4 != null) {
                        findViewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                } else {
                    if (findViewById3 != null) {
                        findViewById3.setVisibility(View.VISIBLE);
                    }
                    if (findViewById4 != null) {
                        findViewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                View findViewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                View findViewById6 = this.trackInfoView.findViewById(R.id.year_line);
                TextView textView4 = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (findViewById5 != null) {
                        findViewById5.setVisibility(View.GONE);
                    }
                    if (findViewById6 != null) {
                        findViewById6.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                } else {
                    if (findViewById5 != null) {
                        findViewById5.setVisibility(View.VISIBLE);
                    }
                    if (findViewById6 != null) {
                        findViewById6.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                View findViewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View findViewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textView5 = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (findViewById7 != null) {
                        findViewById7.setVisibility(View.GONE);
                    }
                    if (findViewById8 != null) {
                        findViewById8.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                } else {
                    if (findViewById7 != null) {
                        findViewById7.setVisibility(View.VISIBLE);
                    }
                    if (findViewById8 != null) {
                        findViewById8.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                View findViewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                View findViewById10 = this.trackInfoView.findViewById(R.id.description_line);
                TextView textView6 = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (findViewById9 != null) {
                        findViewById9.setVisibility(View.GONE);
                    }
                    if (findViewById10 != null) {
                        findViewById10.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                        // With no description the method returns early, so the scroll restore
                        // below is skipped.
                        return;
                    }
                    return;
                }
                if (findViewById9 != null) {
                    findViewById9.setVisibility(View.VISIBLE);
                }
                if (findViewById10 != null) {
                    findViewById10.setVisibility(View.VISIBLE);
                }
                if (textView6 != null) {
                    textView6.setText(this.trackInfoDescription);
                    textView6.setVisibility(View.VISIBLE);
                    ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // The scroll restore is queued on the scroll view instead of run inline,
                        // so it runs after this call returns and the dialog is shown.
                        scrollView.post(new AltScrollToRunnable(this, scrollView));
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = this.trackInfoItem;
            if (audioItem != null) {
                // Live streams fetch stream metadata from their uri. When isNewHtml says the uri
                // equals lastBad7Html, empty metadata is shown without a fetch.
                if (audioItem.getTrackType().isLiveStream()) {
                    if (isNewHtml(audioItem.getUri())) {
                        this.trackInfoItem = audioItem;
                        AltRadioItemListener altRadioItemListener = new AltRadioItemListener(this, audioItem);
                        MetadataFetchTask metadataFetchTask = new MetadataFetchTask(altRadioItemListener);
                        this.trackInfoTask = metadataFetchTask;
                        metadataFetchTask.execute(new String[]{audioItem.getUri()});
                    } else {
                        showTrackMetadata(audioItem, StreamMetadata.empty());
                    }
                } else {
                    this.trackInfoItem = audioItem;
                    AltTrackInfoCompletion altTrackInfoCompletion = new AltTrackInfoCompletion(this, audioItem);
                    // Asset tracks are read from the app's assets, prefixed by the playlist folder
                    // when the folder is non-empty; for folder "radio" and uri "a.mp3", the path
                    // is "radio/a.mp3". Other tracks are loaded from their uri by UrlLoadTask.
                    if (audioItem.isAsset()) {
                        MetadataExtractTask metadataExtractTask = new MetadataExtractTask(altTrackInfoCompletion);
                        this.trackInfoTask = metadataExtractTask;
                        try {
                            String path = audioItem.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            metadataExtractTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            // When the asset cannot be opened, the fetch state is cleared and
                            // AltShowTrackInfoTask is posted instead.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new AltShowTrackInfoTask(this, audioItem));
                            }
                        }
                    } else {
                        UrlLoadTask urlLoadTask = new UrlLoadTask(altTrackInfoCompletion);
                        this.trackInfoTask = urlLoadTask;
                        urlLoadTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else if (this.uiHandler != null) {
                // With no item stored, an error toast is posted.
                this.uiHandler.post(new AltShowTrackErrorToast(this));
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
        // For expandable playlists, returning from the background re-reads the manager's saved
        // status. EXPANDED triggers a new expansion, SAVED triggers a load limited to 24 hours,
        // and other statuses do nothing.
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio72159_PlaylistManager.getSavedStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The list state waits in listState until onResume applies it.
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the list state and every track info field. The scroll offset is read only while
        // the info dialog is showing. GettingTrackInfo is written only while a fetch is pending,
        // and onCreate uses it to choose a zero max age.
        this.listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastBad7Html);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshing);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service once per start, guarded by serviceBound and bindRequested, and binds
     * the cache service on every start. Each receiver is created and registered only when its
     * field is null; onStop unregisters and clears all three, so each start registers fresh ones.
     * The now-playing area is refreshed last, using whatever service reference is already held.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), this.themeIndex);
        this.playerType = PodcastPreferences.getDefaultPlayMode(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
            // Flag 1 is BIND_AUTO_CREATE, and PLAYER_TYPE 3 matches the value the play button
            // sends.
            bindService(intent, this.audioConnection, 1);
        }
        bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, 1);
        if (this.audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Radio72159$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                registerReceiver(this.audioReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio72159$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio72159$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, intentFilter3);
            }
        }
        updateNowPlayingUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
     * metadataTask. It unbinds the cache service unconditionally but the audio service only if
     * bound, then unregisters the receivers. Clearing the cached title view and seek bar makes
     * later uses look them up again, and hiding the spinner also clears its pending flag.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio72159_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        unbindService(this.cacheConnection);
        if (this.serviceBound) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioReceiver != null) {
            unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
