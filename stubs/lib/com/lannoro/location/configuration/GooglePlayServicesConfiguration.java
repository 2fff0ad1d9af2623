// Stand-in for the Play Services settings of com.lannoro.location (a proprietary location library
// served by no registry). The stand-in LocationManager locates through android.location only, so
// these settings are kept but not acted on.
package com.lannoro.location.configuration;

import com.google.android.gms.location.LocationRequest;

public final class GooglePlayServicesConfiguration {

    private final LocationRequest locationRequest;
    private final long waitPeriod;
    private final boolean ignoreLastKnowLocation;

    private GooglePlayServicesConfiguration(Builder builder) {
        this.locationRequest = builder.locationRequest;
        this.waitPeriod = builder.waitPeriod;
        this.ignoreLastKnowLocation = builder.ignoreLastKnowLocation;
    }

    public static class Builder {
        private LocationRequest locationRequest = LocationRequest.create();
        private long waitPeriod = 20 * 1000;
        private boolean ignoreLastKnowLocation;

        public Builder locationRequest(LocationRequest locationRequest) {
            this.locationRequest = locationRequest;
            return this;
        }

        public Builder setWaitPeriod(long milliseconds) {
            this.waitPeriod = milliseconds;
            return this;
        }

        public Builder ignoreLastKnowLocation(boolean ignore) {
            this.ignoreLastKnowLocation = ignore;
            return this;
        }

        public GooglePlayServicesConfiguration build() {
            return new GooglePlayServicesConfiguration(this);
        }
    }
}
