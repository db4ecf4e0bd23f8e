/*
 * Checks two behaviours of Radio72160 and Radio72162 with HostServices shadowing their service
 * bindings. First, the current-time label blinks only while a STATE_CHANGED broadcast reports
 * Paused. Second, Radio72160's cache connection clears only its cache flag when it is
 * disconnected. Each activity is built with the EULA preference already accepted and gets a
 * playlist the test builds. The test then sends state broadcasts itself and samples the label as
 * the main looper advances.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The slips mended in stations Radio72160-72163. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostServices.class)
public class Radio72160To72163Test {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void acceptedEula() {
        // commit writes synchronously, so the preference is stored before any activity in the test
        // is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("accepted_eula", true).commit();
    }

    /** Radio72160 and Radio72162 called the ticker's start and stop the other way round. */
    @Test
    public void theTimeBlinksWhilePausedOnlyInRadio72160And72162() {
        Radio72160 radio72160 = Robolectric.buildActivity(Radio72160.class).setup().get();
        // The same playlist object goes into the activity field and into its audio service.
        radio72160.playlist = new PlaylistBuilder(radio72160).setSource("Radio72160/test").build();
        radio72160.audioService.setPlaylist(radio72160.playlist);
        assertBlinksOnlyWhilePaused(radio72160);

        Radio72162 radio72162 = Robolectric.buildActivity(Radio72162.class).setup().get();
        radio72162.playlist = new PlaylistBuilder(radio72162).setSource("Radio72162/test").build();
        radio72162.audioService.setPlaylist(radio72162.playlist);
        assertBlinksOnlyWhilePaused(radio72162);
    }

    /** Radio72160's cache connection wrote the audio service's bound flag. */
    @Test
    public void radio72160sCacheConnectionKeepsToTheCacheFlag() {
        Radio72160 radio = Robolectric.buildActivity(Radio72160.class).setup().get();
        assertTrue(radio.bound);
        assertTrue(radio.cacheService != null && radio.cacheBound);

        // Calling the disconnect callback directly with a null name simulates the cache service
        // going away. The audio flag, bound, must stay true.
        new CacheServiceConnection160(radio).onServiceDisconnected(null);
        assertFalse(radio.cacheBound);
        assertTrue(radio.bound);
    }

    private void assertBlinksOnlyWhilePaused(Activity radio) {
        View time = radio.findViewById(R.id.time_current);
        // Each state is delivered before sampling starts. Preparing and Playing must show only
        // VISIBLE, and Paused must show both values.
        state("Preparing");
        assertEquals(Set.of(View.VISIBLE), visibilities(time));
        state("Paused");
        assertEquals(Set.of(View.VISIBLE, View.INVISIBLE), visibilities(time));
        state("Playing");
        assertEquals(Set.of(View.VISIBLE), visibilities(time));
    }

    private void state(String state) {
        // The state travels as a string extra on an app-wide broadcast with the DEFAULT category.
        // Idling the main looper afterwards delivers it to the receivers.
        app.sendBroadcast(new Intent("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("com.mivorio.dev130378.app241568.extra.STATE", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The time label's visibilities over two seconds. */
    private static Set<Integer> visibilities(View time) {
        Set<Integer> seen = new HashSet<Integer>();
        // Eight samples 250 ms apart cover two seconds. A label that toggles every 500 ms
        // therefore shows both VISIBLE and INVISIBLE, while a steady label gives a one-element
        // set.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            seen.add(time.getVisibility());
        }
        return seen;
    }
}
