// Stand-in for the provider codes of com.lannoro.location (a proprietary location library served
// by no registry); used by DefaultProviderConfiguration.Builder.setWaitPeriod.
package com.lannoro.location.constants;

public final class ProviderType {
    public static final int GPS = 2;
    public static final int NETWORK = 3;

    private ProviderType() {
    }
}
