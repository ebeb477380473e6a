package net.ixrino;

/** Represents and object with lifecycle like an {@link android.app.Activity}. */
public interface LifecycleHost {

  /**
   * Adds a component to be notified of lifecycle events.
   */
  void attach(LifecycleComponent component);
}
