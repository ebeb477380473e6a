/*
 * A lifecycle component that reports connectivity changes to a ConnectivityListener as a boolean.
 */
package net.ixrino;

public interface NetworkWatcher extends LifecycleComponent {
  public interface ConnectivityListener {
    void onConnectivityChanged(boolean isConnected);
  }
}
