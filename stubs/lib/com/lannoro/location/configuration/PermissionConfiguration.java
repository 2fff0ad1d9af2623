// Stand-in for the permission settings of com.lannoro.location (a proprietary location library
// served by no registry): present when LocationManager may ask for the location permission.
package com.lannoro.location.configuration;

public final class PermissionConfiguration {

    private final String rationaleMessage;

    private PermissionConfiguration(Builder builder) {
        this.rationaleMessage = builder.rationaleMessage;
    }

    public static class Builder {
        private String rationaleMessage = "";

        public Builder rationaleMessage(String message) {
            this.rationaleMessage = message;
            return this;
        }

        public PermissionConfiguration build() {
            return new PermissionConfiguration(this);
        }
    }
}
