// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics, served
// only by Google's Maven repository). Nothing is sent anywhere: messages and exceptions are
// written to the log (android.util.Log, tag "FirebaseCrashlytics").
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static volatile FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        if (instance == null) {
            synchronized (FirebaseCrashlytics.class) {
                if (instance == null) {
                    instance = new FirebaseCrashlytics();
                }
            }
        }
        return instance;
    }

    /**
     * Only logcat gets it; the library adds it to the next crash report.
     */
    public void log(String message) {
        Log.d(TAG, message);
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        Log.w(TAG, "non-fatal exception", throwable);
    }
}
