/*
 * Runs the radio station list screen. It shows a playlist that is either built directly from
 * bundled resource arrays or loaded and expanded through Radio72163_PlaylistManager, and it drives
 * playback through a bound AudioService, with an AudioCacheService for downloads. onStart binds
 * both services and registers three broadcast receivers that call back into the package-visible
 * fields and methods here; onStop saves, unbinds and unregisters, pairing each start with a stop.
 * Taps, list clicks and menu items become service intents carrying a track index, while shuffle
 * and repeat choices go to both playlists and to shared preferences. A track info dialog fetches
 * metadata in the background and fills its sections in onPrepareDialog.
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

public class Radio72163 extends SherlockListActivity implements View.OnClickListener
{
        /**
         * Last title passed to setTrackTitle. The receivers compare it with the no_track string to
         * decide whether to blank it, and it is saved under "StatusText".
         */
        String statusText;
        /**
         * Bound audio service; null before binding and after onDestroy, so almost every playback
         * path checks it first.
         */
        AudioService audioService;
        private Radio72163$AudioServiceReceiver audioServiceReceiver;
        private Radio72163$SetRingtoneReceiver setRingtoneReceiver;
        private Radio72163$PlaylistManagerReceiver playlistManagerReceiver;
        /**
         * Content view of dialog 2. It is kept so onPrepareDialog and onSaveInstanceState can
         * reach its text views and scroll view.
         */
        private View trackInfoView;
        /**
         * Cached title view. playTrack and onStop set it to null, and updateNowPlaying writes the
         * title only while it is null, so clearing it forces a title refresh.
         */
        private TextView trackTitleView;
        private ImageView albumArtView;
        /**
         * Play and pause are looked up lazily and toggled so that exactly one of them is visible.
         */
        private ImageButton playButton;
        private ImageButton pauseButton;
        private ImageButton stopButton;
        /**
         * Package-visible so the audio receiver can move it; onStop nulls it, and callers look it
         * up again on demand.
         */
        SeekBar seekBar;
        TextView timeView;
        private PlayerType playerType = PlayerType.STREAM;
        private CacheSyncTask8 trackInfoTask;
        private MenuItem refreshMenuItem;
        /**
         * -1 marks the theme as not yet read; onCreate fills it from ActionBarHelper.getThemeId.
         */
        int actionBarStyle = -1;
        CacheMap cacheMap;
        /**
         * When true, updateList starts track 0 if the service is idle, or if it is stopped on
         * another playlist, and then clears the flag.
         */
        boolean pendingSync;
        /**
         * List scroll state: saved in onSaveInstanceState, picked up in onRestoreInstanceState,
         * then applied and cleared in onResume.
         */
        private Parcelable listState;
        /**
         * Display rotation captured at the end of onCreate; -1 until then.
         */
        private int lastRotation;
        /**
         * Added to a list row position to get the playlist index, and subtracted when scrolling to
         * a playlist index.
         */
        private int listOffset;
        /**
         * Records a progress request made before the options menu exists, so onCreateOptionsMenu
         * can show the spinner then; saved across recreation.
         */
        private boolean progressPending;
        /**
         * Whether the options menu keeps its refresh item; set for expandable playlists.
         */
        private boolean refreshNeeded;
        /**
         * True from onRetainNonConfigurationInstance until the next onPause.
         */
        private boolean retainingInstance;
        /**
         * Whether the playlist comes from expansion through the manager. It controls saving in
         * onStop and reloading in onRestart.
         */
        private boolean playlistExpandable;
        Playlist playlist;
        /**
         * isBound and bindRequested together keep onStart and playTrack from binding the audio
         * service twice; onStop clears both after unbinding.
         */
        boolean isBound;
        private boolean bindRequested;
        boolean bindingsActive;
        AudioCacheService audioCacheService;
        private ServiceConnection audioConnection;
        private ServiceConnection audioCacheConnection;
        /**
         * A single reusable toast, so quick successive status messages replace each other instead
         * of queueing.
         */
        private Toast statusToast;
        /**
         * These flags gate both the context menu entries and the matching handlers in
         * onContextItemSelected.
         */
        private boolean ringtoneEnabled;
        private boolean notificationEnabled;
        private boolean alarmEnabled;
        private boolean shareEnabled;
        private boolean shareActionEnabled;
        boolean timeHidden;
        boolean showingTrackInfo;
        /**
         * Track info dialog text sections: filled by setTrackInfo, shown by onPrepareDialog, and
         * saved and restored by key across configuration changes.
         */
        String trackInfoTitle;
        String trackInfoAlbum;
        String trackInfoArtist;
        String trackInfoYear;
        String trackInfoShoutcast;
        String trackInfoDescription;
        int trackInfoScrollY;
        /**
         * Item whose info is being fetched. It is non-null while dialog 3 is pending and is saved
         * under "GettingTrackInfo" so a restart can resume the fetch.
         */
        AudioItem trackInfoItem;
        /**
         * Background task fetching track info; fetchMetadata clears it on completion and onDestroy
         * cancels it.
         */
        LoadTask trackInfoLoader;
        /**
         * Created in the constructor, so it posts to the looper of the thread that builds the
         * activity; track info results are delivered through it.
         */
        private final Handler mainHandler;
        /**
         * Started by the receivers when paused and stopped in the other states.
         */
        ProgressTicker ticker;
        /**
         * Posted on timeView one second ahead by updateNowPlaying while the service is playing.
         */
        Runnable positionUpdater;
        /**
         * Compared with a live stream's URI by isNewTrack. Being volatile, a write from another
         * thread is seen by the next read.
         */
        volatile String lastFetchedHtml;
        private static boolean firstRun = true;
        private static ResourceLookup resourceLookup = new ResourceLookup();

        public Radio72163()
        {
        // Defaults set before onCreate: the share menu entry is on and the share action provider
        // is off. The connections, ticker and updater are created once per activity and each holds
        // this activity.
        this.statusToast = null;
        this.bindingsActive = false;
        this.isBound = false;
        this.bindRequested = false;
        this.shareEnabled = true;
        this.shareActionEnabled = false;
        this.timeHidden = false;
        this.lastRotation = -1;
        this.mainHandler = new Handler();
        this.audioConnection = new PlaybackConnection(this);
        this.audioCacheConnection = new CacheServiceConnection14(this);
        this.ticker = new ProgressTicker(new BlinkRunnable10(this));
        this.positionUpdater = new ProgressUpdater5(this);
        }

        private String formatNowPlaying(AudioItem item)
        {
        // Builds the title followed by the non-empty artist, album and year in parentheses,
        // separated by commas. For example, title "Night", artist "Ava", no album and year "1999"
        // gives "Night (Ava, 1999)".
        String albumAndTitle = "";
                if(item != null) {
                String title = item.getTitle();
                        if(title != null && title.length() > 0) {
                        String artist = item.getArtist();
                        String album = item.getAlbum();
                        String year = item.getYear();
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasYear = year != null && year.length() > 0;
                                if(hasArtist || hasAlbum || hasYear) {
                                albumAndTitle = albumAndTitle + title;
                                albumAndTitle = albumAndTitle + " (";
                                        if(hasArtist) {
                                        albumAndTitle = albumAndTitle + artist;
                                                if(hasAlbum) {
                                                albumAndTitle = albumAndTitle + ", ";
                                                albumAndTitle = albumAndTitle + album;
                                                }

                                                if(hasYear) {
                                                albumAndTitle = albumAndTitle + ", ";
                                                albumAndTitle = albumAndTitle + year;
                                                }
                                        } else if(hasAlbum) {
                                        albumAndTitle = albumAndTitle + album;
                                                if(hasYear) {
                                                albumAndTitle = albumAndTitle + ", ";
                                                albumAndTitle = albumAndTitle + year;
                                                }
                                        } else if(hasYear) {
                                        albumAndTitle = albumAndTitle + year;
                                        }

                                albumAndTitle = albumAndTitle + ")";
                                } else {
                                albumAndTitle = albumAndTitle + title;
                                }

                                // When the item allows its URI in shares, the URI is appended
                                // after a space, for example "Night (Ava, 1999) <uri>".
                                if(item.includeUriInShare()) {
                                        if(albumAndTitle.length() > 0) {
                                        albumAndTitle = albumAndTitle + " ";
                                        }

                                albumAndTitle = albumAndTitle + item.getUri();
                                }
                        } else {
                        // Without a title, the URI alone is used, or an empty string when the URI
                        // is also empty; a null item also gives an empty string.
                        String fallback = item.getUri();
                                if(fallback != null && fallback.length() > 0) {
                                albumAndTitle = albumAndTitle + item.getUri();
                                }
                        }
                }

                // The result always goes through the listening_to format, even when it is empty.
                return this.getString(R.string.listening_to, new Object[]{albumAndTitle});
        }

        private void setRingtone(int position, int ringtoneId)
        {
                // Requires mounted external storage. ringtoneId must be 1, 2 or 4, because
                // ringtoneTypeLabel throws on any other value, and that includes the toast paths
                // here.
                if("mounted".equals(Environment.getExternalStorageState())) {
                AudioItem item = null;
                        if(this.playlist != null) {
                                // An out-of-range position leaves item null, which leads to the
                                // could-not-get-item toast.
                                if(this.playlist.isValidIndex(position)) {
                                item = this.playlist.getItem(position);
                                }

                                if(item != null) {
                                        // Live streams cannot be saved as a sound, so only a toast
                                        // naming the sound type is shown.
                                        if(item.getTrackType().isLiveStream()) {
                                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.ringtoneTypeLabel(ringtoneId)}), Toast.LENGTH_LONG).show();
                                        } else if(this.isTelephonyAvailable() || ringtoneId != 1) {
                                        // The service receives the item, the playlist's folder and
                                        // the type; its outcome comes back as a broadcast to
                                        // Radio72163$SetRingtoneReceiver.
                                        Intent intent = new Intent(this, SetRingtoneService.class);
                                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
                                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", ringtoneId);
                                        this.startService(intent);
                                        } else {
                                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                                        }
                                } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                        } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                } else {
                Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.ringtoneTypeLabel(ringtoneId)}), Toast.LENGTH_LONG).show();
                }

        }

        private void loadPlaylist(long maxAge)
        {
        // Asks the manager service to load the saved JSON playlist, passing maxAge in milliseconds
        // (86400000, one day, or 0 from onCreate). The reply arrives as PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.action.LOAD", null, this, Radio72163_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72163_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
        }

        void updateList(ListView list)
        {
                if(list != null) {
                        // The first call creates the adapter; later calls hand the current
                        // playlist to the existing adapter instead of replacing it.
                        if(this.getListAdapter() == null) {
                        this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio72163));
                        } else {
                        PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                                if(adapter != null) {
                                adapter.setPlaylist(this.playlist);
                                }
                        }

                // getPreferences(0) opens this activity's private preferences, the same store
                // saveListPosition writes; for example, index 5 and top -12 scroll row 5 so it
                // sits 12 pixels above the list's top edge.
                SharedPreferences settings = this.getPreferences(0);
                        if(settings != null) {
                        int index = settings.getInt("listIndex", 0);
                        int top = settings.getInt("listTop", 0);
                        this.getListView().setSelectionFromTop(index, top);
                        }

                        if(this.pendingSync && this.playlist != null && this.audioService != null) {
                        // Sameness is judged by Playlist.isSameAs, not by object identity.
                        boolean isSame = this.playlist.isSameAs(this.audioService.getPlaylist());
                                // && binds tighter than ||, so this reads as idle || (stopped &&
                                // different playlist). An idle service always starts at track
                                // 0; a stopped one starts only when it was stopped on another
                                // playlist.
                                if(this.audioService.isIdle() || this.audioService.isStopped() && !isSame) {
                                this.playTrack(0);
                                }

                        this.pendingSync = false;
                        }
                }

        }

        void fetchMetadata(AudioItem trackInfoItem, StreamMetadata trackInfo)
        {
        // Clears the loader and the pending item first, so onSaveInstanceState no longer records a
        // fetch to resume. The result is then posted to the main handler as a PlayTrackRunnable7.
        this.trackInfoLoader = null;
        this.trackInfoItem = null;
                if(this.mainHandler != null) {
                this.mainHandler.post(new PlayTrackRunnable7(this, trackInfoItem, trackInfo));
                }

        }

        final void setTrackInfo(AudioItem item, StreamMetadata metadata)
        {
                // With real metadata, the title gets the current song after a blank line: item
                // "Jazz One" with song "Blue Train" becomes "Jazz One", an empty line, then "Blue
                // Train". Null or the shared empty instance uses the plain title.
                if(metadata != null && metadata != StreamMetadata.empty()) {
                String newLine = System.getProperty("line.separator");
                        if(metadata.getSongTitle().length() > 0) {
                        this.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
                        } else {
                        this.trackInfoTitle = item.getTitle();
                        }

                // Shoutcast section lines, in order: online when status is non-zero, otherwise
                // offline; current and unique listeners; peak; max; bitrate.
                this.trackInfoShoutcast = new StringBuilder()
                        .append(metadata.getStatus() != 0 ? this.getString(R.string.metadata_status_online) : this.getString(R.string.metadata_status_offline))
                        .append(newLine)
                        .append(this.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                        .append(newLine)
                        .append(this.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                        .append(newLine)
                        .append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                        .append(newLine)
                        .append(this.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                        .toString();
                } else {
                this.trackInfoTitle = item.getTitle();
                this.trackInfoShoutcast = "";
                }

        // Artist, album and year are always reset to empty, so onPrepareDialog hides those three
        // sections; only the description is taken from the item.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
        }

        private void setPlaylistMode(PlaylistMode mode, String statusMessage)
        {
                // Applies the mode to both the screen's playlist and the service's playlist, which
                // may be separate objects.
                if(this.playlist != null) {
                this.playlist.setPlaylistMode(mode);
                }

        Playlist p = null;
                if(this.audioService != null) {
                p = this.audioService.getPlaylist();
                }

                if(p != null) {
                p.setPlaylistMode(mode);
                }

        // Persists the mode name under PLAYLIST_MODE in the shared AudioActivity preferences;
        // commit writes synchronously.
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
                if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                        if(editor != null) {
                        editor.putString("PLAYLIST_MODE", mode.name());
                        editor.commit();
                        }
                }

                if(statusMessage != null && statusMessage.length() > 0) {
                this.showToast(statusMessage);
                }

        }

        private void setRepeatMode(RepeatMode mode, String statusMessage)
        {
                // Same pattern as setPlaylistMode, for repeat. onClick reads REPEAT_MODE back from
                // these preferences to pick the next mode, so this write is what moves the cycle
                // forward.
                if(this.audioService != null) {
                this.audioService.setRepeatMode(mode);
                }

                if(this.playlist != null) {
                this.playlist.setRepeatMode(mode);
                }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
                if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                        if(editor != null) {
                        editor.putString("REPEAT_MODE", mode.name());
                        editor.commit();
                        }
                }

                if(statusMessage != null && statusMessage.length() > 0) {
                this.showToast(statusMessage);
                }

        }

        void updatePlayPauseButtons(boolean isPrepared)
        {
        // Pause shows only when the caller reports prepared playback and this screen's playlist is
        // the service's. Otherwise play shows; for example, a paused broadcast and another
        // playlist playing both show play.
        boolean playing = false;
                if(isPrepared && this.isPlayingPlaylist()) {
                playing = true;
                }

                if(this.playButton == null) {
                this.playButton = (ImageButton)this.findViewById(R.id.play);
                }

                if(this.playButton != null) {
                        if(playing) {
                        this.playButton.setVisibility(View.GONE);
                        } else {
                        this.playButton.setVisibility(View.VISIBLE);
                        }
                }

                if(this.pauseButton == null) {
                this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
                }

                if(this.pauseButton != null) {
                        if(playing) {
                        this.pauseButton.setVisibility(View.VISIBLE);
                        } else {
                        this.pauseButton.setVisibility(View.GONE);
                        }
                }

        }

        final boolean isCached(String uri)
        {
        // True only when the cache service is bound, the URI is non-empty, and a file exists at
        // the service's cache path for that URI.
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getPath(uri)).exists();
        }

        private boolean isNewTrack(String artHtml)
        {
        // Null counts as not new; any other value that differs from lastFetchedHtml counts as new.
        return artHtml != null && !artHtml.equals(this.lastFetchedHtml);
        }

        void playTrack(int trackIndex)
        {
                if(this.playlist != null) {
                // The cursor moves first, so the playlist handed to the service already points at
                // the chosen track.
                this.playlist.setCurrentIndex(trackIndex);
                }

        // The item is read through the adapter; playback starts only when both the item and the
        // service are present.
        AudioItem item = (AudioItem)this.getListAdapter().getItem(trackIndex);
                if(item != null && this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.notifyPlaylistChanged();
                // Auto-resume is turned off for an explicit user choice of track.
                this.audioService.setAutoResume(false);
                // The play intent targets the service's own class with its play action and the
                // chosen index.
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", trackIndex);
                this.startService(intent);
                // Clearing the cached title view makes the next updateNowPlaying rewrite the
                // title.
                this.trackTitleView = null;
                        // If not bound yet, bind with flag 1 (BIND_AUTO_CREATE) and record the
                        // request so onStart does not bind again; if bound, refresh the display
                        // now.
                        if(!this.isBound) {
                        this.bindRequested = true;
                        this.bindService(intent, this.audioConnection, 1);
                        } else {
                        this.updateNowPlaying();
                        }
                }

        }

        // Hands the given playlist to the service, keeping the service's current track selected in it.
        void syncServicePlaylist(Playlist newPlaylist)
        {
                if(this.audioService != null && newPlaylist != null) {
                Playlist current = this.audioService.getPlaylist();
                        if(current != null) {
                                // If the service already holds this screen's own playlist object,
                                // index recovery is skipped. Otherwise, a service playlist
                                // unrelated to the new one is left untouched through the early
                                // return.
                                if(!current.isIdentical((Object)this.playlist)) {
                                        if(!current.isSameAs(newPlaylist)) {
                                        return;
                                        }

                                // Starts from the service's index. If that is -1, or points at a
                                // different item than the service is playing, the current item is
                                // looked up in the new playlist, first by identity, then by URI,
                                // so a reloaded copy with new item objects still matches. With no
                                // current item the index is -1, which isValidIndex rejects.
                                int index = current.getCurrentIndex();
                                        if(index == -1 || !AudioItem.isSame(current.getItem(index), this.audioService.getCurrentItem())) {
                                        AudioItem item = this.audioService.getCurrentItem();
                                                if(item != null) {
                                                index = newPlaylist.indexOf(item);
                                                        if(index == -1) {
                                                        index = newPlaylist.indexOfUri(item.getUri());
                                                        }
                                                } else {
                                                index = -1;
                                                }
                                        }

                                        if(newPlaylist.isValidIndex(index)) {
                                        newPlaylist.setCurrentIndex(index);
                                        }
                                }

                        // Copies the service's playback state into the new playlist, so its rows
                        // reflect what the service is doing.
                        newPlaylist.setPlaybackState(this.audioService.getState());
                        }

                this.audioService.setPlaylist(newPlaylist);
                this.audioService.notifyPlaylistChanged();
                }

        }

        private void showToast(String message)
        {
                // Null or empty messages are dropped; otherwise the single cached toast is reused
                // with new text.
                if(message != null && message.length() > 0) {
                        if(this.statusToast == null) {
                        this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                        }

                        if(this.statusToast != null) {
                        this.statusToast.setText(message);
                        this.statusToast.show();
                        }
                }

        }

        private String ringtoneTypeLabel(int ringtone)
        {
                // Maps 1 to ringtone, 2 to notification and 4 to alarm. onContextItemSelected maps
                // menu group 3 to type 4.
                switch(ringtone) {
                case 1:
                return this.getString(R.string.ringtone);
                case 2:
                return this.getString(R.string.notification_sound);
                case 4:
                return this.getString(R.string.alarm_sound);
                default:
                throw new IllegalArgumentException("Invalid type: " + ringtone);
                }
        }

        void setTimeText(String text)
        {
                // The time view is found lazily; the call does nothing if the layout has no time
                // view.
                if(this.timeView == null) {
                this.timeView = (TextView)this.findViewById(R.id.time_current);
                }

                if(this.timeView != null) {
                this.timeView.setText(text);
                }

        }

        final void setTrackTitle(String title)
        {
        // statusText is updated even when no title view exists, so the receivers and the saved
        // state see the latest title.
        this.statusText = title;
                if(this.trackTitleView == null) {
                this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
                }

                if(this.trackTitleView != null) {
                this.trackTitleView.setText(title);
                }

        }

        static RepeatMode getRepeatMode()
        {
        // Always OFF: playlists built or loaded here start without repeat, whatever REPEAT_MODE
        // holds in preferences.
        return RepeatMode.OFF;
        }

        /**
         * Fixed time display switch; the service connection and the position updater ignore the
         * result.
         */
        static boolean logServiceState()
        {
        return true;
        }

        final void expandPlaylist()
        {
        Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio72163_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        // Built without tracks. The extras below name the four resource arrays and the target
        // file, and ask the manager to save after expanding; the outcome returns as
        // PLAYLIST_EXPANDED.
        Playlist newPlaylist = builder.setSource("Radio72163/radio_playlist_241568_130378_72163").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
                if(newPlaylist != null) {
                // The new playlist reaches the manager through its static slot before the intent
                // is sent.
                Radio72163_PlaylistManager.setCurrentPlaylist(newPlaylist);
                intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio72163_track_files);
                intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio72163_track_titles);
                intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio72163_track_descriptions);
                intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio72163_track_types);
                intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72163_playlist.json");
                intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
                this.startService(intent);
                this.showRefreshProgress();
                } else {
                // If the build returns null, a toast is shown and the list is redrawn with
                // whatever playlist it already holds.
                Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
                this.updateList(this.getListView());
                }

        }

        final PlaylistMode getPlaylistMode()
        {
        // Order of precedence: the screen's playlist, then the service's mode, then SEQUENTIAL.
        PlaylistMode mode = null;
                if(mode == null) {
                        if(this.playlist != null) {
                        mode = this.playlist.getPlaylistMode();
                        } else if(this.audioService != null) {
                        mode = this.audioService.getPlaylistMode();
                        } else {
                        mode = PlaylistMode.SEQUENTIAL;
                        }
                }

        return mode;
        }

        private void saveListPosition()
        {
        // Saves the first visible row and its pixel offset. With an empty list getChildAt(0) is
        // null, so the offset is 0.
        int index = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = v == null?0:v.getTop();
        SharedPreferences settings = this.getPreferences(0);
                if(settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                        if(editor != null) {
                        editor.putInt("listIndex", index);
                        editor.putInt("listTop", top);
                                // The playback state name and current index are stored only when a
                                // playlist exists.
                                if(this.playlist != null) {
                                editor.putString("playerState", this.playlist.getPlaybackState().name());
                                editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                                }

                        editor.commit();
                        }
                }

        }

        final boolean isPlayingPlaylist()
        {
        // True only when both the service and the playlist exist and the playlist isSameAs the
        // service's.
        boolean isCurrent = this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
        return isCurrent;
        }

        private boolean isTelephonyAvailable()
        {
        // A null telephony manager counts as available; phone type 0 (PHONE_TYPE_NONE) means no
        // telephony.
        TelephonyManager tm = (TelephonyManager)this.getSystemService("phone");
        return tm == null || tm.getPhoneType() != 0;
        }

        private Intent buildShareIntent()
        {
        // Share text preference: the service's now-playing text unless it is the no_track
        // placeholder, with the URI added when allowed; otherwise the formatted current playlist
        // item; and if still empty, the app title.
        String content = "";
                if(this.audioService != null && this.audioService.hasCurrentTrack()) {
                String title = this.audioService.getNowPlayingText();
                        if(title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        content = this.getString(R.string.listening_to, new Object[]{title});
                        }

                AudioItem mi = this.audioService.getCurrentItem();
                        if(mi != null && mi.includeUriInShare()) {
                                if(content.length() > 0) {
                                content = content + " ";
                                }

                        content = content + mi.getUri();
                        }
                } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                content = this.formatNowPlaying(this.playlist.getCurrentItem());
                }

                if(content.length() == 0) {
                content = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getAppTitle(this, this.actionBarStyle)});
                }

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", content);
        return intent;
        }

        private void showRefreshProgress()
        {
                // Replaces the refresh item with an indeterminate progress view. Before the menu
                // exists, the request is held in progressPending instead.
                if(this.refreshMenuItem != null) {
                this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
                this.progressPending = false;
                } else {
                this.progressPending = true;
                }

        }

        final void hideRefreshProgress()
        {
                if(this.refreshMenuItem != null) {
                // Restores the refresh icon and drops any pending request, so a later menu
                // creation does not bring the spinner back.
                this.refreshMenuItem.setActionView((View)null);
                }

                this.progressPending = false;
        }

        final void updateNowPlaying()
        {
                // Does nothing unless the service's playlist is this screen's playlist.
                if(this.audioService != null && this.isPlayingPlaylist()) {
                        if(this.audioService.hasCurrentTrack()) {
                                // The title is written only when no title view is cached, which
                                // happens after playTrack or onStop has cleared it.
                                if(this.trackTitleView == null) {
                                this.setTrackTitle(this.audioService.getNowPlayingText());
                                }

                        int pos = this.audioService.getPosition();
                                // A position of -1 means none is known, and it is shown as 0:00.
                                if(pos != -1) {
                                this.setTimeText(TimeFormatter.format(pos));
                                } else {
                                this.setTimeText("0:00");
                                }

                                if(this.audioService.isPlaying() && this.timeView != null) {
                                // Schedules the position updater one second later on timeView,
                                // only while the service is playing.
                                this.timeView.postDelayed(this.positionUpdater, 1000L);
                                }
                        } else {
                        this.setTimeText("0:00");
                        }

                this.updatePlayPauseButtons(this.audioService.isPlaying());
                }

        }

        final void savePlaylist()
        {
        // The intent carries only the file name; the playlist itself goes through the manager's
        // static slot. The loaded receiver and onStop both call this.
        Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.action.SAVE", null, this, Radio72163_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72163_playlist.json");
        Radio72163_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
        }

        protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
        super.onActivityResult(requestCode, resultCode, data);
        }

        public void onBackPressed()
        {
        // The shared lifecycle helper sees the back press before the default handling finishes the
        // activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
        }

        public void onClick(View v)
        {
                if(v != null) {
                int id = v.getId();
                        if(id == R.id.play) {
                                if(this.audioService != null) {
                                // Play hands this playlist to the service before sending the play
                                // action with the current index, or 0 when there is no playlist.
                                this.audioService.setPlaylist(this.playlist);
                                this.audioService.notifyPlaylistChanged();
                                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                                int trackIndex = this.playlist != null?this.playlist.getCurrentIndex():0;
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
                                this.startService(intent);
                                }
                        } else if(id == R.id.pause) {
                                if(this.audioService != null) {
                                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                                }
                        } else if(id == R.id.stop) {
                                if(this.audioService != null) {
                                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                                }
                        } else if(id == R.id.prev) {
                                // When the service is playing this playlist, previous and next go
                                // to the service. Otherwise only the local cursor moves and the
                                // rows are redrawn, without starting playback.
                                if(this.isPlayingPlaylist()) {
                                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                                } else if(this.playlist != null) {
                                this.playlist.previous();
                                BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                                        if(adapter != null) {
                                        adapter.notifyDataSetChanged();
                                        }
                                } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                }
                        } else if(id == R.id.next) {
                                if(this.isPlayingPlaylist()) {
                                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                                } else if(this.playlist != null) {
                                this.playlist.next(AdvanceReason.MANUAL);
                                BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                                        if(adapter != null) {
                                        adapter.notifyDataSetChanged();
                                        }
                                } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                }
                        } else if(id == R.id.indicator_shuffle_box) {
                                // Toggles between SEQUENTIAL and SHUFFLE, with a toast confirming
                                // the new mode.
                                if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                                this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                                } else {
                                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                                }
                        } else if(id == R.id.indicator_repeat_box) {
                        // Reads the stored repeat mode, OFF by default, and cycles OFF to
                        // ONE_TRACK to ALL_TRACKS and back to OFF. valueOf throws on a stored name
                        // that is not a RepeatMode constant.
                        RepeatMode mode = RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                                switch(mode) {
                                case OFF:
                                this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                                break;
                                case ONE_TRACK:
                                this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                                break;
                                case ALL_TRACKS:
                                this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                                break;
                                default:
                                break;
                                }
                        }

                }
        }

        public boolean onContextItemSelected(android.view.MenuItem item)
        {
        boolean handled = false;
        // The item id holds the list row position set in onCreateContextMenu; -1 means no
        // position, and the group id selects the action.
        int position = item.getItemId();
                if(position != -1) {
                // listOffset converts the row position to a playlist index.
                position += this.listOffset;
                        switch(item.getGroupId()) {
                        case 1:
                                if(this.ringtoneEnabled) {
                                this.setRingtone(position, 1);
                                }
                                break;
                        case 2:
                                if(this.notificationEnabled) {
                                this.setRingtone(position, 2);
                                }
                                break;
                        case 3:
                                if(this.alarmEnabled) {
                                // Menu group 3 maps to ringtone type 4, the alarm sound.
                                this.setRingtone(position, 4);
                                }
                                break;
                        case 4:
                                if(this.shareEnabled) {
                                Intent intent = null;
                                        if(this.playlist != null) {
                                        AudioItem item1 = this.playlist.getItem(position);
                                                if(item1 != null) {
                                                // The share text comes from the pressed row's item,
                                                // not from the track currently playing.
                                                String subject = this.formatNowPlaying(item1);
                                                        if(subject.length() == 0) {
                                                        subject = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getAppTitle(this, this.actionBarStyle)});
                                                        }

                                                intent = new Intent("android.intent.action.SEND");
                                                intent.setType("text/plain");
                                                intent.putExtra("android.intent.extra.TEXT", subject);
                                                } else {
                                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                                }
                                        } else {
                                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                        }

                                        if(intent != null) {
                                        this.startActivity(intent);
                                        }
                                }
                                break;
                        case 6:
                                if(this.playlist != null) {
                                AudioItem item2 = this.playlist.getItem(position);
                                        if(item2 != null) {
                                        item2.getTrackType().isLiveStream();
                                        // The item is stored before dialog 3 opens, because
                                        // onPrepareDialog reads trackInfoItem to start the fetch.
                                        this.trackInfoItem = item2;
                                        this.showDialog(3);
                                        }
                                }
                                break;
                        case 11:
                                if(this.playlist != null) {
                                AudioItem item3 = this.playlist.getItem(position);
                                        // Downloads only cacheable, non-live items. A bound cache
                                        // service is called directly; otherwise a DOWNLOAD intent
                                        // is sent, with AUTOPLAY true in this group and false in
                                        // group 12.
                                        if(item3 != null && item3.isCacheable() && !item3.getTrackType().isLiveStream()) {
                                                if(this.audioCacheService != null) {
                                                this.audioCacheService.startDownload(item3.getUri(), false, true);
                                                } else {
                                                Intent intent1 = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                                intent1.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", item3.getUri());
                                                intent1.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
                                                this.startService(intent1);
                                                }
                                        }
                                }
                                break;
                        case 12:
                                if(this.playlist != null) {
                                AudioItem item4 = this.playlist.getItem(position);
                                        if(item4 != null && item4.isCacheable() && !item4.getTrackType().isLiveStream()) {
                                                if(this.audioCacheService != null) {
                                                this.audioCacheService.startDownload(item4.getUri(), false, false);
                                                } else {
                                                Intent intent2 = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                                intent2.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", item4.getUri());
                                                intent2.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
                                                this.startService(intent2);
                                                }
                                        }
                                }
                                break;
                        case 13:
                                // Cancelling a download requires the cache service to be bound;
                                // without it, nothing happens.
                                if(this.playlist != null && this.audioCacheService != null) {
                                AudioItem item5 = this.playlist.getItem(position);
                                        if(item5 != null) {
                                        this.audioCacheService.cancelDownload(item5.getUri());
                                        }
                                }
                                break;
                        case 14:
                                this.playTrack(position);
                                break;
                        case 15:
                                this.playTrack(position);
                                break;
                        case 16:
                                if(this.audioService != null && this.playlist != null) {
                                // Pause (group 16) and stop (group 17) act only when the row is
                                // the service's current track on this playlist.
                                boolean playing = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                                        if(playing) {
                                        this.audioService.notifyPlaylistChanged();
                                        this.audioService.setAutoResume(false);
                                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                                        }
                                }
                                break;
                        case 17:
                                if(this.audioService != null && this.playlist != null) {
                                boolean playing = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                                        if(playing) {
                                        this.audioService.notifyPlaylistChanged();
                                        this.audioService.setAutoResume(false);
                                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                                        }
                                }
                                break;
                        case 18:
                                if(this.audioService != null && this.playlist != null) {
                                boolean updated = false;
                                // Resets the resume position. For the current track, the service
                                // position and the cached progress are cleared; for any other row,
                                // only the cached progress is cleared, and that needs the cache
                                // service. The rows are redrawn only if something changed.
                                boolean playing = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                                        if(playing) {
                                        this.audioService.notifyPlaylistChanged();
                                        this.audioService.setAutoResume(false);
                                        this.audioService.clearPosition();
                                                if(this.audioCacheService != null) {
                                                this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                                                }

                                        updated = true;
                                        } else if(this.audioCacheService != null) {
                                        this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                                        updated = true;
                                        }

                                        if(updated) {
                                        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                                                if(adapter != null) {
                                                adapter.notifyDataSetChanged();
                                                }
                                        }
                                }
                                break;
                        case 19:
                                if(this.playlist != null) {
                                AudioItem item6 = this.playlist.getItem(position);
                                        if(item6 != null) {
                                                // A bound cache service deletes the cached file
                                                // directly; otherwise a DELETE intent is sent to
                                                // start the service.
                                                if(this.audioCacheService != null) {
                                                this.audioCacheService.deleteCache(item6.getUri());
                                                } else {
                                                Intent intent3 = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                                intent3.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", item6.getUri());
                                                this.startService(intent3);
                                                }
                                        }
                                }
                                break;
                        default:
                                // Unknown groups go to the superclass and bypass the handled flag
                                // below.
                                return super.onContextItemSelected(item);
                        }

                // Every known group reports handled, even when its guard skipped the action.
                handled = true;
                } else {
                handled = super.onContextItemSelected(item);
                }

        return handled;
        }

        public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // Inflates the radio controls into the stub; if inflation yields null, the stub is hidden
        // instead.
        ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
                if(stub != null) {
                stub.setLayoutResource(R.layout.radio_controls);
                // -1 (View.NO_ID) keeps the inflated layout's own id rather than overriding it.
                stub.setInflatedId(-1);
                View view = stub.inflate();
                        if(view == null) {
                        stub.setVisibility(View.GONE);
                        } else {
                        TextView tv = (TextView)view.findViewById(R.id.track_title);
                                if(tv != null) {
                                        try {
                                        // ColorParser may throw IllegalArgumentException; it is
                                        // caught, so the title keeps its default color.
                                        int color = ColorParser.parse("#bebebe");
                                        tv.setTextColor(color);
                                        } catch (IllegalArgumentException ignored) {
                                        }
                                }
                        }
                }

                // Play, pause and stop are looked up once and share this activity as their click
                // listener.
                if(this.playButton == null) {
                this.playButton = (ImageButton)this.findViewById(R.id.play);
                }

                if(this.playButton != null) {
                this.playButton.setOnClickListener(this);
                }

                if(this.pauseButton == null) {
                this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
                }

                if(this.pauseButton != null) {
                this.pauseButton.setOnClickListener(this);
                }

                if(this.stopButton == null) {
                this.stopButton = (ImageButton)this.findViewById(R.id.stop);
                }

                if(this.stopButton != null) {
                this.stopButton.setOnClickListener(this);
                }

                // The theme is read only while still unset.
                if(this.actionBarStyle == -1) {
                this.actionBarStyle = ActionBarHelper.getThemeId((Context)this);
                }

        ActionBar actionBar = this.getSupportActionBar();
                if(actionBar != null) {
                ActionBarHelper.setupHomeButton(actionBar, false, resourceLookup.lookup(this, "button_grid"));
                ActionBarHelper.applyTheme(this, actionBar, this.actionBarStyle);
                }

        ListView lv = this.getListView();
        // Long presses on list rows open the context menu built in onCreateContextMenu.
        this.registerForContextMenu(lv);
        View variableView = this.findViewById(R.id.background_frosting);
                if(variableView != null) {
                variableView.setBackgroundColor(0x7F333333);
                }

        boolean trackInfoPending = false;
                if(savedInstanceState != null) {
                this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
                this.lastFetchedHtml = savedInstanceState.getString("LastBad7Html");
                String message = "got mLastBad7Html: " + this.lastFetchedHtml;
                this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
                // A pending fetch or an open info dialog counts as trackInfoPending, which changes
                // the load age below.
                trackInfoPending = this.trackInfoItem != null || this.showingTrackInfo;
                this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
                this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
                this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
                this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
                this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
                this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
                this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
                this.statusText = savedInstanceState.getString("StatusText");
                        if(this.statusText != null) {
                        this.setTrackTitle(this.statusText);
                        }

                this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
                this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
                this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
                }

                this.pendingSync = false;
                // Only when the manager is not already loading: an expandable playlist is loaded
                // from the manager, otherwise one is built directly from the four resource arrays
                // and shown.
                if(!Radio72163_PlaylistManager.isLoading(this)) {
                boolean expandable = this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio72163_track_types, R.array.Radio72163_track_files);
                        if(expandable) {
                        this.refreshNeeded = true;
                        long maxAge = 0L;
                                // The load age is one day (86400000 milliseconds) unless the track
                                // info dialog was involved, in which case 0 is passed.
                                if(!this.showingTrackInfo && !trackInfoPending) {
                                maxAge = 86400000L;
                                }

                        this.loadPlaylist(maxAge);
                        } else {
                        PlaylistBuilder builder = new PlaylistBuilder(this);
                        this.playlist = builder.setSource("Radio72163/radio_playlist_241568_130378_72163").setTracks(this, R.array.Radio72163_track_files, R.array.Radio72163_track_titles, R.array.Radio72163_track_descriptions, R.array.Radio72163_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
                        this.updateList(lv);
                        }
                } else {
                        // While the manager is busy, the flags are recomputed only on a fresh
                        // start and are otherwise taken from the restored state. The spinner shows
                        // if an expansion is running.
                        if(savedInstanceState == null) {
                        this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio72163_track_types, R.array.Radio72163_track_files);
                        this.refreshNeeded = this.playlistExpandable;
                        }

                        if(Radio72163_PlaylistManager.isExpanding(this)) {
                        this.showRefreshProgress();
                        }
                }

        // Stream 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust music volume
        // on this screen.
        this.setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        ScreenHelper.showEulaIfNeeded(this);
        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
                if(display != null) {
                this.lastRotation = display.getRotation();
                }

        }

        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The item ids are set to the row position, not the playlist index, so
        // onContextItemSelected adds listOffset back.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + this.listOffset;
                // Entries are added only for a valid playlist index: track info (group 6), then
                // ringtone (1, which also requires telephony), notification (2), alarm (3) and
                // share (4), each behind its flag.
                if(this.playlist != null && this.playlist.isValidIndex(position)) {
                AudioItem item = this.playlist.getItem(position);
                        if(item != null) {
                        menu.setHeaderTitle(item.getTitle());
                        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                        } else {
                        menu.setHeaderTitle(R.string.audio_context_menu_title);
                        }

                        if(this.ringtoneEnabled && this.isTelephonyAvailable()) {
                        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                        }

                        if(this.notificationEnabled) {
                        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                        }

                        if(this.alarmEnabled) {
                        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                        }

                        if(this.shareEnabled) {
                        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                        }
                }

        }

        protected Dialog onCreateDialog(int id)
        {
        Dialog dialog = null;
        ProgressDialog progress = null;
                // Id 0 is the about dialog; id 2 is the info dialog, whose view is kept for
                // onPrepareDialog; id 3 is an indeterminate progress dialog whose cancel goes to
                // CancelTaskListener3.
                switch(id) {
                case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;
                case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ClickDismissListener(this)).setOnCancelListener(new CancelDismissListener(this)).create();
                break;
                case 3:
                progress = new ProgressDialog(this);
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskListener3(this));
                dialog = progress;
                break;
                default:
                dialog = super.onCreateDialog(id);
                        break;
                }

        return dialog;
        }

        public boolean onCreateOptionsMenu(Menu menu)
        {
        MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
                // The share action provider gets a history file and an intent built from the
                // current track; without shareActionEnabled the share item is removed.
                if(this.shareActionEnabled) {
                MenuItem shareItem = menu.findItem(R.id.share);
                        if(shareItem != null) {
                        ShareActionProvider sap = (ShareActionProvider)shareItem.getActionProvider();
                                if(sap != null) {
                                sap.setShareHistoryFileName("share_history.xml");
                                Intent intent = this.buildShareIntent();
                                sap.setShareIntent(intent);
                                }
                        }
                } else {
                menu.removeItem(R.id.share);
                }

        menuInflater.inflate(R.menu.default_options_menu, menu);
                // The refresh item is kept only when refreshNeeded is set, and a deferred spinner
                // request is applied now that the item exists.
                if(this.refreshNeeded) {
                this.refreshMenuItem = menu.findItem(R.id.refresh);
                        if(this.progressPending) {
                        this.showRefreshProgress();
                        }
                } else {
                this.refreshMenuItem = null;
                menu.removeItem(R.id.refresh);
                }

        return super.onCreateOptionsMenu(menu);
        }

        protected void onDestroy()
        {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
                // cancel(true) allows the running info task to be interrupted; the item, the
                // service and the album art drawables are then dropped.
                if(this.trackInfoLoader != null) {
                this.trackInfoLoader.cancel(true);
                this.trackInfoLoader = null;
                }

        this.trackInfoItem = null;
        this.audioService = null;
                if(this.albumArtView != null) {
                this.albumArtView.setImageDrawable(null);
                this.albumArtView.setBackgroundDrawable(null);
                this.albumArtView = null;
                }

        }

        protected void onListItemClick(ListView list, View view, int position, long id)
        {
        int index = position + this.listOffset;
                // A negative index is ignored; otherwise the row starts playing through playTrack.
                if(index >= 0) {
                this.playTrack(index);
                }

        super.onListItemClick(list, view, position, id);
        }

        public boolean onOptionsItemSelected(MenuItem item)
        {
        boolean handled = false;
                switch(item.getItemId()) {
                case R.id.stop:
                        if(this.audioService != null) {
                        Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        this.startService(intent);
                        }

                handled = true;
                break;
                case R.id.refresh:
                // The list position is saved before expansion, so updateList can restore it when
                // the expanded playlist arrives.
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
                case R.id.share:
                Intent prevState = this.buildShareIntent();
                this.startActivity(prevState);
                handled = true;
                break;
                // The shuffle items leave handled false, so ActionBarHelper and the superclass
                // also see them.
                case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, (String)null);
                break;
                case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, (String)null);
                break;
                case R.id.repeat_mode_off:
                        // The repeat items are applied only when a playlist exists; otherwise they
                        // fall through to the helpers.
                        if(this.playlist != null) {
                        this.setRepeatMode(RepeatMode.OFF, (String)null);
                        handled = true;
                        }
                        break;
                case R.id.repeat_mode_single:
                        if(this.playlist != null) {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, (String)null);
                        handled = true;
                        }
                        break;
                case R.id.repeat_mode_all:
                        if(this.playlist != null) {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, (String)null);
                        handled = true;
                        }
                        break;
                case R.id.goto_current_track:
                        if(this.playlist != null) {
                        int current = this.playlist.getCurrentIndex();
                                // A valid current index scrolls to its row and breaks out; a
                                // missing playlist or an invalid index falls through to the
                                // no-current-track toast.
                                if(this.playlist.isValidIndex(current)) {
                                this.getListView().setSelection(current - this.listOffset);
                                handled = true;
                                break;
                                }
                        }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
                default:
                break;
                }

        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        protected void onPause()
        {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The list position and playback snapshot are saved on every pause, so updateList can
        // restore them later.
        this.saveListPosition();
        this.retainingInstance = false;
        }

        protected void onPrepareDialog(int id, Dialog dialog)
        {
        super.onPrepareDialog(id, dialog);
                if(id == 2) {
                        // For dialog 2, each section (heading, divider line and text) is shown or
                        // hidden together depending on whether its field is non-empty. An empty
                        // title shows the no-title string instead.
                        if(this.showingTrackInfo && this.trackInfoView != null) {
                        TextView newLine = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                                if(newLine != null) {
                                        if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                                        newLine.setText(this.trackInfoTitle);
                                        } else {
                                        newLine.setText(this.getString(R.string.track_has_no_title));
                                        }
                                }

                        View pos = this.trackInfoView.findViewById(R.id.artist_heading);
                        View newLine1 = this.trackInfoView.findViewById(R.id.artist_line);
                        TextView albumItem = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                                        if(pos != null) {
                                        pos.setVisibility(View.VISIBLE);
                                        }

                                        if(newLine1 != null) {
                                        newLine1.setVisibility(View.VISIBLE);
                                        }

                                        if(albumItem != null) {
                                        albumItem.setText(this.trackInfoArtist);
                                        albumItem.setVisibility(View.VISIBLE);
                                        }
                                } else {
                                        if(pos != null) {
                                        pos.setVisibility(View.GONE);
                                        }

                                        if(newLine1 != null) {
                                        newLine1.setVisibility(View.GONE);
                                        }

                                        if(albumItem != null) {
                                        albumItem.setVisibility(View.GONE);
                                        }
                                }

                        pos = this.trackInfoView.findViewById(R.id.album_heading);
                        newLine1 = this.trackInfoView.findViewById(R.id.album_line);
                        albumItem = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                                        if(pos != null) {
                                        pos.setVisibility(View.VISIBLE);
                                        }

                                        if(newLine1 != null) {
                                        newLine1.setVisibility(View.VISIBLE);
                                        }

                                        if(albumItem != null) {
                                        albumItem.setText(this.trackInfoAlbum);
                                        albumItem.setVisibility(View.VISIBLE);
                                        }
                                } else {
                                        if(pos != null) {
                                        pos.setVisibility(View.GONE);
                                        }

                                        if(newLine1 != null) {
                                        newLine1.setVisibility(View.GONE);
                                        }

                                        if(albumItem != null) {
                                        albumItem.setVisibility(View.GONE);
                                        }
                                }

                        pos = this.trackInfoView.findViewById(R.id.year_heading);
                        newLine1 = this.trackInfoView.findViewById(R.id.year_line);
                        albumItem = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                                        if(pos != null) {
                                        pos.setVisibility(View.VISIBLE);
                                        }

                                        if(newLine1 != null) {
                                        newLine1.setVisibility(View.VISIBLE);
                                        }

                                        if(albumItem != null) {
                                        albumItem.setText(this.trackInfoYear);
                                        albumItem.setVisibility(View.VISIBLE);
                                        }
                                } else {
                                        if(pos != null) {
                                        pos.setVisibility(View.GONE);
                                        }

                                        if(newLine1 != null) {
                                        newLine1.setVisibility(View.GONE);
                                        }

                                        if(albumItem != null) {
                                        albumItem.setVisibility(View.GONE);
                                        }
                                }

                        pos = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                        newLine1 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                        albumItem = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                                        if(pos != null) {
                                        pos.setVisibility(View.VISIBLE);
                                        }

                                        if(newLine1 != null) {
                                        newLine1.setVisibility(View.VISIBLE);
                                        }

                                        if(albumItem != null) {
                                        albumItem.setText(this.trackInfoShoutcast);
                                        albumItem.setVisibility(View.VISIBLE);
                                        }
                                } else {
                                        if(pos != null) {
                                        pos.setVisibility(View.GONE);
                                        }

                                        if(newLine1 != null) {
                                        newLine1.setVisibility(View.GONE);
                                        }

                                        if(albumItem != null) {
                                        albumItem.setVisibility(View.GONE);
                                        }
                                }

                        pos = this.trackInfoView.findViewById(R.id.description_heading);
                        newLine1 = this.trackInfoView.findViewById(R.id.description_line);
                        albumItem = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                                        if(pos != null) {
                                        pos.setVisibility(View.VISIBLE);
                                        }

                                        if(newLine1 != null) {
                                        newLine1.setVisibility(View.VISIBLE);
                                        }

                                        if(albumItem != null) {
                                        albumItem.setText(this.trackInfoDescription);
                                        albumItem.setVisibility(View.VISIBLE);
                                        ScrollView sv = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                                                if(sv != null) {
                                                // The scroll runnable is posted, so it runs after
                                                // the description text has been laid out.
                                                sv.post(new ScrollToBottomRunnable4(this, sv));
                                                }
                                        }
                                } else {
                                        if(pos != null) {
                                        pos.setVisibility(View.GONE);
                                        }

                                        if(newLine1 != null) {
                                        newLine1.setVisibility(View.GONE);
                                        }

                                        if(albumItem != null) {
                                        albumItem.setVisibility(View.GONE);
                                        }
                                }
                        }
                } else if(id == 3) {
                AudioItem item = this.trackInfoItem;
                        if(item != null) {
                                // For a live stream, metadata is fetched only when the URI differs
                                // from lastFetchedHtml; otherwise empty metadata goes straight to
                                // fetchMetadata.
                                if(item.getTrackType().isLiveStream()) {
                                String artUri = item.getUri();
                                        if(this.isNewTrack(artUri)) {
                                        this.trackInfoItem = item;
                                        TrackErrorListener metaUri = new TrackErrorListener(this, item);
                                        MetadataFetchTask trackMeta = new MetadataFetchTask(metaUri);
                                        this.trackInfoLoader = trackMeta;
                                        String fallbackUri = item.getUri();
                                        trackMeta.execute(new String[]{fallbackUri});
                                        } else {
                                        StreamMetadata metadata = StreamMetadata.empty();
                                        this.fetchMetadata(item, metadata);
                                        }
                                } else {
                                this.trackInfoItem = item;
                                TrackInfoCallback7 callback = new TrackInfoCallback7(this, item);
                                        if(item.isAsset()) {
                                        MetadataExtractTask extractTask = new MetadataExtractTask(callback);
                                        this.trackInfoLoader = extractTask;

                                                try {
                                                String path = item.getUri();
                                                // Asset paths are prefixed with the playlist folder
                                                // when it is set. For example, folder "radio" with
                                                // URI "a.mp3" opens "radio/a.mp3".
                                                String folder = this.playlist != null ? this.playlist.getFolder() : null;
                                                        if(folder != null && !"".equals(folder)) {
                                                        path = folder + "/" + path;
                                                        }

                                                AssetFileDescriptor afd = this.getAssets().openFd(path);
                                                extractTask.execute(new AssetFileDescriptor[]{afd});
                                                } catch (IOException ex) {
                                                // If the asset cannot be opened, the pending state
                                                // is cleared and a TrackLoadRunnable is posted for
                                                // the item.
                                                ex.printStackTrace();
                                                this.trackInfoLoader = null;
                                                this.trackInfoItem = null;
                                                        if(this.mainHandler != null) {
                                                        this.mainHandler.post(new TrackLoadRunnable(this, item));
                                                        }
                                                }
                                        } else {
                                        // Items that are neither live streams nor assets are
                                        // loaded by URI through UrlLoadTask.
                                        UrlLoadTask urlTask = new UrlLoadTask(callback);
                                        this.trackInfoLoader = urlTask;
                                        urlTask.execute(new String[]{item.getUri()});
                                        }
                                }
                        } else if(this.mainHandler != null) {
                        // With no item stored, only the unable-to-get-info toast is posted.
                        this.mainHandler.post(new UnableToGetTrackInfoToast(this));
                        }
                }

        }

        public boolean onPrepareOptionsMenu(Menu menu)
        {
        boolean supportRotation = super.onPrepareOptionsMenu(menu);
        return supportRotation;
        }

        protected void onRestart()
        {
        super.onRestart();
                // For expandable playlists, the manager's status is read again: EXPANDED triggers
                // a new expansion, SAVED reloads with a one-day age.
                if(this.playlistExpandable) {
                LifecycleHelper.onRestart();
                PlaylistStatus status = Radio72163_PlaylistManager.readStatus(this);
                        if(status == PlaylistStatus.EXPANDED) {
                        this.expandPlaylist();
                        } else if(status == PlaylistStatus.SAVED) {
                        this.loadPlaylist(86400000L);
                        }
                }

        }

        protected void onRestoreInstanceState(Bundle state)
        {
        super.onRestoreInstanceState(state);
        // The list state is held until onResume, when the list view applies it.
        this.listState = state.getParcelable("listState");
        }

        protected void onResume()
        {
        super.onResume();
                if(this.listState != null) {
                // Applied once, then cleared, so a later resume does not jump the list back.
                this.getListView().onRestoreInstanceState(this.listState);
                this.listState = null;
                }

        LifecycleHelper.onResume(this);
        }

        public Object onRetainNonConfigurationInstance()
        {
        // Marks that the instance is being kept across a configuration change; onPause resets the
        // flag.
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
        }

        public void onSaveInstanceState(Bundle outState)
        {
        super.onSaveInstanceState(outState);
        // The keys written here are the ones onCreate reads back.
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
                if(this.trackInfoItem != null) {
                outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
                }

        outState.putString("LastBad7Html", this.lastFetchedHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
                // The dialog's scroll offset is recorded only while the info dialog is showing and
                // its view exists.
                if(this.showingTrackInfo && this.trackInfoView != null) {
                View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                        this.trackInfoScrollY = scrollView.getScrollY();
                        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
                        }
                }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
        }

        protected void onStart()
        {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.refreshTheme(this.getSupportActionBar(), this.actionBarStyle);
        // The default play mode is reread on every start.
        this.playerType = PodcastPreferences.getDefaultPlayMode(this);
                // Binds the audio service once, with flag 1 (BIND_AUTO_CREATE); bindRequested
                // blocks a second bind until onStop resets it.
                if(!this.isBound && !this.bindRequested) {
                this.bindRequested = true;
                Intent prefs = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this, AudioService.class);
                prefs.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
                this.bindService(prefs, this.audioConnection, 1);
                }
                // The cache service is bound on every start and unbound on every stop.
                this.bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), this.audioCacheConnection, 1);

                // Each receiver is registered only while its field is null, and onStop nulls each
                // field after unregistering, so each start registers it once.
                if(this.audioServiceReceiver == null) {
                IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
                filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
                filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
                filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
                filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
                filter.addCategory("android.intent.category.DEFAULT");
                this.audioServiceReceiver = new Radio72163$AudioServiceReceiver(this);
                        if(this.audioServiceReceiver != null) {
                        this.registerReceiver(this.audioServiceReceiver, filter);
                        }
                }

                if(this.setRingtoneReceiver == null) {
                IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
                filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
                filter.addCategory("android.intent.category.DEFAULT");
                this.setRingtoneReceiver = new Radio72163$SetRingtoneReceiver(this);
                        if(this.setRingtoneReceiver != null) {
                        this.registerReceiver(this.setRingtoneReceiver, filter);
                        }
                }

                if(this.playlistManagerReceiver == null) {
                IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.broadcast.PLAYLIST_LOADED");
                filter.addAction("com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                filter.addAction("com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.broadcast.PLAYLIST_SAVED");
                filter.addAction("com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                filter.addAction("com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.broadcast.ERROR");
                filter.addCategory("android.intent.category.DEFAULT");
                this.playlistManagerReceiver = new Radio72163$PlaylistManagerReceiver(this);
                        if(this.playlistManagerReceiver != null) {
                        this.registerReceiver(this.playlistManagerReceiver, filter);
                        }
                }

        // Brings the time, title and buttons up to date with the service once it is available.
        this.updateNowPlaying();
        }

        protected void onStop()
        {
        super.onStop();
                // The playlist is saved unless the manager is already saving it.
                if(this.playlistExpandable && !Radio72163_PlaylistManager.isSaving(this)) {
                this.savePlaylist();
                }

                if(this.trackInfoTask != null) {
                this.trackInfoTask.cancel(true);
                this.trackInfoTask = null;
                }

                // Unbinds the cache service unconditionally, matching the unconditional bind in
                // onStart; the audio service is unbound only when isBound is set.
                this.unbindService(this.audioCacheConnection);
                if(this.isBound) {
                this.unbindService(this.audioConnection);
                this.isBound = false;
                this.bindRequested = false;
                }

                if(this.audioServiceReceiver != null) {
                this.unregisterReceiver(this.audioServiceReceiver);
                this.audioServiceReceiver = null;
                }

                if(this.setRingtoneReceiver != null) {
                this.unregisterReceiver(this.setRingtoneReceiver);
                this.setRingtoneReceiver = null;
                }

                if(this.playlistManagerReceiver != null) {
                this.unregisterReceiver(this.playlistManagerReceiver);
                this.playlistManagerReceiver = null;
                }

        // Cached views are dropped so they are looked up again after restart, and hiding the
        // spinner also clears any pending progress request.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        LifecycleHelper.onStop(this);
        }

        protected void onUserLeaveHint()
        {
        }
}
