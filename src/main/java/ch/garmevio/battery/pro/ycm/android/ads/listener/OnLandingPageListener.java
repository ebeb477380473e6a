/*
 * Callbacks for landing-page navigation (back, forward, close), expanding and collapsing, and
 * sharing; only OnShare receives an Activity.
 */
package ch.garmevio.battery.pro.ycm.android.ads.listener;

import android.app.Activity;

public interface OnLandingPageListener {
	public void OnBack();
	public void OnClose();
	public void OnExpand();
	public void OnForward();
	public void OnShare(Activity activity);
	public void OnShareJSInit();
	public void OnUnExpand();
}
