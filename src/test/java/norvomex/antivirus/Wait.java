/*
 * Polls a test condition, running queued main-looper tasks between checks, and fails the test
 * after twenty seconds.
 */
package norvomex.antivirus;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Idles the main looper, where Retrofit's callbacks arrive, until the condition holds.
 */
public class Wait {
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // Without idling, tasks posted to the main looper never run, so the condition may
            // never change.
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives background threads time to post results.
            Thread.sleep(10);
        }
    }
}
