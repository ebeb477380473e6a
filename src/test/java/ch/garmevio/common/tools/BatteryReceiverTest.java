/*
 * Checks that BatteryReceiver turns a battery broadcast into a BatteryInformation for its listener
 * and stops calling the listener once unregistered.
 */
package ch.garmevio.common.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryReceiverTest {

	@Test
	public void batteryBroadcastReachesListenerUntilUnregistered() {
		Context context = RuntimeEnvironment.getApplication();
		// A one-element array lets the lambda store the info, since the lambda cannot assign a
		// local variable.
		BatteryInformation[] received = new BatteryInformation[1];
		BatteryReceiver receiver = new BatteryReceiver();
		receiver.registerReceiver(context, info -> received[0] = info);

		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
		// The broadcast is delivered only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		// Level 30 on a scale of 60 gives a charge level of 0.5.
		assertEquals(0.5f, received[0].getChargeLevel(), 0.001f);
		assertEquals(BatteryManager.BATTERY_PLUGGED_USB, received[0].getPlugged());

		receiver.unregisterReceiver(context);
		received[0] = null;
		// After unregistering, even a further broadcast leaves the value at null, so the listener
		// was not called.
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, received[0]);
	}
}
