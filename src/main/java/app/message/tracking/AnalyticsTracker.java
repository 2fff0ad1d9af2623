/*
 * Sends app events to Firebase Analytics and non-fatal problems to Firebase Crashlytics, through
 * static methods that keep no state. Analytics calls build a Bundle of parameters and call
 * logEvent. They catch any exception and write only a verbose log line in its place. Crashlytics
 * calls first write a breadcrumb log line and then record a throwable. Crashlytics reports that
 * throwable as a non-fatal event carrying the breadcrumbs logged before it.
 */
package app.message.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.log.AppLogger;
import mo.gov.iam.appdata.domain.AppVersion;
import mo.gov.iam.application.CustomApplication;

public final class AnalyticsTracker {

    /**
     * Uses the application context from CustomApplication rather than any caller's context.
     */
    @SuppressLint("MissingPermission")
    public static void recordWebUrl(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);

        try {
            FirebaseAnalytics.getInstance(CustomApplication.getInstance()).logEvent("load_url", bundle);
        } catch (Exception e) {
            AppLogger.verbose("Analytics", "recordWebUrl");
        }
    }

    /**
     * A null throwable is ignored. The log line goes before recordException so that it appears
     * with this report.
     */
    public static void onApiError(Throwable t) {
        if (t == null) return;

        FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
        fc.log("onApiError");
        fc.recordException(t);
    }

    /**
     * Records a failed login step under the name of its flow, like onApiError.
     */
    public static void logLoginError(String flow, Throwable t) {
        if (t == null) return;

        FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
        fc.log("onLoginError >> " + flow);
        fc.recordException(t);
    }

    /**
     * Logs the event with an empty parameter bundle, using the context the caller passes.
     */
    @SuppressLint("MissingPermission")
    public static void trackEvent(Context context, String event) {
        try {
            FirebaseAnalytics.getInstance(context).logEvent(event, new Bundle());
        } catch (Exception e) {
            AppLogger.verbose("Analytics", "trackEvent");
        }
    }

    /**
     * Logs the event when the view is touched. The listener returns false, so the touch still
     * reaches the view and its parents and their clicks work as before.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void attach(View view, final String event) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Only ACTION_DOWN counts, so a touch gesture logs one event rather than one per
                // move or up.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    trackEvent(v.getContext(), event);
                }
                return false;
            }
        });
    }

    public static void onPageError(String url, String message) {
        FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
        fc.log("onPageError >> " + url);
        // Wraps the message in a new Exception so it can be recorded as a non-fatal. A null
        // message is written as "NULL", giving "onPageError >> NULL".
        fc.recordException(new Exception("onPageError >> " + (message == null ? "NULL" : message)));
    }

    @SuppressLint("MissingPermission")
    public static void recordMiniAppOpen(AppVersion app) {
        // Null returns before any bundle is built. versionCode goes in as an int, the other fields
        // as strings.
        if (app == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("appName", app.getAppName());
        bundle.putString("webUrl", app.getLocalizedWebUrl());
        bundle.putString("bundleUrl", app.getBundleUrl());
        bundle.putString("versionName", app.getVersionName());
        bundle.putInt("versionCode", app.getVersionCode());

        try {
            FirebaseAnalytics.getInstance(CustomApplication.getInstance()).logEvent("open_mini_app", bundle);
        } catch (Exception e) {
            AppLogger.verbose("Analytics", "recordMiniApp");
        }
    }

    @SuppressLint("MissingPermission")
    public static void recordScreenView(String screen, Class clazz) {
        Bundle bundle = new Bundle();
        // The try also covers clazz.getName(). A null class therefore raises an exception that is
        // caught and only logged, and no screen view is sent.
        try {
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, clazz.getName());

            FirebaseAnalytics.getInstance(CustomApplication.getInstance()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } catch (Exception e) {
            AppLogger.verbose("Analytics", "recordScreenView");
        }
    }
}
