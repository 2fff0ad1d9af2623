// Stand-in for the location provider of com.lannoro.location (a proprietary location library
// served by no registry): gets locations from android.location.LocationManager, GPS first (unless
// ignored) and the network provider after it, within the configured wait periods.
package com.lannoro.location.providers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.lannoro.location.configuration.DefaultProviderConfiguration;
import com.lannoro.location.configuration.LocationConfiguration;
import com.lannoro.location.constants.FailType;
import com.lannoro.location.constants.ProcessType;
import com.lannoro.location.constants.ProviderType;
import com.lannoro.location.listener.LocationListener;

public class LocationProvider {

    /** Read on every get(), so a new configuration applies to the next request. */
    public LocationConfiguration configuration;

    private final Context context;
    private LocationListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String currentProvider;
    private boolean waiting;
    private boolean updating;
    private boolean paused;

    private final android.location.LocationListener updateListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (listener != null) {
                listener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            if (listener != null) {
                listener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            if (listener != null) {
                listener.onProviderDisabled(provider);
            }
        }
    };

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!waiting) {
                return;
            }
            stopUpdates();
            // GPS found nothing in time: the network provider gets its turn when it is on.
            if (LocationManager.GPS_PROVIDER.equals(currentProvider)
                    && systemManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                request(LocationManager.NETWORK_PROVIDER);
                return;
            }
            waiting = false;
            fail(FailType.TIMEOUT);
        }
    };

    public LocationProvider(Context context, LocationConfiguration configuration, LocationListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.configuration = configuration;
        this.listener = listener;
    }

    /**
     * Delivers a recent enough last known location at once; otherwise, or when tracking, asks the
     * first usable provider for updates.
     */
    public void get() {
        cancel();
        DefaultProviderConfiguration providerConfiguration = configuration.defaultProviderConfiguration();
        LocationManager manager = systemManager();
        String provider = null;
        if (!providerConfiguration.ignoreGPS() && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider == null) {
            fail(providerConfiguration.ignoreGPS() ? FailType.NETWORK_NOT_AVAILABLE : FailType.PROVIDER_NOT_AVAILABLE);
            return;
        }

        Location last = lastKnownLocation(manager, provider);
        if (last != null
                && System.currentTimeMillis() - last.getTime() <= providerConfiguration.acceptableTimePeriod()
                && last.getAccuracy() <= providerConfiguration.acceptableAccuracy()) {
            if (listener != null) {
                listener.onLocationChanged(last);
            }
            if (!configuration.keepTracking()) {
                return;
            }
        }
        request(provider);
    }

    /**
     * Stops the updates and the wait.
     */
    public void cancel() {
        waiting = false;
        stopUpdates();
    }

    public void onPause() {
        if (updating) {
            stopUpdates();
            paused = true;
        }
    }

    public void onResume() {
        if (paused) {
            paused = false;
            request(currentProvider);
        }
    }

    public void onDestroy() {
        cancel();
        paused = false;
        listener = null;
    }

    @SuppressLint("MissingPermission")
    private void request(String provider) {
        currentProvider = provider;
        boolean gps = LocationManager.GPS_PROVIDER.equals(provider);
        if (listener != null) {
            listener.onProcessTypeChanged(gps ? ProcessType.GETTING_LOCATION_FROM_GPS_PROVIDER
                    : ProcessType.GETTING_LOCATION_FROM_NETWORK_PROVIDER);
        }
        DefaultProviderConfiguration providerConfiguration = configuration.defaultProviderConfiguration();
        try {
            systemManager().requestLocationUpdates(provider, providerConfiguration.requiredTimeInterval(),
                    providerConfiguration.requiredDistanceInterval(), updateListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            fail(FailType.PERMISSION_DENIED);
            return;
        }
        updating = true;
        waiting = true;
        handler.postDelayed(timeoutTask, providerConfiguration.waitPeriod(gps ? ProviderType.GPS : ProviderType.NETWORK));
    }

    private void onLocation(Location location) {
        waiting = false;
        handler.removeCallbacks(timeoutTask);
        if (!configuration.keepTracking()) {
            stopUpdates();
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private void stopUpdates() {
        handler.removeCallbacks(timeoutTask);
        if (updating) {
            updating = false;
            systemManager().removeUpdates(updateListener);
        }
    }

    private void fail(int type) {
        if (listener != null) {
            listener.onLocationFailed(type);
        }
    }

    @SuppressLint("MissingPermission")
    private static Location lastKnownLocation(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        }
    }

    private LocationManager systemManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
