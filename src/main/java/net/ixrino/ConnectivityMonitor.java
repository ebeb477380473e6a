/*
 * Watches connectivity broadcasts between start and onStop and tells the listener only when the
 * connected state flips. register reads the current state before registering. The receiver then
 * compares each broadcast's fresh reading with the previous one.
 */
package net.ixrino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class ConnectivityMonitor implements NetworkWatcher {
  private final Context appContext;
  private final ConnectivityListener listener;
  private boolean isConnected;
  private boolean isRegistered;

  private final BroadcastReceiver receiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          boolean wasConnected = isConnected;
          isConnected = isConnected(context);
          if (wasConnected != isConnected) listener.onConnectivityChanged(isConnected);
        }
      };

  public ConnectivityMonitor(Context context, ConnectivityListener listener) {
    // The application context is kept so the receiver registration is not tied to the caller's own
    // context.
    this.appContext = context.getApplicationContext();
    this.listener = listener;
  }

  private boolean isConnected(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    // No active network counts as disconnected.
    return networkInfo != null && networkInfo.isConnected();
  }

  private void register() {
    // This guard stops a double registration, and the one in unregister avoids unregistering an
    // unregistered receiver, which throws IllegalArgumentException.
    if (isRegistered) return;

    isConnected = isConnected(appContext);
    appContext.registerReceiver(
        receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    isRegistered = true;
  }

  private void unregister() {
    if (!isRegistered) return;

    appContext.unregisterReceiver(receiver);
    isRegistered = false;
  }

  @Override
  public void start() {
    register();
  }

  @Override
  public void onStop() {
    unregister();
  }

  @Override
  public void onDestroy() {}
}
