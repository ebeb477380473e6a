/*
 * A started, unbound foreground service with one low-importance notification. Each creation
 * reports the current LED state by local broadcast.
 */
package ch.garmevio.ledflashlight.core.ledlight;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import ch.garmevio.common.tools.AndroidOsBuild;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.ledflashlight.core.R;

/**
 * LED state monitor (Android O and later): a foreground service that keeps the app running, so the
 * CameraManager.TorchCallback that LedManager registers follows torch changes made outside the
 * app. LedManager then updates its state and sends LED_ON/LED_OFF, which refreshes the widgets.
 */
public class LedStateDetectorService extends Service {
	private static final String CHANNEL_ID = "LedStateMonitor";

	public static void start(Context context) {
		// Below Android O nothing is started, as the notification channel API used in onCreate
		// needs O.
		if (AndroidOsBuild.getVersionSdkInt() >= Build.VERSION_CODES.O)
			ContextCompat.startForegroundService(context, new Intent(context, LedStateDetectorService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists keeps the user's settings for it, so this can
		// run on every creation.
		notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.led_state_monitor_title), NotificationManager.IMPORTANCE_LOW));
		// A service started with startForegroundService must call startForeground soon after, or
		// the system stops the app; the id must not be 0.
		startForeground(1, new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.widget_led_on_300)
				.setContentTitle(getString(R.string.led_state_monitor_title))
				.setContentText(getString(R.string.led_state_monitor_text))
				.build());
		// Reading the state creates LedManager, which registers the torch callback; the broadcast
		// brings the widgets in step with the current state.
		Tools.sendBroadcast(this, LedManager.INSTANCE.isOn() ? "ch.garmevio.ledflashlight.LED_ON" : "ch.garmevio.ledflashlight.LED_OFF");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY has the system recreate the service after killing it, running onCreate
		// again, which resends the state broadcast.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
