// Stand-in for the entry point of com.lannoro.location (a proprietary location library served by
// no registry): checks (and, when configured, asks for) the location permission, then gets the
// location through android.location and reports to a LocationListener.
package com.lannoro.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lannoro.location.configuration.LocationConfiguration;
import com.lannoro.location.constants.FailType;
import com.lannoro.location.constants.ProcessType;
import com.lannoro.location.listener.LocationListener;
import com.lannoro.location.providers.LocationProvider;

import java.lang.ref.WeakReference;

public class LocationManager {

    /** Request code of the permission request this class makes itself. */
    public static final int PERMISSION_REQUEST_CODE = 23;

    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Context context;
    private final WeakReference<Activity> activityRef;
    private final LocationConfiguration configuration;
    private LocationListener listener;
    /** Created by the first get(). */
    public LocationProvider activeProvider;

    private LocationManager(Builder builder) {
        this.context = builder.context;
        this.activityRef = new WeakReference<>(builder.activity);
        this.configuration = builder.configuration;
        this.listener = builder.listener;
    }

    /**
     * Gets the location: at once when the permission is held, after asking for it when the
     * configuration allows asking, otherwise it reports PERMISSION_DENIED.
     */
    public void get() {
        if (activeProvider == null) {
            activeProvider = new LocationProvider(context, configuration, listener);
        }
        if (hasPermission()) {
            if (listener != null) {
                listener.onPermissionGranted(true);
            }
            activeProvider.get();
            return;
        }
        Activity activity = activityRef.get();
        if (activeProvider.configuration.permissionConfiguration() != null && activity != null) {
            if (listener != null) {
                listener.onProcessTypeChanged(ProcessType.ASKING_PERMISSIONS);
            }
            ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
        } else if (listener != null) {
            listener.onLocationFailed(FailType.PERMISSION_DENIED);
        }
    }

    public void onPause() {
        if (activeProvider != null) {
            activeProvider.onPause();
        }
    }

    public void onResume() {
        if (activeProvider != null) {
            activeProvider.onResume();
        }
    }

    public void onDestroy() {
        if (activeProvider != null) {
            activeProvider.onDestroy();
        }
        listener = null;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || activeProvider == null) {
            return;
        }
        if (hasPermission()) {
            if (listener != null) {
                listener.onPermissionGranted(false);
            }
            activeProvider.get();
        } else if (listener != null) {
            listener.onLocationFailed(FailType.PERMISSION_DENIED);
        }
    }

    /**
     * This stand-in opens no settings screen of its own, so there is no result to handle.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private boolean hasPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private final Context context;
        private Activity activity;
        private LocationConfiguration configuration;
        private LocationListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder configuration(LocationConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder notify(LocationListener listener) {
            this.listener = listener;
            return this;
        }

        public LocationManager build() {
            if (configuration == null) {
                throw new IllegalStateException("configuration is required");
            }
            return new LocationManager(this);
        }
    }
}
