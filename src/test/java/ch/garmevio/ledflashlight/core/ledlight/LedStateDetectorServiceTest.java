/*
 * Tests the KEY_LED_STATE_MONITOR setting. From Android O it starts LedStateDetectorService in the
 * foreground, so LedManager's state and the LED widget follow torch changes made outside the app.
 * The first test toggles the preference with SettingsTest.tap, starts the recorded service by
 * hand, switches torch mode on camera "0", and checks isOn and the widget icon; toggling again
 * must stop the service. The second test lowers SDK_INT to N_MR1 and checks that the preference is
 * absent and that nothing is started, even with the setting saved as on.
 */
package ch.garmevio.ledflashlight.core.ledlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import ch.garmevio.ledflashlight.core.R;
import ch.garmevio.ledflashlight.core.Settings;
import ch.garmevio.ledflashlight.core.SettingsTest;
import ch.garmevio.ledflashlight.core.Widget;

@RunWith(RobolectricTestRunner.class)
public class LedStateDetectorServiceTest {

	@After
	public void ledOff() {
		new SettingsTest().ledOff();
	}

	/**
	 * The icon is identified by the drawable resource it was created from, so the checks compare
	 * resources rather than pixels.
	 */
	private static int widgetIcon(ShadowAppWidgetManager widgets, int id) {
		ImageView button = widgets.getViewFor(id).findViewById(R.id.mWidgetLedButton);
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theMonitorSettingStartsAServiceThatFollowsTheTorchOfOtherApps() throws Exception {
		SettingsTest.addFlashCamera();
		CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// The widget is placed before Settings opens, so the torch changes below have a widget to
		// redraw.
		int widget = widgets.createWidget(Widget.class, R.layout.widget_led);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// Clearing the recorded services makes the next started service the one the preference tap
		// starts.
		app.clearStartedServices();

		SettingsTest.tap(settings, "KEY_LED_STATE_MONITOR");
		Intent started = app.getNextStartedService();
		assertEquals(LedStateDetectorService.class.getName(), started.getComponent().getClassName());
		// Robolectric records the start without running it, so the service is created and given
		// onStartCommand here with flags 0 and start id 1. The foreground notification then shows
		// that it went to the foreground.
		LedStateDetectorService service = Robolectric.buildService(LedStateDetectorService.class, started).create().startCommand(0, 1).get();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		// LedManager registered its torch callback once per test JVM; Robolectric forgets it between tests.
		cameras.registerTorchCallback((CameraManager.TorchCallback) ReflectionHelpers.getField(LedManager.INSTANCE, "torchCallback"), null);

		// The torch is switched through the camera manager, as another app would switch it, and
		// idle delivers the callback before the checks.
		cameras.setTorchMode("0", true);
		SettingsTest.idle(Duration.ZERO);
		assertTrue(LedManager.INSTANCE.isOn());
		assertEquals(R.drawable.widget_led_on_300, widgetIcon(widgets, widget));
		cameras.setTorchMode("0", false);
		SettingsTest.idle(Duration.ZERO);
		assertFalse(LedManager.INSTANCE.isOn());
		assertEquals(R.drawable.widget_led_off_300, widgetIcon(widgets, widget));

		// A second tap unchecks the preference and must stop the same service.
		SettingsTest.tap(settings, "KEY_LED_STATE_MONITOR");
		assertEquals(LedStateDetectorService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void belowAndroidOTheMonitorIsNeitherOfferedNorStarted() {
		// The setting is saved as on before Settings starts, so the test shows that the version
		// check alone keeps the service from starting.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("KEY_LED_STATE_MONITOR", true).commit();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.clearStartedServices();
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is changed by reflection and restored in finally, so later tests run at the
		// configured level even if an assertion fails.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
		try {
			Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
			assertNull(settings.findPreference("KEY_LED_STATE_MONITOR"));
			assertNull(app.getNextStartedService());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}
