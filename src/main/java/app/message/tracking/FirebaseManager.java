/*
 * Wraps Firebase Cloud Messaging topic subscriptions and the Firebase Instance ID push token in
 * static methods with no shared state. Subscribe and unsubscribe start asynchronous Tasks and only
 * log their outcome, so callers learn nothing of success. resetInstanceId does its blocking work
 * on a new thread. fetchPushToken checks Play services availability first, then hands the token,
 * or null, to a TokenCallback.
 */
package app.message.tracking;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import app.log.AppLogger;
import mo.gov.iam.application.CustomApplication;

public final class FirebaseManager {

    /**
     * Returns at once. The completion listener, registered without an executor, logs success or
     * failure later on the main thread.
     */
    public static void subscribeTopic(final String topic) {
        AppLogger.info("FirebaseManager", "subscribeTopic => topic:" + topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        boolean success = task.isSuccessful();
                        AppLogger.info("FirebaseManager", "subscribeTopic => topic: " + topic + ", " + success);
                    }
                });
    }

    /**
     * Mirrors subscribeTopic for removal, with the same log-only completion.
     */
    public static void unsubscribeTopic(final String topic) {
        AppLogger.info("FirebaseManager", "unsubscribeTopic => topic:" + topic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        boolean success = task.isSuccessful();
                        AppLogger.info("FirebaseManager", "unsubscribeTopic => topic: " + topic + ", " + success);
                    }
                });
    }

    public static void resetInstanceId() {
        // deleteInstanceId blocks on network I/O and must not run on the main thread, hence the
        // plain background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    // Starts creation of a fresh ID. The returned Task is not awaited, so the log
                    // line below runs without waiting for it.
                    FirebaseInstanceId.getInstance().getInstanceId();
                    AppLogger.info("FirebaseManager", "InstanceId removed and regenerated.");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The callback is called exactly once, with a token or null. It gets null at once on the
     * calling thread when Play services are unavailable, null after a failed task, and the token
     * otherwise.
     */
    public static void fetchPushToken(@NonNull final TokenCallback callback) {
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int status = googleApi.isGooglePlayServicesAvailable(CustomApplication.getInstance());
        if (status != ConnectionResult.SUCCESS) {
            callback.onTokenReceived(null);
            return;
        }

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            AppLogger.error("FirebaseManager", "getInstanceId failed", task.getException());
                            callback.onTokenReceived(null);
                            return;
                        }
                        // getResult is read only after isSuccessful returned true; on a failed
                        // task it would throw.
                        String token = task.getResult().getToken();
                        callback.onTokenReceived(token);
                    }
                });
    }

    public interface TokenCallback {
        void onTokenReceived(String token);
    }
}
