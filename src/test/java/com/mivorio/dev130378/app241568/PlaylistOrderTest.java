/*
 * Checks how Playlist chooses its next index at the ends of a three-track list under each repeat
 * mode. It also checks that shuffle with repeat-all visits every track over three automatic
 * advances. Each case starts on the last track, index 2, so a single step shows whether the list
 * stops, repeats or wraps.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class PlaylistOrderTest {

    /**
     * Builds three URI tracks and sets both modes before the index. The start at 2 puts the next
     * forward step past the end.
     */
    private static Playlist playlist(RepeatMode repeat, PlaylistMode mode) {
        Playlist playlist = new Playlist("id", "");
        for (int i = 0; i < 3; i++) {
            playlist.items.add(PlaylistBuilder.track("http://host/" + i, "T" + i, "", SourceType.URI));
        }
        playlist.setRepeatMode(repeat);
        playlist.setPlaylistMode(mode);
        playlist.setCurrentIndex(2);
        return playlist;
    }

    @Test
    public void repeatModesAtTheEndsOfThePlaylist() {
        Playlist off = playlist(RepeatMode.OFF, PlaylistMode.SEQUENTIAL);
        off.next(AdvanceReason.MANUAL);
        // With repeat off, a manual next at the end leaves the index at 2. Only an automatic
        // advance runs off the end and yields -1.
        assertEquals(2, off.getCurrentIndex());
        off.next(AdvanceReason.AUTOMATIC);
        assertEquals(-1, off.getCurrentIndex());

        Playlist one = playlist(RepeatMode.ONE_TRACK, PlaylistMode.SEQUENTIAL);
        // Repeat-one replays index 2 on an automatic advance, but previous still steps back to 1.
        one.next(AdvanceReason.AUTOMATIC);
        assertEquals(2, one.getCurrentIndex());
        one.previous();
        assertEquals(1, one.getCurrentIndex());

        Playlist all = playlist(RepeatMode.ALL_TRACKS, PlaylistMode.SEQUENTIAL);
        all.next(AdvanceReason.AUTOMATIC);
        // Repeat-all wraps both ways: forward from 2 gives 0, and back from 0 gives 2.
        assertEquals(0, all.getCurrentIndex());
        all.previous();
        assertEquals(2, all.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceARound() {
        Playlist shuffled = playlist(RepeatMode.ALL_TRACKS, PlaylistMode.SHUFFLE);
        Set<Integer> played = new HashSet<Integer>();
        for (int i = 0; i < 3; i++) {
            shuffled.next(AdvanceReason.AUTOMATIC);
            played.add(shuffled.getCurrentIndex());
        }
        assertEquals(3, played.size());
    }
}
