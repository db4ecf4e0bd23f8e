/*
 * Activity that lists the radio playlist, plays it through a bound AudioService, caches items
 * through a bound AudioCacheService, and mirrors the service's state on its controls. onStart
 * binds both services and registers three broadcast receivers, which call back into
 * package-visible fields and methods here; onStop undoes both. The playlist is either built
 * straight from resource arrays or, when expandable, loaded or expanded by
 * Radio72167_PlaylistManager, whose broadcasts then install it. List clicks, buttons and menus
 * become service intents carrying a track index, while the track info dialog loads metadata on
 * background tasks that report back through publishTrackInfo.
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

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.io.IOException;

/**
 * Activity showing a radio playlist together with its playback controls.
 */
public class Radio72167 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * -1 means the theme is not yet resolved; onCreate asks ActionBarHelper for it only while the
	 * value is still -1.
	 */
	int actionBarTheme = -1;
	/**
	 * Replaced in onStart by the default play mode read from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private static boolean loggingEnabled = true;
	private static ResourceLookup resourceLookup = new ResourceLookup();
	private android.widget.Toast toast = null;

	private TextView trackTitleView;
	/**
	 * binding is raised before each bindService call for the player and cleared together with
	 * bound in onStop; onStart binds only when neither flag is set, so a bind already in flight is
	 * not repeated.
	 */
	boolean bound = false;
	private boolean binding = false;

	private static final int ABOUT_DIALOG = 0;
	/**
	 * Added to list positions to get playlist indexes; nothing in this class changes it from 0, so
	 * list positions and playlist indexes currently coincide.
	 */
	private int listOffset;
	/**
	 * Feature switches read by the context and options menus; ringtone, notification, alarm and
	 * the share menu start off and item sharing starts on, and no method in this class changes
	 * them.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	boolean timeHidden = false;

	private static final int DOWNLOADING_DIALOG = 3;
	private static final int TRACKINFO_DIALOG = 2;

	/**
	 * Delay in milliseconds before the position refresh that updateNowPlaying schedules while
	 * playing.
	 */
	private static final int PROGRESS_REFRESH_MILLISECS = 1000;
	Playlist playlist;
	CacheMap cacheMap;
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	/**
	 * Started by the receivers when playback pauses and stopped on play, stop or prepare; its task
	 * is given this activity.
	 */
	ProgressTicker ticker = new ProgressTicker(new RadioBlinkTask(this));
	private int lastRotation = -1;
	private ServiceConnection playerConnection = new RadioPlayerConnection(this);
	private ServiceConnection cacheConnection = new RadioCacheConnection(this);
	TextView timeCurrentView;
	private View trackInfoView;

	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private Radio72167$AudioServiceReceiver audioServiceReceiver;
	private Radio72167$SetRingtoneReceiver setRingtoneReceiver;
	private Radio72167$PlaylistManagerReceiver playlistManagerReceiver;
	

	/**
	 * Scroll state of the list, held from onRestoreInstanceState until onResume applies it and
	 * clears it.
	 */
	private Parcelable listState;
	private com.actionbarsherlock.view.MenuItem refreshMenuItem;
	/**
	 * Set when the refresh spinner is asked for before the refresh menu item exists;
	 * onCreateOptionsMenu shows the spinner once the item is created, and the flag survives
	 * recreation through the saved state.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; true only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	private boolean retainingInstance;
	private boolean playlistExpandable;
	private RadioCacheSyncTaskAlt cacheSyncTask;
	private ImageView albumArt;
	/**
	 * Cleared in onCreate; while true, the next refreshList that finds an idle service starts
	 * track 0 and clears it again.
	 */
	boolean needsSync;

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	/**
	 * <p>
	 * Called when the Activity may need to inflate its Dialogs.
	 * </p>
	 * <p/>
	 * <p>
	 * This method is overridden to inflate the "track info" Dialog that is used
	 * to show the user details about the current track they are playing. It is
	 * also used to inflate the Dialog shown while the track details are being
	 * loaded.
	 * </p>
	 * 
	 * @param id
	 *            the id of the Dialog to inflate
	 * 
	 * @return the requested Dialog
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case TRACKINFO_DIALOG:
            // The inflated view is kept in trackInfoView so that onPrepareDialog and
            // onSaveInstanceState can reach its child views; the managed dialog is built once and
            // re-prepared every time it is shown.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new RadioDialogOkListenerAlt(this))
                    .setOnCancelListener(new RadioCancelListenerAlt(this)).create();
            break;

        case DOWNLOADING_DIALOG:
            // Indeterminate spinner shown while metadata loads; onPrepareDialog starts the actual
            // load, and cancelling is handled by RadioDownloadCancelListenerAlt.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new RadioDownloadCancelListenerAlt(this));
            dialog = progressDialog;
            break;

        case ABOUT_DIALOG:
            // Unknown ids fall through to the superclass, which returns null for ids it does not
            // manage.
            dialog = AboutDialog.createAboutDialog(this);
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
        if (id == TRACKINFO_DIALOG) {
            // Fields are filled only while showingTrackInfo is set; onCreate restores that flag
            // from the saved state.
            if (showingTrackInfo) {
                if (trackInfoView != null) {

                    TextView titleView = null;
                    titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    // A missing or empty title shows the "track has no title" string rather than a
                    // blank line.
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // Each optional section (artist, album, year, stream status, description)
                    // shows its heading, rule and text together when its string is non-empty and
                    // hides all three with GONE otherwise, so no empty heading is left behind.
                    View subheadView = trackInfoView.findViewById(R.id.artist_heading);
                    View headerView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (subheadView != null) {
                            subheadView.setVisibility(View.VISIBLE);
                        }
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (subheadView != null) {
                            subheadView.setVisibility(View.GONE);
                        }
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    subheadView = trackInfoView.findViewById(R.id.album_heading);
                    headerView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (subheadView != null) {
                            subheadView.setVisibility(View.VISIBLE);
                        }
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (subheadView != null) {
                            subheadView.setVisibility(View.GONE);
                        }
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }

                    subheadView = trackInfoView.findViewById(R.id.year_heading);
                    headerView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (subheadView != null) {
                            subheadView.setVisibility(View.VISIBLE);
                        }
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (subheadView != null) {
                            subheadView.setVisibility(View.GONE);
                        }
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    subheadView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    headerView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView)trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (subheadView != null) {
                            subheadView.setVisibility(View.VISIBLE);
                        }
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (subheadView != null) {
                            subheadView.setVisibility(View.GONE);
                        }
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    subheadView = trackInfoView.findViewById(R.id.description_heading);
                    headerView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView)trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (subheadView != null) {
                            subheadView.setVisibility(View.VISIBLE);
                        }
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            // Posting queues the scroll task on the view, so it runs after this
                            // method returns and the new description text has been applied.
                            ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                sv.post(new RadioScrollTaskAlt(this, sv));
                            }
                        }

                    } else {
                        if (subheadView != null) {
                            subheadView.setVisibility(View.GONE);
                        }
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DOWNLOADING_DIALOG) {
            // pendingTrackItem comes from the track info context item or from the saved state;
            // without one, an error task is posted instead of starting a load.
            if (pendingTrackItem != null) {
                final AudioItem item = pendingTrackItem;
                if (item.getTrackType().isLiveStream()) {
                    // Don't try again on the stream that failed last time.
                    if (differsFromLastBad(item.getUri())) {
                        pendingTrackItem = item;
                        RadioTrackLoadListener listener = null;
                        listener = new RadioTrackLoadListener(this, item);
                        MetadataFetchTask task = null;
                        task = new MetadataFetchTask(listener);
                        // The running task is kept in trackLoadTask so onDestroy can cancel it.
                        trackLoadTask = task;
                        task.execute(item.getUri());
                    } else {
                        StreamMetadata md = StreamMetadata.empty();
                        publishTrackInfo(item, md);
                    }
                } else {
                    pendingTrackItem = item;
                    RadioInfoCallbackAlt callback = null;
                    callback = new RadioInfoCallbackAlt(this, item);
                    // Asset items open the file from the app's assets, prefixed by the playlist
                    // folder when one is set: folder "radio" and URI "a.mp3" open "radio/a.mp3".
                    if (item.isAsset()) {
                        MetadataExtractTask task = null;
                        task = new MetadataExtractTask(callback);
                        trackLoadTask = task;
                        AssetFileDescriptor afd = null;
                        try {
                            String path = item.getUri();
                            String subDir = playlist != null ? playlist.getFolder() : null;
                            if (subDir != null && !"".equals(subDir)) {
                                path = subDir + "/" + path;
                            }
                            afd = getAssets().openFd(path);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackLoadTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new RadioPlayTaskAlt(this, item));
                            }
                        }
                    } else {
                        // Items that are neither live streams nor assets are read from their URI
                        // by UrlLoadTask.
                        UrlLoadTask task = null;
                        task = new UrlLoadTask(callback);
                        trackLoadTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new RadioTrackErrorTaskAlt(this));
                }
            }
        }
    }
    
	/**
	 * Whether the track info dialog is showing; it is saved and restored with the instance state
	 * together with the trackInfo* strings below.
	 */
	boolean showingTrackInfo;    
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private final Handler handler = new Handler();
	AudioItem pendingTrackItem;
	/**
	 * Background task currently loading track info; cleared when results are published and
	 * cancelled in onDestroy.
	 */
	LoadTask trackLoadTask;
	/**
	 * URI of a live stream whose metadata is not fetched again; volatile, so a read on any thread
	 * sees the latest write.
	 */
	volatile String lastBadHtml;
	/**
	 * Last text passed to setTrackTitle; it is saved in the instance state and compared with the
	 * "no track" string by the service receiver.
	 */
	String statusText;

	/**
	 * Publishes the track details on the main UI thread. This is called by the
	 * track load threads once the metadata has been extracted, whether or not
	 * it was successful.
	 * 
	 * @param item
	 *            the item being loaded
	 * @param md
	 *            the StreamMetadata to display
	 */
	void publishTrackInfo(final AudioItem item, final StreamMetadata md) {
		// Load state is cleared before anything is shown, so the next showing of the downloading
		// dialog starts a fresh load; the display itself runs in RadioPlayRunnable on the thread
		// of the handler created with this activity.
		trackLoadTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new RadioPlayRunnable(this, item, md));
		}
	}

	/**
	 * Fills the track info fields from the item and, if present, the stream
	 * metadata.
	 * 
	 * @param item
	 *            the item that was loaded
	 * @param md
	 *            the StreamMetadata read for the item
	 */
	void fillTrackInfo(final AudioItem item, final StreamMetadata md) {
		// != compares references, so metadata counts as missing only when it is null or the very
		// object that StreamMetadata.empty() returns.
		if (md != null && md != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (md.getSongTitle().length() > 0) {
				// A non-empty song title goes below the station title after a blank line: title
				// "Radio One" and song "Hit" give "Radio One", an empty line, then "Hit".
				trackInfoTitle = item.getTitle() + newline + newline + md.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Stream status text: online when getStatus is non-zero, offline otherwise, followed
			// by current and unique listeners, peak listeners, maximum listeners and bitrate, one
			// per line.
			trackInfoShoutcast = new StringBuilder()
					.append(md.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(md.getCurrentListeners()),
							Integer.valueOf(md.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(md.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(md.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(md.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always set to "", so onPrepareDialog hides those sections for
		// every item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Returns whether the given file is already in the audio cache.
	 * 
	 * @param file
	 *            the file of a playlist item
	 */
	boolean isCached(final String file) {
		// False when the cache service is not bound or the name is null or empty; otherwise true
		// only if a file exists at the path the cache service gives for the name.
		return audioCacheService != null && file != null && file.length() > 0
				&& new File(audioCacheService.getPath(file)).exists();
	}

	/**
	 * Applies the given shuffle mode and displays the message argument as toast.
	 * 
	 * @param playlistMode the new shuffle mode
	 * @param message toast to display
	 */
	private void applyPlaylistMode(final PlaylistMode playlistMode, final String message) {
		// The mode goes to the local list and to the service's list separately, because the
		// service may hold a different Playlist object, and is then saved under PLAYLIST_MODE.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist svcPlaylist = null;
		if (audioService != null) {
			svcPlaylist = audioService.getPlaylist();
		}
		if (svcPlaylist != null) {
			svcPlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes the preference synchronously before the toast is shown.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Applies the given repeat state and displays the message argument as toast.
	 * 
	 * @param repeatMode the new repeat mode
	 * @param message toast to display
	 */
	private void applyRepeatMode(final RepeatMode repeatMode, final String message) {
		// The REPEAT_MODE value saved below is what the repeat indicator in onClick reads to
		// choose the next mode.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles clicks on the playback control buttons and on the shuffle and
	 * repeat indicators.
	 * 
	 * @param view
	 *            the clicked view
	 */
	@Override
	public void onClick(final View view) {
		if (view == null) {
			return;
		}
		Intent intent;
		switch (view.getId()) {
		case R.id.play:
			// Play first hands the local playlist to the service, then starts it at that
			// playlist's current index, or 0 when there is no playlist.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
			break;

		case R.id.pause:
			if (audioService != null) {
				intent = new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			break;

		case R.id.stop:
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			break;

		// Previous and next go to the service only while it plays this playlist; otherwise they
		// just move the local selection and redraw the rows.
		case R.id.prev:
			if (isPlaylistActive()) {
				intent = new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.next:
			if (isPlaylistActive()) {
				intent = new Intent(audioService.getNextAction(), null, this,
						audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.next(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.indicator_shuffle_box:
			// Any mode other than SEQUENTIAL counts as on, so a click in that state turns shuffle
			// off.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			break;

		case R.id.indicator_repeat_box:
			// The switch is on the saved repeat mode, so each click moves on to the next mode.
			switch (RepeatMode.valueOf(getSharedPreferences(
					"com.mivorio.dev130378.app241568.AudioActivity", MODE_PRIVATE)
					.getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
			case OFF:
				applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// Each context item carries a list position as its ID and an action number as its group;
		// the playlist index is listOffset plus the ID. IDs of -1 and unknown groups are passed to
		// the superclass.
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int which = listOffset + itemId;
			handled = true;
			switch (item.getGroupId()) {
			case 1: // ringtone
				// The feature flag is checked again here, although onCreateContextMenu only adds
				// the item when the same flag is set.
				if (ringtoneEnabled) {
					setSound(which, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2: // notification sound
				if (notificationEnabled) {
					setSound(which, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3: // alarm sound
				if (alarmEnabled) {
					setSound(which, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4: // share
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem tmpItem = playlist.getItem(which);
						if (tmpItem != null) {
							String shareText = buildListeningText(tmpItem);
							// When the built text is empty, the share text falls back to the
							// "listening to" string with the app title.
							if (shareText.length() == 0) {
								String actionBarTitle = ActionBarHelper.getAppTitle(this, 
										actionBarTheme);
								shareText = getString(R.string.listening_to,
										actionBarTitle);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 6: // track info
				if (playlist != null) {
					AudioItem loadItem = playlist.getItem(which);
					if (loadItem != null) {
						if (loadItem.getTrackType().isLiveStream()) {
						}
						// The item is stored before showDialog, so onPrepareDialog of
						// DOWNLOADING_DIALOG can start loading it.
						pendingTrackItem = loadItem;
						showDialog(DOWNLOADING_DIALOG);
					}
				}
				break;

			case 11: // download and play
				if (playlist != null) {
					AudioItem tmpItem = playlist.getItem(which);
					// Only cacheable items that are not live streams are downloaded, directly
					// through the bound cache service or, when it is not bound, through a DOWNLOAD
					// intent; the last startDownload argument matches the AUTOPLAY extra of the
					// intent branch.
					if (tmpItem != null && tmpItem.isCacheable() && !tmpItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(tmpItem.getUri(), false, true);
						} else {
							String fileUri = tmpItem.getUri();
							Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", fileUri);
							intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			case 12: // download only
				if (playlist != null) {
					final AudioItem tmpItem = playlist.getItem(which);
					if (tmpItem != null && tmpItem.isCacheable() && !tmpItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(tmpItem.getUri(), false, false);
						} else {
							String fileUri = tmpItem.getUri();
							Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", fileUri);
							intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13: // cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem tmpItem = playlist.getItem(which);
					if (tmpItem != null) {
						audioCacheService.cancelDownload(tmpItem.getUri());
					}
				}
				break;

			// Groups 14 and 15 both start the selected item through playTrackAt.
			case 14:
			case 15: // play
				playTrackAt(which);
				break;

			case 16: // pause
				// Pause and stop act only when the service plays this playlist and the chosen item
				// is its current one; auto resume is switched off first.
				if (audioService != null && playlist != null) {
					boolean isActive = playlist.isSameAs(audioService.getPlaylist());
					boolean selected = playlist.isCurrentIndex(which);
					if (isActive && selected) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 17: // stop
				if (audioService != null && playlist != null) {
					boolean isActive = playlist.isSameAs(audioService.getPlaylist());
					boolean selected = playlist.isCurrentIndex(which);
					if (isActive && selected) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;


			case 18: // reset bookmark
				if (audioService != null && playlist != null) {
					// Resets the saved progress of the item to 0; for the playing item the
					// service's position is cleared too. Without a cache service only that playing
					// case has an effect, and rows are redrawn only when something changed.
					boolean needsRefresh = false;
					boolean isActive = playlist.isSameAs(audioService.getPlaylist());
					boolean selected = playlist.isCurrentIndex(which);
					if (isActive && selected) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						audioService.clearPosition();
						if (audioCacheService != null) {
							String tmpFileId = playlist.getUri(which);
							audioCacheService.setProgress(tmpFileId, 0);
						}
						needsRefresh = true;
					} else {
						if (audioCacheService != null) {
							String tmpFileId = playlist.getUri(which);
							audioCacheService.setProgress(tmpFileId, 0);
							needsRefresh = true;
						}
					}
					if (needsRefresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19: // delete cached file
				if (playlist != null) {
					AudioItem tmpItem = playlist.getItem(which);
					if (tmpItem != null) {
						if (audioCacheService != null) {
							// Deletion goes through the bound cache service, or through a DELETE
							// intent that starts the service when it is not bound.
							audioCacheService.deleteCache(tmpItem.getUri());
						} else {
							String fileUri = tmpItem.getUri();
							Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", fileUri);
							startService(intent);
						}
					}
				}
				break;

			default:
				handled = false;
				break;
			}
		}
		if (!handled) {
			// The superclass gets every item not handled above, including those with ID -1.
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The radio control bar is inflated into the stub and its title text recoloured; a colour
		// parse error leaves the layout's colour.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root ID instead of taking the
			// stub's.
			stub.setInflatedId(-1);
			View stubInflated = stub.inflate();
			if (stubInflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) stubInflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {

					}
				}
			}
		}
		// Buttons are looked up once and send their clicks to onClick; updatePlayPauseButtons
		// repeats the lookup if these fields are still null.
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
		if (actionBarTheme == -1) {
			actionBarTheme = ActionBarHelper.getThemeId(this);
		}
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false,
					Radio72167.resourceLookup.lookup(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
		}
		ListView listView = getListView();
		// Long presses on list rows open the menu built by onCreateContextMenu.
		registerForContextMenu(listView);

		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7f333333);
		}

		boolean showingDialog = false;
		// Restores the dialog and title state saved by onSaveInstanceState; a saved pending item
		// means the downloading dialog was open, so showingDialog becomes true even when no track
		// info was showing.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String logMsg = "got mLastBad7Html: " + lastBadHtml;
			pendingTrackItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			showingDialog = pendingTrackItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		needsSync = false;
		// With the manager idle, an expandable playlist is requested from its saved file with a
		// maximum age of 86400000 ms (24 hours), or 0 when a dialog is being restored; a
		// non-expandable playlist is built at once from the resource arrays.
		if (!Radio72167_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio72167_track_types,
					R.array.Radio72167_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = (!showingTrackInfo && !showingDialog) ? 86400000L
						: 0L;
				requestPlaylistLoad(maxAge);
			} else {
				playlist = new PlaylistBuilder(this).setSource(
						"Radio72167/radio_playlist_241568_130378_72167")
						.setTracks(this, R.array.Radio72167_track_files,
								R.array.Radio72167_track_titles,
								R.array.Radio72167_track_descriptions,
								R.array.Radio72167_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// While the manager is busy, the flags are recomputed only on a fresh start, and the
			// spinner shows if it is expanding; the manager's broadcast installs the list later.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
						this, R.array.Radio72167_track_types,
						R.array.Radio72167_track_files);
			}
			if (Radio72167_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);
		
        ScreenHelper.showEulaIfNeeded(this);
        
    	// The current display rotation is recorded in lastRotation.
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	if (display != null) {
    		lastRotation = display.getRotation();
    	}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		// The cast assumes the menu comes from the list registered in onCreate, whose menus carry
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
		// onContextItemSelected adds listOffset back to the stored position the same way, so both
		// agree on the playlist index.
		int realPos = menuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(realPos)) {
			AudioItem item = playlist.getItem(realPos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, menuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The list position is used as the menu item ID.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, menuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, menuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, menuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, menuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// With the share menu enabled, the provider gets an intent built from the current track;
		// otherwise the item is removed from the menu.
		if (shareMenuEnabled) {
			com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = 
						(ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent share = buildShareIntent();
					shareProvider.setShareIntent(share);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Keeping the refresh item lets showRefreshProgress swap in the spinner; a spinner
		// requested before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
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
		// The metadata load is cancelled and its item dropped, so no result is published after
		// destruction; album art drawables are released as well.
		if (trackLoadTask != null) {
			trackLoadTask.cancel(true);
			trackLoadTask = null;
		}
		pendingTrackItem = null;
		audioService = null;

		if (albumArt != null) {
			albumArt.setImageDrawable(null);
			albumArt.setBackgroundDrawable(null);
			albumArt = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position,
			final long id) {
		// The list position plus listOffset gives the playlist index; negative results are
		// ignored.
		int which = position + listOffset;
		if (which >= 0) {
			playTrackAt(which);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, because refreshList restores it when the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			handled = true;
			break;
		// The shuffle cases leave handled false, so ActionBarHelper and then the superclass still
		// see the item after the mode changes.
		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// The repeat items are handled only when a playlist exists; otherwise they fall
			// through to ActionBarHelper.
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				int current = playlist.getCurrentIndex();
				if (playlist.isValidIndex(current)) {
					// break inside the if skips the "no current track" toast; reaching the toast
					// means there is no playlist or its current index is invalid.
					getListView().setSelection(current - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		}
		if (handled) {
			return true;
		} else if (ActionBarHelper.handleMenuItem(this, item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position and playback state each time the screen leaves the front.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(final com.actionbarsherlock.view.Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists the manager's stored status decides the next step: EXPANDED
		// triggers a new expansion and SAVED a reload of the file up to 24 hours old.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio72167_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once and then cleared, so later resumes keep the current
		// scroll.
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the instance is being retained for a configuration change; onPause resets the
		// flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		outBundle.putParcelable("listState", listState);
		// Only a non-null pending item is saved; its presence makes onCreate treat the downloading
		// dialog as open.
		if (pendingTrackItem != null) {
			outBundle.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outBundle.putString("LastBad7Html", lastBadHtml);
		outBundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while it is showing; otherwise the last stored
		// value is not written.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outBundle.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outBundle.putString("TrackInfoTitle", trackInfoTitle);
		outBundle.putString("TrackInfoAlbum", trackInfoAlbum);
		outBundle.putString("TrackInfoArtist", trackInfoArtist);
		outBundle.putString("TrackInfoYear", trackInfoYear);
		outBundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outBundle.putString("TrackInfoDescription", trackInfoDescription);
		outBundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outBundle.putBoolean("NeedRefreshAction", needRefreshAction);
		outBundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outBundle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), actionBarTheme);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// The player bind is skipped while a bind is pending or already done; the PLAYER_TYPE
		// extra travels with the bind intent.
		if (!bound && !binding) {
			binding = true;
			Intent intent = new Intent("com.mivorio.dev130378.app241568.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start, matching the unconditional unbind in onStop.
		bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is registered only when its field is null, and onStop unregisters it and
		// clears the field, so one start and stop pair registers it exactly once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio72167$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio72167$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio72167$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Brings the title, time and buttons up to date once the receivers are registered.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is written back unless the manager is already saving or expanding
		// it.
		if (playlistExpandable && !Radio72167_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistToFile();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Both the sync task and the service connections are released before the receivers, so no
		// service callback reaches a stopped screen through them.
		unbindService(cacheConnection);
		if (bound) {
			unbindService(playerConnection);
			bound = false;
			binding = false;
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
		// Cached views are cleared so they are looked up again after the next start; the service
		// receiver also looks up seekBar again on a stop.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	void refreshList(final ListView listView) {
		if (listView != null) {
			ListAdapter listAdapter = getListAdapter();
			// The adapter is created on first use; later calls swap the current playlist into it,
			// so the cast assumes the adapter was created here.
			if (listAdapter == null) {
				listAdapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio72167);
				setListAdapter(listAdapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) listAdapter;
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll saved by saveListPosition; with nothing saved both values
			// default to 0, the top of the list.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// When a sync is pending, an idle service, or a stopped one playing another list, is
			// given this list starting at track 0.
			if (needsSync) {
				if (playlist != null && audioService != null) {
					boolean isActive = playlist.isSameAs(audioService.getPlaylist());
					if (audioService.isIdle() || (audioService.isStopped() && !isActive)) {
						// Service needs current list and destination
						playTrackAt(0);
					}
					needsSync = false;
				}
			}
		}
	}

	/**
	 * Hands the new playlist to the service, keeping the service's current
	 * track selected in it when the service plays an equivalent list.
	 * 
	 * @param newList
	 *            the newly loaded or expanded playlist
	 */
	void syncServicePlaylist(final Playlist newList) {
		// When the service's list is not identical to the activity's playlist but isSameAs the new
		// one, the service's current item is located in the new list, by the item itself first and
		// by URI second, and made current. The receivers assign playlist to the new list before
		// calling, so the identity check then compares with the new list itself.
		if (audioService != null && newList != null) {
			Playlist svcList = audioService.getPlaylist();
			if (svcList != null) {
				if (!svcList.isIdentical(playlist)) {
					if (!svcList.isSameAs(newList)) {
						// A service playing a different kind of list keeps it, and the new list is
						// not handed over.
						return;
					}
					int index = svcList.getCurrentIndex();
					// Example: service index 4 whose item still matches the service's current item
					// keeps 4; if it does not match and indexOf finds the item at 6, the new
					// list's current index becomes 6.
					if (index == -1
							|| !AudioItem.isSame(svcList.getItem(index), audioService.getCurrentItem())) {
						AudioItem tmpItem = audioService.getCurrentItem();
						if (tmpItem != null) {
							index = newList.indexOf(tmpItem);
							if (index == -1) {
								index = newList.indexOfUri(tmpItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newList.isValidIndex(index)) {
						newList.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied into the new list so rows show it without
				// waiting for a broadcast.
				newList.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Saves the list position to SharedPreferences. The prefs will be loaded in
	 * refreshList() next time the playlist file is loaded.
	 */
	private void saveListPosition() {
		// The first visible row and its pixel offset from the top are saved so setSelectionFromTop
		// can restore the exact scroll; a row 20 px above the top saves listTop -20.
		int listIndex = getListView().getFirstVisiblePosition();

		View lastItem = getListView().getChildAt(0);
		int listTop = (lastItem == null) ? 0 : lastItem.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					// The playback state and current index are saved with the scroll position
					// under playerState and currentTrack.
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Shows either the Play or the Pause button.
	 * 
	 * @param play
	 *            if true and this playlist is the one the service plays, the
	 *            Pause button is shown; otherwise the Play button is shown.
	 */
	void updatePlayPauseButtons(final boolean play) {
		// When play is true and this playlist is active, the play button is hidden and the pause
		// button shown; in every other case only the play button shows.
		boolean playVisible = play && isPlaylistActive();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playVisible) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playVisible) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private boolean differsFromLastBad(final String itemHtml) {
		// A null URI counts as not differing, so no fetch is started for it.
		return (itemHtml != null && !itemHtml.equals(lastBadHtml));
	}

	boolean ensureUiReady() {
		return true;
	}

	RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Returns whether the service is currently using this Activity's playlist.
	 */
	final boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}    

	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = 
				(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as having phone service; otherwise any phone type
		// other than NONE counts.
		boolean result = (telephonyManager == null); 
		if (!result) {
			int phoneType = telephonyManager.getPhoneType();
			result = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
		}
		return result;
	}

	void playTrackAt(final int position) {
		if (playlist != null) {
			// The index is set on the playlist before the service receives it, and the item is
			// read from the adapter at the same position.
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes the next updateNowPlaying set the title again.
			trackTitleView = null;
			// When the player is not bound, the play intent is also used to bind, and
			// updateNowPlaying is left for later.
			if (!bound) {
				binding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Sets the String to display as the current track time, in M:SS format.
	 * 
	 * @param timeString
	 *            the String to show as the current time
	 */
	void setCurrentTime(final String timeString) {
		// The time view is looked up lazily, so calls before the control bar exists do nothing.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeString);
		}
	}

	/**
	 * Sets the track title on the UI for the currently playing track.
	 * 
	 * @param title
	 *            the status text to display
	 */
	final void setTrackTitle(final String title) {
		// The text is stored even when the view is missing, so it can be saved and shown after
		// recreation.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Makes a Toast to display the specified message.
	 * 
	 * @param message
	 *            the message to show the user
	 */
	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so a new message replaces the text of the one on screen.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Given a type of sound the user is setting, this returns the name of that
	 * sound, in the current locale.
	 * 
	 * @param type
	 *            one of TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
	 * 
	 * @return the name of the given type of sound
	 */
	private String getSoundTypeName(final int type) {
		String result = "";
		switch (type) {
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
			// Callers pass only the three RingtoneManager types; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * Sets the selected audio file as the default ringtone/notification/alarm
	 * on the device.
	 * 
	 * @param index
	 *            the 0-based index in the playlist of the sound to set
	 * @param type
	 *            one of TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
	 */
	private void setSound(final int index, final int type) {
		// Checks run in order: external storage mounted, playlist present, valid item, not a live
		// stream, and phone service for ringtones; only then is SetRingtoneService started with
		// the item, folder and type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
										this,
										getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
										Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(
							this,
							getString(R.string.unable_to_set_no_external_storage,
									getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the manager to load the playlist from its JSON file, passing the maximum age in
	 * milliseconds; the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.action.LOAD", null, this,
                Radio72167_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", 
                "Radio72167_playlist.json");
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				maxAgeMillis);			
		startService(intent);        
	}

	final void savePlaylistToFile() {
		Intent intent = new Intent(
				"com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.action.SAVE", null, this, 
				Radio72167_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", 
				"Radio72167_playlist.json");
		// The playlist is handed over through the manager's static setter before the service is
		// started, so the SAVE action finds it.
		Radio72167_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Radio72167_PlaylistManager.class);
		// The list is built with its source and modes but without tracks; the resource array IDs
		// go in the intent so the manager fills it, and the result arrives as PLAYLIST_EXPANDED.
		Playlist tmpPlaylist = new PlaylistBuilder(this)
			.setSource("Radio72167/radio_playlist_241568_130378_72167")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClass(getClass().getName())
			.build();
		if (tmpPlaylist != null) {
			Radio72167_PlaylistManager.setPlaylist(tmpPlaylist);
			intent.putExtra(
					"com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio72167_track_files);
			intent.putExtra(
					"com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio72167_track_titles);
			intent.putExtra(
					"com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio72167_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio72167_track_types);
			intent.putExtra(
					"com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", 
					"Radio72167_playlist.json");
			intent.putExtra(
					"com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			// When no list can be built, a toast is shown and the current list is redrawn.
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		// The mode comes from the playlist, then the service, and falls back to SEQUENTIAL.
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}	

	/**
	 * Builds a share Intent for the user to share what they are listening to.
	 * The result will be in the current locale.
	 * 
	 * @return the built share Intent
	 */
	private Intent buildShareIntent() {
		Intent shareIntent = null;
		String serviceListeningText = "";
		// With a current service track, the text is "listening to" plus the now playing text,
		// unless that is empty or the "no track" string, followed by the item URI when the item
		// asks for it.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null 
					&& trackTitle.length() > 0 
					&& !trackTitle.equals(getString(R.string.no_track))) {
				serviceListeningText = getString(R.string.listening_to, 
						trackTitle);
			}
			AudioItem tmpItem = audioService.getCurrentItem();
			if (tmpItem != null && tmpItem.includeUriInShare()) {
				String broadcaster = tmpItem.getUri();
				if (serviceListeningText.length() > 0) {
					serviceListeningText = serviceListeningText + " ";
				}
				serviceListeningText += broadcaster;
			}
		} else {
			// Without a service track, the playlist's current item is described through
			// buildListeningText.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				serviceListeningText = buildListeningText(playlist.getCurrentItem());
			}
		}
		String shareText = serviceListeningText;
		// An empty text falls back to "listening to" with the app title.
		if (shareText.length() == 0) {
			String title = ActionBarHelper
					.getAppTitle(this, actionBarTheme);
			shareText = getString(R.string.listening_to, title);
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
	
	/**
	 * Builds the text that indicates what the user is listening to.
	 * 
	 * @param item an item in the playlist
	 * @return full text to display, in current locale
	 */
	private String buildListeningText(AudioItem item) {
		String result = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean isAlbum = (album != null && album.length() > 0);
				boolean isArtist = (artist != null && artist.length() > 0);
				boolean isYear = (year != null && year.length() > 0);
				// Album, artist and year that are present go in parentheses after the title:
				// "Song" with album "A" and year "1999" gives "Song (A, 1999)".
				if (isAlbum || isArtist || isYear) {
					title = title + " (";
					if (isAlbum) {
						title = title + album;
						if (isArtist) {
							title = title + ", " + artist;
						}
						if (isYear) {
							title = title + ", " + year;
						}
					} else if (isArtist) {
						title = title + artist;
						if (isYear) {
							title = title + ", " + year;
						}
					} else if (isYear) {
						title = title + year;
					}
					title = title + ")";
				}
				if (item.includeUriInShare()) {
					String broadcaster = item.getUri();
					if (title.length() > 0) {
						title = title + " ";
					}
					title += broadcaster;
				}
				result = title;
			} else {
				String broadcaster = item.getUri();
				if (broadcaster != null && broadcaster.length() > 0) {
					result = item.getUri();
				}
			}
		}
		// The result is always wrapped in the "listening to" string, even when it is empty.
		String listeningText = getString(R.string.listening_to, result);
		return listeningText;
	}    	
	
	private void showRefreshProgress() {
		// Without the refresh item the request is remembered, and onCreateOptionsMenu shows the
		// spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// The pending request is dropped as well, so a later menu creation does not show a
		// spinner.
		startProgressWhenReady = false;
	}    	
	
	/**
	 * Posted by updateNowPlaying on the time view one refresh interval later while playing.
	 */
	Runnable positionUpdater = new RadioProgressTask(this);
	
	/**
	 * Updates the track title, the current time and the play/pause buttons
	 * while this playlist is active, and schedules a position refresh every
	 * second while playing.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlaylistActive()) {
			if (audioService.hasCurrentTrack()) {
				// The title is set from the service only when the title view has not been looked
				// up yet, which happens at start and after playTrackAt or onStop clears it.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int seekPosition = audioService.getPosition();
				// A position of -1 shows "0:00".
				if (seekPosition != -1) {
					setCurrentTime(TimeFormatter.format(seekPosition));
				} else {
					setCurrentTime("0:00");
				}
				// Each call made while playing schedules one more run of positionUpdater on the
				// time view.
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(positionUpdater, PROGRESS_REFRESH_MILLISECS);
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}    
}
