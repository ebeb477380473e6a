/*
 * Registers itself for ACTION_BATTERY_CHANGED broadcasts and wraps each received intent in a new
 * BatteryInformation for one listener. registerReceiver must run before the listener gets
 * anything, and unregisterReceiver stops delivery again.
 */
package ch.garmevio.common.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryReceiver extends BroadcastReceiver {

	/*
	 * Callback for battery changes
	 */
	public interface OnBatteryChangeListener {

		abstract void onBatteryChanged(BatteryInformation batteryInformation);

	}

	private OnBatteryChangeListener mListener = null;

	public void registerReceiver(Context context, OnBatteryChangeListener mListener) {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(this, intentFilter);

		// The listener is stored after registering, and onReceive skips delivery while it is null.
		this.mListener = mListener;
	}

	public void unregisterReceiver(Context context) {
		// Unregistering twice, or before any registration, is tolerated because the exception is
		// swallowed. The listener is cleared either way.
		try {
			context.unregisterReceiver(this);
		} catch (IllegalArgumentException exc) {
			// thrown if the receiver is not registered
		}

		this.mListener = null;
	}

	@Override
	public void onReceive(Context context, Intent intentBattery) {
		if (mListener != null) {
			mListener.onBatteryChanged(new BatteryInformation(intentBattery));
		}
	}

}
