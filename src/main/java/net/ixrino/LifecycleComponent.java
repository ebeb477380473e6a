/*
 * Lifecycle callbacks that a component receives from its host: start, onStop and onDestroy.
 */
package net.ixrino;

public interface LifecycleComponent {
  void start();

  void onStop();

  void onDestroy();
}
