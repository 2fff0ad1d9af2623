// Stand-in for the failure codes of com.lannoro.location (a proprietary location library served by
// no registry); passed to LocationListener.onLocationFailed.
package com.lannoro.location.constants;

public final class FailType {
    public static final int UNKNOWN = -1;
    /** No location arrived within the wait period. */
    public static final int TIMEOUT = 1;
    public static final int PERMISSION_DENIED = 2;
    /** GPS is not to be used and the network provider is switched off. */
    public static final int NETWORK_NOT_AVAILABLE = 3;
    /** Neither the GPS nor the network provider is switched on. */
    public static final int PROVIDER_NOT_AVAILABLE = 4;

    private FailType() {
    }
}
