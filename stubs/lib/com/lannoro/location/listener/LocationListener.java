// Stand-in for the listener of com.lannoro.location (a proprietary location library served by no
// registry): what LocationManager reports back.
package com.lannoro.location.listener;

import android.location.Location;
import android.os.Bundle;

public interface LocationListener {

    /** @param processType a ProcessType constant */
    void onProcessTypeChanged(int processType);

    void onLocationChanged(Location location);

    /** @param type a FailType constant */
    void onLocationFailed(int type);

    void onPermissionGranted(boolean alreadyHadPermission);

    void onStatusChanged(String provider, int status, Bundle extras);

    void onProviderEnabled(String provider);

    void onProviderDisabled(String provider);
}
