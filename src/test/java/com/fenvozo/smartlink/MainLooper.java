package com.fenvozo.smartlink;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * The screen tests' wait: their requests answer on other threads, so the main looper is idled
 * until the screen shows what a test waits for. The bound leaves room for RoboSpice's retries: a
 * request the demo answers with 404 holds the service's one thread for about 7.5 s.
 */
public final class MainLooper {

    private MainLooper() {
    }

    /** Idles the main looper every 10 ms until done holds, for at most 60 s; fails if it never does. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 6000 rounds of 10 ms give the 60 s bound. The sleep lets answers from other threads
        // arrive.
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more, so a timeout fails the test instead of ending silently.
        assertTrue(done.getAsBoolean());
    }
}
