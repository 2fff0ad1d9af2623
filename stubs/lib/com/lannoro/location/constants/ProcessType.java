// Stand-in for the process steps of com.lannoro.location (a proprietary location library served by
// no registry); passed to LocationListener.onProcessTypeChanged.
package com.lannoro.location.constants;

public final class ProcessType {
    public static final int ASKING_PERMISSIONS = 1;
    public static final int GETTING_LOCATION_FROM_GPS_PROVIDER = 2;
    public static final int GETTING_LOCATION_FROM_NETWORK_PROVIDER = 3;

    private ProcessType() {
    }
}
