package mo.gov.iam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;

import com.pelsaro.pay.sdk.util.MyHttpClient;

import okhttp3.OkHttpClient;

import stubs.server.StubServer;

/**
 * The stand-in server of stubs/server, started once for the tests and the start command, with the
 * app's hosts pointed at it; and launching of activities the way the system does.
 */
public final class TestServer {

    /**
     * One server per copy of this class; the tests read its recorded state through this field.
     */
    public static StubServer server;

    public static synchronized StubServer start() throws Exception {
        // Later starts in the same sandbox reuse the running server.
        if (server == null) {
            server = StubServer.start();
        }
        // Each Robolectric sandbox has its own copy of this class and server; the property is the
        // JVM's, so it is pointed back at this one on every start.
        System.setProperty("iam.server", server.url());
        return server;
    }

    /**
     * Runs the main looper for two seconds of the app's time, and on while calls of the app's HTTP
     * clients are still running (network on Rx threads), for at most 20 seconds.
     */
    public static void settle() {
        // The 20 s limit is wall-clock time, not the looper's virtual clock.
        long deadline = System.currentTimeMillis() + 20000;
        // The first 20 rounds always run: 20 x 100 ms gives the 2 s of app time. After that only
        // while busy() and before the deadline.
        for (int i = 0; i < 20 || (busy() && System.currentTimeMillis() < deadline); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Real time for the Rx threads to get on, since idling the looper does not advance
                // them.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller.
                Thread.currentThread().interrupt();
            }
        }
        // Runs what is due now without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean busy() {
        // A client that is still null has made no calls and is skipped.
        for (OkHttpClient client : new OkHttpClient[]{app.network.ApiClient.okHttpClient, app.api.ApiClient.httpClient, MyHttpClient.client}) {
            if (client != null && client.dispatcher().runningCallsCount() > 0) {
                return true;
            }
        }
        // Work queued on the main looper also counts as busy.
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    /**
     * Starts the activity of the intent and follows the activities it starts while finishing, as
     * the guide and a redirecting screen do; returns the one left on screen.
     */
    public static Activity launch(Intent intent) {
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        settle();
        Intent next;
        // getNextStartedActivity removes the intent it returns; the loop stops at the first
        // activity that stays open or starts nothing.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            settle();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name its component; the class is loaded by that name.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Wrapped as unchecked so callers need not declare it.
            throw new IllegalArgumentException(e);
        }
    }
}
