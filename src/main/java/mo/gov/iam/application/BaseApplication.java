/*
 * Tracks every created activity in a shared, synchronized list in creation order and keeps a
 * running count of open WebViewActivity screens. The nested ActivityTracker is registered from
 * onCreate. It appends each activity when it is created and removes it when it is destroyed. The
 * static helpers read that list to find the top activity, finish everything or exit the process.
 * When more than five web view screens are open, the oldest one is finished to cap the count.
 */
package mo.gov.iam.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import androidx.multidex.MultiDexApplication;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.log.AppLogger;
import mo.gov.iam.component.webview.WebViewActivity;

public abstract class BaseApplication extends MultiDexApplication {

    /**
     * Static so helpers and other classes can reach it without an instance; the last element is
     * the most recently created activity still tracked.
     */
    public static List<Activity> activityStack;

    /**
     * Goes up for each WebViewActivity created and down for each one destroyed.
     */
    public static AtomicInteger webViewCount;

    static {
        activityStack = Collections.synchronizedList(new LinkedList());
        webViewCount = new AtomicInteger();
    }

    public static List getActivityStack() {
        return activityStack;
    }

    public static AtomicInteger getWebViewCount() {
        return webViewCount;
    }

    /**
     * if no activity for display, return true. otherwise return false.
     *
     * @return {@link boolean}
     */
    public static boolean isNoActivityRunning() {
        return BaseApplication.isActivityStackEmpty();
    }

    public static void exitApp() {
        try {
            BaseApplication.finishAllActivities();
            // Finishing is requested first and the process is killed after that; any exception is
            // swallowed, so this call never throws to its caller.
            Process.killProcess(Process.myPid());
            System.exit(0);
        } catch (Exception ignored) {
        }
    }

    /**
     * finish all activities.
     */
    public static void finishAllActivities() {
        if (BaseApplication.isActivityStackEmpty()) return;

        for (Activity activity : activityStack) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * get the top activity from stack.
     *
     * @return {@link Activity}
     */
    public static Activity getTopActivity() {
        if (BaseApplication.isActivityStackEmpty()) {
            return null;
        }
        // Activities are appended on creation, so the last entry is the newest one and is taken as
        // the top.
        return activityStack.get(activityStack.size() - 1);
    }

    public static boolean isActivityStackEmpty() {
        return activityStack == null || activityStack.isEmpty();
    }

    // Finishes the oldest WebViewActivity, dropping stale null entries on the way.
    public static void finishWebViewActivity() {
        if (BaseApplication.isActivityStackEmpty()) {
            return;
        }
        // An explicit iterator lets null entries be removed during the walk; the walk starts at
        // the oldest entry, so the first WebViewActivity found is the oldest one.
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity == null) {
                iterator.remove();
            } else if (activity instanceof WebViewActivity) {
                activity.finish();
                break;
            }
        }

    }

    public void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerLifecycleCallbacks();
    }

    public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (getActivityStack() == null) {
                return;
            }
            WeakReference<Activity> reference = new WeakReference<>(activity);
            // Appended at the end, which getTopActivity relies on to find the newest activity.
            getActivityStack().add(reference.get());

            if (activity instanceof WebViewActivity) {
                getWebViewCount().getAndAdd(1);
                AppLogger.verbose("ActivityLifecycle", "webCounter >> " + getWebViewCount().get());
                // Example: a sixth WebViewActivity raises the count to 6, so the oldest one is
                // finished; when it is destroyed, the count drops back to 5.
                if (getWebViewCount().get() > 5) {
                    finishWebViewActivity();
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == null && BaseApplication.isNoActivityRunning()) {
                return;
            }
            // Removal is by equality, so only this activity's entry is dropped.
            if (getActivityStack().contains(activity)) {
                getActivityStack().remove(activity);
            }

            if (activity instanceof WebViewActivity) {
                // Kept in step with the increment in onActivityCreated so the limit check stays
                // accurate.
                getWebViewCount().getAndAdd(-1);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    }
}
