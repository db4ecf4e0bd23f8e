/*
 * Checks ProgressTicker's timing on Robolectric's main looper. The callback runs once as soon as
 * the ticker starts, then every 500 ms, and never after stop.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ProgressTickerTest {
    @Test
    public void blinksEveryHalfSecondFromStartUntilStop() {
        AtomicInteger blinks = new AtomicInteger();
        ProgressTicker ticker = new ProgressTicker(blinks::incrementAndGet);

        ticker.start();
        // A second start must not begin a second chain of callbacks, or the one-second idle would
        // count more than 3.
        ticker.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, blinks.get());
        // After the first call at 0 ms, one second adds the calls at 500 and 1000 ms, so 1 + 2
        // gives 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, blinks.get());

        ticker.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(3, blinks.get());
    }
}
