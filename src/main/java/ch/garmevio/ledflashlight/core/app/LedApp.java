package ch.garmevio.ledflashlight.core.app;

import android.preference.PreferenceManager;

import app.ledflash.LedHomeApplication;
import ch.garmevio.common.tools.AppStore;

public class LedApp extends LedHomeApplication {

  @Override
  public AppStore getAppStore() {
    // Supplies an app configuration whose config resource is always 0.
    return new AppStore() {
      @Override
      public int getStore() {
        return 0;
      }
    };
  }

  /**
   * The "does the LED work?" question is asked once; Settings.markLedTestShown records it.
   */
  public boolean shouldAskLedWorks() {
    return !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("LedTestShown", false);
  }
}
