/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives AudioService and
 * AudioCacheService through bound connections and started-service intents. onStart binds both
 * services and registers three broadcast receivers, whose callbacks write back into this class's
 * package-private fields such as playlist, seekBar and statusText. onStop unbinds and unregisters
 * them. The playlist is built straight from resource arrays or, when expandable, comes from the
 * playlist manager service, which answers by broadcast. Shuffle and repeat modes are stored in
 * shared preferences and copied onto both the local playlist and the service. Context menu actions
 * work on the playlist index found by adding listOffset to the row position.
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

public class Radio20183 extends SherlockListActivity implements View.OnClickListener {
   private static boolean keepScreenAwake = true;
   /**
    * Rotation of the default display, recorded at the end of onCreate. It is -1 until then.
    */
   private int displayRotation = -1;
   /**
    * Read and cleared by refreshPlaylistView, which then may start track 0. onCreate resets it to
    * false.
    */
   boolean needsInitialSync;
   int trackInfoScrollY;
   /**
    * These track info strings fill dialog 2. applyTrackInfo writes them, and they are saved and
    * restored across recreation.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * The item whose info dialog 3 is loading. It is set from the context menu, cleared when the
    * load reports back or fails, and parcelled into saved state so onCreate can tell a load was
    * pending.
    */
   AudioItem gettingTrackInfoItem;
   /**
    * The running metadata task, cancelled in onDestroy.
    */
   LoadTask trackInfoTask;
   /**
    * The URI that isNewTrack compares against. A live stream with this URI skips the metadata
    * fetch. It is saved under the key LastBad7Html.
    */
   volatile String lastBadHtml;
   private View trackInfoView;
   private boolean shareProviderEnabled;
   private boolean shareEnabled;
   private boolean ringtoneEnabled;
   private boolean notificationSoundEnabled;
   private boolean alarmSoundEnabled;
   /**
    * True when the playlist comes from the manager service rather than directly from resources. It
    * gates saving in onStop and reloading in onRestart.
    */
   private boolean playlistExpandable;
   /**
    * List scroll state restored from the saved bundle. onResume applies it once and then clears
    * it.
    */
   private Parcelable listState;
   Playlist playlist;
   CacheMap cacheMap;
   /**
    * Filled from ActionBarHelper.getThemeId on first creation, where -1 means unset. It is passed
    * to the action bar theme and app title helpers.
    */
   int lastTrackIndex;
   /**
    * Replaced on every onStart by PodcastPreferences.getDefaultPlayMode.
    */
   private PlayerType playlistMode;
   /**
    * A single toast created on the first showToast call and then reused for later messages.
    */
   private Toast statusToast;
   /**
    * The refresh action item while the options menu exists. It is null when refresh is not
    * offered.
    */
   private MenuItem refreshMenuItem;
   /**
    * Records a spinner request made before the refresh item existed. onCreateOptionsMenu honours
    * it once the item is found.
    */
   private boolean progressOnActionReady;
   /**
    * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
    * playlists.
    */
   private boolean needRefreshAction;
   boolean showingTrackInfo;
   /**
    * Cancelled and dropped in onStop.
    */
   private CacheSyncTask1 pageTask;
   /**
    * serviceConnected and serviceBinding together stop a second bind of the player. onStart binds
    * only when both are false, and onStop clears both after unbinding.
    */
   boolean serviceConnected;
   private boolean serviceBinding;
   /**
    * Added to a list row position to get the playlist index. No line in this class assigns it, so
    * it stays 0: row 3 maps to index 3.
    */
   private int listOffset;
   SeekBar seekBar;
   private TextView trackTitleView;
   TextView timeCurrentView;
   private ImageView albumArtView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   /**
    * The last text given to setTrackTitle. The receivers compare it with the no-track string, and
    * it is saved so the title survives recreation.
    */
   String statusText;
   private Radio20183$AudioServiceReceiver audioServiceReceiver;
   private Radio20183$SetRingtoneReceiver setRingtoneReceiver;
   private Radio20183$PlaylistManagerReceiver playlistManagerReceiver;
   /**
    * Static lookup created in the static initializer and used for the home button's button_grid
    * resource.
    */
   private static ResourceLookup buttonGridHelper;
   boolean timeHidden;
   /**
    * Created in the constructor, so it posts to the thread that builds the activity. Dialog
    * results are posted through it.
    */
   private final Handler uiHandler;
   /**
    * The player and cache connections are created once per activity and reused by every bind and
    * unbind.
    */
   private ServiceConnection playerConnection;
   AudioService audioService;
   private ServiceConnection cacheConnection;
   boolean cacheServiceBound;
   AudioCacheService audioCacheService;
   /**
    * Ticker whose runnable makes the clock blink while playback is paused. startTimeBlink and
    * stopTimeBlink control it.
    */
   ProgressTicker ticker;
   /**
    * Posted on the clock view with a 1000 ms delay by updateNowPlaying while the service is
    * playing.
    */
   Runnable progressUpdater;
   /**
    * Set in onRetainNonConfigurationInstance and cleared in onPause.
    */
   private boolean stoppedForConfigChange;

   /**
    * The connections and runnables are built here, so each holds this activity from the start. The
    * track index starts at -1 and the player type at STREAM.
    */
   public Radio20183() {
      this.lastTrackIndex = -1;
      this.playlistMode = PlayerType.STREAM;
      this.statusToast = null;
      this.serviceConnected = false;
      this.serviceBinding = false;
      this.ringtoneEnabled = false;
      this.notificationSoundEnabled = false;
      this.alarmSoundEnabled = false;
      this.shareEnabled = true;
      this.shareProviderEnabled = false;
      this.timeHidden = false;
      this.uiHandler = new Handler();
      this.playerConnection = new PlayerServiceConnection183(this);
      this.cacheConnection = new CacheServiceConnection183(this);
      this.ticker = new ProgressTicker(new BlinkRunnable183(this));
      this.progressUpdater = new ProgressUpdateRunnable183(this);
   }

   @Override
   public void onClick(View view) {
      if(view != null) {
         int id = view.getId();
         // Play first hands the activity's playlist to the service. It then starts the play action
         // at the playlist's current index, or 0 with no playlist, and with player type 3.
         if(id == R.id.play) {
            if(this.audioService != null) {
               this.audioService.setPlaylist(this.playlist);
               this.audioService.notifyPlaylistChanged();
               Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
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
            // When the service is on this playlist, previous goes through the service. Otherwise
            // only the local current index moves, and the list redraws to mark it.
            if(this.isServicePlayingPlaylist()) {
               this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.previous();
               BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(id == R.id.next) {
            // Next mirrors previous and tags a local advance as MANUAL.
            if(this.isServicePlayingPlaylist()) {
               this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.next(AdvanceReason.MANUAL);
               BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(id == R.id.indicator_shuffle_box) {
            // The shuffle box flips the order returned by getPlaylistMode.
            if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
               this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
         } else if(id == R.id.indicator_repeat_box) {
            // The repeat mode is read from the saved setting, so each tap moves on to the next mode.
            RepeatMode repeatMode = RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            // The cycle runs OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, so a saved ALL_TRACKS
            // becomes OFF on the next tap. An unrecognised saved name makes valueOf throw.
            switch(repeatMode) {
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

   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      int itemId = item.getItemId();
      boolean handled;
      // Items whose id is -1 go straight to the superclass.
      if(itemId != -1) {
         // item ids hold list positions, relative to the list offset
         int index = this.listOffset + itemId;
         // The group id picks the action. Groups 1, 2 and 3 pass ringtone types 1, 2 and 4 to
         // setAsRingtone, and each checks its enabled flag again before acting.
         switch(item.getGroupId()) {
         case 1:
            if(this.ringtoneEnabled) {
               this.setAsRingtone(index, 1);
            }
            break;
         case 2:
            if(this.notificationSoundEnabled) {
               this.setAsRingtone(index, 2);
            }
            break;
         case 3:
            if(this.alarmSoundEnabled) {
               this.setAsRingtone(index, 4);
            }
            break;
         case 4:
            if(this.shareEnabled) {
               Intent intent;
               if(this.playlist != null) {
                  AudioItem selected = this.playlist.getItem(index);
                  if(selected != null) {
                     String text = this.describeTrack(selected);
                     String shareText = text.length() == 0
                           ? this.getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.lastTrackIndex)) : text;
                     intent = new Intent("android.intent.action.SEND");
                     intent.setType("text/plain");
                     intent.putExtra("android.intent.extra.TEXT", shareText);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     intent = null;
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  intent = null;
               }

               if(intent != null) {
                  this.startActivity(intent);
               }
            }
            break;
         // Track info remembers the item and opens progress dialog 3. That dialog's
         // onPrepareDialog starts the metadata load.
         case 6:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(index);
               if(selected != null) {
                  selected.getTrackType().isLiveStream();
                  this.gettingTrackInfoItem = selected;
                  this.showDialog(3);
               }
            }
            break;
         // Download with autoplay. It calls the bound cache service directly when there is one, or
         // otherwise starts the service with a DOWNLOAD intent carrying the URI. Live streams and
         // items that are not cacheable are skipped.
         case 11:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(index);
               if(selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.startDownload(selected.getUri(), false, true);
                     break;
                  }

                  Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", selected.getUri());
                  intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
                  this.startService(intent);
               }
            }
            break;
         // Same as group 11, but without autoplay.
         case 12:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(index);
               if(selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.startDownload(selected.getUri(), false, false);
                     break;
                  }

                  Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", selected.getUri());
                  intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
                  this.startService(intent);
               }
            }
            break;
         // Cancelling needs a bound cache service. With none bound, the request is dropped.
         case 13:
            if(this.playlist != null && this.audioCacheService != null) {
               AudioItem selected = this.playlist.getItem(index);
               if(selected != null) {
                  this.audioCacheService.cancelDownload(selected.getUri());
               }
            }
            break;
         // Groups 14 and 15 both play the chosen track.
         case 14:
            this.playTrack(index);
            break;
         case 15:
            this.playTrack(index);
            break;
         // Pause and stop (group 17) act only when the service plays this playlist and the chosen
         // row is its current track. Auto-resume is turned off first.
         case 16:
            if(this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
               this.audioService.notifyPlaylistChanged();
               this.audioService.setAutoResume(false);
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 17:
            if(this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
               this.audioService.notifyPlaylistChanged();
               this.audioService.setAutoResume(false);
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            break;
         // Resetting a track's progress also clears the service's playback position when the
         // chosen row is the service's current track. The cache service's stored progress for the
         // URI goes to 0 whenever it is bound, and the list redraws only when something was reset.
         case 18:
            if(this.audioService != null && this.playlist != null) {
               boolean changed;
               if(this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                  this.audioService.notifyPlaylistChanged();
                  this.audioService.setAutoResume(false);
                  this.audioService.clearPosition();
                  if(this.audioCacheService != null) {
                     this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                  }

                  changed = true;
               } else if(this.audioCacheService != null) {
                  this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                  changed = true;
               } else {
                  changed = false;
               }

               if(changed) {
                  BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                  if(listAdapter != null) {
                     listAdapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         // Deletes the cached file directly through the bound cache service, or by starting it
         // with a DELETE intent.
         case 19:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(index);
               if(selected != null) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.deleteCache(selected.getUri());
                     break;
                  }

                  Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", selected.getUri());
                  this.startService(intent);
               }
            }
            break;
         // Unknown groups are delegated. Each handled group returns true even when its
         // preconditions failed.
         default:
            return super.onContextItemSelected(item);
         }

         handled = true;
      } else {
         handled = super.onContextItemSelected(item);
      }

      return handled;
   }

   /**
    * Builds "title (artist, album, year)" with absent parts left out, appends the URI when the
    * item allows it, and wraps the result in listening_to. For example, title "News" with no
    * artist, album "A" and year "1999" gives "News (A, 1999)". Without a title the URI alone is
    * used, or empty text when there is none. A null item also gives empty text.
    */
   private String describeTrack(AudioItem item) {
      String text;
      if(item != null) {
         text = item.getTitle();
         if(text != null && text.length() > 0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;

            if(hasArtist || hasAlbum || hasYear) {
               text = text + " (";
               if(hasArtist) {
                  text = text + artist;
                  if(hasAlbum) {
                     text = text + ", " + album;
                  }

                  if(hasYear) {
                     text = text + ", " + year;
                  }
               } else if(hasAlbum) {
                  text = text + album;
                  if(hasYear) {
                     text = text + ", " + year;
                  }
               } else if(hasYear) {
                  text += year;
               }

               text += ")";
            }

            // The URI is appended only in the titled branch, because the untitled branch already
            // uses it as the text.
            if(item.includeUriInShare()) {
               if(text.length() > 0) {
                  text = text + " ";
               }

               text += item.getUri();
            }
         } else {
            String uri = item.getUri();
            if(uri != null && uri.length() > 0) {
               text = item.getUri();
            } else {
               text = "";
            }
         }
      } else {
         text = "";
      }

      return this.getString(R.string.listening_to, text);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.audio_list);
      // The controls stub is inflated with radio_controls. If inflation yields no view, the stub
      // is hidden.
      ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
      if(stub != null) {
         stub.setLayoutResource(R.layout.radio_controls);
         stub.setInflatedId(-1);
         View controls = stub.inflate();
         if(controls == null) {
            stub.setVisibility(View.GONE);
         } else {
            TextView titleView = (TextView)controls.findViewById(R.id.track_title);
            if(titleView != null) {
               try {
                  titleView.setTextColor(ColorParser.parse("#bebebe"));
               } catch (IllegalArgumentException e) {
                  // keep the layout's own text colour
               }
            }
         }
      }

      // Each button is looked up only if it is not already cached, and it gets this activity as
      // its click listener. Missing views are tolerated.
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

      // Set only when still -1.
      if(this.lastTrackIndex == -1) {
         this.lastTrackIndex = ActionBarHelper.getThemeId((Context)this);
      }

      ActionBar supportActionBar = this.getSupportActionBar();
      if(supportActionBar != null) {
         ActionBarHelper.setupHomeButton(supportActionBar, false, buttonGridHelper.lookup(this, "button_grid"));
         ActionBarHelper.applyTheme(this, supportActionBar, this.lastTrackIndex);
      }

      ListView listView = this.getListView();
      // A long press on a row opens the menu built by onCreateContextMenu.
      this.registerForContextMenu(listView);
      View frosting = this.findViewById(R.id.background_frosting);
      if(frosting != null) {
         frosting.setBackgroundColor(2134061875);
      }

      boolean restoringTrackInfo;
      // Restores the dialog and title state written by onSaveInstanceState. restoringTrackInfo
      // becomes true when an info load was pending or the dialog was showing.
      if(savedInstanceState != null) {
         boolean showing = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
         String debugMessage = "got mLastBad7Html: " + this.lastBadHtml;
         this.gettingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         restoringTrackInfo = this.gettingTrackInfoItem != null ? true : showing;
         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         this.statusText = savedInstanceState.getString("StatusText");
         if(this.statusText != null) {
            // The saved title is put back on screen right away.
            this.setTrackTitle(this.statusText);
         }

         this.progressOnActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      } else {
         restoringTrackInfo = false;
      }

      this.needsInitialSync = false;
      // When the manager is idle, the playlist is loaded or built now. Otherwise the activity
      // waits for the manager's broadcast, and only the flags and spinner are restored.
      if(!Radio20183_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio20183_track_types, R.array.Radio20183_track_files);
         if(this.playlistExpandable) {
            this.needRefreshAction = true;
            // The load passes 86400000 ms, which is one day, as the maximum age. It passes 0 when
            // track info is showing or being restored.
            this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
         } else {
            // A playlist that is not expandable is built directly from the resource arrays, with
            // repeat off and the current shuffle order, and is shown at once.
            this.playlist = new PlaylistBuilder(this).setSource("Radio20183/radio_playlist_241568_130378_20183")
                  .setTracks(this, R.array.Radio20183_track_files, R.array.Radio20183_track_titles,
                        R.array.Radio20183_track_descriptions, R.array.Radio20183_track_types)
                  .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                  .setOwnerClass(this.getClass().getName()).build();
            this.refreshPlaylistView(listView);
         }
      } else {
         if(savedInstanceState == null) {
            // On a fresh launch during a running load, the expandable flags are recomputed. On
            // recreation the saved flags are kept.
            this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio20183_track_types, R.array.Radio20183_track_files);
         }

         // The spinner is requested while the manager is saving or expanding. It shows once the
         // refresh item exists.
         if(Radio20183_PlaylistManager.isSavingOrExpanding(this)) {
            this.showRefreshProgress();
         }
      }

      this.setVolumeControlStream(3);
      LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
      ScreenHelper.showEulaIfNeeded(this);
      // The window service's default display is read once per creation to record its rotation.
      Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
      if(display != null) {
         this.displayRotation = display.getRotation();
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch(id) {
      case 0:
         dialog = AboutDialog.createAboutDialog(this);
         break;
      case 2:
         this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
               .setPositiveButton(android.R.string.ok, new OkDialogListener1(this))
               .setOnCancelListener(new CancelLoadDialogListener1(this)).create();
         break;
      case 3:
         ProgressDialog progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         progressDialog.setMessage(this.getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new CancelTaskDialogListener1(this));
         break;
      default:
         dialog = super.onCreateDialog(id);
         break;
      }

      return dialog;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if(id == 2) {
         // Fills dialog 2 from the track info fields. Each optional section (artist, album, year,
         // shoutcast, description) shows or hides its heading, divider and text together,
         // depending on whether its value is empty.
         if(this.showingTrackInfo && this.trackInfoView != null) {
            TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if(titleView != null) {
               if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  titleView.setText(this.trackInfoTitle);
               } else {
                  // A missing title shows the no-title string instead of hiding the section.
                  titleView.setText(this.getString(R.string.track_has_no_title));
               }
            }

            View heading = this.trackInfoView.findViewById(R.id.artist_heading);
            View line = this.trackInfoView.findViewById(R.id.artist_line);
            TextView text = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if(heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }

               if(line != null) {
                  line.setVisibility(View.VISIBLE);
               }

               if(text != null) {
                  text.setText(this.trackInfoArtist);
                  text.setVisibility(View.VISIBLE);
               }
            } else {
               if(heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if(line != null) {
                  line.setVisibility(View.GONE);
               }

               if(text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.album_heading);
            line = this.trackInfoView.findViewById(R.id.album_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if(heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }

               if(line != null) {
                  line.setVisibility(View.VISIBLE);
               }

               if(text != null) {
                  text.setText(this.trackInfoAlbum);
                  text.setVisibility(View.VISIBLE);
               }
            } else {
               if(heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if(line != null) {
                  line.setVisibility(View.GONE);
               }

               if(text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.year_heading);
            line = this.trackInfoView.findViewById(R.id.year_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if(heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }

               if(line != null) {
                  line.setVisibility(View.VISIBLE);
               }

               if(text != null) {
                  text.setText(this.trackInfoYear);
                  text.setVisibility(View.VISIBLE);
               }
            } else {
               if(heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if(line != null) {
                  line.setVisibility(View.GONE);
               }

               if(text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            line = this.trackInfoView.findViewById(R.id.shoutcast_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if(heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }

               if(line != null) {
                  line.setVisibility(View.VISIBLE);
               }

               if(text != null) {
                  text.setText(this.trackInfoShoutcast);
                  text.setVisibility(View.VISIBLE);
               }
            } else {
               if(heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if(line != null) {
                  line.setVisibility(View.GONE);
               }

               if(text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.description_heading);
            line = this.trackInfoView.findViewById(R.id.description_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if(heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }

               if(line != null) {
                  line.setVisibility(View.VISIBLE);
               }

               if(text != null) {
                  text.setText(this.trackInfoDescription);
                  text.setVisibility(View.VISIBLE);
                  ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if(scrollView != null) {
                     // Posting to the scroll view runs the runnable on a later pass of the UI
                     // loop, after the new text has been set.
                     scrollView.post(new ScrollToBottomRunnable1(this, scrollView));
                  }
               }
            } else {
               if(heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if(line != null) {
                  line.setVisibility(View.GONE);
               }

               if(text != null) {
                  text.setVisibility(View.GONE);
               }
            }
         }
      } else if(id == 3) {
         AudioItem item = this.gettingTrackInfoItem;
         if(item != null) {
            if(item.getTrackType().isLiveStream()) {
               if(this.isNewTrack(item.getUri())) {
                  this.gettingTrackInfoItem = item;
                  TrackEventListener1 listener = new TrackEventListener1(this, item);
                  MetadataFetchTask feedTask = new MetadataFetchTask(listener);
                  this.trackInfoTask = feedTask;
                  feedTask.execute(new String[]{item.getUri()});
               } else {
                  this.showTrackMetadata(item, StreamMetadata.empty());
               }
            } else {
               this.gettingTrackInfoItem = item;
               TrackInfoCallback1 callback = new TrackInfoCallback1(this, item);
               if(item.isAsset()) {
                  MetadataExtractTask assetTask = new MetadataExtractTask(callback);
                  this.trackInfoTask = assetTask;

                  try {
                     String uri = item.getUri();
                     String folder = this.playlist != null ? this.playlist.getFolder() : null;
                     // A folder "radio" and URI "a.mp3" open "radio/a.mp3". A null or empty folder
                     // uses the URI alone.
                     String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                     assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                  } catch (IOException e) {
                     e.printStackTrace();
                     this.trackInfoTask = null;
                     this.gettingTrackInfoItem = null;
                     if(this.uiHandler != null) {
                        this.uiHandler.post(new TrackReadyRunnable1(this, item));
                     }
                  }
               } else {
                  UrlLoadTask fileTask = new UrlLoadTask(callback);
                  this.trackInfoTask = fileTask;
                  fileTask.execute(new String[]{item.getUri()});
               }
            }
         } else if(this.uiHandler != null) {
            this.uiHandler.post(new TrackErrorToastRunnable1(this));
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      switch(item.getItemId()) {
      // Stop goes through the service's stop action and counts as handled even without a service.
      case R.id.stop:
         if(this.audioService != null) {
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
         }
         handled = true;
         break;
      case R.id.refresh:
         // The scroll position is saved before expanding, so the rebuilt list can return to it.
         this.saveListPosition();
         this.expandPlaylist();
         handled = true;
         break;
      case R.id.share:
         this.startActivity(this.createShareIntent());
         handled = true;
         break;
      case R.id.shuffle_mode_on:
         // Shuffle items return false, so the chain at the end also offers them to ActionBarHelper
         // and the superclass.
         this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
         handled = false;
         break;
      case R.id.shuffle_mode_off:
         this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
         handled = false;
         break;
      case R.id.repeat_mode_off:
         // The repeat items are handled only when a playlist exists.
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.OFF, null);
            handled = true;
            break;
         }
         handled = false;
         break;
      case R.id.repeat_mode_single:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ONE_TRACK, null);
            handled = true;
            break;
         }
         handled = false;
         break;
      case R.id.repeat_mode_all:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
            handled = true;
            break;
         }
         handled = false;
         break;
      case R.id.goto_current_track:
         if(this.playlist != null) {
            int current = this.playlist.getCurrentIndex();
            if(this.playlist.isValidIndex(current)) {
               // The playlist index is turned back into a row position by subtracting listOffset.
               this.getListView().setSelection(current - this.listOffset);
               handled = true;
               break;
            }
         }

         // This toast is shown when there is no valid current track.
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         handled = true;
         break;
      default:
         handled = false;
         break;
      }

      // Items not handled here go to ActionBarHelper and then to the superclass.
      return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks that the activity is going away for a configuration change. onPause clears the flag.
      this.stoppedForConfigChange = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only expandable playlists sync again. An EXPANDED status starts a new expansion, and a
      // SAVED status reloads the saved copy with a one-day age limit.
      if(this.playlistExpandable) {
         LifecycleHelper.onRestart();
         PlaylistStatus status = Radio20183_PlaylistManager.readStatus(this);
         if(status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if(status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      this.listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      if(this.listState != null) {
         // The saved list state is applied once, so later resumes keep the current scroll.
         this.getListView().onRestoreInstanceState(this.listState);
         this.listState = null;
      }

      LifecycleHelper.onResume(this);
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      // Item ids are row positions, so onContextItemSelected can add listOffset back. An invalid
      // index gives a menu with no entries.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int index = info.position + this.listOffset;
      if(this.playlist != null && this.playlist.isValidIndex(index)) {
         AudioItem item = this.playlist.getItem(index);
         if(item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // The phone ringtone entry also needs a cellular radio. The notification, alarm and share
         // entries need only their flags.
         if(this.ringtoneEnabled && this.hasCellularRadio()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }

         if(this.notificationSoundEnabled) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }

         if(this.alarmSoundEnabled) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if(this.shareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   @Override
   protected void onPause() {
      // Each pause stores the list scroll position and playback state through saveListPosition.
      LifecycleHelper.onPause(this);
      super.onPause();
      this.saveListPosition();
      this.stoppedForConfigChange = false;
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      this.listState = this.getListView().onSaveInstanceState();
      outState.putParcelable("listState", this.listState);
      if(this.gettingTrackInfoItem != null) {
         outState.putParcelable("GettingTrackInfo", this.gettingTrackInfoItem);
      }

      outState.putString("LastBad7Html", this.lastBadHtml);
      outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      // TrackInfoScrollY is written only while the dialog is showing. Otherwise onCreate reads its
      // default of 0.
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
      outState.putBoolean("StartProgressWhenActionReady", this.progressOnActionReady);
      outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      outState.putString("StatusText", this.statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();
      LifecycleHelper.onStart(this);
      ActionBarHelper.refreshTheme(this.getSupportActionBar(), this.lastTrackIndex);
      this.playlistMode = PodcastPreferences.getDefaultPlayMode(this);
      // The player is bound only when it is neither connected nor already binding. The cache
      // service is bound on every start.
      if(!this.serviceConnected && !this.serviceBinding) {
         this.serviceBinding = true;
         Intent intent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
         this.bindService(intent, this.playerConnection, 1);
      }
      this.bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, 1);

      IntentFilter filter;
      // Each receiver is created and registered only when onStop has cleared it, so one start
      // registers each receiver at most once.
      if(this.audioServiceReceiver == null) {
         filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Radio20183$AudioServiceReceiver(this);
         if(this.audioServiceReceiver != null) {
            this.registerReceiver(this.audioServiceReceiver, filter);
         }
      }

      if(this.setRingtoneReceiver == null) {
         filter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.setRingtoneReceiver = new Radio20183$SetRingtoneReceiver(this);
         if(this.setRingtoneReceiver != null) {
            this.registerReceiver(this.setRingtoneReceiver, filter);
         }
      }

      if(this.playlistManagerReceiver == null) {
         filter = new IntentFilter("com.mivorio.dev130378.app241568.Radio20183.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.mivorio.dev130378.app241568.Radio20183.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.mivorio.dev130378.app241568.Radio20183.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.mivorio.dev130378.app241568.Radio20183.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.mivorio.dev130378.app241568.Radio20183.PlaylistManager.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.playlistManagerReceiver = new Radio20183$PlaylistManagerReceiver(this);
         if(this.playlistManagerReceiver != null) {
            this.registerReceiver(this.playlistManagerReceiver, filter);
         }
      }

      // Brings the title, clock and buttons in line with the service.
      this.updateNowPlaying();
   }

   @Override
   protected void onStop() {
      super.onStop();
      // An expandable playlist is saved unless the manager is already saving or expanding.
      if(this.playlistExpandable && !Radio20183_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }

      if(this.pageTask != null) {
         this.pageTask.cancel(true);
         this.pageTask = null;
      }

      // The cache connection is unbound on every stop, matching the bind made on every start.
      this.unbindService(this.cacheConnection);
      // The player is unbound only after a connection, and both binding flags are reset so the
      // next onStart binds again.
      if(this.serviceConnected) {
         this.unbindService(this.playerConnection);
         this.serviceConnected = false;
         this.serviceBinding = false;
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

      // Cached view references are dropped, so their next use looks them up again.
      this.trackTitleView = null;
      this.seekBar = null;
      this.hideRefreshProgress();
      LifecycleHelper.onStop(this);
   }

   @Override
   public void onBackPressed() {
      LifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id) {
      // The row position plus listOffset gives the playlist index. Negative indices are ignored.
      int index = this.listOffset + position;
      if(index >= 0) {
         this.playTrack(index);
      }

      super.onListItemClick(listView, view, position, id);
   }

   /**
    * Sets the local current index, then hands the playlist to the service and starts playback at
    * that index. A null adapter item or a missing service skips playback, but the local index has
    * already moved.
    */
   void playTrack(int index) {
      if(this.playlist != null) {
         this.playlist.setCurrentIndex(index);
      }

      if((AudioItem)this.getListAdapter().getItem(index) != null && this.audioService != null) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.notifyPlaylistChanged();
         this.audioService.setAutoResume(false);
         Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", index);
         this.startService(intent);
         // Dropping the title view makes updateNowPlaying, which fills the title only when this
         // reference is null, fetch the new title.
         this.trackTitleView = null;
         // Without a connection, this binds with the same intent. Otherwise the display is
         // refreshed now.
         if(!this.serviceConnected) {
            this.serviceBinding = true;
            this.bindService(intent, this.playerConnection, 1);
         } else {
            this.updateNowPlaying();
         }
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);
      // The share provider is used only when shareProviderEnabled is set, and the constructor sets
      // it false. Otherwise the share item is removed from the menu.
      if(this.shareProviderEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if(shareItem != null) {
            ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
            if(provider != null) {
               provider.setShareHistoryFileName("share_history.xml");
               provider.setShareIntent(this.createShareIntent());
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);
      // The refresh item is kept only when needRefreshAction is set. A spinner requested earlier
      // is shown now.
      if(this.needRefreshAction) {
         this.refreshMenuItem = menu.findItem(R.id.refresh);
         if(this.progressOnActionReady) {
            this.showRefreshProgress();
         }
      } else {
         this.refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      LifecycleHelper.onDestroy(this);
      super.onDestroy();
      AudioService service = this.audioService;
      // A running metadata task is cancelled, and the album art drawables are released with the
      // view reference.
      if(this.trackInfoTask != null) {
         this.trackInfoTask.cancel(true);
         this.trackInfoTask = null;
      }

      this.gettingTrackInfoItem = null;
      this.audioService = null;
      if(this.albumArtView != null) {
         this.albumArtView.setImageDrawable(null);
         this.albumArtView.setBackgroundDrawable(null);
         this.albumArtView = null;
      }
   }

   /**
    * Creates the adapter the first time, or otherwise swaps the playlist into the existing one. It
    * then restores the scroll from the listIndex and listTop values written by saveListPosition.
    */
   void refreshPlaylistView(ListView listView) {
      if(listView != null) {
         if(this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio20183));
         } else {
            PlaylistAdapter listAdapter = (PlaylistAdapter)this.getListAdapter();
            if(listAdapter != null) {
               listAdapter.setPlaylist(this.playlist);
            }
         }

         SharedPreferences preferences = this.getPreferences(0);
         if(preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            int listTop = preferences.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(listIndex, listTop);
         }

         if(this.needsInitialSync && this.playlist != null && this.audioService != null) {
            boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
            // Plays track 0 when the service is idle, or when it is stopped on a different
            // playlist. A stopped service on the same playlist is left as it is.
            if(this.audioService.isIdle() || this.audioService.isStopped() && !samePlaylist) {
               this.playTrack(0);
            }

            this.needsInitialSync = false;
         }
      }
   }

   /**
    * Starts the manager's LOAD action for Radio20183_playlist.json with maxAgeMillis as its age
    * limit. The receiver registered in onStart handles the LOADED and NOT_LOADED replies.
    */
   private void loadPlaylist(long maxAgeMillis) {
      Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20183.PlaylistManager.action.LOAD", null, this, Radio20183_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20183_playlist.json");
      intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      this.startService(intent);
   }

   void showTrackMetadata(AudioItem item, StreamMetadata info) {
      // The pending load is cleared before posting, so the next dialog 3 preparation starts fresh.
      // The result reaches TrackLoadedRunnable183 on the handler's thread.
      this.trackInfoTask = null;
      this.gettingTrackInfoItem = null;
      if(this.uiHandler != null) {
         this.uiHandler.post(new TrackLoadedRunnable183(this, item, info));
      }
   }

   /**
    * With metadata, the title gets a blank line and then the song title: "Jazz" with song "Blue"
    * gives "Jazz", two line separators, then "Blue". Without metadata or with the empty sentinel,
    * only the item title is used and the shoutcast text is empty.
    */
   void applyTrackInfo(AudioItem item, StreamMetadata info) {
      if(info != null && info != StreamMetadata.empty()) {
         String separator = System.getProperty("line.separator");
         if(info.getSongTitle().length() > 0) {
            this.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
         } else {
            this.trackInfoTitle = item.getTitle();
         }

         // Lines for online or offline status (0 means offline), current and unique listeners,
         // peak listeners, maximum listeners and bitrate, joined by line separators.
         this.trackInfoShoutcast = new StringBuilder()
               .append(info.getStatus() != 0
                     ? this.getString(R.string.metadata_status_online)
                     : this.getString(R.string.metadata_status_offline))
               .append(separator)
               .append(this.getString(R.string.metadata_current_listeners,
                     Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(separator)
               .append(this.getString(R.string.metadata_peak_listeners,
                     Integer.valueOf(info.getPeakListeners()))).append(separator)
               .append(this.getString(R.string.metadata_max_listeners,
                     Integer.valueOf(info.getMaxListeners()))).append(separator)
               .append(this.getString(R.string.metadata_bitrate,
                     Integer.valueOf(info.getBitrate()))).toString();
      } else {
         this.trackInfoTitle = item.getTitle();
         this.trackInfoShoutcast = "";
      }

      // Artist, album and year are cleared for every item, and the description always comes from
      // the item.
      this.trackInfoArtist = "";
      this.trackInfoAlbum = "";
      this.trackInfoYear = "";
      this.trackInfoDescription = item.getDescription();
   }

   /**
    * Applies the order to the local and the service playlists, stores PLAYLIST_MODE in the
    * AudioActivity preferences, and shows the message when it is not empty. Menu calls pass null
    * so no toast appears.
    */
   private void setPlaylistMode(PlaylistMode order, String message) {
      if(this.playlist != null) {
         this.playlist.setPlaylistMode(order);
      }

      Playlist servicePlaylist;
      if(this.audioService != null) {
         servicePlaylist = this.audioService.getPlaylist();
      } else {
         servicePlaylist = null;
      }

      if(servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(order);
      }

      SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString("PLAYLIST_MODE", order.name());
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }
   }

   /**
    * Sets the mode on the service and the local playlist, and stores REPEAT_MODE, which the repeat
    * box reads to find the next mode.
    */
   private void setRepeatMode(RepeatMode mode, String message) {
      if(this.audioService != null) {
         this.audioService.setRepeatMode(mode);
      }

      if(this.playlist != null) {
         this.playlist.setRepeatMode(mode);
      }

      SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }
   }

   /**
    * True only when the cache service is bound and a file exists at the path it gives for a
    * non-empty URI.
    */
   boolean isCached(String uri) {
      return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getPath(uri)).exists();
   }

   boolean isNewTrack(String uri) {
      // False for a null URI or for the URI recorded in lastBadHtml.
      return uri != null && !uri.equals(this.lastBadHtml);
   }

   // Hands the given playlist to the service, keeping the service's current track selected
   void syncServicePlaylist(Playlist newPlaylist) {
      if(this.audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = this.audioService.getPlaylist();
         if(servicePlaylist != null) {
            // When the service's playlist is neither identical to the activity's nor the same as
            // the new one, the method returns without touching the service.
            if(!servicePlaylist.isIdentical((Object)this.playlist)) {
               if(!servicePlaylist.isSameAs(newPlaylist)) {
                  return;
               }

               // The service's current index is kept unless it is -1 or points at an item other
               // than the service's current item. In that case the current item is looked up in
               // the new playlist, first as an item and then by URI, so a reloaded copy of the
               // track is still found by its URI.
               int index = servicePlaylist.getCurrentIndex();
               if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                  AudioItem current = this.audioService.getCurrentItem();
                  if(current != null) {
                     index = newPlaylist.indexOf(current);
                     if(index == -1) {
                        index = newPlaylist.indexOfUri(current.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }

               // An invalid index, such as -1 when the track is gone, leaves the new playlist's
               // own current index.
               if(newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }

            // The playback state is copied whenever the service had a playlist.
            newPlaylist.setPlaybackState(this.audioService.getState());
         }

         // Also reached when the service had no playlist, so the new one is handed over as it is.
         this.audioService.setPlaylist(newPlaylist);
         this.audioService.notifyPlaylistChanged();
      }
   }

   final void setTrackTitle(String text) {
      // The text is recorded even when no title view exists, so saved state and the receivers see
      // the last title.
      this.statusText = text;
      if(this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }

      if(this.trackTitleView != null) {
         this.trackTitleView.setText(text);
      }
   }

   private void showToast(String message) {
      // Empty or null messages are ignored.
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

   /**
    * Builds a playlist without track arrays from the source name and publishes it as the manager's
    * current playlist. It then starts EXPAND with the resource array ids and a request to save
    * afterwards. The spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides
    * it.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20183.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio20183_PlaylistManager.class);
      Playlist expanded = new PlaylistBuilder(this).setSource("Radio20183/radio_playlist_241568_130378_20183").setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
      if(expanded != null) {
         Radio20183_PlaylistManager.setCurrentPlaylist(expanded);
         intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio20183_track_files);
         intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio20183_track_titles);
         intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio20183_track_descriptions);
         intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio20183_track_types);
         intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20183_playlist.json");
         intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(intent);
         this.showRefreshProgress();
      } else {
         // When the builder returns null, a toast appears and the list is redrawn with the
         // existing playlist.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         this.refreshPlaylistView(this.getListView());
      }
   }

   // The order comes from the local playlist, then the service, then defaults to sequential
   final PlaylistMode getPlaylistMode() {
      PlaylistMode order = null;
      if(order == null) {
         if(this.playlist != null) {
            order = this.playlist.getPlaylistMode();
         } else if(this.audioService != null) {
            order = this.audioService.getPlaylistMode();
         } else {
            order = PlaylistMode.SEQUENTIAL;
         }
      }

      return order;
   }

   final void savePlaylist() {
      // The static holder is set to this.playlist before the SAVE start, so the request has the
      // activity's current playlist to save.
      Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20183.PlaylistManager.action.SAVE", null, this, Radio20183_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20183_playlist.json");
      Radio20183_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(intent);
   }

   /**
    * Prefers the service's now-playing text when the service has a current track, skipping the
    * no-track string, and adds the item's URI when the item allows it. Without a service track, it
    * describes the playlist's current item. Empty text falls back to listening_to with the app
    * title.
    */
   private Intent createShareIntent() {
      String text = "";
      if(this.audioService != null && this.audioService.hasCurrentTrack()) {
         String nowPlaying = this.audioService.getNowPlayingText();
         if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
            text = this.getString(R.string.listening_to, nowPlaying);
         }

         AudioItem current = this.audioService.getCurrentItem();
         if(current != null && current.includeUriInShare()) {
            if(text.length() > 0) {
               text = text + " ";
            }

            text = text + current.getUri();
         }
      } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
         text = this.describeTrack(this.playlist.getCurrentItem());
      }

      String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.lastTrackIndex)) : text;
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", shareText);
      return intent;
   }

   /**
    * Shows an indeterminate spinner as the refresh item's action view. Before the menu exists, it
    * only sets progressOnActionReady for onCreateOptionsMenu.
    */
   private void showRefreshProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.progressOnActionReady = false;
      } else {
         this.progressOnActionReady = true;
      }
   }

   final void hideRefreshProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(null);
      }

      // Clearing the pending flag stops a later menu creation from showing a stale spinner.
      this.progressOnActionReady = false;
   }

   /**
    * Acts only when the service plays this playlist. The title is fetched only when the title view
    * reference was cleared. A position of -1 shows 0:00, and while playing the progress updater is
    * scheduled one second later.
    */
   final void updateNowPlaying() {
      if(this.audioService != null && this.isServicePlayingPlaylist()) {
         if(this.audioService.hasCurrentTrack()) {
            if(this.trackTitleView == null) {
               this.setTrackTitle(this.audioService.getNowPlayingText());
            }

            int position = this.audioService.getPosition();
            if(position != -1) {
               this.setCurrentTime(TimeFormatter.format(position));
            } else {
               this.setCurrentTime("0:00");
            }

            if(this.audioService.isPlaying() && this.timeCurrentView != null) {
               this.timeCurrentView.postDelayed(this.progressUpdater, 1000L);
            }
         } else {
            this.setCurrentTime("0:00");
         }

         this.updatePlayPauseButtons(this.audioService.isPlaying());
      }
   }

   void updatePlayPauseButtons(boolean playing) {
      // Pause shows and play hides only when playing on this playlist. When both views exist,
      // exactly one of them is visible.
      boolean showPause = playing && this.isServicePlayingPlaylist();

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         if(showPause) {
            this.playButton.setVisibility(View.GONE);
         } else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         if(showPause) {
            this.pauseButton.setVisibility(View.VISIBLE);
         } else {
            this.pauseButton.setVisibility(View.GONE);
         }
      }
   }

   void setCurrentTime(String time) {
      // The clock view is looked up on first use and after onStop.
      if(this.timeCurrentView == null) {
         this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
      }

      if(this.timeCurrentView != null) {
         this.timeCurrentView.setText(time);
      }
   }

   /**
    * Puts the seek bar and the clock back to zero, looking up the seek bar if onStop dropped it.
    */
   void resetProgress() {
      if(this.seekBar == null) {
         this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      }

      if(this.seekBar != null) {
         this.seekBar.setProgress(0);
      }

      this.setCurrentTime("0:00");
   }

   void stopTimeBlink() {
      // Stops the ticker and forces the clock visible, so a blink cannot leave it hidden. This is
      // skipped while the clock view has not been looked up.
      if(this.ticker != null && this.timeCurrentView != null) {
         this.ticker.stop();
         this.timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   void startTimeBlink() {
      // Starts the ticker without touching the clock's visibility.
      if(this.ticker != null) {
         this.ticker.start();
      }
   }

   /**
    * Both the service and the playlist must exist, and the service's playlist must be the same as
    * the activity's. Most UI updates here and in the receivers depend on this check.
    */
   final boolean isServicePlayingPlaylist() {
      return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
   }

   /**
    * Stores the first visible row and its top offset in pixels, so refreshPlaylistView can restore
    * them with setSelectionFromTop: row 5 scrolled up 12 px stores 5 and -12. The playback state
    * and current track are also stored when a playlist exists.
    */
   private void saveListPosition() {
      int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
      View firstChild = this.getListView().getChildAt(0);
      int top = firstChild == null ? 0 : firstChild.getTop();

      SharedPreferences preferences = this.getPreferences(0);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putInt("listIndex", firstVisiblePosition);
            editor.putInt("listTop", top);
            if(this.playlist != null) {
               editor.putString("playerState", this.playlist.getPlaybackState().name());
               editor.putInt("currentTrack", this.playlist.getCurrentIndex());
            }

            editor.commit();
         }
      }
   }

   /**
    * Types 1, 2 and 4 map to the ringtone, notification and alarm names. Any other type throws,
    * but the context menu passes only these three.
    */
   private String ringtoneTypeName(int type) {
      String name;
      switch(type) {
      case 1:
         name = this.getString(R.string.ringtone);
         break;
      case 2:
         name = this.getString(R.string.notification_sound);
         break;
      case 4:
         name = this.getString(R.string.alarm_sound);
         break;
      default:
         throw new IllegalArgumentException("Invalid type: " + type);
      }

      return name;
   }

   private void setAsRingtone(int index, int type) {
      // Requires mounted external storage, a playlist and a valid index. Live streams are refused,
      // and the phone ringtone (type 1) also needs a cellular radio. Otherwise the item, its
      // folder and the type go to SetRingtoneService.
      if("mounted".equals(Environment.getExternalStorageState())) {
         if(this.playlist != null) {
            AudioItem item;
            if(this.playlist.isValidIndex(index)) {
               item = this.playlist.getItem(index);
            } else {
               item = null;
            }

            if(item != null) {
               if(item.getTrackType().isLiveStream()) {
                  Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
               } else if(!this.hasCellularRadio() && type == 1) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                  intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", type);
                  this.startService(intent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
      }
   }

   private boolean hasCellularRadio() {
      // A missing telephony service counts as having a radio. Otherwise any phone type other than
      // 0 does.
      TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
      return telephonyManager == null || telephonyManager.getPhoneType() != 0;
   }

   static {
      // Created once per process and shared by every instance.
      buttonGridHelper = new ResourceLookup();
   }

   /**
    * The body is empty and does not call the superclass, so leaving through Home triggers nothing
    * here.
    */
   @Override
   protected void onUserLeaveHint() {
   }
}
