/*
 * Watcher whose callbacks do nothing, returned by the factory when network-state permission is
 * missing.
 */
package net.ixrino;

class NoOpNetworkWatcher implements NetworkWatcher {
  @Override
  public void start() {}

  @Override
  public void onStop() {}

  @Override
  public void onDestroy() {}
}
