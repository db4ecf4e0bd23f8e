/*
 * Shows a radio playlist in a list with play, pause, stop, previous, next, shuffle and repeat
 * controls, and drives a bound AudioService through start intents. onStart binds the audio and
 * cache services and registers three broadcast receivers, and onStop undoes each step. The
 * receivers and connection objects change the package-visible fields here, above all playlist,
 * audioService and the cached views. An expandable playlist is loaded or expanded by
 * Radio20180_PlaylistManager, whose broadcasts install the result. Otherwise onCreate builds it
 * straight from resources. Track info works in two steps: a progress dialog (id 3) starts an async
 * loader, and its result is shown in dialog 2.
 */
package com.mivorio.dev130378.app241568;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio20180 extends SherlockListActivity implements View.OnClickListener
{

    /**
     * Private and never reassigned in this class, so getServiceFlags always returns true.
     */
    private static boolean autoPlayEnabled = true;

    static boolean getServiceFlags()
    {
        return autoPlayEnabled;
    }

    /**
     * Shared lookup used in onCreate to resolve the "button_grid" resource for the home button.
     */
    private static ResourceLookup resourceCache = new ResourceLookup();

    private Radio20180$AudioServiceReceiver audioServiceReceiver;
    private Radio20180$SetRingtoneReceiver setRingtoneReceiver;
    private Radio20180$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled and cleared in onStop.
     */
    private LoadTask trackInfoTask;

    private View trackInfoView;

    /**
     * Track-info dialog contents. setTrackInfo fills them, onPrepareDialog(2) displays them, and
     * they survive recreation through the instance-state bundle.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose track info is being fetched. It is set by the track-info context action and
     * consumed by onPrepareDialog(3), and it is saved as "GettingTrackInfo".
     */
    AudioItem pendingItem;
    /**
     * Running track-info task, kept so onDestroy can cancel it.
     */
    LoadTask trackInfoLoader;
    /**
     * URI for which isDifferentFromLastHtml reports no difference. It is volatile so a write from
     * another thread is seen here, and it is saved as "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * Set in onCreate from the resource arrays. It chooses between manager loading and direct
     * building, and it gates the restart and stop handling.
     */
    private boolean playlistExpandable;
    /**
     * When true, updatePlaylistView may start track 0 once and then clears it.
     */
    boolean resetListSelection;
    private boolean configChanging;

    /**
     * List scroll state taken from the restore bundle and applied once in onResume.
     */
    private Parcelable listState;

    /**
     * The refresh action item. It stays null until the options menu is built with a refresh
     * action.
     */
    private MenuItem refreshMenuItem;

    /**
     * Records a progress-indicator request made before the menu existed, so onCreateOptionsMenu
     * can replay it.
     */
    private boolean progressWanted;
    /**
     * Keeps the refresh action in the menu; it is true for expandable playlists.
     */
    private boolean needRefreshAction;

    boolean showingTrackInfo;

    /**
     * Offset between list rows and playlist indices. It is private and never assigned, so it stays
     * 0 and row 3 is playlist index 3.
     */
    private int listOffset;

    /**
     * Playlist shown in the list. The playlist-manager receiver may replace it.
     */
    Playlist playlist;
    CacheMap cacheMap;

    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;

    private ImageView backgroundImage;

    private ImageButton playButton, pauseButton, stopButton;

    String statusText;
    AudioService audioService;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;

    /**
     * Theme index for the action bar; the -1 start is replaced in onCreate.
     */
    int listIndex = -1;

    private PlayerType sourceType = PlayerType.STREAM;

    /**
     * One Toast reused by showToast for every message.
     */
    private Toast toast = null;

    boolean serviceBound = false;

    /**
     * Set when a bind of the audio service is requested, so onStart does not request a second one;
     * onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;

    /**
     * These four flags are private and never changed, so the context menu offers only track info
     * and share.
     */
    private boolean ringtoneEnabled = false;

    private boolean notificationEnabled = false;

    private boolean alarmEnabled = false;

    private boolean shareEnabled = true;

    /**
     * While false, onCreateOptionsMenu removes the share action.
     */
    private boolean shareProviderEnabled = false;

    boolean timeHidden = false;

    /**
     * Created with the activity, so runnables posted through it run on the activity's thread.
     */
    private final Handler uiHandler = new Handler();

    private int displayRotation = -1;

    /**
     * The audio service connection used by playTrack and onStart.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection22(this);
    /**
     * Despite its name, this connection binds AudioCacheService in onStart and is unbound in
     * onStop.
     */
    private ServiceConnection ringtoneConnection = new CacheServiceConnection22(this);

    /**
     * Started while playback is paused and stopped in every other handled state.
     */
    ProgressTicker ticker = new ProgressTicker(new BlinkRunnable22(this));

    /**
     * Posted one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable nowPlayingUpdater = new ProgressUpdateRunnable22(this);

    /**
     * Gives the mode used by the shuffle toggle and by new playlists. The saved PLAYLIST_MODE
     * preference is not read here.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode localPlaylistMode = null;
        // The mode comes from the playlist, else the service, else SEQUENTIAL.
        if (localPlaylistMode == null)
        {
            if (playlist != null)
                localPlaylistMode = playlist.getPlaylistMode();
            else if (audioService != null)
                localPlaylistMode = audioService.getPlaylistMode();
            else
                localPlaylistMode = PlaylistMode.SEQUENTIAL;
        }
        return localPlaylistMode;
    }

    /**
     * Repeat mode given to every playlist built or loaded here, no matter what the saved
     * REPEAT_MODE preference says.
     */
    static RepeatMode defaultRepeatMode()
    {
        return RepeatMode.OFF;
    }

    /**
     * Maps a ringtone type to its display name: 1 gives ringtone, 2 gives notification sound, and
     * 4 leaves the switch and gives alarm sound. Any other value, such as 3, throws "Invalid type:
     * 3".
     */
    private String getRingtoneTypeName(int paramInt)
    {
        switch (paramInt)
        {
            default:
                throw new IllegalArgumentException("Invalid type: " + paramInt);
            case 2:
                return getString(R.string.notification_sound);
            case 1:
                return getString(R.string.ringtone);
            case 4:
        }
        return getString(R.string.alarm_sound);
    }

    /**
     * True when there is no TelephonyManager or its phone type is not PHONE_TYPE_NONE (0). Setting
     * a ringtone (type 1) requires this.
     */
    private boolean hasPhoneService()
    {
        TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
        return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != 0);
    }

    /**
     * Builds the share text in order of preference. First comes the service's now-playing text
     * plus, if the item allows it, its URI. Then comes a description of the playlist's current
     * item. Last comes "listening to" plus the app title. For example, now-playing text "Song A"
     * with no URI gives the listening_to string formatted with "Song A".
     */
    private Intent createShareIntent()
    {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String radioTrackName = audioService.getNowPlayingText();
            // The "no track" placeholder is not shared as a title.
            if ((radioTrackName != null) && (radioTrackName.length() > 0) && (!radioTrackName.equals(getString(R.string.no_track))))
            {
                text = getString(R.string.listening_to, radioTrackName);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.includeUriInShare())
            {
                if (text.length() > 0)
                {
                    text += " ";
                }
                text += currentItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            text = describeItem(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, listIndex)) : text;

        Intent localIntent = new Intent("android.intent.action.SEND");
        localIntent.setType("text/plain");
        localIntent.putExtra("android.intent.extra.TEXT", shareText);
        return localIntent;
    }

    /**
     * Also clears progressWanted, so a later menu rebuild does not bring the spinner back.
     */
    final void hideProgressIndicator()
    {
        if (refreshMenuItem != null)
            this.refreshMenuItem.setActionView(null);
        progressWanted = false;
    }

    /**
     * Null never counts as different, so a live-stream item with a null URI skips the metadata
     * fetch.
     */
    boolean isDifferentFromLastHtml(String paramString)
    {
        if ((paramString != null) && (!paramString.equals(lastBadHtml)))
            return true;
        return false;
    }

    /**
     * Cached means the cache service is bound, the URI is non-empty, and a file exists at the path
     * the cache service gives for that URI.
     */
    boolean isCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Most UI updates depend on this. It is true only when the service is bound and holds a
     * playlist the activity's playlist reports as the same.
     */
    final boolean isServicePlayingPlaylist()
    {
        return (audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Asks the playlist manager to load the saved playlist file if it is no older than
     * maxAgeMillis. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20180.PlaylistManager.action.LOAD", null, this, Radio20180_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20180_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    @Override
    protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong)
    {

        // The adapter position is turned into a playlist index; negative results are ignored.
        int i = listOffset + paramInt;
        if (i >= 0)
        {
            playTrack(i);
        }
        super.onListItemClick(paramListView, paramView, paramInt, paramLong);
    }

    /**
     * Builds a "listening to" caption. The title is followed by the non-empty artist, album and
     * year in brackets, separated by commas, and then by the URI when the item allows it. For
     * example, title "T", artist "A", no album and year "Y" give "T (A, Y)". An item without a
     * title uses its URI alone, and a null item gives an empty caption inside the same string.
     */
    private String describeItem(AudioItem paramAudioItem)
    {
        String caption;
        if (paramAudioItem != null)
        {
            caption = paramAudioItem.getTitle();
            if ((caption != null) && (caption.length() > 0))
            {
                String str1 = paramAudioItem.getArtist();
                String str2 = paramAudioItem.getAlbum();
                String str3 = paramAudioItem.getYear();
                boolean bool1 = str1 != null && str1.length() > 0;
                boolean bool2 = str2 != null && str2.length() > 0;
                boolean bool3 = str3 != null && str3.length() > 0;
                if ((bool1 || bool2 || bool3) != false)
                {
                    String str4 = caption + " (";
                    if (bool1)
                    {
                        str4 = str4 + str1;
                        if (bool2)
                            str4 = str4 + ", " + str2;
                        if (bool3)
                            str4 = str4 + ", " + str3;
                    }
                    else if (bool2)
                    {
                        str4 = str4 + str2;
                        if (bool3)
                            str4 = str4 + ", " + str3;
                    }
                    else if (bool3)
                    {
                        str4 = str4 + str3;
                    }
                    caption = str4 + ")";
                }
                if (paramAudioItem.includeUriInShare())
                {
                    if (caption.length() > 0)
                        caption = caption + " ";
                    caption = caption + paramAudioItem.getUri();
                }
            }
            else
            {
                String altTitle = paramAudioItem.getUri();
                if (altTitle != null && altTitle.length() > 0)
                {
                    caption = paramAudioItem.getUri();
                } else {
                    caption = "";
                }
            }
        } else {
            caption = "";
        }
        return getString(R.string.listening_to, caption);
    }

    /**
     * Starts the track at the given index. It sets the playlist's current index, hands the
     * playlist to the service, turns auto-resume off, and sends the play action with TRACK_INDEX.
     * The index is used both as an adapter position and as a playlist index. Without a bound
     * service, only the playlist's current index changes.
     */
    void playTrack(int paramInt)
    {
        if (playlist != null)
            playlist.setCurrentIndex(paramInt);
        AudioItem localAudioItem = (AudioItem)getListAdapter().getItem(paramInt);
        if ((localAudioItem != null) && (audioService != null))
        {
            this.audioService.setPlaylist(playlist);
            this.audioService.notifyPlaylistChanged();
            this.audioService.setAutoResume(false);
            Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            localIntent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", paramInt);
            startService(localIntent);
            // Dropping the cached title view makes updateNowPlaying look the view up again and
            // rewrite the title from the service.
            trackTitleView = null;
            if (!this.serviceBound)
            {
                this.bindRequested = true;
                // Flag 1 is Context.BIND_AUTO_CREATE. The intent that started playback is reused
                // for binding.
                bindService(localIntent, this.audioConnection, 1);
            }
            else
            {
                updateNowPlaying();
            }
        }
    }

    void updatePlayPauseButtons(boolean playing)
    {
        // Pause is shown only while playing this activity's playlist; in every other case Play is
        // shown instead.
        boolean showPause = playing && isServicePlayingPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the mode to the service and the playlist, and stores it as REPEAT_MODE, which the
     * repeat toggle in onClick reads back. A null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode paramRepeatMode, String paramString)
    {
        if (audioService != null)
            audioService.setRepeatMode(paramRepeatMode);
        if (playlist != null)
            playlist.setRepeatMode(paramRepeatMode);
        SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
        if (localSharedPreferences != null)
        {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null)
            {
                localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
                localEditor.commit();
            }
        }
        if ((paramString != null) && (paramString.length() > 0))
            showToast(paramString);
    }

    /**
     * Stores the first visible row and its pixel top in the activity preferences, which
     * updatePlaylistView uses to scroll back. The "listIndex" key here is a row position, not the
     * theme field of the same name. The playback state and current track are stored only when
     * there is a playlist.
     */
    private void savePlaybackState()
    {
        int firstVis = getListView().getFirstVisiblePosition();
        View startView = getListView().getChildAt(0);
        int listTop = startView == null ? 0 : startView.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", firstVis);
                editor.putInt("listTop", listTop);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Checks are made in order: external storage must be mounted, a playlist must exist, the index
     * must be valid, the item must not be a live stream, and a ringtone (type 1) needs phone
     * service. Only then does SetRingtoneService get the item, its folder and the type. Each
     * failure shows its own long toast.
     */
    private void setAsRingtone(int position, int ringtoneType)
    {
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (audioItem != null)
                {
                    if (audioItem.getTrackType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if ((!hasPhoneService()) && (ringtoneType == 1))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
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
            String text = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the time view lazily, because onCreate does not fetch it and it may be missing from
     * the layout.
     */
    void setTimeText(String timeStr)
    {
        if (this.timeCurrentView == null)
            this.timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (this.timeCurrentView != null)
            this.timeCurrentView.setText(timeStr);
    }

    void stopTicker()
    {
        // Does nothing until the time view has been looked up, for example by setTimeText.
        if (ticker != null && timeCurrentView != null)
        {
            ticker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startTicker()
    {
        if (ticker != null)
            ticker.start();
    }

    /**
     * Puts both the seek bar and the time text back to the start, 0:00.
     */
    void resetSeekBar()
    {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    /**
     * Sets the mode on the activity's playlist and on the service's playlist, which may be
     * separate objects, and stores it as PLAYLIST_MODE. A null or empty toast text shows nothing.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText)
    {
        if (playlist != null)
            playlist.setPlaylistMode(mode);
        Playlist playlist2 = audioService != null ? audioService.getPlaylist() : null;
        if (playlist2 != null)
            playlist2.setPlaylistMode(mode);
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * If the refresh item does not exist yet, only the request is recorded; onCreateOptionsMenu
     * calls this again once the item exists.
     */
    private void showProgressIndicator()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWanted = false;
        }
        else
        {
            progressWanted = true;
        }
    }

    /**
     * Empty or null text is ignored. Otherwise the shared toast's text is replaced and it is
     * shown.
     */
    private void showToast(String text)
    {
        if (text == null || text.length() == 0)
            return;
        if (toast == null)
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (toast != null)
        {
            toast.setText(text);
            toast.show();
        }
    }

    /**
     * Fills the track info fields from the item and, when available, from the stream's server metadata.
     */
    void setTrackInfo(AudioItem audioItem, StreamMetadata metadata)
    {
        // StreamMetadata.empty() marks "no metadata", so it is handled like null.
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            // For example, item title "Station" and song title "Tune" give "Station", two line
            // separators, then "Tune"; an empty song title leaves just "Station".
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
            {
                trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = audioItem.getTitle();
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
        }
        else
        {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those sections after
        // this runs.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track selected in it.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                // The service's playlist is compared with the activity's playlist field, which
                // callers set to newPlaylist beforehand. If they are the same object, no
                // re-indexing is needed.
                if (!servicePlaylist.isIdentical((Object) playlist))
                {
                    // When the service's playlist is a different list altogether, nothing is
                    // handed over.
                    if (!servicePlaylist.isSameAs(newPlaylist))
                    {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept when it still points at the item the service
                    // is playing. Otherwise the new list is searched for that item by equality and
                    // then by URI. For example, if the service plays an item that has moved from
                    // index 2 to 3 in the reloaded list, index becomes 3.
                    if ((index == -1) || (!AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // A missing item (-1) leaves the new list's current index untouched.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied from the service whenever the service has a
                // playlist, even when the index was kept.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The lifecycle helper runs before the default back handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View paramView)
    {
        if (paramView != null)
        {
            int i = paramView.getId();
            if (i == R.id.play)
            {
                // Play sends the playlist's current index, or 0 without a playlist, together with
                // PLAYER_TYPE 3; nothing happens while the service is unbound.
                if (this.audioService != null)
                {
                    this.audioService.setPlaylist(playlist);
                    this.audioService.notifyPlaylistChanged();
                    Intent localIntent1 = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    localIntent1.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    localIntent1.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
                    startService(localIntent1);
                }
            }
            else
            {
                if (i == R.id.pause)
                {
                    if (this.audioService != null)
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    return;
                }
                if (i == R.id.stop)
                {
                    if (this.audioService != null)
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    return;
                }
                if (i == R.id.prev)
                {
                    // When the service is not playing this playlist, previous and next only move
                    // the playlist's cursor and redraw the list; nothing starts playing.
                    if (isServicePlayingPlaylist())
                    {
                        Intent localIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                        startService(localIntent);
                        return;
                    }
                    if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter localBaseAdapter = (BaseAdapter) getListAdapter();
                        if (localBaseAdapter != null)
                            localBaseAdapter.notifyDataSetChanged();
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                if (i == R.id.next)
                {
                    if (isServicePlayingPlaylist())
                    {
                        Intent localIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                        startService(localIntent);
                        return;
                    }
                    if (playlist != null)
                    {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter localBaseAdapter = (BaseAdapter) getListAdapter();
                        if (localBaseAdapter != null)
                            localBaseAdapter.notifyDataSetChanged();
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                if (i == R.id.indicator_shuffle_box)
                {
                    // The toggle reads the effective mode from getPlaylistMode and switches
                    // between SEQUENTIAL and SHUFFLE.
                    if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    }
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    return;
                }
                if (i == R.id.indicator_repeat_box)
                {
                    // The current mode is read from the saved REPEAT_MODE preference, so each tap
                    // moves to the next mode.
                    RepeatMode localRepeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));

                    // The cycle runs OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again. A
                    // stored value that is not a RepeatMode name makes valueOf throw.
                    switch (localRepeatMode)
                    {
                        default:
                            return;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            return;
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // The item id is the adapter position that onCreateContextMenu stored, and the group id
        // selects the action. An id of -1 goes to the default handling.
        boolean returnValue = true;
        int viewId = item.getItemId();
        if (viewId != -1)
        {
            int position = listOffset + viewId;
            switch (item.getGroupId())
            {
                case 1:
                {
                    // Groups 1, 2 and 3 set a ringtone, notification sound or alarm (types 1, 2
                    // and 4), each only while its flag is on.
                    if (ringtoneEnabled)
                        setAsRingtone(position, 1);
                    break;
                }
                case 2:
                {
                    if (notificationEnabled)
                        setAsRingtone(position, 2);
                    break;
                }
                case 3:
                {
                    if (alarmEnabled)
                        setAsRingtone(position, 4);
                    break;
                }
                case 4:
                {
                    if (shareEnabled)
                    {
                        Intent sendIntent = null;
                        if (playlist == null)
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null)
                            {
                                String text = describeItem(audioItem);
                                // A caption with no text falls back to the app title.
                                if (text.length() == 0)
                                {
                                    text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, listIndex));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        if (sendIntent != null)
                            startActivity(sendIntent);
                    }
                    break;
                }
                case 6:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            audioItem.getTrackType().isLiveStream();
                            // The item is kept so onPrepareDialog(3) can start loading its info
                            // when the progress dialog opens.
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 11:
                {
                    // Groups 11 and 12 download a cacheable, non-live item with AUTOPLAY true or
                    // false. The bound cache service is called directly; when it is unbound, the
                    // same request goes through a start intent.
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if ((audioItem != null) && (audioItem.isCacheable()) && (!audioItem.getTrackType().isLiveStream()))
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 12:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if ((audioItem != null) && (audioItem.isCacheable()) && (!audioItem.getTrackType().isLiveStream()))
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13:
                {
                    if ((playlist != null) && (audioCacheService != null))
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case 14:
                {
                    playTrack(position);
                    break;
                }
                case 15:
                {
                    playTrack(position);
                    break;
                }
                case 16:
                {
                    boolean needsPause = false;
                    // Pause and stop (groups 16 and 17) act only on the item the service is
                    // currently on in this playlist; for any other row nothing happens.
                    if (audioService != null && playlist != null)
                    {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                            needsPause = true;
                    }
                    if (needsPause)
                    {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case 17:
                {
                    boolean needsStop = false;
                    if (audioService != null && playlist != null)
                    {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                            needsStop = true;
                    }
                    if (needsStop)
                    {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case 18:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean cacheUpdated;
                        // Resetting the current track also clears the service's position. For any
                        // track, the cached progress is set to 0 when the cache service is bound.
                        // The list is redrawn only if something changed.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                        {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.clearPosition();
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            cacheUpdated = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            cacheUpdated = true;
                        }
                        else
                        {
                            cacheUpdated = false;
                        }
                        if (cacheUpdated)
                        {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if (listAdapter != null)
                                listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 19:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            // Deletes the cached file, through the bound service or a DELETE start
                            // intent.
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCache(audioItem.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                {
                    returnValue = super.onContextItemSelected(item);
                    break;
                }
            }
        }
        else
        {
            returnValue = super.onContextItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Inflates the radio controls into the stub; the -1 inflated id keeps the inflated view's
        // own id. If inflation returns null, the stub is hidden instead.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View view = stub.inflate();
            if (view == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView textView = (TextView) view.findViewById(R.id.track_title);
                if (textView != null)
                {
                    try
                    {
                        // If the colour cannot be parsed, the title keeps its layout colour.
                        int textColor = ColorParser.parse("#bebebe");
                        textView.setTextColor(textColor);
                    }
                    catch (IllegalArgumentException ex)
                    {
                    }
                }
            }
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        if (listIndex == -1)
        {
            // The theme index is taken from ActionBarHelper only once, while it still holds the -1
            // start value.
            listIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupHomeButton(actionBar, false, resourceCache.lookup(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, listIndex);
        }

        ListView listView = getListView();
        // The list's long-press menu is built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
            backgroundFrosting.setBackgroundColor(0x7f333333);


        boolean startTrackInfo = false;
        // Restores the track-info and progress state that onSaveInstanceState wrote. A saved
        // pendingItem counts as a track-info request still in progress.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            String message = "got mLastBad7Html: " + lastBadHtml;

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                startTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            progressWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        resetListSelection = false;
        // When the manager is idle, an expandable playlist is loaded. The max age is 0 while track
        // info is shown or pending; otherwise it is 86400000 ms (24 hours). A fixed playlist is
        // built straight from the resource arrays and shown.
        if (!Radio20180_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio20180_track_types, R.array.Radio20180_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || startTrackInfo ? 0 : 86400000);
            }
            else
            {
                playlist = (new PlaylistBuilder(this))
                        .setSource("Radio20180/radio_playlist_241568_130378_20180")
                        .setTracks(this, R.array.Radio20180_track_files, R.array.Radio20180_track_titles,
                                R.array.Radio20180_track_descriptions, R.array.Radio20180_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();

                updatePlaylistView(listView);
            }
        }
        else
        {
            // While the manager is busy, its result arrives by broadcast. Only a first creation
            // recomputes expandability, and a running expansion shows the spinner.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio20180_track_types, R.array.Radio20180_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio20180_PlaylistManager.isExpanding(this))
            {
                showProgressIndicator();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.showEulaIfNeeded(this);
        // The display rotation is recorded at creation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info)
    {
        super.onCreateContextMenu(menu, view, info);

        // Adapter positions are turned into playlist indices to check validity. Menu items store
        // the adapter position, and onContextItemSelected adds listOffset back.
        AdapterView.AdapterContextMenuInfo info2 = (AdapterView.AdapterContextMenuInfo) info;
        int position = info2.position + listOffset;
        if ((playlist != null) && (playlist.isValidIndex(position)))
        {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                // The track-info entry (group 6) is added for every valid item, with no flag
                // check.
                menu.add(6, info2.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ((ringtoneEnabled) && (hasPhoneService()))
                menu.add(1, info2.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, info2.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, info2.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, info2.position, 0, R.string.audio_context_menu_share);
        }
    }

	@Override
	protected Dialog onCreateDialog(int id)
	{
        // Dialog 0 is About, 2 is track info, and 3 is the progress dialog whose preparation
        // starts the info loader.
        Dialog result;
        switch (id)
        {
            case 0:
                result = AboutDialog.createAboutDialog(this);
                break;
			case 2:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
				.setOnCancelListener(new TrackInfoCancelListener(this))
				.create();
				break;
			case 3:
				ProgressDialog progress = new ProgressDialog(this);
				result = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new FetchCancelListener(this));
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
		
		// Set action items
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if(shareProviderEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider)
					shareItem.getActionProvider();
				if(shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// Set shared menu items
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for playlists that need it. A spinner requested before the
		// menu existed is replayed here.
		if(needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressWanted)
			{
				showProgressIndicator();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		// A running track-info loader is cancelled and references are dropped so its results are
		// no longer delivered to this activity.
		if(trackInfoLoader != null)
		{
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingItem = null;
		audioService = null;
		if(backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		switch(item.getItemId())
		{
		case R.id.stop:
			if(audioService != null)
			{
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle and mode items leave handled false, so ActionBarHelper and the superclass
		// still see them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items are only handled when a playlist exists.
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if(playlist != null)
			{
				int current = playlist.getCurrentIndex();
				if(playlist.isValidIndex(current))
				{
					// Scrolls to the current track's row. An invalid index, or no playlist, shows
					// "no current track" instead.
					getListView().setSelection(current - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

	    }
		
		if(!handled)
		{
			handled =
				ActionBarHelper.handleMenuItem(this, item) ||
					super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();
		
		// The list position is saved on every pause so updatePlaylistView can restore it.
		savePlaybackState();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            // Each optional section (artist, album, year, server metadata, description) shows its
            // heading, separator and text only when its value is non-empty, and otherwise hides
            // all three.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleView =
                        (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleView.setText(trackInfoTitle);
                    }
                    else
                    {
                        // An empty or missing title shows the "no title" text instead.
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View
                        artistHeading = trackInfoView.findViewById(R.id.artist_heading),
                        artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View
                        albumHeading = trackInfoView.findViewById(R.id.album_heading),
                        albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View
                        yearHeading = trackInfoView.findViewById(R.id.year_heading),
                        yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View
                        shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading),
                        shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View
                        descriptionHeading = trackInfoView.findViewById(R.id.description_heading),
                        descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new ScrollToEndRunnable(this, scrollView));
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }

            }
        }
        else if (id == 3)
        {
            AudioItem item = pendingItem;
            if (item != null)
            {
                // For a live stream, metadata is fetched asynchronously unless the URI matches
                // lastBadHtml. In that case the dialog is shown at once with empty metadata.
                if (item.getTrackType().isLiveStream())
                {
                    if (isDifferentFromLastHtml(item.getUri()))
                    {
                        pendingItem = item;
                        MetadataCallback2 metadataCallback = new MetadataCallback2(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(metadataCallback);
                        trackInfoLoader = fetchTask;
                        fetchTask.execute(new String[]{item.getUri()});
                    }
                    else
                    {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else
                {
                    pendingItem = item;
                    TrackLoadCallback callback = new TrackLoadCallback(this, item);
                    if (item.isAsset())
                    {
                        MetadataExtractTask metadataTask = new MetadataExtractTask(callback);
                        trackInfoLoader = metadataTask;
                        try
                        {
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The asset path joins the playlist folder and the URI, for example
                            // folder "F" and URI "a.mp3" give "F/a.mp3". A null or empty folder
                            // uses the URI alone.
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            metadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        }
                        catch (IOException ex)
                        {
                            ex.printStackTrace();
                            trackInfoLoader = null;
                            pendingItem = null;
                            if (uiHandler != null)
                            {
                                uiHandler.post(new TrackInfoErrorRunnable20180(this, item));
                            }
                        }
                    }
                    else
                    {
                        // Items that are not assets are loaded from their URI.
                        UrlLoadTask urlLoader = new UrlLoadTask(callback);
                        trackInfoLoader = urlLoader;
                        urlLoader.execute(new String[]{item.getUri()});
                    }
                }
            }
            else
            {
                // Opening the dialog without a pending item posts the "no track" handling.
                if (uiHandler != null)
                {
                    uiHandler.post(new NoTrackRunnable(this));
                }
            }
        }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onRestart()
	{
        super.onRestart();
        // On restart, an expandable playlist follows the manager's last status: EXPANDED expands
        // again and SAVED reloads with a 24-hour max age.
        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio20180_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000);
            }
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
        super.onResume();
        // The saved list scroll state is applied once and then dropped.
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
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// The list state is kept in the field as well as written to the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if(pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is saved only while track info is on screen.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
        outState.putBoolean("StartProgressWhenActionReady", progressWanted);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		LifecycleHelper.onStart(this);

        // The theme is reapplied each time the activity becomes visible.
        ActionBarHelper.refreshTheme(getSupportActionBar(), listIndex);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // The audio service is bound only once per start cycle. Flag 1 is
        // Context.BIND_AUTO_CREATE, and PLAYER_TYPE 3 matches the play button's extra.
        if (!serviceBound && !bindRequested)
        {
            this.bindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, 1);
        }
        // The cache service is bound on every start, and onStop unbinds it on every stop.
        bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), ringtoneConnection, 1);

        // Receivers are registered only while their fields are null. onStop unregisters each one
        // and nulls it, so each start cycle registers exactly one of each.
        if (audioServiceReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio20180$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio20180$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }


        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.Radio20180.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20180.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20180.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20180.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio20180.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio20180$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }


        // Brings the controls in line with the service's current state.
        updateNowPlaying();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving.
		if(playlistExpandable && !Radio20180_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}

		if(trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		unbindService(ringtoneConnection);
		if(serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if(audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }


		// Dropping the cached views makes later updates look them up again after the activity
		// restarts.
		trackTitleView = null;
	    seekBar = null;
	    hideProgressIndicator();
	    LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		// Nothing is done when the user leaves the activity.
	}

	/**
	 * Refreshes the title, time and buttons from the service, but only while it plays this
	 * activity's playlist. The title is rewritten only when the cached title view is null, as
	 * after playTrack or onStop. A position of -1 shows 0:00. While playing, nowPlayingUpdater is
	 * posted for one second later.
	 */
	final void updateNowPlaying()
	{
        if ((audioService != null) && (isServicePlayingPlaylist()))
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null)
                {
                    String text = audioService.getNowPlayingText();
                    setTrackTitle(text);
                }
                int position = audioService.getPosition();
                if (position != -1)
                {
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    setTimeText("0:00");
                }
                boolean playing = audioService.isPlaying();
                if ((playing) && (timeCurrentView != null))
                {
                    timeCurrentView.postDelayed(nowPlayingUpdater, 1000);
                }
            }
            else
            {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
	}

	/**
	 * The playlist is placed in the manager's static holder before the SAVE request starts, so the
	 * service finds it when the request runs.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20180.PlaylistManager.action.SAVE", null, this, Radio20180_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20180_playlist.json");
        Radio20180_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Builds the playlist shell from its source without tracks and hands it to the manager. The
	 * manager gets the resource array ids so it can expand the tracks and then save. The result
	 * comes back as a PLAYLIST_EXPANDED broadcast. If the build fails, a toast is shown and the
	 * list is redrawn with the current playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20180.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio20180_PlaylistManager.class);
        PlaylistBuilder expander = (new PlaylistBuilder(this))
            .setSource("Radio20180" + "/" + "radio_playlist_241568_130378_20180")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClass(getClass().getName());
        Playlist expandedList = expander.build();
		if(expandedList != null)
		{
			Radio20180_PlaylistManager.setCurrentPlaylist(expandedList);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio20180_track_files);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio20180_track_titles);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio20180_track_descriptions);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio20180_track_types);
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20180_playlist.json");
			intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updatePlaylistView(getListView());
		}
	}

    void updatePlaylistView(ListView listView)
    {

        if (listView != null)
        {
            // The first call creates the adapter; later calls swap the playlist in the existing
            // one.
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio20180));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null)
            {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Restores the row and pixel offset stored by savePlaybackState, defaulting to the
                // top.
                getListView().setSelectionFromTop(index, top);
            }
            if (resetListSelection && playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean isPlaylistSame = playlist.isSameAs(servicePlaylist);
                // Track 0 starts automatically when the service is idle, or when it is stopped on
                // a different playlist; the flag is then cleared so this happens once.
                if (audioService.isIdle() || audioService.isStopped() && !isPlaylistSame)
                {
                    playTrack(0);
                }
                resetListSelection = false;
            }
        }
    }

    /**
     * Clears the loader and pending item, then posts the display runnable to the activity's
     * handler, so loader callbacks can finish here without touching views.
     */
    void showTrackInfo(AudioItem audioItem, StreamMetadata metadata)
    {
        trackInfoLoader = null;
        pendingItem = null;
        if (uiHandler != null)
        {

            uiHandler.post(new PlayTrackRunnable22(this, audioItem, metadata));
        }
    }

    final void setTrackTitle(String trackTitle)
    {
        // The text is stored in statusText even when no title view exists. It is saved with the
        // instance state and compared with "no track" by the audio receiver.
        this.statusText = trackTitle;
        if (this.trackTitleView == null)
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        if (this.trackTitleView != null)
        {
            this.trackTitleView.setText(trackTitle);
        }
    }
}
