/*
 * Single callback that receives an int and returns a boolean result to the caller.
 */
package ch.garmevio.battery.pro.ycm.android.ads.listener;

public interface OnPaltformListener {
	public boolean OnPaltformSelected(int res);
}
