package com.solrivan.interactivelauncher.home;

import static org.robolectric.Shadows.shadowOf;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Home;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/** Waits for what the app does on its worker threads: idles home a second at a time, up to ten, until done holds. */
final class Until {
    static void done(BooleanSupplier done) {
        // At most ten one-second idles; if done never holds it returns quietly and the caller's
        // assertions report the failure.
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            Home.idle(1);
        }
    }

    /** Until an activity has been started. */
    static void started() {
        done(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** Until the chat board holds more than count messages. */
    static void replied(int count) {
        // Pass the message count from before the command, so this waits for its reply.
        done(() -> App.actionManager.ranking.getMessageCount() > count);
    }
}
