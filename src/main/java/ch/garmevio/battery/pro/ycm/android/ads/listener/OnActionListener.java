/*
 * Callback for an ad's share action and for JavaScript initialisation; both methods receive the
 * Activity involved.
 */
package ch.garmevio.battery.pro.ycm.android.ads.listener;

import android.app.Activity;

public interface OnActionListener {
	public void OnShare(Activity activity);
	public void OnJSInit(Activity activity);
}
