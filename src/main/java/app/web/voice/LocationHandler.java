/*
 * Gets the device location for a web page and sends it back through the held activity's sendToPage
 * as onLocationSuccess or onLocationError. The start methods store the activity weakly, read
 * enableHighAccuracy and timeout, and call checkPermissionAndLocate. That either locates at once
 * when fine or coarse permission is held, or asks for permission under request code 2401. The
 * answers return through the permission callbacks and handleActivityResult. requestLocation builds
 * a configuration from started, enableHighAccuracy and timeout and either puts it into the
 * existing manager's active provider or builds a new manager that notifies this object. One shared
 * instance from getInstance keeps all this state.
 */
package app.web.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationRequest;
import com.lannoro.location.LocationManager;
import com.lannoro.location.configuration.DefaultProviderConfiguration;
import com.lannoro.location.configuration.GooglePlayServicesConfiguration;
import com.lannoro.location.configuration.LocationConfiguration;
import com.lannoro.location.configuration.PermissionConfiguration;
import com.lannoro.location.listener.LocationListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import app.json.JsParams;
import app.log.AppLogger;
import app.dialog.DialogUtils;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Provides access to the device location.
 */
public final class LocationHandler implements LocationListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    public static final String TAG = "c";
    public static LocationHandler instance = null;
    public static Object lock = new Object();

    public LocationManager locationManager;
    /**
     * Held weakly so the shared handler does not keep an activity alive. sendLocation and
     * sendError return early once the reference has been cleared.
     */
    public WeakReference<WebViewActivity> activityRef;
    // permissions for android 10 and above
    public String[] permissionsQ = {android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION};
    // permissions below android 10
    public String[] permissions = {android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION};
    // whether location updates have been started; also used to keep tracking.
    public boolean started = false;
    // enable location using GPS or not.
    public boolean enableHighAccuracy = false;
    // timeout for each location update request, in second.
    public int timeout = 15;


    /**
     * The null check is repeated inside the lock, so two threads that both pass the first check
     * still create only one handler.
     */
    public static LocationHandler getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LocationHandler();
                }
            }
        }
        return instance;
    }

    /**
     * The reference is replaced only when the stored activity is gone or has a different hashCode,
     * so repeated calls from the same activity keep the existing WeakReference.
     */
    public final void setActivity(WebViewActivity activity) {
        if (activityRef != null && activityRef.get() != null && (activityRef.get().hashCode() == activity.hashCode())) {
            return;
        }
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Start to get device location
     */
    public void startIfIdle(WebViewActivity activity, JsParams jsParams) {
        // Until reset clears started, later calls are ignored, including any new options they
        // carry.
        if (this.started) return;
        setActivity(activity);
        applyOptions(jsParams);
        // started is set before locating because requestLocation passes it as keepTracking. This
        // path therefore asks for continuous updates, while start leaves the current value alone.
        started = true;
        checkPermissionAndLocate();
    }

    /**
     * Stop listening for location.
     */
    public void stop() {
        // The manager is destroyed and dropped, so the next requestLocation builds a fresh one
        // instead of reconfiguring the old one.
        if (locationManager == null) return;
        //stop location if possible
        locationManager.onDestroy();
        locationManager = null;
    }

    public void pause() {
        if (locationManager == null) return;
        //pause location if possible
        locationManager.onPause();
    }

    public void resume() {
        if (locationManager == null) return;
        //resume location if possible
        locationManager.onResume();
    }

    /**
     * Start to get location.
     */
    public final void requestLocation() {
        // Both branches build the same configuration. An existing manager with an active provider
        // only has that provider's configuration replaced, keeping its listener and activity.
        // Otherwise a new manager is built on the application context with the current activity
        // and this object as listener.
        if (activityRef.get() == null) return;
        if (locationManager != null && locationManager.activeProvider != null) {
            LocationConfiguration configuration = buildConfiguration(activityRef.get(), started,
                    enableHighAccuracy, timeout);
            locationManager.activeProvider.configuration = configuration;
        } else {
            LocationConfiguration configuration = buildConfiguration(activityRef.get(), started,
                    enableHighAccuracy, timeout);
            locationManager = new LocationManager.Builder(CustomApplication.getInstance())
                    .configuration(configuration)
                    .activity(activityRef.get())
                    .notify(this)
                    .build();
        }
        // get() starts the request in either case, so each call re-requests with the options in
        // force at that moment.
        locationManager.get();
    }

    public final void applyOptions(JsParams jsParams) {
        if (jsParams == null) return;
        // Each call sets both options, so a call without these keys puts them back to false and 15
        // instead of keeping earlier values. A timeout given as text such as "20" also leaves 15,
        // because getInt accepts only Integer or Long.
        enableHighAccuracy = jsParams.getBoolean("enableHighAccuracy", false);
        timeout = jsParams.getInt("timeout", 15);
    }

    /**
     * Every fix received is logged and forwarded to the page through sendLocation.
     */
    @Override
    public void onLocationChanged(final Location location) {
        AppLogger.verbose(TAG, "onLocationChanged: " + location.getLatitude() + ", " + location.getLongitude());
        sendLocation(location);
    }

    @Override
    public void onProcessTypeChanged(int processType) {
        AppLogger.verbose(TAG, "onProcessTypeChanged: " + processType);
    }

    /**
     * Failure types 1, 2 and 3 get their own error codes. Any other type, for example 7, is
     * reported as POSITION_UNAVAILABLE.
     */
    @Override
    public void onLocationFailed(int type) {
        AppLogger.verbose(TAG, "onLocationFailed: " + type);
        switch (type) {
            case 1:
                sendError("TIMEOUT", "Timeout");
                break;
            case 2:
                sendError("PERMISSION_DENIED", "Permission denied");
                break;
            case 3:
                sendError("NETWORK_UNAVAILABLE", "Network unavailable");
                break;
            default:
                sendError("POSITION_UNAVAILABLE", "Location unavailable");
                break;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onPermissionGranted(boolean alreadyHadPermission) {

    }

    /**
     * The system result is routed twice. EasyPermissions dispatches it to this object's granted,
     * denied and rationale callbacks. The location manager, when one exists, gets it too for its
     * own permission handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // assign permission result to local permission handler
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // assign permission result to library as well
        if (locationManager != null) {
            locationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds the location configuration; the period is given in seconds.
     */
    public final LocationConfiguration buildConfiguration(Context context, boolean mContinuous,
                                                     boolean mOnlyHighAccuracy, int mPeriod) {
        // A non-positive period falls back to 15 s. With 15, the fused request asks for updates
        // every 30000 ms, at most every 15000 ms, and waits 15000 ms. The default providers ask
        // for updates at least 15000 ms apart, accept fixes with accuracy up to 100 and up to
        // 60000 ms old, and wait 15000 ms in both wait-period settings.
        final int period = mPeriod > 0 ? mPeriod : 15;
        LocationConfiguration configuration;
        // With Play services available, a balanced-power fused request is added on top of the same
        // default-provider settings the other branch uses. Both branches share keepTracking and
        // the rationale text. GPS is ignored unless high accuracy was asked for.
        if (CustomApplication.getInstance().isPlayServicesAvailable()) {
            configuration = new LocationConfiguration.Builder()
                    .keepTracking(mContinuous)
                    .askForPermission(new PermissionConfiguration.Builder()
                            .rationaleMessage(context.getString(R.string.permission_location_info))
                            .build())
                    .useGooglePlayServices(new GooglePlayServicesConfiguration.Builder()
                            .locationRequest(LocationRequest.create()
                                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                                    .setInterval(period * 2 * 1000)
                                    .setFastestInterval(period * 1000))
                            .setWaitPeriod(period * 1000)
                            // Ignore the last known location.
                            .ignoreLastKnowLocation(true)
                            .build())
                    .useDefaultProviders(new DefaultProviderConfiguration.Builder()
                            // Specified minimum interval between location updates, in milliseconds
                            .requiredTimeInterval(period * 1000)
                            .requiredDistanceInterval(0)
                            .acceptableAccuracy(100)
                            .acceptableTimePeriod(60 * 1000)
                            .setWaitPeriod(2, period * 1000)
                            .setWaitPeriod(3, period * 1000)
                            .setIgnoreGPS(!mOnlyHighAccuracy)
                            .build())
                    .build();
        } else {
            configuration = new LocationConfiguration.Builder()
                    .keepTracking(mContinuous)
                    .askForPermission(new PermissionConfiguration.Builder()
                            .rationaleMessage(context.getString(R.string.permission_location_info))
                            .build())
                    .useDefaultProviders(new DefaultProviderConfiguration.Builder()
                            // Specified minimum interval between location updates, in milliseconds
                            .requiredTimeInterval(period * 1000)
                            .requiredDistanceInterval(0)
                            .acceptableAccuracy(100)
                            .acceptableTimePeriod(60 * 1000)
                            .setWaitPeriod(2, period * 1000)
                            .setWaitPeriod(3, period * 1000)
                            .setIgnoreGPS(!mOnlyHighAccuracy)
                            .build())
                    .build();
        }
        return configuration;
    }

    /**
     * started is cleared first so that a later startIfIdle runs again, and stop then discards the
     * manager.
     */
    public void reset() {
        started = false;
        stop();
    }

    /**
     * Only request code 2401, the one checkPermissionAndLocate uses, is handled. A grant of either
     * fine or coarse permission leads to the same requestLocation call.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode != 2401) return;
        AppLogger.verbose(TAG, "onPermissionsGranted: " + requestCode + " >> " + perms);
        if (activityRef == null || activityRef.get() == null) return;
        if (perms.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Precise location access granted.
            requestLocation();
        } else if (perms.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Only approximate location access granted.
            requestLocation();
        }
    }

    /**
     * When the user declines the rationale shown before the system request, the page is told
     * PERMISSION_DENIED.
     */
    @Override
    public void onRationaleDenied(int requestCode) {
        if (requestCode != 2401) return;
        sendError("PERMISSION_DENIED", "Location permission is not allowed");
    }

    /**
     * Unlike startIfIdle, this runs even when already started and leaves started unchanged. New
     * options replace the old ones, and the request keeps the current keepTracking value.
     */
    public void start(WebViewActivity activity, JsParams jsParams) {
        setActivity(activity);
        applyOptions(jsParams);
        checkPermissionAndLocate();
    }

    /**
     * Accuracy and speed are floats, and latitude and longitude are doubles, all boxed into the
     * map the page receives.
     */
    public final void sendLocation(Location location) {
        if (activityRef.get() == null) return;
        final HashMap<String, Object> model = new HashMap<>();
        model.put("accuracy", location.getAccuracy());
        model.put("speed", location.getSpeed());
        model.put("latitude", location.getLatitude());
        model.put("longitude", location.getLongitude());
        this.activityRef.get().sendToPage("onLocationSuccess", model);
    }

    /**
     * Every caller in this class passes TIMEOUT, PERMISSION_DENIED, NETWORK_UNAVAILABLE or
     * POSITION_UNAVAILABLE as the code, with an English message.
     */
    public final void sendError(String errorCode, String errorMessage) {
        if (this.activityRef.get() == null) return;
        final HashMap<String, Object> model = new HashMap<>();
        model.put("code", errorCode);
        model.put("message", errorMessage);
        this.activityRef.get().sendToPage("onLocationError", model);
    }

    /**
     * 检查权限并且请求权限
     * Check app's permission then to locate.
     */
    public void checkPermissionAndLocate() {
        if (activityRef == null || activityRef.get() == null) return;
        Activity activity = activityRef.get();
        // Fine permission is checked first, then coarse, and either one is enough to locate.
        if (EasyPermissions.hasPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            // Have permission, do the thing!
            requestLocation();
        } else if (EasyPermissions.hasPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
            // Have permission, do the thing!
            requestLocation();
        } else {
            // When neither is held, the permission set is chosen by platform level: permissionsQ
            // from Android 10 upward, permissions below it. The request is made under code 2401.
            String[] needPerms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? permissionsQ : permissions;
            // Request location permissions
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.permission_location_info),
                    2401, needPerms);
        }
    }

    /**
     * Called when location permissions are denied.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Results for other request codes are ignored here.
        if (requestCode != 2401) return;
        AppLogger.verbose(TAG, "onPermissionsDenied: " + requestCode + " >> " + perms);
        if (activityRef == null || activityRef.get() == null) return;
        // When this check passes and neither permission is held, the settings dialog is shown
        // under code 2401, and its result returns through handleActivityResult. When the check
        // fails and coarse permission is not held, the page gets PERMISSION_DENIED.
        if (EasyPermissions.somePermissionPermanentlyDenied(this.activityRef.get(), perms)) {
            // One permission may still be held when only the other was denied. For example, with
            // coarse granted and fine permanently denied, nothing is shown and nothing is sent.
            if (EasyPermissions.hasPermissions(this.activityRef.get(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                // Already granted, nothing to do
                return;
            }
            if (EasyPermissions.hasPermissions(this.activityRef.get(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
                // Already granted, nothing to do
                return;
            }
            DialogUtils.showPermissionSettingsDialog(this.activityRef.get(), this.activityRef.get().getString(R.string.gps_permission_location_failure),
                    2401);
        } else if (!EasyPermissions.hasPermissions(this.activityRef.get(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
            sendError("PERMISSION_DENIED", "Location permission is not allowed");
        }
    }

    /**
     * Only code 2401, the code the settings dialog is shown with, is handled. The manager gets the
     * result first. Then location is retried if fine or coarse permission is now held; if neither
     * is held, nothing is sent to the page.
     */
    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != 2401) return;
        if (activityRef.get() == null) return;
        // pass result to the location manager
        if (locationManager != null) {
            locationManager.onActivityResult(requestCode, resultCode, data);
        }
        // retry get location
        if (EasyPermissions.hasPermissions(this.activityRef.get(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            // Have permission, do the thing!
            requestLocation();
            return;
        }
        if (EasyPermissions.hasPermissions(this.activityRef.get(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
            // Have permission, do the thing!
            requestLocation();
            return;
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }
}
