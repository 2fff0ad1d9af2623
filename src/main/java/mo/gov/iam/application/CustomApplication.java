/*
 * Application subclass that wires up locale, process lifecycle and app-wide services on top of the
 * activity tracking it inherits. The constructor publishes the instance statically, and
 * attachBaseContext then applies the saved locale. onCreate initializes the payment SDK and the
 * network monitor and registers this object as a process lifecycle observer, so moves to the
 * foreground and background are posted to the event bus. The current language and the device id
 * are computed lazily and cached in static fields. A configuration change that yields a different
 * language name restarts the app from MainActivity.
 */
package mo.gov.iam.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lannoro.lib.util.AppUtils;

import app.core.lib.framework.event.AppForegroundedEvent;
import app.network2.NetworkMonitorManager;
import app.rx.EventBus;
import app.log.AppLogger;
import app.payment.manager.PaymentManager;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.language.LanguageType;
import mo.gov.iam.language.LanguageUtils;

public class CustomApplication extends BaseApplication implements LifecycleObserver {

    @NonNull
    public static CustomApplication instance;

    public static String deviceId;

    public static LanguageType language;

    public boolean playServicesAvailable;

    public CustomApplication() {
        // Set in the constructor so the static getters work as soon as the framework creates the
        // application, before onCreate runs.
        instance = this;
    }

    /**
     * Returns the flag it stores, so callers can use the assignment inline.
     */
    public static boolean setPlayServicesAvailable(CustomApplication app, boolean flag) {
        app.playServicesAvailable = flag;
        return flag;
    }

    public static String getCurrentLanguageName() {
        return getCurrentLanguage().getName();
    }

    @NonNull
    public static LanguageType getCurrentLanguage() {
        // Computed once and cached; it prefers the top activity's context and falls back to the
        // application when no activity is tracked.
        if (language == null) {
            language = LanguageUtils.getCurrentLanaguage(
                BaseApplication.getTopActivity() != null ? BaseApplication.getTopActivity() : getInstance());
        }
        return language;
    }

    // Not named getDeviceId: a static method may not hide Context.getDeviceId() (API 34).
    public static String getAppDeviceId() {
        if (deviceId == null) {
            deviceId = AppUtils.getDeviceID(instance);
        }
        return deviceId;
    }

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wrapping the base context here makes resources resolve with the saved locale from the
        // first access on.
        super.attachBaseContext(LanguageUtils.setLocale(base));
    }

    public boolean isNightMode() {
        return (getResources().getConfiguration().uiMode
            & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isPlayServicesAvailable() {
        return playServicesAvailable;
    }

    public boolean restartAppForLanguageChange() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task, and the extra
        // tells it that the restart came from a language change; exitApp then ends the current
        // process.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("ChangedAppLanguage", true);
        startActivity(intent);
        BaseApplication.exitApp();
        return true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        AppLogger.warning("ActivityLifecycle", "onAppBackgrounded");
        // The process-wide ON_STOP fires once the app's last activity stops, so false marks a move
        // to the background.
        EventBus.getInstance().post(new AppForegroundedEvent(false));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        AppLogger.warning("ActivityLifecycle", "onAppForegrounded");
        EventBus.getInstance().post(new AppForegroundedEvent(true));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        if (newConfig.locale != null) {
            String currentLanguageName = LanguageUtils.toLanguageType(newConfig.locale).getName();
            // Compared by name with the cached current language, which is computed now if it is
            // not yet cached; only a different name triggers the restart.
            if (!TextUtils.equals(currentLanguageName, getCurrentLanguageName())) {
                restartAppForLanguageChange();
            }
        }
        // Called after the language check whether or not a restart was started.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PaymentManager.getInstance().initSdk();

        NetworkMonitorManager.getInstance().init(this);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void ensureGooglePlayServices(@NonNull Activity activity) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // The asynchronous make-available call is made only when the check reports SUCCESS; the
        // flag is then set by its success or failure callback and keeps its previous value until
        // one of them fires.
        if (status == ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity)
                .addOnSuccessListener(toVoid -> {
                    setPlayServicesAvailable(this, true);
                    AppLogger.warning("CustomApplication",
                        "makeGooglePlayServicesAvailable().onSuccess() ");
                })
                .addOnFailureListener(e -> {
                    setPlayServicesAvailable(this, false);
                    AppLogger.warning("CustomApplication",
                        "makeGooglePlayServicesAvailable().onFailure() ");
                });
        } else {
            // Any other status clears the flag at once.
            playServicesAvailable = false;
        }
    }
}
