/*
 * Tracks connectivity for the whole process and publishes each change as an event. After init
 * stores the Application, registerNetworkCallback picks one of three listening mechanisms by API
 * level. Every notification then reads the current NetworkState through NetworkStateHelper and
 * passes it to notifyNetworkChanged, which posts an EventMessage with NETWORK_CHANGED on the
 * shared EventBus. The callback and the receiver both read the application field, so init has to
 * run before either can fire.
 */
package app.network2;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import app.event.data.EventMessage;
import app.log.AppLogger;
import app.rx.EventBus;
import mo.gov.iam.component.event.EventCode;
import mo.gov.iam.component.network.NetworkState;

public final class NetworkMonitorManager {

  private static final String TAG = "NetworkMonitorManager";

  public static NetworkMonitorManager instance;
  public Application application;

  public static NetworkMonitorManager getInstance() {
    synchronized (NetworkMonitorManager.class) {
      if (null == instance) {
        instance = new NetworkMonitorManager();
      }
    }
    return instance;
  }

  /**
   * Throws for a null Application before any field is set. Calling init again registers the
   * callback or receiver a second time.
   */
  public void init(Application application) {
    if (null == application) {
      throw new NullPointerException("application can not be null");
    }
    this.application = application;
    registerNetworkCallback();
  }

  /**
   * Registered only below API 21. It reports the state read when the CONNECTIVITY_ACTION broadcast
   * is delivered.
   */
  public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
        NetworkState networkState = NetworkStateHelper.getNetworkState(application);
        notifyNetworkChanged(networkState);
      }
    }
  };

  /**
   * Only onAvailable and onLost publish a state; the other overrides just delegate to the base
   * class.
   */
  public ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
    @Override
    public void onAvailable(Network network) {
      super.onAvailable(network);
      AppLogger.verbose(TAG, "network changed >> onAvailable");
      NetworkState networkState = NetworkStateHelper.getNetworkState(application);
      notifyNetworkChanged(networkState);
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
      super.onLosing(network, maxMsToLive);
    }

    @Override
    public void onLost(Network network) {
      super.onLost(network);
      AppLogger.verbose(TAG, "network changed >> onLost");
      // On API 26+ this callback follows the default network, so losing it is reported as NONE
      // directly. On older levels the state is re-read, because the callback covers every matching
      // network and another may still be up.
      NetworkState networkState = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ? NetworkState.NONE : NetworkStateHelper.getNetworkState(application);
      notifyNetworkChanged(networkState);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
      super.onCapabilitiesChanged(network, networkCapabilities);
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
      super.onLinkPropertiesChanged(network, linkProperties);
    }

    @Override
    public void onUnavailable() {
      super.onUnavailable();
    }
  };

  public final void registerNetworkCallback() {
    ConnectivityManager connectivityManager =
      (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    int apiVersion = Build.VERSION.SDK_INT;
    // API 26+ follows only the default network; API 21 to 25 use a request built with the
    // builder's defaults; older levels fall back to the broadcast receiver.
    if (apiVersion >= Build.VERSION_CODES.O) {
      connectivityManager.registerDefaultNetworkCallback(networkCallback);
    } else if (apiVersion >= Build.VERSION_CODES.LOLLIPOP) {
      NetworkRequest.Builder builder = new NetworkRequest.Builder();
      NetworkRequest request = builder.build();
      connectivityManager.registerNetworkCallback(request, networkCallback);
    } else {
      IntentFilter filter = new IntentFilter();
      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      application.registerReceiver(connectivityReceiver, filter);
    }
  }

  public final void notifyNetworkChanged(NetworkState networkState) {
    AppLogger.verbose(TAG, "network changed >> " + networkState);
    // PublishSubject delivers synchronously, so subscribers run on the thread that delivered the
    // callback unless they switch schedulers.
    EventBus.getInstance().post(new EventMessage(EventCode.NETWORK_CHANGED, networkState));
  }
}
