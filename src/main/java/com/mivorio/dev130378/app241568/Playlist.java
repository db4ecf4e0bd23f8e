package com.mivorio.dev130378.app241568;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A station's ordered tracks with the current index (-1 for none), shuffle and repeat modes and the
 * player's state. Made by PlaylistBuilder (activity), PlaylistExpander (manager) or PlaylistStore.
 */
public class Playlist {

    /**
     * isSameAs compares this, so the service's copy of a station's playlist counts as the same
     * playlist.
     */
    final String id;
    final String title;
    String description = "";
    String folder;
    String ownerClass = "";
    ExpandMode expandMode = ExpandMode.NONE;
    PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackState playbackState = PlaybackState.Stopped;
    final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * -1 means no current track; setCurrentIndex turns any out-of-range index into -1.
     */
    int currentIndex = -1;
    /** Shuffled play order of the item indexes, made when shuffle needs it. */
    private List<Integer> shuffleOrder;

    /** The id is also the asset folder, as the station's source string names both. */
    Playlist(String id, String title) {
        this.id = id;
        // A null title becomes empty, so getTitle never returns null.
        this.title = title == null ? "" : title;
        this.folder = id;
    }

    /**
     * Whether the station's arrays hold an entry that the playlist manager must expand (a PLAYLIST
     * type, or an .m3u / .pls file).
     */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        String[] types = context.getResources().getStringArray(typesRes);
        String[] files = context.getResources().getStringArray(filesRes);
        // Only files sets the loop length; a missing type counts as none, so the extension alone
        // decides.
        for (int i = 0; i < files.length; i++) {
            if (isPlaylistEntry(files[i], i < types.length ? types[i] : null)) {
                return true;
            }
        }
        return false;
    }

    static boolean isPlaylistEntry(String file, String type) {
        // Locale.US keeps the lowercasing independent of the device locale, such as Turkish
        // dotless i.
        String name = file == null ? "" : file.toLowerCase(Locale.US);
        return SourceType.parse(type) == SourceType.PLAYLIST || name.endsWith(".m3u")
                || name.endsWith(".m3u8") || name.endsWith(".pls");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getFolder() {
        return folder;
    }

    /** Class name of the activity that shows this playlist. */
    public String getOwnerClass() {
        return ownerClass;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** Null for an invalid index. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** URI of item index, or null for an invalid index. */
    public String getUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // An out-of-range index clears the current track instead of throwing.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex && isValidIndex(index);
    }

    public int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Exact, case-sensitive match; -1 when no item has the URI.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        // Dropping the cached order makes shuffle draw a fresh one on the next move.
        shuffleOrder = null;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    /** Same playlist: the same id (the service may hold another copy of it). */
    public boolean isSameAs(Playlist other) {
        // Only ids are compared, so a copy with different tracks still counts as the same.
        return other != null && id.equals(other.id);
    }

    /** The very same object. */
    public boolean isIdentical(Object other) {
        return this == other;
    }

    /**
     * Moves to the next track in play order. Repeat ONE_TRACK stays on the track at its end (not on
     * a user's next); past the last track ALL_TRACKS starts again, otherwise the end of the track
     * leaves no current track and a user's next stays put.
     */
    public void next(AdvanceReason reason) {
        if (items.isEmpty()) {
            currentIndex = -1;
        } else if (repeatMode == RepeatMode.ONE_TRACK && reason != AdvanceReason.MANUAL
                && isValidIndex(currentIndex)) {
            // A track ending under ONE_TRACK keeps its index, so the same track plays again.
            return;
        } else {
            List<Integer> order = playOrder();
            // With no current track indexOf gives -1, so position 0 starts at the first track in
            // play order; 3 tracks with current 2 give position 3, past the end.
            int position = order.indexOf(currentIndex) + 1;
            if (position < order.size()) {
                currentIndex = order.get(position);
            } else if (repeatMode == RepeatMode.ALL_TRACKS) {
                currentIndex = order.get(0);
            } else if (reason != AdvanceReason.MANUAL) {
                currentIndex = -1;
            }
        }
    }

    /** Moves to the previous track in play order; before the first, ALL_TRACKS goes to the last. */
    public void previous() {
        if (items.isEmpty()) {
            currentIndex = -1;
            return;
        }
        List<Integer> order = playOrder();
        // With no current track this is -1 - 1 = -2, and the branch below jumps to the last track.
        int position = order.indexOf(currentIndex) - 1;
        if (position >= 0) {
            currentIndex = order.get(position);
        } else if (repeatMode == RepeatMode.ALL_TRACKS || currentIndex == -1) {
            currentIndex = order.get(order.size() - 1);
        }
    }

    private List<Integer> playOrder() {
        List<Integer> order = shuffleOrder;
        // A changed item count rebuilds the order; a sequential order is built each time and never
        // cached.
        if (order == null || order.size() != items.size()) {
            order = new ArrayList<Integer>();
            for (int i = 0; i < items.size(); i++) {
                order.add(i);
            }
            if (playlistMode == PlaylistMode.SHUFFLE) {
                // Each rebuild draws a new random order, so changing the track count reshuffles.
                Collections.shuffle(order);
                shuffleOrder = order;
            }
        }
        return order;
    }
}
