/*
 * Shows a playlist of radio tracks and drives a bound AudioService through start intents for play,
 * pause, stop, previous and next, keeping the title, time, seek bar and play/pause buttons in step
 * with that service. The playlist is built straight from resource arrays, or, when those arrays
 * hold expandable entries, comes from Radio72161_PlaylistManager. That manager loads, expands and
 * saves it in the background, passes the list through its static current-playlist slot, and
 * reports back by broadcast to PlaylistManagerReceiver. onStart binds the audio and cache services
 * and registers the three receivers, and onStop undoes all of that. Fields filled by a binding or
 * a receiver are therefore only current between those two calls. Context menu entries set tracks
 * as ringtones, share them, start, cancel or delete cache downloads, and fetch track info on
 * background tasks whose results come back through applyTrackInfo on the UI handler.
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

public class Radio72161 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by all instances and created once in the static block. It is used only to look up the
     * home button resource by name in onCreate.
     */
    private static ResourceLookup styler;
    /**
     * Source key given to every PlaylistBuilder here, so lists built in onCreate and in
     * expandPlaylist carry the same source.
     */
    private static final String PLAYLIST_FORMAT = "Radio72161/radio_playlist_241568_130378_72161";
    /**
     * The manager loads from, expands into and saves to this one file name, which is sent with the
     * LOAD, EXPAND and SAVE actions alike.
     */
    private static final String PLAYLIST_FILENAME = "Radio72161_playlist.json";
    private static final String SHARE_HISTORY_FILE = "share_history.xml";
    /**
     * Named preferences file holding the shuffle and repeat modes. It is separate from
     * getPreferences, which holds the list scroll position, player state and current track.
     */
    private static final String ACTIVITY_PREFS = "com.mivorio.dev130378.app241568.AudioActivity";
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";
    /**
     * Dialog ids used by showDialog, onCreateDialog and onPrepareDialog; id 0 is the About dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000, well inside int range. It is the usual
     * maximum age sent with a LOAD request.
     */
    private static final int DEFAULT_CACHE_EXPIRATION = 24 * 60 * 60 * 1000;
    private static final String TIME_DEFAULT_TEXT = "0:00";
    static boolean debugEnabled = true;
    /**
     * -1 means not yet looked up; onCreate fills it from ActionBarHelper, and it is reused for
     * theming and the app title.
     */
    int themeId = -1;
    Playlist playlist;
    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageView backgroundView;
    private ImageButton playButtonView;
    private ImageButton pauseButtonView;
    private ImageButton stopButton;
    private PlayerType playlistMode = PlayerType.STREAM;
    private Toast statusToast = null;
    private CacheSyncTask7 cacheSyncTask;
    /**
     * When true, the next refreshList that sees a playlist and a bound service plays track 0 under
     * the conditions checked there, then clears the flag. onCreate starts it false.
     */
    boolean needsRefresh;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then dropped so it is
     * applied only once.
     */
    private Parcelable listState;
    /**
     * Records a refresh-progress request made before the options menu existed, so
     * onCreateOptionsMenu can show the progress once refreshMenuItem is found. It is also saved
     * across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item. It is only set true for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Last text given to setTrackTitle. It is kept even when the title view is missing, and the
     * receivers compare it with the no-track string.
     */
    String statusText;
    private boolean playlistExpandable;
    /**
     * Bound audio service. It is null until the service binding sets it and null again after
     * onDestroy, so callers test it or go through isServicePlayingPlaylist.
     */
    AudioService audioService;
    boolean serviceBound = false;
    /**
     * Stops onStart and playTrack from binding a second time while a bind is pending. onStop
     * resets it together with serviceBound after unbinding.
     */
    private boolean bindRequested = false;
    private Radio72161$AudioServiceReceiver audioServiceReceiver;
    private Radio72161$SetRingtoneReceiver setRingtoneReceiver;
    boolean bound;
    private Radio72161$PlaylistManagerReceiver playlistManagerReceiver;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean timeHidden = false;
    /**
     * Created while the activity is constructed, so runnables posted to it run on that thread. It
     * hands background fetch results back for the track info dialog.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Item whose info is being fetched. It is set by the track-info menu entry, used by
     * onPrepareDialog, cleared by applyTrackInfo and onDestroy, and saved across recreation.
     */
    AudioItem gettingTrackInfo;
    /**
     * Running fetch task, cancelled in onDestroy and cleared when its result is applied.
     */
    LoadTask currentTask;
    /**
     * Whether the track info dialog is up. It is saved across recreation and makes onCreate load
     * the playlist with a zero max age.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info dialog, read from its scroll view only while the dialog is
     * showing.
     */
    int trackInfoScrollY;
    CacheMap cacheMap;
    /**
     * Declared volatile so a value written on another thread is seen by the UI thread.
     * hasNewMetadata compares stream URIs against it, and it is kept across recreation under its
     * own bundle key.
     */
    volatile String lastBadHtml;
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    AudioCacheService audioCacheService;
    private ServiceConnection playerConnection = new PlaybackServiceConnection161(this);
    /**
     * Connection used for the AudioCacheService binding made in every onStart and released in
     * every onStop.
     */
    private ServiceConnection playlistConnection = new CacheServiceConnection161(this);
    /**
     * Added to list positions to get playlist indexes, and subtracted again for
     * goto-current-track. It starts at 0 and nothing in this class changes it.
     */
    private int playlistOffset;
    /**
     * Ticker started by the Paused handling and stopped when playback prepares, plays or stops.
     */
    ProgressTicker ticker =
      new ProgressTicker(new BlinkRunnable161(this));
    /**
     * Posted one second ahead by updateNowPlayingUi while the service is playing.
     */
    Runnable timeUpdater = new TimeUpdater161(this);

    static {
        styler = new ResourceLookup();
    }

    /**
     * Builds the share text "listening to" for one item. For title "Song", empty album, artist
     * "Band" and year "1999" the inner text is "Song (Band, 1999)". Album, artist and year join
     * with ", " in that order, and the parentheses are dropped when all three are empty. When the
     * item asks for its URI in shares, the URI follows after a space. An item with no title falls
     * back to its URI alone. A null item, or one with neither title nor URI, formats the string
     * with "".
     */
    private String getListeningText(AudioItem audioItem) {
        String trackTitle = "";
        if (audioItem != null) {
            String library = audioItem.getTitle();
            if (library != null && library.length() > 0) {
                trackTitle = library;
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String date = audioItem.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                if (hasAlbum || hasArtist || hasDate) {
                    trackTitle += " (";
                    if (hasAlbum) {
                        trackTitle += album;
                        if (hasArtist) {
                            trackTitle += ", " + artist;
                        }
                        if (hasDate) {
                            trackTitle += ", " + date;
                        }
                    } else if (hasArtist) {
                        trackTitle += artist;
                        if (hasDate) {
                            trackTitle += ", " + date;
                        }
                    } else if (hasDate) {
                        trackTitle += date;
                    }
                    trackTitle += ")";
                }
                if (audioItem.includeUriInShare()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += audioItem.getUri();
                }
            } else {
                String source = audioItem.getUri();
                if (source != null && source.length() > 0) {
                    trackTitle = audioItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, trackTitle);
    }

    private void setAudioAs(int position, int ringtoneType) {
        // Checks run in order: external storage mounted, a playlist present, a valid item, not a
        // live stream, and, for ringtones only, a device with phone service. Only when all pass is
        // SetRingtoneService started with the item, the playlist folder and the type.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // getRingtoneTypeName throws for a type other than ringtone, notification
                        // or alarm, so only those three may be passed in.
                        Toast.makeText(this, getString(
                          R.string.unable_to_set_live_stream,
                          getRingtoneTypeName(ringtoneType)
                        ), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                          Toast.LENGTH_LONG
                        ).show();
                    } else {
                        Intent intent =
                          new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER",
                          playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE",
                          ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                  .show();
            }
        } else {
            Toast.makeText(this, getString(
              R.string.unable_to_set_no_external_storage,
              getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * maxAge, in milliseconds, tells the manager how old the saved playlist may be. onCreate
     * passes 0 when a track info dialog or fetch is being restored, and onRestart passes one day.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
          "com.mivorio.dev130378.app241568.Radio72161.PlaylistManager.action.LOAD",
          null,
          this,
          Radio72161_PlaylistManager.class
        );
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The adapter is made once and afterwards only given the new playlist, so list rows keep their
     * adapter across loads. The scroll position saved by savePlaylistState is then restored
     * through getListView, which lv must be for the earlier null test to mean anything.
     */
    void refreshList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(
                  this, playlist, R.layout.audio_list_row_radio72161
                );
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt(LIST_INDEX, 0);
                int listTop = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Runs once per needsRefresh. Because && binds tighter than ||, track 0 plays when the
            // service is idle, or when it is stopped on a different list. For example, a service
            // stopped on this same list does not restart it.
            if (needsRefresh && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                final boolean sameList = playlist.isSameAs(servicePlaylist);
                if (audioService.isIdle() || audioService.isStopped() && !sameList) {
                    playTrack(0);
                }
                needsRefresh = false;
            }
        }
    }

    /**
     * Clears the pending-fetch state and posts the result to uiHandler, so the dialog work runs on
     * the UI thread whichever thread calls this.
     */
    void applyTrackInfo(AudioItem mediaUri, StreamMetadata metadata) {
        currentTask = null;
        gettingTrackInfo = null;
        if (uiHandler != null) {
            uiHandler.post(new TrackInfoRunnable161(this, mediaUri, metadata));
        }
    }

    // Fills the track info fields from the item and, for streams, the server's listener statistics.
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by reference, so only that shared instance counts as
        // no metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // With a song title, the item title and the song title are separated by one blank
            // line, two line separators.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // One line each for online/offline status, current and unique listeners, peak
            // listeners, maximum listeners and bitrate, joined with the platform line separator. A
            // status of 0 reads as offline and any other value as online.
            trackInfoShoutcast = new StringBuilder()
              .append(metadata.getStatus() != 0
                ? getString(R.string.metadata_status_online)
                : getString(R.string.metadata_status_offline))
              .append(separator)
              .append(getString(R.string.metadata_current_listeners,
                metadata.getCurrentListeners(), metadata.getUniqueListeners()))
              .append(separator)
              .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
              .append(separator)
              .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
              .append(separator)
              .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
              .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied, so onPrepareDialog hides those three rows for
        // every fetched item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the activity's list and the service's list, which can be different
     * objects, then stores its name in ACTIVITY_PREFS. A null or empty toastText shows no toast.
     */
    private void setPlaylistMode(PlaylistMode pmode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(pmode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(pmode);
        }
        SharedPreferences prefs = getSharedPreferences(ACTIVITY_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, pmode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The service gets the repeat mode through its own setter rather than through its playlist.
     * The name stored here is what the repeat indicator click reads back to pick the next mode.
     */
    private void setRepeatMode(RepeatMode repeat, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeat);
        }
        SharedPreferences prefs = getSharedPreferences(ACTIVITY_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeat.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // Pause is shown only when playback is on and the service holds this activity's list; in
        // every other case play is shown. Both buttons are looked up lazily in case onCreate did
        // not find them.
        boolean thisList = isPlaying && isServicePlayingPlaylist();
        if (playButtonView == null) {
            View view = findViewById(R.id.play);
            playButtonView = (ImageButton) view;
        }
        if (playButtonView != null) {
            if (thisList) {
                playButtonView.setVisibility(View.GONE);
            } else {
                playButtonView.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButtonView == null) {
            View view = findViewById(R.id.pause);
            pauseButtonView = (ImageButton) view;
        }
        if (pauseButtonView != null) {
            if (thisList) {
                pauseButtonView.setVisibility(View.VISIBLE);
            } else {
                pauseButtonView.setVisibility(View.GONE);
            }
        }
    }

    // True when the audio cache already holds a file for the given source.
    boolean isCachedLocally(String uri) {
        // Tests whether the cache file path for the URI exists on disk. The result is false
        // whenever the cache service is not bound or the URI is null or empty.
        return audioCacheService != null && uri != null && uri.length() > 0
          && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Returns true for any non-null value that differs from lastBadHtml. A null argument returns
     * false, as does one equal to the stored value.
     */
    boolean hasNewMetadata(String html) {
        if (html != null) {
            if (!html.equals(lastBadHtml)) {
                return true;
            }
        }
        return false;
    }

    // Brings the service's playlist in line with a freshly loaded or expanded one.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When isIdentical holds between the service's list and the activity's current
                // list, the index mapping is skipped and only the state is copied.
                if (!servicePlaylist.isIdentical(playlist)) {
                    // A service list that isSameAs does not match the new list is left alone: the
                    // method returns without handing the new list over.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service list's current index is trusted only if its item matches the
                    // item the service is playing. Otherwise the playing item is looked up in the
                    // new list, first by item and then by URI, and -1 stands for no current item.
                    int passedIndex = servicePlaylist.getCurrentIndex();
                    if (passedIndex == -1 || !AudioItem.isSame(
                      servicePlaylist.getItem(passedIndex),
                      audioService.getCurrentItem()
                    )) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            passedIndex = newPlaylist.indexOf(current);
                            if (passedIndex == -1) {
                                passedIndex = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            passedIndex = -1;
                        }
                    }
                    // An index that is still -1, or out of range, leaves the new list's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(passedIndex)) {
                        newPlaylist.setCurrentIndex(passedIndex);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // The handover also happens when the service had no playlist yet.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    private void showToast(String mainText) {
        // One Toast is made and reused, so a new message replaces the text of the toast already
        // made instead of creating another. Null or empty text shows nothing.
        if (mainText != null && mainText.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(mainText);
                statusToast.show();
            }
        }
    }

    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item is read from the list adapter, so refreshList must have set one before this
        // runs.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            // The service is given this list and told it changed before the play intent is sent,
            // so TRACK_INDEX is read against the right list. Auto-resume is turned off for an
            // explicit play.
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoResume(false);
            Intent intent = new Intent(
              audioService.getPlayAction(),
              null,
              Radio72161.this,
              audioService.getClass()
            );
            intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes updateNowPlayingUi look it up again, because
            // that method only sets the title while the view is null.
            trackTitleView = null;
            if (serviceBound) {
                updateNowPlayingUi();
            } else {
                // When no binding exists yet, the same play intent is used to bind, and
                // bindRequested stops onStart from binding again.
                bindRequested = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Fixed time display switch; the service connection and the time updater ignore the result.
     */
    static boolean refreshState() {
        return true;
    }

    void setTimeText(String text) {
        // Looked up lazily and kept; unlike seekBar, onStop does not clear it.
        if (timeCurrentView == null) {
            View view = findViewById(R.id.time_current);
            timeCurrentView = (TextView) view;
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private String getRingtoneTypeName(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                typeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeName = getString(R.string.alarm_sound);
                break;
            }
            default: {
                // Any other type is a caller error and throws before a name is returned.
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return typeName;
    }

    final void setTrackTitle(String statusText) {
        // The text is stored before the view lookup, so statusText stays current even when no
        // title view exists.
        this.statusText = statusText;
        if (trackTitleView == null) {
            View view = findViewById(R.id.track_title);
            trackTitleView = (TextView) view;
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    final void expandPlaylist() {
        // Built with the application context, so the intent does not hold this activity.
        Intent intent = new Intent(
          "com.mivorio.dev130378.app241568.Radio72161.PlaylistManager.action.EXPAND",
          null,
          getApplicationContext(),
          Radio72161_PlaylistManager.class
        );
        // The builder gets no tracks here. The EXPAND intent carries the four resource array ids,
        // and the manager fills the list found in its static slot.
        PlaylistBuilder expander = new PlaylistBuilder(this);
        Playlist newPlaylist = expander
          .setSource(PLAYLIST_FORMAT)
          .setExpandMode(ExpandMode.AUTOMATIC)
          .setPlaylistMode(getPlaylistMode())
          .setRepeatMode(RepeatMode.OFF)
          .setOwnerClass(getClass().getName())
          .build();
        if (newPlaylist != null) {
            // The new list must sit in the manager's static slot before the service starts,
            // because the intent carries only ids and the file name.
            Radio72161_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID",
              R.array.Radio72161_track_files);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID",
              R.array.Radio72161_track_titles);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
              R.array.Radio72161_track_descriptions);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID",
              R.array.Radio72161_track_types);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If no list could be built, a toast is shown and the current playlist is redrawn
            // unchanged.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            refreshList(listView);
        }
    }

    /**
     * Returns the local playlist's mode, else the service's mode, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode pmode = null;
        if (pmode == null) {
            if (playlist != null) {
                pmode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    pmode = audioService.getPlaylistMode();
                } else {
                    pmode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return pmode;
    }

    private void savePlaylistState() {
        //save state for next time
        int firstVisible = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, firstVisible);
                editor.putInt(LIST_TOP, top);
                // The player state and current index are only written when a playlist exists;
                // without one, earlier values stay in the preferences.
                if (playlist != null) {
                    PlaybackState state = playlist.getPlaybackState();
                    editor.putString(PLAYER_STATE, state.name());
                    int trackIndex = playlist.getCurrentIndex();
                    editor.putInt(CURRENT_TRACK, trackIndex);
                }
                editor.commit();
            }
        }
    }

    /**
     * Central test used by the receivers, the buttons and the now-playing refresh. It is true only
     * when a service is bound, a playlist exists and isSameAs matches it with the service's list.
     */
    final boolean isServicePlayingPlaylist() {
        boolean inList = audioService != null && playlist != null
                         && playlist.isSameAs(audioService.getPlaylist());
        return inList;
    }

    private boolean hasPhoneService() {
        Object service = getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager telephony = (TelephonyManager) service;
        // A missing telephony service is treated as having phone service. Only a phone type of
        // NONE counts as none.
        boolean hasService = telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasService;
    }

    /**
     * Share text prefers what the service is playing: its now-playing text (unless it is the
     * no-track string), then the item URI when the item asks for it. Without a current service
     * track, the playlist's current item goes through getListeningText. If all of that is empty,
     * the app title fills the message.
     */
    private Intent createShareIntent() {
        String shareMessage = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareMessage = getString(R.string.listening_to, title);
            }
            AudioItem current = audioService.getCurrentItem();
            if (current != null && current.includeUriInShare()) {
                if (shareMessage.length() > 0) {
                    shareMessage += " ";
                }
                shareMessage += current.getUri();
            }
        } else {
            if (playlist != null) {
                int trackIndex = playlist.getCurrentIndex();
                if (trackIndex != -1) {
                    AudioItem item = playlist.getCurrentItem();
                    shareMessage = getListeningText(item);
                }
            }
        }
        if (shareMessage.length() == 0) {
            String app = ActionBarHelper.getAppTitle(this, themeId);
            shareMessage = getString(R.string.listening_to, app);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        return intent;
    }

    final void savePlaylist() {
        Intent intent = new Intent(
          "com.mivorio.dev130378.app241568.Radio72161.PlaylistManager.action.SAVE",
          null,
          this,
          Radio72161_PlaylistManager.class
        );
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The list is placed in the manager's static slot before the service starts, since the
        // SAVE intent carries only the file name.
        Radio72161_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Before onCreateOptionsMenu has found the refresh item, the request is only recorded in
     * progressPending. Once the item exists, the progress view replaces it immediately.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending flag even when no menu item exists, so a stale request is not replayed by
     * the next menu creation.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the superclass, which may finish the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is always handed this list before play, and the index is the
                    // list's current one, or 0 without a list. PLAYER_TYPE 3 is the same value
                    // onStart sends when binding.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(
                      audioService.getPlayAction(),
                      null,
                      Radio72161.this,
                      audioService.getClass()
                    );
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra(
                      "com.mivorio.dev130378.app241568.extra.TRACK_INDEX",
                      trackIndex
                    );
                    intent.putExtra(
                      "com.mivorio.dev130378.app241568.extra.PLAYER_TYPE",
                      3
                    );
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(
                      new Intent(
                        audioService.getPauseAction(),
                        null,
                        Radio72161.this,
                        audioService.getClass()
                      )
                    );
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(
                      new Intent(
                        audioService.getStopAction(),
                        null,
                        Radio72161.this,
                        audioService.getClass()
                      )
                    );
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only when it plays this list. Otherwise only
                // the local current index moves and the rows are redrawn, with no playback
                // started.
                if (isServicePlayingPlaylist()) {
                    startService(
                      new Intent(
                        audioService.getPreviousAction(),
                        null,
                        Radio72161.this,
                        audioService.getClass()
                      )
                    );
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(
                      Radio72161.this,
                      R.string.error_no_playlist,
                      Toast.LENGTH_LONG
                    ).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    startService(
                      new Intent(
                        audioService.getNextAction(),
                        null,
                        Radio72161.this,
                        audioService.getClass()
                      )
                    );
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(
                      Radio72161.this,
                      R.string.error_no_playlist,
                      Toast.LENGTH_LONG
                    ).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // getPlaylistMode falls back to the service or SEQUENTIAL, so any mode other than
                // SEQUENTIAL toggles back to SEQUENTIAL.
                PlaylistMode pmode = getPlaylistMode();
                if (pmode == PlaylistMode.SEQUENTIAL) {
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
                // The switch advances from the last saved repeat mode.
                RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences(ACTIVITY_PREFS, MODE_PRIVATE)
                  .getString(REPEAT_MODE, RepeatMode.OFF.name()));
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF. A stored name that matches no RepeatMode
                // constant makes valueOf throw before the switch.
                switch (repeat) {
                    case OFF: {
                        setRepeatMode(
                          RepeatMode.ONE_TRACK,
                          getString(R.string.repeating_current_song)
                        );
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(
                          RepeatMode.ALL_TRACKS,
                          getString(R.string.repeating_all_songs)
                        );
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(
                          RepeatMode.OFF,
                          getString(R.string.repeat_is_off)
                        );
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The menu item id is the row position given by onCreateContextMenu, so playlistOffset is
        // added here to get the playlist index. Ids of -1 and unknown groups go to the superclass.
        boolean processed = true;
        int select = item.getItemId();
        if (select != -1) {
            select += playlistOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1: {
                    // The ringtone, notification and alarm groups act only while their enabled
                    // flags are set, checked again at selection time.
                    if (ringtoneEnabled) {
                        setAudioAs(select, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        setAudioAs(select, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        setAudioAs(select, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: {
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(select);
                            if (audioItem != null) {
                                String shareMessage = getListeningText(audioItem);
                                // If the built message is empty, the app title is shared instead.
                                if (shareMessage.length() == 0) {
                                    String app = ActionBarHelper.getAppTitle(this, themeId);
                                    shareMessage = getString(R.string.listening_to, app);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                  .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(select);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // showDialog triggers onPrepareDialog, which reads gettingTrackInfo
                            // and starts the fetch, so the item must be set first.
                            gettingTrackInfo = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(select);
                        // Groups 11 and 12 both download cacheable, non-live items and differ only
                        // in the autoplay flag, true for 11 and false for 12. With the cache
                        // service bound the call is direct; otherwise a DOWNLOAD intent starts the
                        // service.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                  "com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
                                  null,
                                  getApplicationContext(),
                                  AudioCacheService.class
                                );
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI",
                                  audioItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(select);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                  "com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
                                  null,
                                  getApplicationContext(),
                                  AudioCacheService.class
                                );
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI",
                                  audioItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs the bound cache service; without it this entry does
                    // nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(select);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case 14: {
                    playTrack(select);
                    break;
                }
                case 15: {
                    playTrack(select);
                    break;
                }
                case 16: {
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        // Pause and stop act only on the row the service is currently playing from
                        // this list. Any other row is ignored.
                        boolean curList = playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(select);
                        if (curList) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            startService(
                              new Intent(
                                audioService.getPauseAction(),
                                null,
                                Radio72161.this,
                                audioService.getClass()
                              )
                            );
                        }
                    }
                    break;
                }
                case 17: {
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean curList = playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(select);
                        if (curList) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            startService(
                              new Intent(
                                audioService.getStopAction(),
                                null,
                                Radio72161.this,
                                audioService.getClass()
                              )
                            );
                        }
                    }
                    break;
                }
                case 18: {
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean curList = playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(select);
                        boolean modified = false;
                        // For the playing row, the service position is cleared and the cached
                        // progress reset to 0. For other rows, only the cached progress is reset,
                        // and only if the cache service is bound. The rows are redrawn only when
                        // something changed.
                        if (curList) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.clearPosition();
                            modified = true;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(select), 0);
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(select), 0);
                                modified = true;
                            }
                        }
                        if (modified) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(select);
                        if (audioItem != null) {
                            // Deletes the cache for the item, directly when the cache service is
                            // bound and through a DELETE intent otherwise.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                  "com.mivorio.dev130378.app241568.AudioCache.action.DELETE",
                                  null,
                                  getApplicationContext(),
                                  AudioCacheService.class
                                );
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI",
                                  audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                    processed = super.onContextItemSelected(item);
                    break;
            }
        } else {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub music_controls = (ViewStub) findViewById(R.id.music_controls);
        if (music_controls != null) {
            music_controls.setLayoutResource(R.layout.radio_controls);
            // -1 equals View.NO_ID, so the inflated controls keep the id given in their layout.
            music_controls.setInflatedId(-1);
            View controls = music_controls.inflate();
            if (controls == null) {
                music_controls.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    // A parse failure only leaves the title in its default color.
                    try {
                        int color = ColorParser.parse("#bebebe");
                        titleView.setTextColor(color);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
        if (playButtonView == null) {
            View view = findViewById(R.id.play);
            playButtonView = (ImageButton) view;
        }
        if (playButtonView != null) {
            playButtonView.setOnClickListener(this);
        }
        if (pauseButtonView == null) {
            View view = findViewById(R.id.pause);
            pauseButtonView = (ImageButton) view;
        }
        if (pauseButtonView != null) {
            pauseButtonView.setOnClickListener(this);
        }
        if (stopButton == null) {
            View view = findViewById(R.id.stop);
            stopButton = (ImageButton) view;
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupHomeButton(bar, false, styler.lookup(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }
        ListView lv = getListView();
        registerForContextMenu(lv);
        View whiteBox = findViewById(R.id.background_frosting);
        if (whiteBox != null) {
            whiteBox.setBackgroundColor(0x7F333333);
        }
        boolean gotTaskData = false;
        // Restores the track info fields, the pending fetch item, the progress and refresh flags
        // and the title. A restored fetch item sets gotTaskData, which forces a fresh load below.
        if (savedInstanceState != null) {
            String message;
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            message = "got mLastBad7Html: " + lastBadHtml;
            gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
                gotTaskData = true;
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsRefresh = false;
        // A new load or build starts only while the manager is neither loading nor expanding. If
        // it is busy, its broadcast will bring the list, and only the menu flags and the progress
        // are set up.
        if (!Radio72161_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
              Playlist.isExpandable(
                this,
                R.array.Radio72161_track_types,
                R.array.Radio72161_track_files
              );
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = DEFAULT_CACHE_EXPIRATION;
                // A restored track info dialog or pending fetch loads with max age 0 instead of
                // one day.
                if (showingTrackInfo || gotTaskData) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // Non-expandable arrays are built into the list at once and shown, with no manager
                // round trip.
                PlaylistBuilder expander = new PlaylistBuilder(this);
                playlist = expander
                  .setSource(PLAYLIST_FORMAT)
                  .setTracks(
                    this,
                    R.array.Radio72161_track_files,
                    R.array.Radio72161_track_titles,
                    R.array.Radio72161_track_descriptions,
                    R.array.Radio72161_track_types
                  )
                  .setExpandMode(ExpandMode.AUTOMATIC)
                  .setPlaylistMode(getPlaylistMode())
                  .setRepeatMode(RepeatMode.OFF)
                  .setOwnerClass(getClass().getName())
                  .build();
                refreshList(lv);
            }
        } else {
            // After recreation, playlistExpandable and needRefreshAction already came from the
            // saved bundle, so they are only computed on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable =
                  Playlist.isExpandable(
                    this,
                    R.array.Radio72161_track_types,
                    R.array.Radio72161_track_files
                  );
                needRefreshAction = playlistExpandable;
            }
            if (Radio72161_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);
        ScreenHelper.showEulaIfNeeded(this);
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(
      ContextMenu menu,
      View view,
      ContextMenu.ContextMenuInfo menuInfo
    ) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The menu item id is the visible row position; onContextItemSelected adds playlistOffset
        // to it again.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int absoluteIndex = info.position + playlistOffset;
        boolean item = playlist != null && playlist.isValidIndex(absoluteIndex);
        if (item) {
            AudioItem audioItem = playlist.getItem(absoluteIndex);
            // The track info entry is added only for a non-null item, and the ringtone entry only
            // on devices with phone service.
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(
                  6,
                  info.position,
                  0,
                  R.string.audio_context_menu_track_info
                );
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(
                  1,
                  info.position,
                  0,
                  R.string.audio_context_menu_ringtone
                );
            }
            if (notificationEnabled) {
                menu.add(
                  2,
                  info.position,
                  0,
                  R.string.audio_context_menu_notification_sound
                );
            }
            if (alarmEnabled) {
                menu.add(
                  3,
                  info.position,
                  0,
                  R.string.audio_context_menu_alarm_sound
                );
            }
            if (shareEnabled) {
                menu.add(
                  4,
                  info.position,
                  0,
                  R.string.audio_context_menu_share
                );
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill its rows and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new DismissDialogListener(this))
                  .setOnCancelListener(new PlaybackCancelListener2(this))
                  .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to StopLoadCancelListener.
                dialog.setOnCancelListener(new StopLoadCancelListener(this));
                result = dialog;
                break;
            }
            case 0: {
                result = AboutDialog.createAboutDialog(this);
                break;
            }
            default: {
                result = super.onCreateDialog(id);
                break;
            }
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // With sharing in the menu, a share intent is built now from the current track and given
        // to the share provider along with its history file.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName(SHARE_HISTORY_FILE);
                    Intent intent = createShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set. A progress request made
        // before the menu existed is applied here.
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

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        // The fetch task is cancelled after the helper and superclass calls, and the pending item
        // is dropped so nothing refers to it.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        // Drawables are detached from the background view.
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        // The row position plus playlistOffset gives the playlist index; a negative result plays
        // nothing.
        int audioIndex = position + playlistOffset;
        if (audioIndex >= 0) {
            playTrack(audioIndex);
        }
        super.onListItemClick(lv, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean processed = false;
        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    startService(
                      new Intent(
                        audioService.getStopAction(),
                        null,
                        Radio72161.this,
                        audioService.getClass()
                      )
                    );
                }
                processed = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshList can restore it
                // when the expanded list arrives.
                savePlaylistState();

                expandPlaylist();
                processed = true;
                break;
            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                processed = true;
                break;
            // The shuffle cases leave processed false, so after the mode is set the item is still
            // offered to ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Repeat changes from the menu need a playlist; without one, the item falls through to
            // the helper and the superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    int current = playlist.getCurrentIndex();
                    if (playlist.isValidIndex(current)) {
                        // The break inside the if leaves the switch before the no-current-track
                        // toast.
                        getListView().setSelection(current - playlistOffset);
                        processed = true;
                        break;
                    }
                }
                // This toast is shown when there is no valid current track.
                Toast.makeText(Radio72161.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
            default:
                break;
        }
        if (!processed) {
            processed = ActionBarHelper.handleMenuItem(this, item);
            if (!processed) {
                processed = super.onOptionsItemSelected(item);
            }
        }
        return processed;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Scroll position, player state and current track are saved on every pause, so refreshList
        // can restore them later.
        savePlaylistState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                // Each of the five rows (artist, album, year, stream statistics, description) is
                // shown with its heading and divider when its value is non-empty, and hidden as a
                // whole otherwise. An empty title shows the no-title string.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View labelView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    View valueView = trackInfoView.findViewById(R.id.artist_text);
                    TextView valueText = (TextView) valueView;
                    boolean hasValue = trackInfoArtist != null && trackInfoArtist.length() > 0;
                    if (hasValue) {
                        if (labelView != null) {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueText.setText(trackInfoArtist);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    labelView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    valueView = trackInfoView.findViewById(R.id.album_text);
                    valueText = (TextView) valueView;
                    hasValue = trackInfoAlbum != null && trackInfoAlbum.length() > 0;
                    if (hasValue) {
                        if (labelView != null) {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueText.setText(trackInfoAlbum);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    labelView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    valueView = trackInfoView.findViewById(R.id.year_text);
                    valueText = (TextView) valueView;
                    hasValue = trackInfoYear != null && trackInfoYear.length() > 0;
                    if (hasValue) {
                        if (labelView != null) {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueText.setText(trackInfoYear);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    valueView = trackInfoView.findViewById(R.id.shoutcast_text);
                    valueText = (TextView) valueView;
                    hasValue = trackInfoShoutcast != null && trackInfoShoutcast.length() > 0;
                    if (hasValue) {
                        if (labelView != null) {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueText.setText(trackInfoShoutcast);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    labelView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    valueView = trackInfoView.findViewById(R.id.description_text);
                    valueText = (TextView) valueView;
                    hasValue = trackInfoDescription != null && trackInfoDescription.length() > 0;
                    if (hasValue) {
                        if (labelView != null) {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueText.setText(trackInfoDescription);
                            valueView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll view is moved once layout has run, by posting the
                                // runnable to it.
                                scrollView.post(new ScrollToBottomRunnable3(this, scrollView));
                            }
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                AudioItem item = gettingTrackInfo;
                if (item != null) {
                    // Live streams fetch stream metadata from the item URI, assets are read from
                    // the APK, and anything else is loaded from its URI. The item is stored again
                    // so a later recreation saves it.
                    boolean streamed = item.getTrackType().isLiveStream();
                    if (streamed) {
                        String source2 = item.getUri();
                        // When the URI equals lastBadHtml, no fetch runs and the dialog is filled
                        // with empty metadata at once.
                        boolean hasNewData = hasNewMetadata(source2);
                        if (hasNewData) {
                            gettingTrackInfo = item;
                            RadioTrackCallback callback = new RadioTrackCallback(
                              this,
                              item
                            );
                            MetadataFetchTask task = new MetadataFetchTask(callback);
                            currentTask = task;
                            task.execute(source2);
                        } else {
                            applyTrackInfo(item, StreamMetadata.empty());
                        }
                    } else {
                        gettingTrackInfo = item;
                        TrackInfoCallback6 callback = new TrackInfoCallback6(this, item);
                        boolean local = item.isAsset();
                        if (local) {
                            MetadataExtractTask task = new MetadataExtractTask(callback);
                            currentTask = task;
                            try {
                                String filePath = item.getUri();
                                // A non-empty playlist folder is prefixed to the asset path with
                                // "/".
                                String rootPath = (playlist != null) ? playlist.getFolder() : null;
                                if (rootPath != null && !"".equals(rootPath)) {
                                    filePath = rootPath + "/" + filePath;
                                }
                                AssetFileDescriptor fileDesc = getAssets().openFd(filePath);
                                task.execute(fileDesc);
                            } catch (IOException ex) {
                                // If the asset cannot be opened, the fetch state is cleared and
                                // PlayTrackRunnable6 is posted with the item instead.
                                ex.printStackTrace();
                                currentTask = null;
                                gettingTrackInfo = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new PlayTrackRunnable6(this, item));
                                }
                            }
                        } else {
                            String source2 = item.getUri();
                            UrlLoadTask task = new UrlLoadTask(callback);
                            currentTask = task;
                            task.execute(source2);
                        }
                    }
                } else {
                    // Without an item, an error runnable is posted instead of starting a fetch.
                    if (uiHandler != null) {
                        uiHandler.post(new ShowTrackInfoErrorRunnable3(this));
                    }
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
        PlaylistStatus status = null;
        super.onRestart();
        // After a stop and restart, an expandable list follows the manager's saved status:
        // EXPANDED runs a new expansion, SAVED reloads with a one-day max age, and other statuses
        // do nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            status = Radio72161_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else {
                if (status == PlaylistStatus.SAVED) {
                    loadPlaylist(DEFAULT_CACHE_EXPIRATION);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume, where it is applied to the list and dropped.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(Radio72161.this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list's scroll state is saved alongside the track info fields, flags and title that
        // onCreate reads back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is only refreshed while the dialog shows; otherwise the
        // stored field is written unchanged.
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

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
        playlistMode = PodcastPreferences.getDefaultPlayMode(this);
        // The audio service is bound once per start cycle. The cache service is bound on every
        // start and unbound on every stop.
        if (serviceBound == false && bindRequested == false) {
            bindRequested = true;
            Intent service = new Intent(
              "com.mivorio.dev130378.app241568.audio.action.START",
              null,
              this,
              AudioService.class
            );
            service.putExtra(
              "com.mivorio.dev130378.app241568.extra.PLAYER_TYPE",
              3
            );
            bindService(service, playerConnection, BIND_AUTO_CREATE);
        }
        bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), playlistConnection, BIND_AUTO_CREATE);
        // Each receiver is registered only while its field is null; onStop unregisters it and
        // clears the field, so each start registers it exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio72161$AudioServiceReceiver(Radio72161.this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter =
              new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio72161$SetRingtoneReceiver(Radio72161.this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
              "com.mivorio.dev130378.app241568.Radio72161.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio72161.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio72161.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio72161.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio72161.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio72161$PlaylistManagerReceiver(Radio72161.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // The screen is refreshed from the service state here, since receivers were not registered
        // while the activity was stopped.
        updateNowPlayingUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable list is saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio72161_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // The cache binding is released every time, and the audio binding only if the connection
        // reported it bound; both flags are reset so the next onStart binds again.
        unbindService(playlistConnection);
        if (serviceBound) {
            unbindService(playerConnection);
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
        // Clearing the cached title view and seek bar forces fresh lookups, and the null title
        // view makes the next updateNowPlayingUi rewrite the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    final void updateNowPlayingUi() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is rewritten from the service only while the cached title view is
                // null, which playTrack and onStop arrange.
                if (trackTitleView == null) {
                    String title = audioService.getNowPlayingText();
                    setTrackTitle(title);
                }
                int curPos = audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time.
                if (curPos != -1) {
                    String curPosText = TimeFormatter.format(curPos);
                    setTimeText(curPosText);
                } else {
                    setTimeText(TIME_DEFAULT_TEXT);
                }
                // While playing, the time updater is posted to run one second (1000 ms) later on
                // the time view.
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(timeUpdater, 1000);
                }
            } else {
                setTimeText(TIME_DEFAULT_TEXT);
            }
            boolean isPlaying = audioService.isPlaying();
            updatePlayPauseButtons(isPlaying);
        }
    }
}
