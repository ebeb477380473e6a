/*
 * Returns a live ConnectivityMonitor when the caller or this app holds ACCESS_NETWORK_STATE, which
 * reading network state requires, and otherwise a watcher that does nothing.
 */
package net.ixrino;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class NetworkWatcherFactory {
  public NetworkWatcher create(Context context, NetworkWatcher.ConnectivityListener listener) {
    return PackageManager.PERMISSION_GRANTED
        == context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
        ? new ConnectivityMonitor(context, listener)
        : new NoOpNetworkWatcher();
  }
}
