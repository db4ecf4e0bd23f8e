/*
 * Runs a list screen for a radio playlist built from string-array resources and plays it through a
 * bound AudioService. onCreate either asks Radio72155_PlaylistManager to load or expand the
 * playlist in the background or builds it directly; the manager, audio service and ringtone
 * service answer through the three receivers registered in onStart, which update fields such as
 * mPlaylist, seekBar, ticker and statusText. onStop saves the playlist, unbinds the services,
 * unregisters the receivers and clears cached views so they are looked up again. Taps and menus
 * send play, pause, stop, next and previous intents to the service, and the track info dialog
 * loads metadata in the background.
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

public class Radio72155 extends SherlockListActivity implements View.OnClickListener
{
   	/**
   	 * Bound audio service; null until the service connection supplies it and again after
   	 * onDestroy. Callers check it, or rely on isPlayingThisPlaylist, which is false while it is
   	 * null.
   	 */
   	AudioService mService = null;
	private View mTrackInfoView = null;
   	private CacheSyncTask6 mTrackInfoTask = null;

   	/**
   	 * Bound cache service; when it is null, cache actions start AudioCacheService with an intent
   	 * instead.
   	 */
   	AudioCacheService mCacheService = null;

	static boolean sEnabled = true;

	/**
	 * Shared by every instance; onCreate uses it to find the button_grid resource for the action
	 * bar home button.
	 */
	private static ResourceLookup sGridHelper = new ResourceLookup();
	
	/**
	 * Playlist shown in the list. It can differ from the service's playlist, and
	 * isPlayingThisPlaylist compares the two with isSameAs.
	 */
	Playlist mPlaylist = null;
	
	CacheMap cacheMap = null;
	
	/**
	 * True when the track resources need expansion by the playlist manager; saved across
	 * recreation and read by onRestart and onStop.
	 */
	private boolean mPlaylistExpandable = false;
	
	/**
	 * Handles the transport buttons and the shuffle and repeat indicators; a null view does
	 * nothing.
	 */
	public void onClick(View v)
	{
	    if (v != null)
	    {
	    	switch(v.getId())
	    	{
	    	case R.id.play:
	    	    if (mService != null)
	    	    {
		    		// Play first hands this screen's playlist to the service, so the TRACK_INDEX
		    		// extra, the current index or 0 without a playlist, refers to it.
		    		mService.setPlaylist(mPlaylist);
		    		mService.notifyPlaylistChanged();
	    	    	Intent intent = new Intent(mService.getPlayAction(),
	    	    			null,
	    	    			this,
	    	    			mService.getClass());
		    		intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", mPlaylist != null ? mPlaylist.getCurrentIndex() : 0);
		    		intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
		    		startService(intent);
	    	    }
	    		break;
	    	case R.id.pause:
	    	    if (mService != null)
	    	    {
	    	    	Intent intent = new Intent(mService.getPauseAction(),
	    	    			null,
	    	    			this,
	    	    			mService.getClass());
		    		startService(intent);
	    	    }
	    		break;
	    	case R.id.stop:
	    		if (mService != null)
	    		{
	    			Intent intent = new Intent(mService.getStopAction(),
	    					null,
	    					this,
	    					mService.getClass());
	    			startService(intent);
	    		}
	    		break;
	    	case R.id.prev:
	    		// When the service plays this playlist, previous and next go through it; otherwise
	    		// only the local playlist cursor moves and the list redraws to mark the new
	    		// current row, without starting playback.
	    		if (isPlayingThisPlaylist())
	    		{
	    			Intent intent = new Intent(mService.getPreviousAction(),
	    					null,
	    					this,
	    					mService.getClass());
	    			startService(intent);
	    		}
	    		else if (mPlaylist != null)
	    		{
	    			mPlaylist.previous();
	        		// Make sure track list is updated
	        		BaseAdapter adapter = (BaseAdapter)getListAdapter();
	        		if (adapter != null)
	        		{
	        			adapter.notifyDataSetChanged();
	        		}
	    		}
	    		else
	    		{
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
	    		break;
	    	case R.id.next:
	    		if (isPlayingThisPlaylist())
	    		{
	    			Intent intent = new Intent(mService.getNextAction(),
	    					null,
	    					this,
	    					mService.getClass());
	    			startService(intent);
	    		}
	    		else if (mPlaylist != null)
	    		{
	    			mPlaylist.next(AdvanceReason.MANUAL);
	        		// Make sure track list is updated
	        		BaseAdapter adapter = (BaseAdapter)getListAdapter();
	        		if (adapter != null)
	        		{
	        			adapter.notifyDataSetChanged();
	        		}
	    		}
	    		else
	    		{
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
	    		break;
	    	case R.id.indicator_shuffle_box:
	    		// Shuffle toggles between the two modes.
	    		if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
	    		{
	    			setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	    		}
	    		else
	    		{
	    			setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	    		}
	    		break;
	    	case R.id.indicator_repeat_box:
	    		// The switch is on the stored repeat mode, so each tap moves to the next mode.
	    		switch (RepeatMode.valueOf(getSharedPreferences(PREFERENCE_FILE_COMMON, 0)
	    				.getString(PREFERENCE_REPEAT_MODE, RepeatMode.OFF.name())))
	    		{
	    		// Cycle is OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with nothing stored the
	    		// default OFF makes the first tap choose ONE_TRACK. A stored name that is no
	    		// RepeatMode makes valueOf throw.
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
	    	}
	    }
	}
	
	/**
	 * Fills a dialog each time it is shown. DIALOG_TRACK_INFO copies the trackInfo fields into the
	 * inflated view, hiding the heading, rule and text of each section whose value is null or
	 * empty. DIALOG_GETTING_TRACK_INFO starts the background load for trackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
		case DIALOG_TRACK_INFO:
			// mTrackInfoView exists only after onCreateDialog inflated it, and showingTrackInfo
			// must be set; otherwise the dialog keeps whatever it showed before.
			if (showingTrackInfo && mTrackInfoView != null)
			{
				TextView titleView = (TextView)mTrackInfoView.findViewById(R.id.title_text);
				if (titleView != null)
				{
					// A null or empty title shows the track_has_no_title string instead of a blank
					// line.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleView.setText(trackInfoTitle);
					}
					else
					{
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = mTrackInfoView.findViewById(R.id.artist_heading);
				View artistLine = mTrackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)mTrackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else 
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = mTrackInfoView.findViewById(R.id.album_heading);
				View albumLine = mTrackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)mTrackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else 
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = mTrackInfoView.findViewById(R.id.year_heading);
				View yearLine = mTrackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)mTrackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else 
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}


				View shoutcastHeading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = mTrackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)mTrackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else 
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = mTrackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = mTrackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)mTrackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The ScrollRestorer is posted, so it runs on the UI thread after the
						// description text set above has been laid out.
						ScrollView scroller = (ScrollView)mTrackInfoView.findViewById(R.id.scrollview);
						if (scroller != null)
						{
				            scroller.post(new ScrollRestorer(this, scroller));
						}
					}
				}
				else 
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// Kept in a local because the branches below reassign or clear trackInfoItem.
			AudioItem item = trackInfoItem;
			if (item != null)
			{
				// Live streams fetch metadata only when isNewPageHtml reports a URI different from
				// lastPageHtml; otherwise showTrackInfo runs at once with empty metadata.
				if (item.getTrackType().isLiveStream())
				{
					if (isNewPageHtml(item.getUri()))
					{
						trackInfoItem = item;
						TrackLoadHandlerA trackLoadHandler = new TrackLoadHandlerA(this, item);
						MetadataFetchTask mt = new MetadataFetchTask(trackLoadHandler);
						trackInfoLoader = mt;
						mt.execute(item.getUri());
					}
					else
					{
						showTrackInfo(item, StreamMetadata.empty());
					}
				}
				else
				{
					trackInfoItem = item;
					TrackInfoHandlerA trackInfoHandler = new TrackInfoHandlerA(this, item);
					// Non-asset items load from their URI. Asset items are opened from the APK
					// assets, prefixed with a non-empty playlist folder: folder x and uri y.mp3
					// give x/y.mp3.
					if (!item.isAsset())
					{
						UrlLoadTask ut = new UrlLoadTask(trackInfoHandler);
						trackInfoLoader = ut;
						ut.execute(item.getUri());
					}
					else
					{
						MetadataExtractTask mt = new MetadataExtractTask(trackInfoHandler);
						trackInfoLoader = mt;
						try
						{
							String fileName = item.getUri();
							String folder = (mPlaylist != null) ? mPlaylist.getFolder() : null;
							if (folder != null && !"".equals(folder))
							{
								fileName = folder + "/" + fileName;
							}
							mt.execute(getAssets().openFd(fileName));
						}
						catch (IOException e)
						{
							// File probably doesn't exist
							e.printStackTrace();
							// When the asset cannot be opened, loader and item are cleared and a
							// TrackInfoApplierA for the item is posted on the handler.
							trackInfoLoader = null;
							trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new TrackInfoApplierA(this, item));
							}
						}
					}
				}
			}
			else
			{
				// With no item to load, an error toast runnable is posted instead.
				if (handler != null)
				{
					handler.post(new TrackInfoErrorToastA(this));
				}
			}
			break;
		}
		
	}
	
    /**
     * Builds share text for one item: its title, then a parenthesised, comma-separated list of the
     * non-empty artist, album and year, then the URI when includeUriInShare is set. Example: title
     * T, artist A, no album, year 1999 gives T (A, 1999). An untitled item uses its URI, and a
     * null item passes an empty string to the listening_to format.
     */
    private String buildTrackLabel(AudioItem item)
    {
    	String result = "";
    	if (item != null)
    	{
        	result = item.getTitle();
        	if (result != null && result.length() > 0)
        	{
            	String artist = item.getArtist();
            	String album = item.getAlbum();
            	String year = item.getYear();
            	boolean hasArtist = artist != null && artist.length() > 0;
            	boolean hasAlbum = album != null && album.length() > 0;
            	boolean hasYear = year != null && year.length() > 0;
            	if (hasArtist || hasAlbum || hasYear)
            	{
            		result += " (";
            		if (hasArtist)
            		{
            			result += artist;
            			if (hasAlbum)
            			{
            				result += ", " + album;
            				if (hasYear)
            				{
            					result += ", " + year;
            				}
            			}
            			else if (hasYear)
            			{
            				result += ", " + year;
            			}
            		}
            		else
            		{
            			if (hasAlbum)
            			{
            				result += album;
            				if (hasYear)
            				{
            					result += ", " + year;
            				}
            			}
            			else if (hasYear)
            			{
            				result += year;
            			}
            		}
            		result += ")";
            	}
    	    	// The URI is appended only in the titled branch, since an untitled item already
    	    	// uses the URI as its whole label.
    	    	if (item.includeUriInShare())
    	    	{
    	    		if (result.length() > 0)
    	    		{
    	    			result += " ";
    	    		}
    	    		result += item.getUri();
    	    	}
        	}
        	else
        	{
        		String name = item.getUri();
        		if (name != null && name.length() > 0)
        		{
        			result = item.getUri();
        		}
        		else
        		{
        			result = "";
        		}
        	}
    	}
    	return getString(R.string.listening_to, result);
    }

    /**
     * Sends a track to SetRingtoneService as a ringtone, notification or alarm sound; type is a
     * RingtoneManager TYPE constant, and getTypeLabel throws for any other value. Mounted external
     * storage, a playlist and a valid index are required, and live streams are refused. A ringtone
     * additionally needs hasTelephony. Each refusal shows a toast.
     */
    private void setAsSound(int pos, int type)
    {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    	{
			if (mPlaylist != null)
			{
				AudioItem item = null;
				if (mPlaylist.isValidIndex(pos))
				{
					item = mPlaylist.getItem(pos);
				}
				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
					{
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					}
					else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE)
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
						intent.putExtra("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
					else
					{
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
					Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * Asks the playlist manager to load Radio72155_playlist.json, passing maxAge as the
     * MAX_AGE_MILLISECS extra; the receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches
     * handle the replies.
     */
    private void loadPlaylist(long maxAge)
    {
		Intent intent = new Intent("com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.action.LOAD",
				null,
				this,
				Radio72155_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72155_playlist.json");
		intent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
    }

	/**
	 * Reset to false in onCreate. While true, refreshList plays track 0 once both playlist and
	 * service exist and then clears it.
	 */
	boolean mPendingSelectionRestore = false;
	
	/**
	 * Shows mPlaylist in the list: the first call creates a PlaylistAdapter, later calls swap the
	 * playlist into the existing adapter. It then scrolls to the first visible row and pixel
	 * offset that savePlaybackState stored, row 0 at offset 0 if nothing was stored.
	 */
	void refreshList(ListView listView)
    {
    	// Load the current list contents
    	if (listView != null)
    	{
			// Set or refresh the list adapter
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_radio72155));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(mPlaylist);
				}
			}
			
			// Restore the previous position
	        SharedPreferences state = getPreferences(0);
	        if (state != null)
	        {
	        	int listIndex = state.getInt("listIndex", 0);
	        	int listTop = state.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
	        }
			// Playback starts only if the service is idle, or stopped while holding another
			// playlist. The flag clears whenever playlist and service both exist, even if nothing
			// was played.
			if (mPendingSelectionRestore)
			{
				if (mPlaylist != null && mService != null)
				{
					boolean listeningThisPlaylist = mPlaylist.isSameAs(mService.getPlaylist());
					if (mService.isIdle() || (mService.isStopped() && !listeningThisPlaylist))
					{
						int position = 0;
						playTrack(position);
					}
					mPendingSelectionRestore = false;
				}
			}
    	}
    }
    
	/**
	 * Ends a track info load: clears the loader and the trackInfoItem field, which the parameter
	 * shadows so the posted runnable still receives the item, then posts a StartPlaybackRunnable
	 * with item and metadata on the handler.
	 */
	void showTrackInfo(AudioItem trackInfoItem, StreamMetadata metadata)
    {
		trackInfoLoader = null;
		this.trackInfoItem = null;
		if (handler != null)
		{
			handler.post(new StartPlaybackRunnable(this, trackInfoItem, metadata));
		}
    }

	// Fills the track info fields for a stream from its metadata
	void applyTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// Metadata is compared by reference, so only the instance returned by empty() counts as
		// empty. Otherwise the stream's song title goes two line breaks below the item title, and
		// the status block lists online or offline (nonzero getStatus means online), listeners,
		// peak, maximum and bitrate on separate lines.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year, so these are blanked, and onPrepareDialog hides
		// their sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
    
	/**
	 * Applies the mode to the screen's playlist and to the service's, which may be a different
	 * object, stores its name under PLAYLIST_MODE in the shared file, and shows text as a toast
	 * unless it is null or empty; menu callers pass null for no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String text)
    {
		if (mPlaylist != null)
		{
			mPlaylist.setPlaylistMode(mode);
		}
		Playlist playlist = null;
		if (mService != null)
		{
			playlist = mService.getPlaylist();
		}
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		SharedPreferences state = getSharedPreferences(PREFERENCE_FILE_COMMON, 0);
		if (state != null)
		{
			SharedPreferences.Editor editor = state.edit();
			if (editor != null)
			{
				editor.putString(PREFERENCE_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0)
		{
			showToast(text);
		}
    }
    
	/**
	 * Sets the repeat mode on the service and the local playlist and stores its name under
	 * REPEAT_MODE, which the repeat indicator reads to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String text)
    {
		if (mService != null)
		{
			mService.setRepeatMode(mode);
		}
		if (mPlaylist != null)
		{
			mPlaylist.setRepeatMode(mode);
		}
		SharedPreferences state = getSharedPreferences(PREFERENCE_FILE_COMMON, 0);
		if (state != null)
		{
			SharedPreferences.Editor editor = state.edit();
			if (editor != null)
			{
				editor.putString(PREFERENCE_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0)
		{
			showToast(text);
		}
    }


    /**
     * Button views cached on first lookup; they stay null if the inflated controls lack them.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    /**
     * Pause is shown and play hidden only when playing is true and the service holds this
     * playlist; every other case shows play, so playback of another playlist never shows pause
     * here.
     */
    void updatePlayPauseButtons(boolean playing)
    {
    	boolean isMyPlayback = false;
    	if (playing && isPlayingThisPlaylist())
    	{
    		isMyPlayback = true;
    	}
        if (playButton == null)
        {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
        	if (isMyPlayback)
        	{
        		playButton.setVisibility(View.GONE);
        	}
        	else
        	{
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
        if (pauseButton == null)
        {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
        	if (isMyPlayback)
        	{
        		pauseButton.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		pauseButton.setVisibility(View.GONE);
        	}
        }
    }

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * service gives for it; the check touches the file system on the calling thread.
	 */
	boolean isCached(String uri)
	{
		return mCacheService != null && uri != null && uri.length() > 0
				&& new File(mCacheService.getPath(uri)).exists();
	}
    
	/**
	 * Returns true for any non-null url that differs from lastPageHtml and false for null or an
	 * equal value; while lastPageHtml is null every non-null url counts as new.
	 */
	boolean isNewPageHtml(String url)
    {
		boolean result = false;
		if (url != null)
		{
	    	String newPageHtml = null;
	    	if (url != null)
	    	{
	    		newPageHtml = url;
	    	}
	    	if (newPageHtml == null || !newPageHtml.equals(lastPageHtml))
	    	{
	    		result = true;
	    	}
		}
		return result;
    }
 
	/**
	 * Selects pos in mPlaylist and, with a service, hands it the playlist, turns auto-resume off
	 * and sends play with that TRACK_INDEX. When not yet bound it also binds with the same intent;
	 * when bound it refreshes the now-playing views at once.
	 */
	void playTrack(int pos)
    {
		if (mPlaylist != null)
		{
	    	mPlaylist.setCurrentIndex(pos);
		}
		
		// Restart playback of the updated playlist after the list position update
		AudioItem item = (AudioItem)getListAdapter().getItem(pos);
		if (item != null)
		{
			if (mService != null)
			{
				mService.setPlaylist(mPlaylist);
				mService.notifyPlaylistChanged();
				mService.setAutoResume(false);
				Intent intent = new Intent(mService.getPlayAction(),
						null,
						this,
						mService.getClass());
				intent.putExtra("com.mivorio.dev130378.app241568.extra.TRACK_INDEX", pos);
				startService(intent);

				// Look up the title view again on the next update
				trackTitleView = null;
				// Marking the binding as in progress keeps onStart from binding a second time.
				if (!mPlayerServiceBound)
				{
					mPlayerServiceBinding = true;
			        bindService(intent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateNowPlaying();
				}
			}
		}
    }

    /**
     * Reuses one Toast, so quick successive mode changes replace the visible text instead of
     * queueing several toasts.
     */
    private void showToast(String message)
    {
    	if (message != null && message.length() > 0)
    	{
    		if (toast == null)
    		{
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null)
    		{
    			toast.setText(message);
    			toast.show();
    		}
    	}
    }
    
	/**
	 * Maps a RingtoneManager type to its label for messages; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type)
    {
    	String result = null;
    	switch (type)
    	{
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
    		throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	return result;
    }
    TextView mCurrentTimeView;
    
    /**
     * The time view lives in the inflated controls and is looked up on first use; while it is
     * missing the call does nothing.
     */
    void setTimeText(String time)
    {
        if (mCurrentTimeView == null)
        {
        	mCurrentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (mCurrentTimeView != null)
        {
        	mCurrentTimeView.setText(time);
        }
    }

    
    /**
     * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
     */
    public static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    public static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    /**
     * Name of a preference file shared by name, plus the keys for repeat and playlist mode in it;
     * savePlaybackState uses the separate per-activity file from getPreferences.
     */
    private static final String PREFERENCE_FILE_COMMON = "com.mivorio.dev130378.app241568.AudioActivity";
    private static final String PREFERENCE_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREFERENCE_PLAYLIST_MODE = "PLAYLIST_MODE";
   
	private Toast toast = null;
	
	/**
	 * onStart binds the player service only while both flags are false, and onStop clears both
	 * after unbinding.
	 */
	boolean mPlayerServiceBound = false;
	private boolean mPlayerServiceBinding = false;
	
	/**
	 * Reloaded from PodcastPreferences in every onStart.
	 */
	private PlayerType sourceType = PlayerType.STREAM;
	
	/**
	 * Gate the matching context-menu entries and their handlers; as initialised, only sharing is
	 * enabled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of setting up its provider.
     */
    private boolean shareAvailable = false;
    
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState and restored in
	 * onCreate.
	 */
	int trackInfoScrollY;
    
    boolean timeHidden = false;

    boolean playRequested = false;
	
	int themeId = -1;

	/**
	 * Added to list positions to get playlist indexes and subtracted when selecting rows; it keeps
	 * its default 0 in this class.
	 */
	private int listOffset;
	
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    
    
    private TextView trackTitleView;

    private ImageView frostingView;
 
    /**
     * Track info dialog state, saved and restored across recreation so a recreated dialog shows
     * the same text; a non-null trackInfoItem marks a pending load.
     */
    boolean showingTrackInfo;
    LoadTask trackInfoLoader;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem trackInfoItem;
    /**
     * Stream URI compared by isNewPageHtml and saved under the LastBad7Html key; volatile makes a
     * write from another thread visible here.
     */
    volatile String lastPageHtml;
    
	/**
	 * Text last passed to setTrackTitle; the receivers compare it with the no_track string.
	 */
	String statusText;
	
	/**
	 * Set to null in onStop; the Stopped branch of the audio receiver looks it up again.
	 */
	SeekBar seekBar;
    
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, applied once the adapter
     * exists and then cleared.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * startProgressWhenReady records a spinner request made before the menu created
     * refreshMenuItem; needRefreshAction decides whether the menu keeps the refresh item.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    
	private int displayRotation = -1;
    
    /**
     * Removes the spinner and cancels a pending request, so a later menu creation does not show
     * it.
     */
    final void hideRefreshProgress()
    {
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(null);
    	}
    	startProgressWhenReady = false;
    }

    /**
     * Acts only while the service plays this playlist. The title comes from the service only while
     * trackTitleView is null, which holds after onStop or playTrack cleared it. With no current
     * track the time shows 0:00, and the buttons follow isPlaying.
     */
    final void updateNowPlaying()
    {
    	if (mService != null && isPlayingThisPlaylist())
    	{
			if (mService.hasCurrentTrack())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(mService.getNowPlayingText());
				}
		    	
		    	int duration = mService.getPosition();
		    	// A position of -1 maps to 0:00; any other value is formatted by TimeFormatter.
		    	if (duration != -1)
		    	{
		    		setTimeText(TimeFormatter.format(duration));
		    	}
		    	else
		    	{
	    	        setTimeText("0:00");
		    	}
		    	
	    		if (mService.isPlaying())
	    		{
	    			if (mCurrentTimeView != null)
	    			{
	    				// Schedules one position update 1000 ms later on the time view; without
	    				// the time view nothing is scheduled.
	    				mCurrentTimeView.postDelayed(mPositionUpdater, 1000);
	    			}
	    		}
			}
			else
	    	{
    	        setTimeText("0:00");
	    	}
			updatePlayPauseButtons(mService.isPlaying());
    	}
    }
    
    /**
     * The SAVE intent carries only the file name, so the playlist itself is published through
     * setCurrentPlaylist before the service is started.
     */
    final void savePlaylist()
    {
		Intent saveIntent = new Intent("com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.action.SAVE",
				null,
				this,
				Radio72155_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME",
				"Radio72155_playlist.json");
		Radio72155_PlaylistManager.setCurrentPlaylist(mPlaylist);
		startService(saveIntent);
    }
    
    /**
     * Builds a playlist without tracks from the source name and current modes, publishes it as the
     * manager's current playlist, and asks the manager to fill it from the four track arrays and
     * save it to Radio72155_playlist.json. The spinner stays until the PLAYLIST_EXPANDED or
     * ERROR_EXPANDING broadcast hides it. A null build shows a toast and refreshes the list with
     * the existing playlist.
     */
    final void expandPlaylist()
    {
		Intent expandIntent = new Intent("com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio72155_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
				.setSource("Radio72155/radio_playlist_241568_130378_72155")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(this.getClass().getName())
				.build();
		if (playlist != null)
		{
			Radio72155_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILES_RES_ID", R.array.Radio72155_track_files);
			expandIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio72155_track_titles);
			expandIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio72155_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio72155_track_types);
			expandIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.FILENAME", "Radio72155_playlist.json");
			expandIntent.putExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
    }
    
	/**
	 * Returns the playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode()
    {
		PlaylistMode result = null;
    	if (result == null)
    	{
        	// The local playlist's mode wins, then the service's; SEQUENTIAL only when neither
        	// exists.
        	if (mPlaylist != null)
        	{
        		result = mPlaylist.getPlaylistMode();
        	}
    		else if (mService != null)
    		{
    			result = mService.getPlaylistMode();
    		}
    		else
    		{
    			result = PlaylistMode.SEQUENTIAL;
    		}
    	}
		return result;
    }
	
	/**
	 * Shows the indeterminate spinner in the refresh item if the menu exists; otherwise it
	 * remembers the request for onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
	        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	        startProgressWhenReady = false;
		}
		else
		{
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * statusText is recorded even when the view is missing, so onSaveInstanceState still saves it
	 * and onCreate restores it.
	 */
	final void setTrackTitle(String text)
	{
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	/**
	 * Stores the first visible row and its top pixel offset, 0 when the list has no children,
	 * which refreshList reads back; with a playlist it also stores its state name and current
	 * index.
	 */
	private void savePlaybackState()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
	    		editor.putInt("listIndex", index);
	    		editor.putInt("listTop", top);
				if (mPlaylist != null)
				{
					editor.putString("playerState", mPlaylist.getPlaybackState().name());
					editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
				}
	    		editor.commit();
			}
		}
	}
	
	/**
	 * Prefers the service's now-playing text, skipped when empty or equal to no_track, plus the
	 * item URI when includeUriInShare. Without a current service track it uses buildTrackLabel on
	 * the playlist's current item, and when the text is still empty it uses the app title.
	 */
	private Intent buildShareIntent()
	{
		String title = "";
		if (mService != null && mService.hasCurrentTrack())
		{
			String rawTitle = mService.getNowPlayingText();
	    	if (rawTitle != null && rawTitle.length() > 0 && !rawTitle.equals(getString(R.string.no_track)))
	    	{
	    		title = getString(R.string.listening_to, rawTitle);
	    	}
	    	AudioItem item = mService.getCurrentItem();
	    	if (item != null)
	    	{
		    	if (item.includeUriInShare())
		    	{
		    		if (title.length() > 0)
		    		{
		    			title += " ";
		    		}
		    		title += item.getUri();
		    	}
	    	}
		}
		else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1)
		{
			title = buildTrackLabel(mPlaylist.getCurrentItem());
		}
    	if (title.length() == 0)
    	{
    		title = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
    	}
    	
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
		return intent;
	}

	/**
	 * True when the device reports a phone type other than none; a missing TelephonyManager counts
	 * as having telephony.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
    /**
     * False whenever the service or local playlist is null; otherwise isSameAs decides.
     */
    final boolean isPlayingThisPlaylist()
    {
    	boolean result = false;
    	if (mService != null && mPlaylist != null)
    	{
            Playlist playlist = mService.getPlaylist();
            result = mPlaylist.isSameAs(playlist);
    	}
    	return result;
    }

	// Hands the given playlist to the service, keeping the service's current track selected
	void syncServicePlaylist(Playlist playlist)
	{
		// A null service or playlist does nothing; with no service playlist the new one is simply
		// set on the service.
		if (mService != null && playlist != null)
		{
			Playlist servicePlaylist = mService.getPlaylist();
			if (servicePlaylist != null)
			{
	    		// Skipped when the service already holds mPlaylist itself, which callers pass, so
	    		// only a replaced instance needs its index reconciled.
	    		if (!servicePlaylist.isIdentical(mPlaylist))
	    		{
	    			if (!servicePlaylist.isSameAs(playlist))
	    			{
	    				// The service holds some other playlist, so it is left untouched.
	    				return;
	    			}
    				int servicePosition = servicePlaylist.getCurrentIndex();
    				// The service's index is kept only if set and its item is still the service's
    				// current track; otherwise the track is searched by item, then by URI.
    				// Example: service at index 4 playing X, new list holds X at 2, so indexOf
    				// returns 2 and index 2 is selected.
    				if (servicePosition == -1 || !AudioItem.isSame(servicePlaylist.getItem(servicePosition), mService.getCurrentItem()))
    				{
    					// If the playlist instance has changed find the actual track
        				AudioItem serviceTrack = mService.getCurrentItem();
        				if (serviceTrack != null)
        				{
    						servicePosition = playlist.indexOf(serviceTrack);
			        		if (servicePosition == -1)
			        		{
			        			// Try by path
			        			servicePosition = playlist.indexOfUri(serviceTrack.getUri());
			        		}
        				}
        				else
        				{
        					servicePosition = -1;
        				}
    				}
    				// An index not found in the new playlist leaves its current index unchanged.
    				if (playlist.isValidIndex(servicePosition))
    				{
    					playlist.setCurrentIndex(servicePosition);
    				}
	    		}
	    		// The new playlist takes the service's playback state before it replaces the
	    		// service's playlist.
	    		playlist.setPlaybackState(mService.getState());
			}
			mService.setPlaylist(playlist);
			mService.notifyPlaylistChanged();
		}
	}
	
	private Radio72155$PlaylistManagerReceiver playlistManagerReceiver;
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * LifecycleHelper sees the back press before the superclass finishes the activity.
	 */
	@Override
	public void onBackPressed()
	{
        LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

    /**
     * Creates each dialog once per id. DIALOG_TRACK_INFO keeps its inflated view in mTrackInfoView
     * for onPrepareDialog to fill, with ClickResetA on OK and DismissResetA on cancel. The
     * progress dialog uses LoadCancelHandlerA when cancelled.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch(id)
        {
        case DIALOG_ABOUT:
        	dialog = AboutDialog.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            mTrackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(Radio72155.this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(mTrackInfoView)
                .setPositiveButton(android.R.string.ok,
                		new ClickResetA(this))
               .setOnCancelListener(new DismissResetA(this))
                .create();
            break;
        case DIALOG_GETTING_TRACK_INFO:
        	ProgressDialog progress = new ProgressDialog(Radio72155.this);
        	dialog = progress;
        	progress.setMessage(getString(R.string.getting_track_info));
        	progress.setIndeterminate(true);
        	progress.setOnCancelListener(new LoadCancelHandlerA(this));
        	break;
        default:
            dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // The controls stub is inflated with radio_controls; an inflated id of -1 keeps the
        // inflated root's own id.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
        	stub.setLayoutResource(R.layout.radio_controls);
        	stub.setInflatedId(-1);
        	View stubView = stub.inflate();
        	if (stubView == null)
        	{
        		stub.setVisibility(View.GONE);
        	}
        	else
        	{
				TextView trackTitleText = (TextView)stubView.findViewById(R.id.track_title);
				if (trackTitleText != null)
				{
					try
					{
						// An unparsable color leaves the default text color, since the exception
						// is swallowed.
						trackTitleText.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
        	}
        }
        
        if (playButton == null)
        {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
        	playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
        	pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
        	stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
        	stopButton.setOnClickListener(this);
        }
        // themeId is read once and reused by the action bar calls here and in onStart.
        if (themeId == -1)
        {
        	themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
        	ActionBarHelper.setupHomeButton(actionBar, false,
        			sGridHelper.lookup(this, "button_grid"));
        	ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        final ListView listView = getListView();
        registerForContextMenu(listView);
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            frosting.setBackgroundColor(0x7f333333);
        }
        
        boolean needLoadTrackInfo = false;
        // Restores dialog and title state from onSaveInstanceState. A saved trackInfoItem means a
        // load was pending, which forces a maximum age of 0 for the playlist load below.
        if (savedInstanceState != null)
        {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastPageHtml = savedInstanceState.getString("LastBad7Html");
        	String text = "got mLastBad7Html: " + lastPageHtml;
        	AudioItem savedTrackInfo = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        	trackInfoItem = savedTrackInfo;
        	if (savedTrackInfo != null)
        	{
        		needLoadTrackInfo = true;
        	}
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
        	startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	mPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        

		mPendingSelectionRestore = false;
        // While the manager is idle, an expandable playlist is loaded from the saved file in the
        // background and arrives through the receiver, and any other playlist is built here from
        // the four resource arrays. While it is busy nothing is started; only the refresh state is
        // set, with the spinner shown during an expansion.
        if (!Radio72155_PlaylistManager.isLoadingOrExpanding(this))
        {
			// Load an expandable playlist in a background service, otherwise build it from the resources
			mPlaylistExpandable = Playlist.isExpandable(this,
					R.array.Radio72155_track_types,
					R.array.Radio72155_track_files);
	    	
			if (mPlaylistExpandable)
			{
				needRefreshAction = true;
				// 86400000 ms is one day, the maximum age passed for the saved playlist; 0 is
				// passed when track info is shown or pending.
				long maxAge = 86400000L;
				if (showingTrackInfo || needLoadTrackInfo)
				{
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			}
			else
			{
				mPlaylist = new PlaylistBuilder(this)
						.setSource("Radio72155/radio_playlist_241568_130378_72155")
						.setTracks(this,
								R.array.Radio72155_track_files,
								R.array.Radio72155_track_titles,
								R.array.Radio72155_track_descriptions,
								R.array.Radio72155_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(this.getClass().getName())
						.build();
				refreshList(listView);
			}
        }
        else
        {
        	if (savedInstanceState == null)
        	{
				// Enable the refresh option if the playlist can be expanded
				mPlaylistExpandable = Playlist.isExpandable(this,
						R.array.Radio72155_track_types,
						R.array.Radio72155_track_files);
				// Recomputed only on a fresh start; after recreation the flags restored from the
				// bundle are kept.
				needRefreshAction = mPlaylistExpandable;
        	}
			if (Radio72155_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
        }
        
        // Hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        
        ScreenHelper.showEulaIfNeeded(this);

        // Remember the display rotation
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
		{
	        displayRotation = display.getRotation();
		}
    }


    /**
     * Item ids carry the list position and group ids the action, both read back in
     * onContextItemSelected. Only valid playlist rows get a menu; a row whose item is null gets a
     * generic title and no track info entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = info.position + listOffset;

		boolean isValidItem = false;
		if (mPlaylist != null && mPlaylist.isValidIndex(pos))
		{
			isValidItem = true;
		}
		
		if (isValidItem)
		{
			AudioItem item = mPlaylist.getItem(pos);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	        if (ringtoneEnabled && hasTelephony())
	        {
	        	menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
	        }
	        if (notificationEnabled)
	        {
	        	menu.add(CONTEXT_MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmEnabled)
	        {
	        	menu.add(CONTEXT_MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
	        if (shareEnabled)
	        {
	        	menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
	        }
		}
    }
    
    /**
     * Group ids of context menu entries. onCreateContextMenu adds groups 1 to 4 and 6;
     * onContextItemSelected also handles the rest.
     */
    private final static int CONTEXT_MENU_RINGTONE = 1;
    private final static int CONTEXT_MENU_NOTIFICATION = 2;
    private final static int CONTEXT_MENU_ALARM = 3;
    private final static int CONTEXT_MENU_SHARE = 4;
    private final static int CONTEXT_MENU_TRACK_INFO = 6;

    private final static int CONTEXT_MENU_RETRY_DOWNLOAD = 11;
    private final static int CONTEXT_MENU_CACHE_DOWNLOAD = 12;
    private final static int CONTEXT_MENU_DELETE_CACHED = 13;
    private final static int CONTEXT_MENU_PLAY = 14;

    private final static int CONTEXT_MENU_PLAY_NOW = 15;
    private final static int CONTEXT_MENU_PAUSE_NOW = 16;
    private final static int CONTEXT_MENU_STOP_NOW = 17;
    private final static int CONTEXT_MENU_PLAY_FROM_BEGINNING = 18;

    private final static int CONTEXT_MENU_DELETE = 19;

    /**
     * Runs the action chosen in the row's context menu, keyed by group id, on the playlist index
     * item id plus listOffset.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int pos = item.getItemId();
        boolean result = true;
        // Item id -1 carries no position, so the item goes to the superclass.
        if (pos != -1)
        {
        	pos += listOffset;
        	
        	switch (item.getGroupId())
        	{
        	case CONTEXT_MENU_RINGTONE:
                if (ringtoneEnabled)
                {
                	setAsSound(pos, RingtoneManager.TYPE_RINGTONE);
                }
        		break;
        	case CONTEXT_MENU_NOTIFICATION:
                if (notificationEnabled)
                {
                	setAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
                }
        		break;
        	case CONTEXT_MENU_ALARM:
                if (alarmEnabled)
                {
                	setAsSound(pos, RingtoneManager.TYPE_ALARM);
                }
        		break;
        	case CONTEXT_MENU_SHARE:
        		if (shareEnabled)
        		{
        	    	Intent sendIntent = null;
        	    	if (mPlaylist != null)
        	    	{
        	        	// Shares the selected row rather than the playing one, using the app title
        	        	// when the label is empty.
        	        	AudioItem audioItem = mPlaylist.getItem(pos);
        	        	if (audioItem != null)
        	        	{
        	        		String title = buildTrackLabel(audioItem);
        	            	if (title.length() == 0)
        	            	{
        	            		title = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        	            	}
        	    			sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        	    			sendIntent.setType("text/plain");
        	    			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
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
        	    	
        	    	if (sendIntent != null)
        	    	{
        	    		startActivity(sendIntent);
        	    	}
        		}
        		break;
        	case CONTEXT_MENU_TRACK_INFO:
        		if (mPlaylist != null)
        		{
        			AudioItem audioItem = mPlaylist.getItem(pos);
        			if (audioItem != null)
        			{
        				audioItem.getTrackType().isLiveStream();
        				trackInfoItem = audioItem;
        				// showDialog leads to onPrepareDialog, which starts the load for
        				// trackInfoItem.
        				showDialog(DIALOG_GETTING_TRACK_INFO);
        			}
        		}
        		break;
        	case CONTEXT_MENU_DELETE_CACHED:
        		if (mPlaylist != null && mCacheService != null)
        		{
        			AudioItem audioItem = mPlaylist.getItem(pos);
        			if (audioItem != null)
        			{
        				mCacheService.cancelDownload(audioItem.getUri());
        			}
        		}
        		break;
        	case CONTEXT_MENU_PLAY:
        		playTrack(pos);
        		break;
        	case CONTEXT_MENU_RETRY_DOWNLOAD:
        		if (mPlaylist != null)
        		{
        			AudioItem audioItem = mPlaylist.getItem(pos);
        			if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
        			{
	        			// With a bound cache service the download starts directly; otherwise a
	        			// DOWNLOAD intent for the same URI starts the service, with AUTOPLAY true
	        			// here and false in the cache entry below.
	        			if (mCacheService != null)
	        			{
	        				mCacheService.startDownload(audioItem.getUri(), false, true);
	        			}
	        			else
	        			{
							Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", true);
							startService(intent);
	        			}
        			}
        		}
        		break;
        	case CONTEXT_MENU_CACHE_DOWNLOAD:
        		if (mPlaylist != null)
        		{
        			AudioItem audioItem = mPlaylist.getItem(pos);
        			if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
        			{
	        			if (mCacheService != null)
	        			{
	        				mCacheService.startDownload(audioItem.getUri(), false, false);
	        			}
	    				else
	    				{
							Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev130378.app241568.extra.AUTOPLAY", false);
							startService(intent);
	    				}
        			}
        		}
        		break;
        	case CONTEXT_MENU_PLAY_NOW:
        	{
        		playTrack(pos);
        	}
        	break;
        	case CONTEXT_MENU_PAUSE_NOW:
        	{
        		if (mService != null && mPlaylist != null)
        		{
    				// Pause and stop act only when the row is the current track of the playlist
    				// the service holds.
    				if (mPlaylist.isSameAs(mService.getPlaylist()) && mPlaylist.isCurrentIndex(pos))
    				{
    		    		mService.notifyPlaylistChanged();
            			mService.setAutoResume(false);
            			Intent intent = new Intent(mService.getPauseAction(),
            					null,
            					this,
            					mService.getClass());
            			startService(intent);
    				}
        		}
        	}
        	break;
        	case CONTEXT_MENU_STOP_NOW:
        	{
        		if (mService != null && mPlaylist != null)
        		{
    				if (mPlaylist.isSameAs(mService.getPlaylist()) && mPlaylist.isCurrentIndex(pos))
    				{
    		    		mService.notifyPlaylistChanged();
            			mService.setAutoResume(false);
            			Intent intent = new Intent(mService.getStopAction(),
            					null,
            					this,
            					mService.getClass());
            			startService(intent);
    				}
        		}
        	}
        	break;
        	case CONTEXT_MENU_PLAY_FROM_BEGINNING:
        	{
        		if (mService != null && mPlaylist != null)
        		{
        			boolean changed;
    				// On the service's current row the service position is cleared; on any row the
    				// cached progress is set to 0 when the cache service is bound. The list
    				// redraws only when one of these ran.
    				if (mPlaylist.isSameAs(mService.getPlaylist()) && mPlaylist.isCurrentIndex(pos))
    				{
    		    		mService.notifyPlaylistChanged();
    		    		mService.setAutoResume(false);
    		    		mService.clearPosition();
    					if (mCacheService != null)
    					{
    						mCacheService.setProgress(mPlaylist.getUri(pos), 0);
    					}
    		    		changed = true;
    				}
					else if (mCacheService != null)
					{
						mCacheService.setProgress(mPlaylist.getUri(pos), 0);
    		    		changed = true;
					}
					else
					{
						changed = false;
					}
		    		if (changed)
		    		{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
		    		}
        		}
        	}
        	break;
        	case CONTEXT_MENU_DELETE:
        		if (mPlaylist != null)
        		{
        			AudioItem audioItem = mPlaylist.getItem(pos);
        			if (audioItem != null)
        			{
        				if (mCacheService != null)
        				{
        					mCacheService.deleteCache(audioItem.getUri());
        				}
        				else
        				{
							Intent intent = new Intent("com.mivorio.dev130378.app241568.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app241568.extra.FROM_URI", audioItem.getUri());
							startService(intent);
        				}
        			}
        		}
        		break;
        	default:
        		result = super.onContextItemSelected(item);
        	}
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
    	return result;
    }

	/**
	 * Inflates the radio menu and the default menu into the same Menu. The share provider gets its
	 * intent from buildShareIntent only when the menu is created, and the refresh item stays only
	 * when needRefreshAction is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareAvailable)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			// refreshMenuItem is kept so later spinner calls can reach it, and a pending spinner
			// request is applied now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
    
    /**
     * Cancels a pending track info load and drops the service and frosting image references.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        
    	if (trackInfoLoader != null)
    	{
    		trackInfoLoader.cancel(true);
    		trackInfoLoader = null;
    	}
    	trackInfoItem = null;
        mService = null;
        if (frostingView != null)
        {
        	frostingView.setImageDrawable(null);
        	frostingView.setBackgroundDrawable(null);
        	frostingView = null;
        }
    }


	/**
	 * Plays the tapped row; a negative index after adding listOffset is ignored.
	 */
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	
		int pos = position + listOffset;

		if (pos >= 0)
		{
			playTrack(pos);
		}

        super.onListItemClick(l, v, position, id);
    }

	/**
	 * A false handled lets ActionBarHelper and then the superclass see the item as well. Shuffle
	 * items always fall through after applying the mode; repeat items fall through only when there
	 * is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch (item.getItemId())
		{
		case R.id.stop:
			if (mService != null)
			{
				startService(new Intent(mService.getStopAction(), null, this, mService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved first, so refreshList can scroll back to it when the
			// expanded playlist arrives.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			handled = false;
			if (mPlaylist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			handled = false;
			if (mPlaylist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			handled = false;
			if (mPlaylist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		// The current track is selected when valid; otherwise the toast shows.
		case R.id.goto_current_track:
			if (mPlaylist != null)
			{
				int current = mPlaylist.getCurrentIndex();
				if (mPlaylist.isValidIndex(current))
				{
					getListView().setSelection(current - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
    
 
	/**
	 * Saves list position and playback state on every pause and resets the flag set by
	 * onRetainNonConfigurationInstance.
	 */
	@Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, reads the manager's stored status: EXPANDED runs the expansion
	 * again, SAVED reloads the saved file with a one-day maximum age, and other statuses do
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (mPlaylistExpandable)
		{
	        LifecycleHelper.onRestart();

	        PlaylistStatus status = Radio72155_PlaylistManager.readStatus(this);
	        if (status == PlaylistStatus.EXPANDED)
	        {
	        	expandPlaylist();
	        }
	        else if (status == PlaylistStatus.SAVED)
	        {
				// Load saved playlist in background
				loadPlaylist(86400000L);
	        }
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		
        // The list state is restored in onResume()
        listState = state.getParcelable("listState");
	}

	@Override
    protected void onResume()
    {
        super.onResume();
        
        // Restore the list state after we've restored a list adapter
        if (listState != null)
        {
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }

        LifecycleHelper.onResume(this);
    }

	private boolean retainingConfig = false;
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Each key written here must match the one onCreate or onRestoreInstanceState reads; listState
	 * is also kept in the field.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
        // Store the list state to be restored in onResume() after we've restored a list adapter
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null)
        {
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastPageHtml);
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // The dialog scroll offset is saved only while the info dialog is shown.
        if (showingTrackInfo)
        {
	        if (mTrackInfoView != null)
	        {
		        View view = mTrackInfoView.findViewById(R.id.scrollview);
		        if (view != null)
		        {
		        	trackInfoScrollY = view.getScrollY();
		        	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
		        }
	        }
        }
        
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);
        outState.putString("StatusText", statusText);
	}

    /**
     * Binds the audio service with a START intent unless bound or binding, binds the cache service
     * each time, registers each receiver not yet registered, then refreshes the now-playing views.
     */
    @Override
	protected void onStart()
	{
		super.onStart();
		
        LifecycleHelper.onStart(this);
        
		ActionBarHelper.refreshTheme(this.getSupportActionBar(), themeId);
		
        // Load the current preference setting
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        
        // Bind to the player service to play tracks
        if (!mPlayerServiceBound && !mPlayerServiceBinding)
        {
        	mPlayerServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev130378.app241568.audio.action.START",
					null,
					this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 3);
            bindService(intent, mAudioServiceConnection,
            		Context.BIND_AUTO_CREATE);
        }
        // Bound on every start and unbound without a check in onStop, so these two calls stay
        // paired.
        bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this, AudioCacheService.class), mCacheServiceConnection, Context.BIND_AUTO_CREATE);
        
        if (audioServiceReceiver == null)
        {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev130378.app241568.broadcast.ERROR");
	        // A broadcast matches only if all of its categories are in the filter, so adding
	        // DEFAULT lets broadcasts carrying that category match.
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Radio72155$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null)
	        {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
        }
        if (setRingtoneReceiver == null)
        {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Radio72155$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null)
	        {
	        	registerReceiver(setRingtoneReceiver, filter);
	        }
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio72155$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
            	registerReceiver(playlistManagerReceiver, filter);
            }
        }
		
        updateNowPlaying();
	}
    
 
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels
	 * mTrackInfoTask, unbinds the services, unregisters the receivers and clears cached views so
	 * onStart begins fresh.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (mPlaylistExpandable && !Radio72155_PlaylistManager.isSavingOrExpanding(this))
    	{
			savePlaylist();
    	}

        if (mTrackInfoTask != null)
        {
        	mTrackInfoTask.cancel(true);
        	mTrackInfoTask = null;
        }
        
		unbindService(mCacheServiceConnection);
		if (mPlayerServiceBound)
		{
			unbindService(mAudioServiceConnection);
			mPlayerServiceBound = false;
			mPlayerServiceBinding = false;
		}
        if (audioServiceReceiver != null)
        {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
        	unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }

        // With trackTitleView null, the next updateNowPlaying takes the title from the service
        // again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        
        LifecycleHelper.onStop(this);
	}
    
    @Override
    protected void onUserLeaveHint()
    {
    }

	private ServiceConnection mCacheServiceConnection = new CacheBindingConnection(this);
	
	private Radio72155$AudioServiceReceiver audioServiceReceiver;
	
	private Radio72155$SetRingtoneReceiver setRingtoneReceiver;
	
    private ServiceConnection mAudioServiceConnection = new PlayerBindingConnection(this);
	
	/**
	 * Started by the audio receiver on Paused and by the playlist receiver for a paused reload;
	 * stopped on the other playback states.
	 */
	ProgressTicker ticker = new ProgressTicker(new BlinkIndicatorRunnable2(this));

	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable mPositionUpdater = new PlaybackProgressTicker(this);
}
