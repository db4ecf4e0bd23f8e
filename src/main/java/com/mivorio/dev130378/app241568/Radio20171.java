/*
 * Shows a radio playlist in a list and drives playback through a bound audio service and a bound
 * cache service. onCreate either asks the playlist manager service to load the saved JSON
 * playlist, when the track arrays are expandable, or builds the playlist straight from resource
 * arrays; manager broadcasts later install it through setupListAdapter. onStart binds the services
 * and registers three receivers that onStop removes again. The playlist field is shared with those
 * receivers and the service, and isPlayingPlaylist, which compares it with the service's playlist,
 * gates most screen updates. Track-info dialogs run background tasks whose results return through
 * loadTrackInfo and fillTrackInfo.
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

public class Radio20171 extends SherlockListActivity implements View.OnClickListener
{
   /**
    * Each receiver is created and registered in onStart only while null and is unregistered and
    * nulled in onStop, so at most one registration of each exists per start/stop cycle.
    */
   private Radio20171$AudioServiceReceiver audioServiceReceiver;
   private Radio20171$SetRingtoneReceiver ringtoneReceiver;
   private Radio20171$PlaylistManagerReceiver playlistManagerReceiver;
   private static ResourceLookup resourceHelper = new ResourceLookup();
   static boolean sEnabled = true;
   private CacheSyncTask2 loaderTask;
   int trackInfoScrollY;
   private View trackInfoView;
   /**
    * Item whose track-info progress dialog (id 3) is pending; saved as GettingTrackInfo, cleared
    * by loadTrackInfo, by a failed asset open and by onDestroy.
    */
   AudioItem pendingItem;
   /**
    * Background task fetching track info; loadTrackInfo drops it and onDestroy cancels it with
    * interruption.
    */
   LoadTask pendingTask;
   /**
    * Compared by hasNewHtml with a live stream's URI to decide whether metadata must be fetched
    * again, and persisted as LastBad7Html; volatile, so a write from one thread is seen by reads
    * on another.
    */
   volatile String lastLoadedHtml;
   /**
    * -1 means not yet resolved; onCreate fills it once from ActionBarHelper and it is reused for
    * theming and the share fallback title.
    */
   int themeStyle = -1;
   CacheMap cacheMap;
   boolean timeHidden = false;
   /**
    * These flags gate both the entries onCreateContextMenu adds and the actions
    * onContextItemSelected runs; only sharing starts enabled, and shareActionEnabled false makes
    * onCreateOptionsMenu remove the share item.
    */
   private boolean ringtoneAllowed = false;
   private boolean notificationAllowed = false;
   private boolean alarmAllowed = false;
   private boolean shareAllowed = true;
   private boolean shareActionEnabled = false;
   private boolean retainingConfig;
   /**
    * Text for the track-info dialog (id 2): filled by fillTrackInfo, shown by onPrepareDialog, and
    * carried across recreation in the saved-state bundle.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   private PlayerType displayMode;
   private Toast toast;
   Playlist playlist;
   /**
    * List scroll state saved in onSaveInstanceState, read in onRestoreInstanceState and applied
    * once in onResume, which then nulls it.
    */
   private Parcelable listState;
   /**
    * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
    * replays the spinner once the item is found.
    */
   private boolean progressPending;
   /**
    * Whether the options menu keeps the refresh item; it follows playlistExpandable when that is
    * computed.
    */
   private boolean needRefreshAction;
   private boolean playlistExpandable;
   AudioService audioService;
   AudioCacheService cacheService;
   boolean serviceBoundFlag;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;   
   /**
    * onStop unbinds the audio service only while isBound is true and then clears both flags;
    * bindRequested keeps onStart and playTrack from issuing a second bind while one is pending.
    */
   boolean isBound;
   private boolean bindRequested;
   /**
    * Created without a looper argument, so it posts to the looper of the thread that constructs
    * the activity; track-info results are delivered through it.
    */
   private final Handler handler;
   private int rotation;
   private MenuItem refreshMenuItem;
   SeekBar seekBar;
   /**
    * Offset between list rows and playlist indexes: added in onListItemClick, onCreateContextMenu
    * and onContextItemSelected, subtracted when scrolling to the current track.
    */
   private int listOffset;
   private ServiceConnection audioConnection;
   private ServiceConnection cacheConnection;
   private TextView trackTitleView;
   TextView currentTimeView;
   private ImageView frostingView;
   /**
    * Started when playback pauses and stopped, with the time view forced visible, when it plays,
    * prepares or stops; it runs a BlinkRunnable.
    */
   ProgressTicker ticker;
   /**
    * Posted on the time view one second ahead by updateNowPlaying while the service is playing.
    */
   Runnable positionUpdater;
   /**
    * When true, the next setupListAdapter with a bound service starts track 0 if the service is
    * idle or stopped on another playlist, then clears it; onCreate sets it false.
    */
   boolean restorePending;
   /**
    * Last text passed to setTrackTitle; the audio receiver compares it with the no_track string
    * and it is saved as StatusText.
    */
   String statusText;
   boolean showingTrackInfo;
   
   /**
    * Only fields are set here; views are looked up lazily later because the layout is set in
    * onCreate, and connections, ticker and updater all capture this activity.
    */
   public Radio20171()
   {
      this.displayMode = PlayerType.STREAM;
      this.toast = null;
      this.isBound = false;
      this.bindRequested = false;
      this.handler = new Handler();
      this.rotation = -1;
      this.audioConnection = new AudioServiceConnection(this);
      this.cacheConnection = new CacheServiceConnection(this);
      this.ticker = new ProgressTicker(new BlinkRunnable(this));
      this.positionUpdater = new ProgressUpdater(this);
   }

   /**
    * Builds the listening_to text for an item: its title followed by the non-empty artist, album
    * and year in parentheses, comma separated, plus the URI when the item asks for it. With no
    * title the URI alone is used, and with no item or no URI an empty string. Example: title
    * "Song", artist "A", no album, year "1999" gives "Song (A, 1999)".
    */
   private String formatItemTitle(AudioItem item)
   {
      String title;
      if(item != null) {
         title = item.getTitle();
         if(title != null && title.length() > 0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist;
            if(artist != null && artist.length() > 0) {
               hasArtist = true;
            } else {
               hasArtist = false;
            }

            boolean hasAlbum;
            if(album != null && album.length() > 0) {
               hasAlbum = true;
            } else {
               hasAlbum = false;
            }

            boolean hasYear;
            if(year != null && year.length() > 0) {
               hasYear = true;
            } else {
               hasYear = false;
            }

            // Parentheses are added only when at least one detail is present, so a bare title
            // stays "Song" rather than "Song ()".
            if(hasArtist || hasAlbum || hasYear) {
               String details = title + " (";
               if(hasArtist) {
                  String withArtist = details + artist;
                  if(hasAlbum) {
                     String withAlbum = withArtist + ", " + album;
                     if(hasYear) {
                        withAlbum = withAlbum + ", " + year;
                     }

                     title = withAlbum;
                  } else if(hasYear) {
                     title = withArtist + ", " + year;
                  } else {
                     title = withArtist;
                  }
               } else if(hasAlbum) {
                  String withAlbum = details + album;
                  if(hasYear) {
                     withAlbum = withAlbum + ", " + year;
                  }

                  title = withAlbum;
               } else if(hasYear) {
                  title = details + year;
               } else {
                  title = details;
               }

               title = title + ")";
            }

            // The URI follows after one space, e.g. "Song (A)" then a space then the item's URI.
            if(item.includeUriInShare()) {
               StringBuilder builder = new StringBuilder();
               if(title.length() > 0) {
                  builder.append(title).append(" ");
               } else {
                  builder.append("");
               }

               builder.append(item.getUri());
               title = builder.toString();
            }
         } else {
            String uri = item.getUri();
            if(uri != null && uri.length() > 0) {
               title = item.getUri();
            } else {
               title = "";
            }
         }
      } else {
         title = "";
      }

      return this.getString(R.string.listening_to, title);
   }

   /**
    * True only for a non-null value that differs from lastLoadedHtml; a null or repeated value
    * lets onPrepareDialog show empty metadata instead of fetching.
    */
   private boolean hasNewHtml(String html) {
      boolean isNew;
      if(html != null && !html.equals(this.lastLoadedHtml)) {
         isNew = true;
      } else {
         isNew = false;
      }

      return isNew;
   }

   /**
    * Checks in order that external storage is mounted, a playlist exists, the position is valid
    * and the item is not a live stream, showing a toast naming the first failure; otherwise it
    * hands item, folder and type to SetRingtoneService. The toast paths call getRingtoneTypeName,
    * which accepts only types 1, 2 and 4.
    */
   private void setRingtone(int position, int type) {
      if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         if(this.playlist != null) {
            AudioItem item;
            if(this.playlist.isValidIndex(position)) {
               item = this.playlist.getItem(position);
            } else {
               item = null;
            }

            if(item != null) {
               if(item.getTrackType().isLiveStream()) {
                  Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
               } else if(this.isNonCellularDevice() || type != 1) {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                  intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", type);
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
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager service to load the saved JSON file, passing maxAgeMillis on
    * unchanged; onCreate and onRestart pass 86400000 (24 hours), or 0 from onCreate while track
    * info is shown or pending. PlaylistManagerReceiver handles the LOADED and NOT_LOADED
    * broadcasts.
    */
   private void loadPlaylist(long maxAgeMillis) {
      Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.action.LOAD", null, this, Radio20171_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20171_playlist.json");
      intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      this.startService(intent);
   }

   /**
    * Creates the adapter on the first call and afterwards swaps the playlist into the existing
    * one, then restores the scroll that savePreferences stored as listIndex and listTop (0 and 0
    * when never saved). A null listView makes the whole call do nothing.
    */
   void setupListAdapter(ListView listView) {
      if(listView != null) {
         if(this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio20171));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(this.playlist);
            }
         }

         SharedPreferences preferences = this.getPreferences(0);
         if(preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            int listTop = preferences.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(listIndex, listTop);
         }

         if(this.restorePending && this.playlist != null && this.audioService != null) {
            boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
            // && binds tighter than ||, so an idle service always starts track 0, while a stopped
            // one does so only when it holds a different playlist.
            if(this.audioService.isIdle() || this.audioService.isStopped() && !samePlaylist) {
               this.playTrack(0);
            }

            this.restorePending = false;
         }
      }

   }

   /**
    * Clears the pending task and item first, so a later onSaveInstanceState stores no
    * GettingTrackInfo, then posts ShowTrackInfoRunnable through the handler; with no handler
    * nothing is shown.
    */
   void loadTrackInfo(AudioItem item, StreamMetadata metadata) {
      this.pendingTask = null;
      this.pendingItem = null;
      if(this.handler != null) {
         this.handler.post(new ShowTrackInfoRunnable(this, item, metadata));
      }

   }

   /**
    * Fills the dialog fields; item must be non-null. Metadata is compared by reference with
    * StreamMetadata.empty(), so only real metadata adds the stream's song title after a blank line
    * and builds the shoutcast text, one line each for status, current and unique listeners, peak,
    * maximum and bitrate. Artist, album and year are always cleared here, so onPrepareDialog hides
    * those rows.
    */
   void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
      if(metadata != null && metadata != StreamMetadata.empty()) {
         String separator = System.getProperty("line.separator");
         if(metadata.getSongTitle().length() > 0) {
            this.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
         } else {
            this.trackInfoTitle = item.getTitle();
         }

         this.trackInfoShoutcast = new StringBuilder()
               .append(metadata.getStatus() != 0
               ? this.getString(R.string.metadata_status_online)
               : this.getString(R.string.metadata_status_offline))
               .append(separator)
               .append(this.getString(R.string.metadata_current_listeners,
               metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
               .append(this.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(separator)
               .append(this.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(separator)
               .append(this.getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
      } else {
         this.trackInfoTitle = item.getTitle();
         this.trackInfoShoutcast = "";
      }

      this.trackInfoArtist = "";
      this.trackInfoAlbum = "";
      this.trackInfoYear = "";
      this.trackInfoDescription = item.getDescription();
   }
   
   /**
    * Applies the mode to the activity's playlist and separately to the service's playlist, which
    * can be a different object, persists it as PLAYLIST_MODE and toasts only a non-empty message,
    * so the options menu's null message changes the mode silently.
    */
   private void setShuffleMode(PlaylistMode mode, String message)
   {
      Playlist servicePlaylist;
      if(this.playlist != null)
      {
         this.playlist.setPlaylistMode(mode);
      }

      if(this.audioService != null) {
         servicePlaylist = this.audioService.getPlaylist();
      } else {
         servicePlaylist = null;
      }

      if(servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(mode);
      }

      SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }
   }
   
   /**
    * The service gets the mode through its own setRepeatMode rather than through its playlist; the
    * saved REPEAT_MODE is what the repeat indicator reads to choose the next mode.
    */
   private void setRepeatMode(RepeatMode mode, String message)
   {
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
    * Shows exactly one of play and pause: pause only when playing and the service holds this
    * activity's playlist. Buttons are looked up lazily so a call arriving before they are cached
    * still finds them.
    */
   void updatePlayPauseButtons(boolean playing) {
      boolean showPause;
      if(playing && this.isPlayingPlaylist()) {
         showPause = true;
      } else {
         showPause = false;
      }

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

   /**
    * True only with a bound cache service and a non-empty URI whose cache path exists as a file.
    */
   boolean isCachedLocally(String uri) {
      return this.cacheService != null && uri != null && uri.length() > 0
            && new File(this.cacheService.getPath(uri)).exists();
   }

   /**
    * Selects the position on the local playlist, pushes that playlist to the service, turns off
    * auto-resume and starts the service's play action with the index. The item is read from the
    * list adapter, so the adapter must already be set. If the service is not bound yet, the same
    * intent is used to bind; otherwise the now-playing display is refreshed.
    */
   void playTrack(int position) {
      if(this.playlist != null) {
         this.playlist.setCurrentIndex(position);
      }

      AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
      if(item != null && this.audioService != null) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.notifyPlaylistChanged();
         this.audioService.setAutoResume(false);
         Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", position);
         this.startService(intent);
         // Dropping the cached title view makes updateNowPlaying call setTrackTitle with the
         // service's text, since it sets the title only while the view is null.
         this.trackTitleView = null;
         if(!isBound) {
        	 this.bindRequested = true;
        	 bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
         } else {
        	 this.updateNowPlaying();
         }
      }

   }

   // Hands the given playlist to the audio service, keeping the service's current track selected.
   void syncServicePlaylist(Playlist newPlaylist) {
      if(this.audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = this.audioService.getPlaylist();
         if(servicePlaylist != null) {
            // Nothing is re-indexed when the service already holds this exact playlist object; a
            // service playlist that is not the same list as the new one makes the method return
            // without touching the service.
            if(!servicePlaylist.isIdentical(this.playlist)) {
               if(!servicePlaylist.isSameAs(newPlaylist)) {
                  return;
               }

               int index = servicePlaylist.getCurrentIndex();
               // The service playlist's index is kept while it still points at the service's
               // current item; otherwise the current item is searched in the new playlist by
               // equality, then by URI, e.g. a current track moved from index 2 to 5 gives 5, and
               // an absent one gives -1.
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

               // -1 or an out-of-range index leaves the new playlist's own current index
               // unchanged.
               if(newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }

            // The playback state is copied whenever the service had a playlist, so the new list
            // reports the service's real state.
            newPlaylist.setPlaybackState(this.audioService.getState());
         }

         this.audioService.setPlaylist(newPlaylist);
         this.audioService.notifyPlaylistChanged();
      }
   }

   /**
    * One Toast is created lazily and reused, so a new message replaces the text shown instead of
    * creating another toast; null or empty messages are ignored.
    */
   private void showToast(String message) {
      if(message != null && message.length() > 0) {
         if(this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if(this.toast != null) {
            this.toast.setText(message);
            this.toast.show();
         }
      }

   }

   void setTimeText(String text) {
      if(this.currentTimeView == null) {
         this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
      }

      if(this.currentTimeView != null) {
         this.currentTimeView.setText(text);
      }

   }

   /**
    * Maps 1, 2 and 4, the only types setRingtone is called with, to display names; any other value
    * throws IllegalArgumentException.
    */
   private String getRingtoneTypeName(int type) {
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

   /**
    * statusText is updated even when the title view cannot be found, so the text is still saved in
    * onSaveInstanceState and seen by the receivers.
    */
   final void setTrackTitle(String text) {
      this.statusText = text;
      if(this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }

      if(this.trackTitleView != null) {
         this.trackTitleView.setText(text);
      }

   }

   /**
    * Builds a playlist for the resource source without tracks set, publishes it through the
    * manager's static current playlist, and asks the manager service to expand it from the four
    * track resource arrays and save it to the JSON file. The spinner stays until PLAYLIST_EXPANDED
    * or an ERROR_EXPANDING status hides it. If the builder returns null, a toast appears and the
    * list is set up with the existing playlist.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio20171_PlaylistManager.class);
      Playlist expanded = (new PlaylistBuilder(this)).setSource("Radio20171/radio_playlist_241568_130378_20171").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.currentShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
      if(expanded != null) {
         Radio20171_PlaylistManager.setCurrentPlaylist(expanded);
         intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio20171_track_files);
         intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio20171_track_titles);
         intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio20171_track_descriptions);
         intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio20171_track_types);
         intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20171_playlist.json");
         intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(intent);
         this.showRefreshProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         this.setupListAdapter(this.getListView());
      }

   }

   /**
    * Prefers the local playlist's mode, then the service's, and falls back to SEQUENTIAL.
    */
   final PlaylistMode currentShuffleMode() {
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

   /**
    * Records the first visible row and its pixel offset so setupListAdapter can restore the scroll
    * with setSelectionFromTop, plus the playlist's playback state and current index when there is
    * a playlist.
    */
   private void savePreferences() {
      int firstVisible = this.getListView().getFirstVisiblePosition();
      View firstChild = this.getListView().getChildAt(0);
      int top;
      // An empty list has no child, so the offset falls back to 0.
      if(firstChild == null) {
         top = 0;
      } else {
         top = firstChild.getTop();
      }

      SharedPreferences preferences = this.getPreferences(0);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putInt("listIndex", firstVisible);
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
    * The shared test behind most screen updates: true only when the service is bound and its
    * playlist isSameAs this activity's playlist; a null local playlist always gives false.
    */
   final boolean isPlayingPlaylist() {
      boolean playing;
      if(this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist())) {
         playing = true;
      } else {
         playing = false;
      }

      return playing;
   }

   /**
    * Returns true when no TelephonyManager is available or its phone type is anything other than
    * 0.
    */
   private boolean isNonCellularDevice() {
      TelephonyManager telephony = (TelephonyManager)this.getSystemService("phone");
      return telephony == null || telephony.getPhoneType() != 0;
   }

   /**
    * Prefers the service's now-playing text, unless empty or the no_track placeholder, wrapped in
    * listening_to, with the current item's URI appended after a space when the item allows it.
    * Without a current track in the service it uses the local playlist's current item; a
    * still-empty text becomes listening_to with the app title.
    */
   private Intent createShareIntent() {
      String text = "";
      String shareText;
      if(this.audioService != null && this.audioService.hasCurrentTrack()) {
         String nowPlaying = this.audioService.getNowPlayingText();
         if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
            text = this.getString(R.string.listening_to, nowPlaying);
         }

         AudioItem item = this.audioService.getCurrentItem();
         if(item != null && item.includeUriInShare()) {
            if(text.length() > 0) {
               text = text + " ";
            }

            text = text + item.getUri();
         }
      } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
         text = this.formatItemTitle(this.playlist.getCurrentItem());
      }

      if(text.length() == 0) {
         shareText = this.getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeStyle));
      } else {
         shareText = text;
      }

      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", shareText);
      return intent;
   }

   /**
    * Swaps the refresh item's action view for an indeterminate spinner; if the menu is not built
    * yet, progressPending defers this to onCreateOptionsMenu.
    */
   private void showRefreshProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.progressPending = false;
      } else {
         this.progressPending = true;
      }

   }

   /**
    * Always clears progressPending, so a spinner requested before the menu existed is not shown
    * later.
    */
   final void hideRefreshProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(null);
      }

      this.progressPending = false;
   }

   /**
    * Does nothing unless the service holds this playlist. Shows the service position through
    * TimeFormatter, or 0:00 for -1 or no current track, schedules positionUpdater one second later
    * while playing, and syncs the play/pause buttons.
    */
   final void updateNowPlaying() {
      if(this.audioService != null && this.isPlayingPlaylist()) {
         if(this.audioService.hasCurrentTrack()) {
            // The title is set only when the cached view was dropped (by playTrack or onStop), so
            // a title already set by a receiver is not overwritten.
            if(this.trackTitleView == null) {
               this.setTrackTitle(this.audioService.getNowPlayingText());
            }

            int position = this.audioService.getPosition();
            if(position != -1) {
               this.setTimeText(TimeFormatter.format(position));
            } else {
               this.setTimeText("0:00");
            }

            if(this.audioService.isPlaying() && this.currentTimeView != null) {
               this.currentTimeView.postDelayed(this.positionUpdater, 1000L);

            }
         } else {
            this.setTimeText("0:00");
         }

         this.updatePlayPauseButtons(this.audioService.isPlaying());
      }

   }

   /**
    * The manager reads the playlist from its static current playlist, so it is published there
    * before the SAVE intent, which carries only the filename.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.action.SAVE", null, this, Radio20171_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio20171_playlist.json");
      Radio20171_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(intent);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // LifecycleHelper sees the back press before the activity finishes through super.
      LifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(View view) {
      if(view != null) {
         int viewId = view.getId();
         // Play pushes the local playlist to the service and plays its current index, or 0 without
         // a playlist; the player type extra 3 matches the one onStart binds with.
         if(viewId == R.id.play) {
            if(this.audioService != null) {
               this.audioService.setPlaylist(this.playlist);
               this.audioService.notifyPlaylistChanged();
               Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               int trackIndex = 0;
               if(this.playlist != null) {
                  trackIndex = this.playlist.getCurrentIndex();
               }

               playIntent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", trackIndex);
               playIntent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
               this.startService(playIntent);
            }
         } else if(viewId == R.id.pause) {
            if(this.audioService != null) {
               Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
               this.startService(pauseIntent);
            }
         } else if(viewId == R.id.stop) {
            if(this.audioService != null) {
               Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
               this.startService(stopIntent);
            }
         } else if(viewId == R.id.prev) {
            // When the service plays another playlist, previous and next only move the local
            // selection and redraw the list; nothing starts playing.
            if(this.isPlayingPlaylist()) {
               Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
               this.startService(prevIntent);
            } else if(this.playlist != null) {
               this.playlist.previous();
               BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(viewId == R.id.next) {
            if(this.isPlayingPlaylist()) {
               Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
               this.startService(nextIntent);
            } else if(this.playlist != null) {
               this.playlist.next(AdvanceReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(viewId == R.id.indicator_shuffle_box) {
            // Toggles between SEQUENTIAL and SHUFFLE and toasts the new state; any mode other than
            // SEQUENTIAL counts as on.
            if(this.currentShuffleMode() == PlaylistMode.SEQUENTIAL) {
               this.setShuffleMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
               this.setShuffleMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
         } else if(viewId == R.id.indicator_repeat_box) {
            // repeatMode is read from the saved REPEAT_MODE, so each tap moves to the next mode.
            SharedPreferences repeatPreferences = this.getSharedPreferences("com.mivorio.dev130378.app241568.AudioActivity", 0);
            RepeatMode repeatMode = RepeatMode.valueOf(repeatPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; RepeatMode.valueOf throws
            // IllegalArgumentException if the stored name is no constant.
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

   /**
    * Group ids choose the action: 1 to 3 set ringtone, notification or alarm with types 1, 2 and
    * 4; 4 shares; 11 to 19 act on downloads, cache and playback; 6 opens the track-info progress
    * dialog (id 3). Every listed group returns true even when its guard skipped the action;
    * unknown groups and item id -1 go to super.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem menuItem) {
      boolean handled = false;
      int itemId = menuItem.getItemId();
      if(itemId != -1) {
         // Item ids are raw list rows, set in onCreateContextMenu, so adding listOffset gives the
         // playlist index; with offset 0, row 3 acts on track 3.
         int position = itemId + this.listOffset;
         switch(menuItem.getGroupId()) {
         case 1:
            if(this.ringtoneAllowed) {
               this.setRingtone(position, 1);
            }
            break;
         case 2:
            if(this.notificationAllowed) {
               this.setRingtone(position, 2);
            }
            break;
         case 3:
            if(this.alarmAllowed) {
               this.setRingtone(position, 4);
            }
            break;
         case 4:
            if(this.shareAllowed) {
               Intent shareIntent = null;
               if(this.playlist != null) {
                  AudioItem item = this.playlist.getItem(position);
                  Intent intent;
                  if(item != null) {
                     String title = this.formatItemTitle(item);
                     String shareText;
                     // title comes from formatItemTitle; only an empty result falls back to
                     // listening_to with the app title.
                     if(title.length() == 0) {
                        shareText = this.getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeStyle));
                     } else {
                        shareText = title;
                     }

                     intent = new Intent("android.intent.action.SEND");
                     intent.setType("text/plain");
                     intent.putExtra("android.intent.extra.TEXT", shareText);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     intent = null;
                  }

                  shareIntent = intent;
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }

               if(shareIntent != null) {
                  this.startActivity(shareIntent);
               }
            }
            break;
         case 13:
            if(this.playlist != null && this.cacheService != null) {
               AudioItem item = this.playlist.getItem(position);
               if(item != null) {
                  this.cacheService.cancelDownload(item.getUri());
               }
            }
            break;
         case 14:
            this.playTrack(position);
            break;
         case 15:
            this.playTrack(position);
            break;
         // Pause (16), stop (17) and reset (18) touch the service only when this playlist is the
         // service's and the row is its current track.
         case 16:
            if(this.audioService != null && this.playlist != null) {
               if(this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                  handled = true;
               } else {
                  handled = false;
               }

               if(handled) {
                  this.audioService.notifyPlaylistChanged();
                  this.audioService.setAutoResume(false);
                  Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                  this.startService(pauseIntent);
               }
            }
            break;
         case 17:
            if(this.audioService != null && this.playlist != null) {
               if(this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                  handled = true;
               } else {
                  handled = false;
               }

               if(handled) {
                  this.audioService.notifyPlaylistChanged();
                  this.audioService.setAutoResume(false);
                  this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
               }
            }
            break;
         case 18:
            if(this.audioService != null && this.playlist != null) {
               if(this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                  handled = true;
               } else {
                  handled = false;
               }

               if(handled) {
                  this.audioService.notifyPlaylistChanged();
                  this.audioService.setAutoResume(false);
                  // Resetting the current track clears the service's saved position and the
                  // cache's progress; for any other track only the cache progress is set to 0.
                  this.audioService.clearPosition();
                  if(this.cacheService != null) {
                     this.cacheService.setProgress(this.playlist.getUri(position), 0);
                  }
                  handled = true;
               } else if(this.cacheService != null) {
                  this.cacheService.setProgress(this.playlist.getUri(position), 0);
                  handled = true;
               }

               if(handled) {
                  BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                  if(adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         case 19:
            if(this.playlist != null) {
               AudioItem item = this.playlist.getItem(position);
               if(item != null) {
                  if(this.cacheService != null) {
                     this.cacheService.deleteCache(item.getUri());
                  } else {
                     // Without a bound cache service the delete goes out as an intent that starts
                     // AudioCacheService with the item's URI.
                     Intent deleteIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                     deleteIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", item.getUri());
                     this.startService(deleteIntent);
                  }
               }
            }
            break;
         case 11:
            if(this.playlist != null) {
               AudioItem item = this.playlist.getItem(position);
               // Downloads are offered only for cacheable items that are not live streams; group
               // 11 asks for autoplay and 12 does not, both through the bound service or, if
               // unbound, a DOWNLOAD intent.
               if(item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                  if(this.cacheService != null) {
                     this.cacheService.startDownload(item.getUri(), false, true);
                  } else {
                     Intent downloadIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     downloadIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", item.getUri());
                     downloadIntent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
                     this.startService(downloadIntent);
                  }
               }
            }
            break;
         case 12:
            if(this.playlist != null) {
               AudioItem item = this.playlist.getItem(position);
               if(item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                  if(this.cacheService != null) {
                     this.cacheService.startDownload(item.getUri(), false, false);
                  } else {
                     Intent downloadIntent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     downloadIntent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", item.getUri());
                     downloadIntent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
                     this.startService(downloadIntent);
                  }
               }
            }
            break;
         case 6:
            if(this.playlist != null) {
               AudioItem item = this.playlist.getItem(position);
               if(item != null) {
                  item.getTrackType().isLiveStream();
                  // pendingItem must be set before showDialog(3), because onPrepareDialog reads it
                  // to start the fetch.
                  this.pendingItem = item;
                  this.showDialog(3);
               }
            }
            break;
         default:
            return super.onContextItemSelected(menuItem);
         }

         handled = true;
      } else {
         handled = super.onContextItemSelected(menuItem);
      }

      return handled;
   }

   @Override
   public void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      this.setContentView(R.layout.audio_list);
      // Playback controls are inflated into the stub; if inflation yields nothing the stub is
      // hidden.
      ViewStub controlsStub = (ViewStub)this.findViewById(R.id.music_controls);
      if(controlsStub != null) {
         controlsStub.setLayoutResource(R.layout.radio_controls);
         controlsStub.setInflatedId(-1);
         View controls = controlsStub.inflate();
         if(controls == null) {
            controlsStub.setVisibility(View.GONE);
         } else {
            TextView titleView = (TextView)controls.findViewById(R.id.track_title);
            if(titleView != null) {
               // ColorParser.parse may throw IllegalArgumentException; the title then keeps its
               // layout color.
               try {
            	  titleView.setTextColor(ColorParser.parse("#bebebe"));
               } catch (IllegalArgumentException e) {
               }
            }

         }
      }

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

      // Only the first resolution is kept, since -1 marks an unset theme.
      if(this.themeStyle == -1) {
         this.themeStyle = ActionBarHelper.getThemeId(this);
      }

      ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         ActionBarHelper.setupHomeButton(actionBar, false, resourceHelper.lookup(this, "button_grid"));
         ActionBarHelper.applyTheme(this, actionBar, this.themeStyle);
      }

      ListView listView = this.getListView();
      this.registerForContextMenu(listView);
      View frosting = this.findViewById(R.id.background_frosting);
      if(frosting != null) {
         frosting.setBackgroundColor(2134061875);
      }

      boolean trackInfoPending;
      if(savedState != null) {
         // A restored pending item also counts as pending track info, which later makes
         // loadPlaylist use a max age of 0.
         trackInfoPending = showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
         lastLoadedHtml = savedState.getString("LastBad7Html");
         String message = "got mLastBad7Html: " + lastLoadedHtml;
         pendingItem = (AudioItem)savedState.getParcelable("GettingTrackInfo");
         if(pendingItem != null) {
            trackInfoPending = true;
         }

         
         trackInfoTitle = savedState.getString("TrackInfoTitle");
         trackInfoAlbum = savedState.getString("TrackInfoAlbum");
         trackInfoArtist = savedState.getString("TrackInfoArtist");
         trackInfoYear = savedState.getString("TrackInfoYear");
         trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedState.getString("TrackInfoDescription");
         trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
         statusText = savedState.getString("StatusText");
         if(this.statusText != null) {
            this.setTrackTitle(this.statusText);
         }

         progressPending = savedState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
      } else {
         trackInfoPending = false;
      }

      restorePending = false;
      // Unless the manager is already busy, an expandable track list is loaded from the saved JSON
      // with a 24-hour (86400000 ms) max age, or 0 while track info is shown or pending; a
      // non-expandable one is built from the resource arrays and shown at once.
      if(!Radio20171_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist.isExpandable(this, R.array.Radio20171_track_types, R.array.Radio20171_track_files);
         if(playlistExpandable) {
            needRefreshAction = true;
            long maxAge;
            if(!showingTrackInfo && !trackInfoPending) {
               maxAge = 86400000L;
            } else {
               maxAge = 0L;
            }

            this.loadPlaylist(maxAge);
         } else {
            this.playlist = (new PlaylistBuilder(this)).setSource("Radio20171/radio_playlist_241568_130378_20171").setTracks(this, R.array.Radio20171_track_files, R.array.Radio20171_track_titles, R.array.Radio20171_track_descriptions, R.array.Radio20171_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.currentShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
            this.setupListAdapter(listView);
         }
      } else {
    	  boolean expandable;
         // While the manager is busy, only a fresh start recomputes expandability, because a
         // restored bundle already carries it; the spinner is shown if the manager is expanding.
         if(savedState == null) {
        	 expandable = Playlist.isExpandable(this, R.array.Radio20171_track_types, R.array.Radio20171_track_files);
            playlistExpandable = expandable;
            needRefreshAction = expandable;
         }

         if(Radio20171_PlaylistManager.isExpanding(this)) {
            this.showRefreshProgress();
         }
      }

      this.setVolumeControlStream(3);
      LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
      ScreenHelper.showEulaIfNeeded(this);
      // rotation stays -1 when no default display is returned.
      Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
      if(display != null) {
         this.rotation = display.getRotation();
      }

   }

   /**
    * Entries are added only for a valid playlist index and use the raw list row as item id, which
    * onContextItemSelected shifts by listOffset. The ringtone entry also needs
    * isNonCellularDevice, and a null item gets the generic header and no track-info entry.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int position = info.position + this.listOffset;
      if(this.playlist != null && this.playlist.isValidIndex(position)) {
         AudioItem item = this.playlist.getItem(position);
         if(item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if(ringtoneAllowed && isNonCellularDevice()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }

         if(notificationAllowed) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }

         if(alarmAllowed) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if(shareAllowed) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }

   }

   /**
    * Id 0 is the about dialog; 2 is the track-info alert whose view is kept in trackInfoView for
    * onPrepareDialog and onSaveInstanceState; 3 is an indeterminate progress dialog cancelled
    * through CancelTaskListener; 1 and other ids go to super.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch(id) {
      case 0:
         dialog = AboutDialog.createAboutDialog(this);
         break;
      case 1:
      default:
         dialog = super.onCreateDialog(id);
         break;
      case 2:
         LayoutInflater inflater = LayoutInflater.from(this);
         this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
         dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DismissClickListener(this)).setOnCancelListener(new DismissCancelListener(this)).create();
         break;
      case 3:
         ProgressDialog progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         progressDialog.setMessage(this.getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new CancelTaskListener(this));
      }

      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);
      // The share item is kept only when shareActionEnabled; its provider gets a share intent
      // built at menu creation time.
      if(shareActionEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if(shareItem != null) {
            ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
            if(provider != null) {
               provider.setShareHistoryFileName("share_history.xml");
               provider.setShareIntent(createShareIntent());
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);
      // refreshMenuItem is kept only with needRefreshAction, and a null item makes
      // showRefreshProgress defer through progressPending.
      if(needRefreshAction) {
         this.refreshMenuItem = menu.findItem(R.id.refresh);
         if(progressPending) {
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
      // The pending track-info task is cancelled with interruption, and the service reference is
      // dropped, so later calls see no service.
      if(this.pendingTask != null) {
         this.pendingTask.cancel(true);
         this.pendingTask = null;
      }

      this.pendingItem = null;
      this.audioService = null;
      // Drawables are cleared from the frosting view before it is released.
      if(this.frostingView != null) {
         this.frostingView.setImageDrawable(null);
         this.frostingView.setBackgroundDrawable(null);
         this.frostingView = null;
      }

   }

   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id) {
      int trackIndex = position + this.listOffset;
      // A negative playlist index, possible only with a negative offset, starts nothing.
      if(trackIndex >= 0) {
         this.playTrack(trackIndex);
      }

      super.onListItemClick(listView, view, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem) {
      boolean handled;
      switch(menuItem.getItemId()) {
      case R.id.stop:
         if(this.audioService != null) {
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
         }
         handled = true;
         break;
      case R.id.refresh:
         this.savePreferences();
         this.expandPlaylist();
         handled = true;
         break;
      case R.id.share:
         this.startActivity(this.createShareIntent());
         handled = true;
         break;
      // The shuffle items report false even after changing the mode, so ActionBarHelper and super
      // still see them; repeat items count as handled only when a playlist exists.
      case R.id.shuffle_mode_on:
         this.setShuffleMode(PlaylistMode.SHUFFLE, null);
         handled = false;
         break;
      case R.id.shuffle_mode_off:
         this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
         handled = false;
         break;
      case R.id.repeat_mode_off:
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
      // Scrolls to the current track, or shows the "no current track" toast when there is none.
      case R.id.goto_current_track:
         if(this.playlist != null) {
            int current = this.playlist.getCurrentIndex();
            if(this.playlist.isValidIndex(current)) {
               // Subtracting listOffset turns the playlist index back into a list row.
               this.getListView().setSelection(current - this.listOffset);
               handled = true;
               break;
            }
         }

         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         handled = true;
         break;
      default:
         handled = false;
      }

      boolean result;
      // The result is true when this switch, ActionBarHelper or super handled the item; evaluation
      // stops at the first that did.
      if(!handled && !ActionBarHelper.handleMenuItem(this, menuItem) && !super.onOptionsItemSelected(menuItem)) {
    	  result = false;
      } else {
    	  result = true;
      }

      return result;
   }

   @Override
   protected void onPause() {
      LifecycleHelper.onPause(this);
      super.onPause();
      // The list position and playback state are written on every pause, so setupListAdapter can
      // restore them later.
      this.savePreferences();
      this.retainingConfig = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // Dialog 2 shows each optional section (artist, album, year, shoutcast, description) with
      // heading, divider and text only when its string is non-empty; otherwise all three are GONE.
      if(id == 2) {
         if(this.showingTrackInfo && this.trackInfoView != null) {
            TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if(titleText != null) {
               if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  titleText.setText(this.trackInfoTitle);
               } else {
                  // An empty title is replaced by the track_has_no_title string rather than left
                  // blank.
                  titleText.setText(this.getString(R.string.track_has_no_title));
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
            TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if(this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
               if(heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if(line != null) {
                  line.setVisibility(View.GONE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }
            } else {
               if(heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }

               if(line != null) {
                  line.setVisibility(View.VISIBLE);
               }

               if(descriptionText != null) {
                  descriptionText.setText(this.trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  // The scroll position is applied in a posted runnable, after the dialog content
                  // has been laid out.
                  ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if(scrollView != null) {
                     scrollView.post(new ScrollToRunnable(this, scrollView));
                  }
               }
            }
         }
      } else if(id == 3) {
         // Dialog 3 starts the fetch for pendingItem: live streams fetch metadata only when
         // hasNewHtml says the URI is new, asset tracks read the file descriptor, and other tracks
         // load from their URI; a null item posts the error runnable.
         AudioItem item = this.pendingItem;
         if(item != null) {
            if(item.getTrackType().isLiveStream()) {
               if(this.hasNewHtml(item.getUri())) {
                  this.pendingItem = item;
                  PlaybackListener listener = new PlaybackListener(this, item);
                  MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                  this.pendingTask = fetchTask;
                  fetchTask.execute(new String[]{item.getUri()});
               } else {
                  this.loadTrackInfo(item, StreamMetadata.empty());
               }
            } else {
               this.pendingItem = item;
               DetailsCallbackHandler callback = new DetailsCallbackHandler(this, item);
               if(item.isAsset()) {
                  MetadataExtractTask assetTask = new MetadataExtractTask(callback);
                  this.pendingTask = assetTask;
                  try {
                     String fileName = item.getUri();
                     String folder = this.playlist != null ? this.playlist.getFolder() : null;
                     // Asset path joins folder and file, e.g. folder "music" and URI "a.mp3" give
                     // "music/a.mp3"; a null or empty folder gives "a.mp3".
                     String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                     assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                  } catch (IOException e) {
                     e.printStackTrace();
                     // On an open failure the pending state is cleared before posting
                     // ShowLoadingRunnable, so no stale GettingTrackInfo is saved.
                     this.pendingTask = null;
                     this.pendingItem = null;
                     if(this.handler != null) {
                        this.handler.post(new ShowLoadingRunnable(this, item));
                     }
                  }
               } else {
                  UrlLoadTask urlTask = new UrlLoadTask(callback);
                  this.pendingTask = urlTask;
                  urlTask.execute(new String[]{item.getUri()});
               }
            }
         } else if(this.handler != null) {
            this.handler.post(new ShowTrackInfoErrorRunnable(this));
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
      // Only expandable playlists are refreshed: status EXPANDED re-expands, SAVED reloads with
      // the 24-hour max age, and any other status does nothing.
      if(this.playlistExpandable) {
         LifecycleHelper.onRestart();
         PlaylistStatus status = Radio20171_PlaylistManager.getStatus(this);
         if(status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if(status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
         }
      }

   }

   @Override
   protected void onRestoreInstanceState(Bundle state) {
      super.onRestoreInstanceState(state);
      // Kept until onResume, which applies it to the list once and then clears it.
      this.listState = state.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      if(this.listState != null) {
         this.getListView().onRestoreInstanceState(this.listState);
         this.listState = null;
      }

      LifecycleHelper.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks that state is being retained across a configuration change; onPause resets the flag.
      this.retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle state) {
      super.onSaveInstanceState(state);
      // Keys written here mirror the ones onCreate reads back, so a rename must change both
      // places.
      this.listState = this.getListView().onSaveInstanceState();
      state.putParcelable("listState", this.listState);
      if(this.pendingItem != null) {
         state.putParcelable("GettingTrackInfo", this.pendingItem);
      }

      state.putString("LastBad7Html", this.lastLoadedHtml);
      state.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      // The dialog's scroll offset is saved only while track info is shown and its view exists;
      // otherwise the last stored value is not written.
      if(this.showingTrackInfo && this.trackInfoView != null) {
         View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
         if(scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            state.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }

      state.putString("TrackInfoTitle", this.trackInfoTitle);
      state.putString("TrackInfoAlbum", this.trackInfoAlbum);
      state.putString("TrackInfoArtist", this.trackInfoArtist);
      state.putString("TrackInfoYear", this.trackInfoYear);
      state.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      state.putString("TrackInfoDescription", this.trackInfoDescription);
      state.putBoolean("StartProgressWhenActionReady", this.progressPending);
      state.putBoolean("NeedRefreshAction", this.needRefreshAction);
      state.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      state.putString("StatusText", this.statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();
      LifecycleHelper.onStart(this);
      ActionBarHelper.refreshTheme(this.getSupportActionBar(), this.themeStyle);
      this.displayMode = PodcastPreferences.getDefaultPlayMode(this);
      // The audio service is bound only once per start cycle, while the cache service is bound on
      // every start and unbound in every onStop.
      if(!this.isBound && !this.bindRequested) {
         this.bindRequested = true;
         Intent startIntent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this, AudioService.class);
         startIntent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
         this.bindService(startIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
      }
      this.bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);

      // Each receiver is registered with a DEFAULT category filter listing exactly the actions it
      // handles.
      if(this.audioServiceReceiver == null) {
         IntentFilter audioFilter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
         audioFilter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
         audioFilter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
         audioFilter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
         audioFilter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
         audioFilter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Radio20171$AudioServiceReceiver(this);
         if(this.audioServiceReceiver != null) {
            this.registerReceiver(this.audioServiceReceiver, audioFilter);
         }
      }

      if(this.ringtoneReceiver == null) {
         IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
         ringtoneFilter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
         ringtoneFilter.addCategory("android.intent.category.DEFAULT");
         this.ringtoneReceiver = new Radio20171$SetRingtoneReceiver(this);
         if(this.ringtoneReceiver != null) {
            this.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
         }
      }

      if(this.playlistManagerReceiver == null) {
         IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.broadcast.PLAYLIST_LOADED");
         playlistFilter.addAction("com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         playlistFilter.addAction("com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.broadcast.PLAYLIST_SAVED");
         playlistFilter.addAction("com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         playlistFilter.addAction("com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.broadcast.ERROR");
         playlistFilter.addCategory("android.intent.category.DEFAULT");
         this.playlistManagerReceiver = new Radio20171$PlaylistManagerReceiver(this);
         if(this.playlistManagerReceiver != null) {
            this.registerReceiver(this.playlistManagerReceiver, playlistFilter);
         }
      }

      // Runs last so an already bound service's state is shown; it does nothing while audioService
      // is null.
      this.updateNowPlaying();
   }

   @Override
   protected void onStop() {
      super.onStop();
      // An expandable playlist is saved unless the manager is already saving or expanding.
      if(this.playlistExpandable && !Radio20171_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }

      if(this.loaderTask != null) {
         this.loaderTask.cancel(true);
         this.loaderTask = null;
      }

      // The cache connection is unbound unconditionally, matching the bind in every onStart; the
      // audio connection only while bound.
      this.unbindService(this.cacheConnection);
      if(this.isBound) {
         this.unbindService(this.audioConnection);
         this.isBound = false;
         this.bindRequested = false;
      }

      if(this.audioServiceReceiver != null) {
         this.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }

      if(this.ringtoneReceiver != null) {
         this.unregisterReceiver(this.ringtoneReceiver);
         this.ringtoneReceiver = null;
      }

      if(this.playlistManagerReceiver != null) {
         this.unregisterReceiver(this.playlistManagerReceiver);
         this.playlistManagerReceiver = null;
      }

      // Cached views are dropped so they are looked up again after restart, and the spinner is
      // hidden so it does not persist.
      this.trackTitleView = null;
      this.seekBar = null;
      this.hideRefreshProgress();
      LifecycleHelper.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
   }
}
