// Stand-in for the android.location settings of com.lannoro.location (a proprietary location
// library served by no registry): update interval and distance, when a last known location is good
// enough, how long to wait for each provider and whether to skip GPS.
package com.lannoro.location.configuration;

import com.lannoro.location.constants.ProviderType;

public final class DefaultProviderConfiguration {

    private final long requiredTimeInterval;
    private final long requiredDistanceInterval;
    private final float acceptableAccuracy;
    private final long acceptableTimePeriod;
    private final long gpsWaitPeriod;
    private final long networkWaitPeriod;
    private final boolean ignoreGPS;

    private DefaultProviderConfiguration(Builder builder) {
        this.requiredTimeInterval = builder.requiredTimeInterval;
        this.requiredDistanceInterval = builder.requiredDistanceInterval;
        this.acceptableAccuracy = builder.acceptableAccuracy;
        this.acceptableTimePeriod = builder.acceptableTimePeriod;
        this.gpsWaitPeriod = builder.gpsWaitPeriod;
        this.networkWaitPeriod = builder.networkWaitPeriod;
        this.ignoreGPS = builder.ignoreGPS;
    }

    public long requiredTimeInterval() {
        return requiredTimeInterval;
    }

    public long requiredDistanceInterval() {
        return requiredDistanceInterval;
    }

    public float acceptableAccuracy() {
        return acceptableAccuracy;
    }

    public long acceptableTimePeriod() {
        return acceptableTimePeriod;
    }

    /** @param providerType ProviderType.GPS or ProviderType.NETWORK */
    public long waitPeriod(int providerType) {
        return providerType == ProviderType.GPS ? gpsWaitPeriod : networkWaitPeriod;
    }

    public boolean ignoreGPS() {
        return ignoreGPS;
    }

    public static class Builder {
        private long requiredTimeInterval = 5 * 60 * 1000;
        private long requiredDistanceInterval = 0;
        private float acceptableAccuracy = 5.0f;
        private long acceptableTimePeriod = 5 * 60 * 1000;
        private long gpsWaitPeriod = 20 * 1000;
        private long networkWaitPeriod = 20 * 1000;
        private boolean ignoreGPS;

        public Builder requiredTimeInterval(long milliseconds) {
            this.requiredTimeInterval = milliseconds;
            return this;
        }

        public Builder requiredDistanceInterval(long meters) {
            this.requiredDistanceInterval = meters;
            return this;
        }

        public Builder acceptableAccuracy(float meters) {
            this.acceptableAccuracy = meters;
            return this;
        }

        public Builder acceptableTimePeriod(long milliseconds) {
            this.acceptableTimePeriod = milliseconds;
            return this;
        }

        /** @param providerType ProviderType.GPS or ProviderType.NETWORK */
        public Builder setWaitPeriod(int providerType, long milliseconds) {
            if (providerType == ProviderType.GPS) {
                this.gpsWaitPeriod = milliseconds;
            } else if (providerType == ProviderType.NETWORK) {
                this.networkWaitPeriod = milliseconds;
            } else {
                throw new IllegalArgumentException("providerType must be GPS or NETWORK");
            }
            return this;
        }

        public Builder setIgnoreGPS(boolean ignoreGPS) {
            this.ignoreGPS = ignoreGPS;
            return this;
        }

        public DefaultProviderConfiguration build() {
            return new DefaultProviderConfiguration(this);
        }
    }
}
