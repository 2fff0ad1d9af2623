package app.network2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import mo.gov.iam.component.network.NetworkState;

/**
 * Reads the current connection type.
 */
public final class NetworkStateHelper {

    /**
     * WIFI for a Wi-Fi or Ethernet connection, GPRS for any other connected network, NONE when
     * nothing is connected.
     */
    @SuppressWarnings("deprecation")
    public static NetworkState getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkState.NONE;
        }
        int type = info.getType();
        // Ethernet is reported as WIFI. Any other connected type, mobile included, falls through
        // to GPRS.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkState.WIFI;
        }
        return NetworkState.GPRS;
    }
}
