/*
 * Handles a failed breadcrumb handler registration by logging one fixed message to the crash
 * logger.
 */
package crash.breadcrumbs;

import crash.logging.CrashLogger;

public class LoggingBreadcrumbRegistrar implements BreadcrumbRegistrar {

  @Override
  public void onRegistrationFailed(RegistrationFailure failure) {
    CrashLogger.getInstance().log("Could not register handler for breadcrumbs events.");
  }
}
