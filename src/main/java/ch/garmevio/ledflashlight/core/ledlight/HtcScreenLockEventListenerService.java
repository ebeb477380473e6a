/*
 * Holds a receiver for the screen-off broadcast for exactly as long as the service lives: it is
 * registered in onCreate and unregistered in onDestroy.
 */
package ch.garmevio.ledflashlight.core.ledlight;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import app.camera.quirks.CameraFlashQuirks.Workaround;

/**
 * Runs on HTC devices while the LED is on: LedLightManager starts it when the light goes on and
 * stops it when the light goes off. The HTC lock screen puts the camera flash out when the screen
 * locks, so on each screen lock the LED is switched on again, with the device group in use. The
 * call passes processHtcService false, so it does not start or stop this service itself.
 */
public class HtcScreenLockEventListenerService extends Service
{
	private final BroadcastReceiver mScreenLockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, where receivers registered without a handler are called;
			// options are 0 and no rooted LED name is given.
			LedLightManager.getInstance(context).setLedLightState(true, Workaround.PLEASE_DETECT, 0, null, false);
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Screen-off reaches only receivers registered at run time, not ones declared in the
		// manifest, which is why the running service holds it.
		registerReceiver(mScreenLockReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy()
	{
		unregisterReceiver(mScreenLockReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
