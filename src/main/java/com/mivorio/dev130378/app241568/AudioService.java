package com.mivorio.dev130378.app241568;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

/**
 * Plays the playlist that a station hands over (setPlaylist, then notifyPlaylistChanged) with a
 * MediaPlayer, driven by the station's play, pause, stop, next and previous intents, and tells the
 * stations' AudioServiceReceivers what happens through its broadcasts. A live stream is first
 * looked up through its Shoutcast status page (StreamResolverListener), its ICY title becomes the
 * now-playing text, and a failing stream is retried (RetryListener); a file's title tag is read
 * (MetadataListener). A track that AudioCacheService holds plays from its file, and a download
 * asked to play (AUTOPLAY) plays when it is in the cache.
 */
public class AudioService extends Service implements FocusListener, MetadataListener2,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    static final String ACTION_PLAY = "com.mivorio.dev130378.app241568.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.mivorio.dev130378.app241568.audio.action.PAUSE";
    static final String ACTION_STOP = "com.mivorio.dev130378.app241568.audio.action.STOP";
    static final String ACTION_NEXT = "com.mivorio.dev130378.app241568.audio.action.NEXT";
    static final String ACTION_PREVIOUS = "com.mivorio.dev130378.app241568.audio.action.PREVIOUS";
    static final String ACTION_PLAY_IF_PAUSED = "com.mivorio.dev130378.app241568.audio.action.PLAY_IF_PAUSED";

    static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.mivorio.dev130378.app241568.broadcast.ERROR";

    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev130378.app241568.extra.TRACK_INDEX";
    static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev130378.app241568.extra.AUDIO_ITEM";
    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev130378.app241568.extra.PLAYER_TYPE";
    static final String EXTRA_STATE = "com.mivorio.dev130378.app241568.extra.STATE";
    static final String EXTRA_SEEK_POSITION = "com.mivorio.dev130378.app241568.extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE";
    static final String EXTRA_FROM_URI = "com.mivorio.dev130378.app241568.extra.FROM_URI";
    static final String EXTRA_TO_PATH = "com.mivorio.dev130378.app241568.extra.TO_PATH";
    static final String EXTRA_AUTOPLAY = "com.mivorio.dev130378.app241568.extra.AUTOPLAY";

    /** The player type the stations send and read with the state (always 3). */
    static final int PLAYER_TYPE = 3;

    /** Stream retries (RetryListener) and the wait before a resolved stream is prepared, in ms. */
    static final long RETRY_DELAY_WIFI = 10000;
    static final long RETRY_DELAY_MOBILE = 20000;
    static final long ERROR_RETRY_DELAY_WIFI = 30000;
    static final long ERROR_RETRY_DELAY_MOBILE = 60000;
    static final int MAX_RETRIES_WIFI = 5;
    static final int MAX_RETRIES_MOBILE = 3;
    static final long RESOLVE_DELAY_WIFI = 500;
    static final long RESOLVE_DELAY_MOBILE = 1000;

    static final long ICY_TIMEOUT = 10000;
    private static final long UPDATE_INTERVAL = 1000;
    private static final int NOTIFICATION_ID = 1;

    /** The track being played; its listeners rebuild it when a stream's link or title changes. */
    AudioItem currentItem;
    /**
     * Starts at 0 for every new track and again whenever a stream's new link works.
     */
    int retryCount;
    /**
     * A live stream whose path equals this is prepared directly in startTrack, without the
     * status-page lookup.
     */
    String lastBad7Html = "";
    /** Reads the live stream's ICY title; its URL is the stream's own, to fall back to. */
    IcyMetadataTask fallbackStream;

    /**
     * Retries and position updates are posted on the main thread, where the player callbacks also
     * arrive.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UpdateRunnable updater = new UpdateRunnable(this);
    private Runnable pendingRetry;
    private MetadataFetchTask streamResolver;
    private UrlLoadTask trackInfoTask;
    private MediaPlayer player;
    private AudioFocusHelper focusHelper;
    private Playlist playlist;
    private PlaybackState state = PlaybackState.Stopped;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String nowPlayingText = "";
    private boolean streaming;
    private boolean autoResume = true;
    private boolean resumeOnFocusGain;
    private boolean debug;
    private AudioCacheService cacheService;

    /**
     * Until the cache service is bound, cacheService is null and play() streams the track's own
     * URI.
     */
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof ServiceBinder) {
                cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    /** Plays a download that was asked to play once it is in the cache. */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when there is no playlist or the downloaded URI is not in it; only an AUTOPLAY
            // download of a listed track is played.
            int index = playlist == null ? -1 : playlist.indexOfUri(intent.getStringExtra(EXTRA_FROM_URI));
            if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false) && index != -1) {
                playlist.setCurrentIndex(index);
                startTrack(playlist.getItem(index), intent.getStringExtra(EXTRA_TO_PATH));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        focusHelper = new AudioFocusHelper(this, this);
        // Bound here and unbound in onDestroy; the two calls must stay paired.
        bindService(new Intent("com.mivorio.dev130378.app241568.AudioCache.action.START", null, this,
                AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app241568.AudioCache.broadcast.DOWNLOADED");
        filter.addAction("com.mivorio.dev130378.app241568.AudioCache.broadcast.ALREADY_IN_CACHE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action falls through every branch and changes nothing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, 0);
            // A paused play intent for the same track resumes instead of starting over, unless
            // setAutoResume(false) was called.
            if (autoResume && state == PlaybackState.Paused && playlist != null
                    && AudioItem.isSame(currentItem, playlist.getItem(index))) {
                resume();
            } else {
                play(index);
            }
            // setAutoResume(false) therefore lasts for one play intent only.
            autoResume = true;
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            next();
        } else if (ACTION_PREVIOUS.equals(action)) {
            previous();
        } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
            AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
            if (state == PlaybackState.Paused && AudioItem.isSame(item, currentItem)) {
                resume();
            }
        }
        // The service is not recreated after the system kills it unless a new intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops playback, releases the player and gives up focus before the receiver and the cache
        // binding go away.
        stop();
        unregisterReceiver(downloadReceiver);
        unbindService(cacheConnection);
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Hands the service's repeat mode and state to the playlist just set. */
    public void notifyPlaylistChanged() {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
            playlist.setPlaybackState(state);
        }
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    /** When false, the next play intent starts its track afresh even if that track is paused. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /** The stations' debug flag, handed over when they connect. */
    public void setPlayMode(boolean debug) {
        this.debug = debug;
    }

    public PlaybackState getState() {
        return state;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /** Milliseconds into the track, -1 when nothing is loaded. */
    public int getPosition() {
        // The player's position is only read while Playing or Paused; a preparing or released
        // player gives -1.
        return player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused)
                ? player.getCurrentPosition() : -1;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** Nothing has been played yet. */
    public boolean isIdle() {
        return currentItem == null;
    }

    /** Plays (or prepares, or holds paused) from the network rather than from a file. */
    public boolean isStreaming() {
        return state != PlaybackState.Stopped && streaming;
    }

    /** Takes the current track back to its start, keeping the player. */
    public void clearPosition() {
        if (getPosition() != -1) {
            player.seekTo(0);
            broadcastPosition(0);
        }
    }

    void play(int index) {
        // An empty or missing playlist plays nothing.
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        // An out-of-range index falls back to the first track.
        if (!playlist.isValidIndex(index)) {
            index = 0;
        }
        playlist.setCurrentIndex(index);
        String path = playlist.getItem(index).getUri();
        // The cached file is used only when the cache reports it ready and the file is really on
        // disk; otherwise the URI is played.
        if (cacheService != null && cacheService.isReady(path) && new File(cacheService.getPath(path)).exists()) {
            path = cacheService.getPath(path);
        }
        startTrack(playlist.getItem(index), path);
    }

    private void startTrack(AudioItem item, String path) {
        // Old tasks are cancelled before the player goes, so late results of the previous track
        // cannot act on this one.
        cancelTasks();
        releasePlayer();
        currentItem = item;
        retryCount = 0;
        // TRACK_CHANGED goes out before the new title and state.
        sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
        updateTitle(getTrackTitle());
        // A live stream stays Preparing without a player; the resolver later calls prepareTrack,
        // or prepareTrack runs directly here.
        if (item.getTrackType().isLiveStream()) {
            setState(PlaybackState.Preparing);
            // Created for every live stream, so onError can always fall back to its stream URL.
            fallbackStream = new IcyMetadataTask(this, ICY_TIMEOUT);
            fallbackStream.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
            // A stream whose status page failed before is played without looking it up again.
            if (path.equals(lastBad7Html)) {
                prepareTrack(path);
            } else {
                streamResolver = new MetadataFetchTask(new StreamResolverListener(this));
                streamResolver.execute(path);
            }
            return;
        }
        // Assets have no URL, so no track info is fetched for them.
        if (!item.isAsset()) {
            trackInfoTask = new UrlLoadTask(new MetadataListener(this));
            trackInfoTask.execute(path);
        }
        playTrack(path);
    }

    void pause() {
        // Only a playing track pauses; a preparing one is left alone.
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    void resume() {
        if (state == PlaybackState.Paused && player != null) {
            // Focus is requested before the player starts.
            focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN);
            player.start();
            setState(PlaybackState.Playing);
            update();
        }
    }

    void stop() {
        cancelTasks();
        releasePlayer();
        focusHelper.abandonFocus();
        setState(PlaybackState.Stopped);
    }

    void next() {
        if (playlist != null) {
            int index = playlist.getCurrentIndex();
            playlist.next(AdvanceReason.MANUAL);
            // When next() leaves the index unchanged or out of range, the current track simply
            // keeps playing.
            if (playlist.getCurrentIndex() != index && playlist.isValidIndex(playlist.getCurrentIndex())) {
                play(playlist.getCurrentIndex());
            }
        }
    }

    void previous() {
        if (playlist != null) {
            int index = playlist.getCurrentIndex();
            playlist.previous();
            if (playlist.getCurrentIndex() != index && playlist.isValidIndex(playlist.getCurrentIndex())) {
                play(playlist.getCurrentIndex());
            }
        }
    }

    /** Starts playing path from the beginning. */
    void playTrack(String path) {
        setState(PlaybackState.Preparing);
        prepareTrack(path);
    }

    /** Opens path (an asset of the playlist's folder, a file or a URL) in a new player. */
    void prepareTrack(String path) {
        // A pending delayed retry would otherwise replace the player created here.
        cancelPendingRetry();
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // Also true for https paths.
        streaming = path.startsWith("http");
        try {
            if (currentItem != null && currentItem.isAsset() && playlist != null) {
                // The asset path is relative to the playlist's folder: folder "rock" and path
                // "a.mp3" open "rock/a.mp3".
                AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + path);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The player does not need the caller's descriptor once setDataSource returns, so
                // it is closed here.
                afd.close();
            } else {
                player.setDataSource(path);
            }
            player.prepareAsync();
        } catch (Exception e) {
            // Any setup failure takes the same path as a player error: error broadcast, then a
            // stream retry or Stopped.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    void playTrackDelayed(String path, long delay) {
        cancelPendingRetry();
        // Only one delayed play or prepare is pending at a time; scheduling another cancels the
        // first.
        pendingRetry = new PlayTrackRunnable(this, path);
        handler.postDelayed(pendingRetry, delay);
    }

    void prepareTrackDelayed(String path, long delay) {
        cancelPendingRetry();
        pendingRetry = new PrepareTrackRunnable(this, path);
        handler.postDelayed(pendingRetry, delay);
    }

    void cancelPendingRetry() {
        if (pendingRetry != null) {
            handler.removeCallbacks(pendingRetry);
            pendingRetry = null;
        }
    }

    /** Whether a looked-up stream is still waited for. */
    boolean shouldPrepare(String path) {
        // The path is not looked at; true only while Preparing with no player, so a lookup ending
        // after play started or stopped does nothing.
        return state == PlaybackState.Preparing && player == null;
    }

    void stopStreamResolver() {
        if (streamResolver != null) {
            streamResolver.cancel(true);
        }
    }

    void onStreamResolverDone() {
        streamResolver = null;
    }

    void onTrackInfoDone() {
        trackInfoTask = null;
    }

    /** A stream's new link works: its retries start over. */
    void onMetadataResolved() {
        retryCount = 0;
    }

    /** RetryListener is done: without a retry to come, the stream has stopped. */
    void onMetadataCheckDone() {
        if (pendingRetry == null) {
            setState(PlaybackState.Stopped);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores released players and a preparation that ended after stop or a track change.
        if (mp == player && state == PlaybackState.Preparing) {
            focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN);
            mp.start();
            setState(PlaybackState.Playing);
            update();
        }
    }

    /** At the end of a track the playlist's repeat and shuffle choose the next one, if any. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completions from a player already replaced are ignored.
        if (mp != player) {
            return;
        }
        if (playlist != null) {
            // AUTOMATIC lets the playlist apply repeat and shuffle; stop() follows when it yields
            // no valid index.
            playlist.next(AdvanceReason.AUTOMATIC);
        }
        if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex())) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true for stale players too keeps MediaPlayer from also calling onCompletion.
        if (mp != player) {
            return true;
        }
        releasePlayer();
        Intent intent = newBroadcast(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play, getTrackTitle()));
        sendBroadcast(intent);
        if (currentItem != null && currentItem.getTrackType().isLiveStream()) {
            // No new link to try: back to the stream's own URL, retried a few times.
            setState(PlaybackState.Preparing);
            // fallbackStream was set by startTrack for this live stream.
            new RetryListener(this).onMetadataChanged("", fallbackStream.getStreamUrl());
        } else {
            setState(PlaybackState.Stopped);
        }
        return true;
    }

    /** The live stream's ICY title (IcyMetadataTask) becomes the now-playing text. */
    @Override
    public void onMetadataChanged(String streamTitle, String streamName) {
        // A null or empty title keeps the previous now-playing text.
        if (currentItem != null && streamTitle != null && streamTitle.length() > 0) {
            AudioItemBuilder builder = new AudioItemBuilder(currentItem);
            builder.songName = streamTitle;
            currentItem = builder.build();
            updateTitle(getTrackTitle());
            refreshNotification();
        }
    }

    @Override
    public void onFocusGained() {
        if (player != null) {
            // Undoes the 20% duck.
            player.setVolume(1f, 1f);
        }
        // Resumes only when the focus loss itself paused playback, not after a user pause.
        if (resumeOnFocusGain) {
            resumeOnFocusGain = false;
            resume();
        }
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        if (canDuck) {
            if (player != null) {
                // Ducked to 20% volume while another app holds transient focus.
                player.setVolume(0.2f, 0.2f);
            }
        } else if (state == PlaybackState.Playing) {
            pause();
            // Set only when playback was actually running, so a user pause is never undone by
            // focus gain.
            resumeOnFocusGain = true;
        }
    }

    /** The song a stream is playing, else the track's title, else its URI. */
    String getTrackTitle() {
        if (currentItem == null) {
            return "";
        }
        if (!TextUtils.isEmpty(currentItem.getSongName())) {
            return currentItem.getSongName();
        }
        return TextUtils.isEmpty(currentItem.getTitle()) ? currentItem.getUri() : currentItem.getTitle();
    }

    void updateTitle(String text) {
        nowPlayingText = text;
        Intent intent = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, text);
        sendBroadcast(intent);
    }

    /** Sends the position, again every second while playing (UpdateRunnable). */
    void update() {
        // Removing first keeps a single chain of one-second updates.
        handler.removeCallbacks(updater);
        // -1 (nothing loaded) is sent as 0.
        broadcastPosition(Math.max(getPosition(), 0));
        if (state == PlaybackState.Playing) {
            handler.postDelayed(updater, UPDATE_INTERVAL);
        }
    }

    /** Shows the track while one plays or is paused; a tap opens the station that plays it. */
    void refreshNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (state == PlaybackState.Stopped || currentItem == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Without an owner class the intent names no activity.
        if (playlist != null && playlist.getOwnerClass().length() > 0) {
            intent.setClassName(this, playlist.getOwnerClass());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Ongoing only while playing, so a paused track's notification can be swiped away.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_icon)
                .setContentTitle(nowPlayingText)
                .setContentText(playlist != null ? playlist.getTitle() : "")
                .setOngoing(state == PlaybackState.Playing)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setPlaybackState(newState);
        }
        // Position updates run only while Playing.
        if (newState != PlaybackState.Playing) {
            handler.removeCallbacks(updater);
        }
        Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE);
        sendBroadcast(intent);
        // Every state change updates the notification or, once Stopped, removes it.
        refreshNotification();
    }

    private void broadcastPosition(int position) {
        Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
        intent.putExtra(EXTRA_SEEK_POSITION, position);
        sendBroadcast(intent);
    }

    private static Intent newBroadcast(String action) {
        Intent intent = new Intent(action);
        // All broadcasts carry CATEGORY_DEFAULT, the category the receivers' filters add.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private void cancelTasks() {
        cancelPendingRetry();
        stopStreamResolver();
        // The reference is cleared even when the resolver had already finished.
        onStreamResolverDone();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            onTrackInfoDone();
        }
        if (fallbackStream != null) {
            // The listener is detached first, so a result arriving despite cancel reaches no
            // service.
            fallbackStream.clearListener();
            fallbackStream.cancel(true);
            fallbackStream = null;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
