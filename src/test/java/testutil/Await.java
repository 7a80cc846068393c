/*
 * Polls a condition every 10 ms, idling the Robolectric main looper between polls, and fails with
 * AssertionError once about 15 seconds have passed.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the main looper run, while network threads work, until a condition holds. */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Callbacks that background threads post to the main looper run only when this thread
            // idles it, so without this the condition could never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle after the condition holds, so work posted just before it became true also
        // runs before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
