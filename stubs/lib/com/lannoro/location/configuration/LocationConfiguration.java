// Stand-in for the settings of com.lannoro.location (a proprietary location library served by no
// registry): whether to keep tracking, whether to ask for permission, and the provider settings.
package com.lannoro.location.configuration;

public final class LocationConfiguration {

    private final boolean keepTracking;
    private final PermissionConfiguration permissionConfiguration;
    private final GooglePlayServicesConfiguration googlePlayServicesConfiguration;
    private final DefaultProviderConfiguration defaultProviderConfiguration;

    private LocationConfiguration(Builder builder) {
        this.keepTracking = builder.keepTracking;
        this.permissionConfiguration = builder.permissionConfiguration;
        this.googlePlayServicesConfiguration = builder.googlePlayServicesConfiguration;
        this.defaultProviderConfiguration = builder.defaultProviderConfiguration;
    }

    public boolean keepTracking() {
        return keepTracking;
    }

    /** Null when the permission is not to be asked for. */
    public PermissionConfiguration permissionConfiguration() {
        return permissionConfiguration;
    }

    public DefaultProviderConfiguration defaultProviderConfiguration() {
        return defaultProviderConfiguration;
    }

    public static class Builder {
        private boolean keepTracking;
        private PermissionConfiguration permissionConfiguration;
        private GooglePlayServicesConfiguration googlePlayServicesConfiguration;
        private DefaultProviderConfiguration defaultProviderConfiguration;

        public Builder keepTracking(boolean keepTracking) {
            this.keepTracking = keepTracking;
            return this;
        }

        public Builder askForPermission(PermissionConfiguration permissionConfiguration) {
            this.permissionConfiguration = permissionConfiguration;
            return this;
        }

        public Builder useGooglePlayServices(GooglePlayServicesConfiguration configuration) {
            this.googlePlayServicesConfiguration = configuration;
            return this;
        }

        public Builder useDefaultProviders(DefaultProviderConfiguration configuration) {
            this.defaultProviderConfiguration = configuration;
            return this;
        }

        public LocationConfiguration build() {
            if (defaultProviderConfiguration == null) {
                defaultProviderConfiguration = new DefaultProviderConfiguration.Builder().build();
            }
            return new LocationConfiguration(this);
        }
    }
}
