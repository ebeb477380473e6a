package ch.garmevio.ledflashlight.core.app;

import base.BaseApp;
import config.AppConfig;

public class LedApp extends BaseApp {

  @Override
  public AppConfig createAppConfig() {
    // Supplies an app configuration whose config resource is always 0.
    return new AppConfig() {
      @Override
      public int getConfigResource() {
        return 0;
      }
    };
  }
}
