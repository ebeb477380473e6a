/*
 * Tests the one-cell and two-cell LED widgets. A tap either switches the torch directly or opens
 * Home, and every LED change redraws each widget with an icon chosen by its width. setUp gives
 * every test a back camera with a flash under id "0" and forces the shared LedManager off. idle
 * drains the main looper, then the looper of the thread named LedDriver, then the main looper
 * again. Widget state is read from the drawable resource each widget button was created from.
 */
package ch.garmevio.ledflashlight.core.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import ch.garmevio.ledflashlight.core.Home;
import ch.garmevio.ledflashlight.core.Widget;
import ch.garmevio.ledflashlight.core.WidgetDouble;
import ch.garmevio.ledflashlight.core.ledlight.LedManager;
import ch.garmevio.ledflashlight.pro.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetLedTest {
	/**
	 * All three fields are set in setUp before each test, since Robolectric gives every test a new
	 * application and new system services.
	 */
	private Context app;
	private CameraManager cameras;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
		cameras = app.getSystemService(CameraManager.class);
		shadowOf(cameras).addCamera("0", back);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		LedManager.INSTANCE.turnOff(); // the LED controller outlives a test that failed with the light on
		idle();
	}

	/**
	 * The resource id tells on from off and the 300 size from the wider sizes.
	 */
	private int icon(int widgetId) {
		ImageView button = widgets.getViewFor(widgetId).findViewById(R.id.mWidgetLedButton);
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** Runs what the main thread and the LED driver thread have queued. */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		// The driver looper is found by its thread name, so renaming that thread would leave its
		// queue undrained and the assertions would see old state.
		for (Looper l : ShadowLooper.getAllLoopers())
			if ("LedDriver".equals(l.getThread().getName())) shadowOf(l).idle();
		// The second drain runs what the driver thread posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int widgetId) {
		widgets.getViewFor(widgetId).findViewById(R.id.mWidgetLedButton).performClick();
		idle();
	}

	private void setPref(String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
		// Booleans are stored with putBoolean and every other value is cast to String. commit
		// stores the value before the next tap reads it.
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value); else e.putString(key, (String) value);
		e.commit();
	}

	@Test
	public void tapTogglesTheLedWhenWidgetTurnsLight() {
		setPref("WidgetTurnsLight", true);
		int id = widgets.createWidget(Widget.class, R.layout.widget_led);
		// A newly placed single widget starts with the off icon at the 300 size.
		assertEquals(R.drawable.widget_led_off_300, icon(id));

		tap(id);
		assertTrue(shadowOf(cameras).getTorchMode("0"));
		assertEquals(R.drawable.widget_led_on_300, icon(id));
		// With WidgetTurnsLight on, the tap must light the torch without starting any activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		tap(id);
		assertFalse(shadowOf(cameras).getTorchMode("0"));
		assertEquals(R.drawable.widget_led_off_300, icon(id));
	}

	@Test
	public void tapOpensHomeWhichLightsUpWhenTheWidgetMayNotSwitchTheLed() {
		setPref("LightOnStartup", false);
		int id = widgets.createWidget(Widget.class, R.layout.widget_led);

		// "Widget turns light" off: Home opens, told it was started by the widget, no model warning.
		tap(id);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Home.class.getName(), started.getComponent().getClassName());
		// Default false makes this pass only if the extra is present and true.
		assertTrue(started.getBooleanExtra("StartedByWidget", false));
		// With default true, assertFalse passes only if the extra is present and false, not merely
		// absent.
		assertFalse(started.getBooleanExtra("WidgetTurnsLight_ModelWarning", true));
		assertTrue(LedManager.INSTANCE.isOff());

		// Home lights the LED by itself, though "light on at startup" is off.
		Robolectric.buildActivity(Home.class, started).setup();
		// 100 ms of main-looper time, then idle, lets Home's posted start-up work and the driver's
		// queued work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		idle();
		assertTrue(shadowOf(cameras).getTorchMode("0"));
		LedManager.INSTANCE.turnOff();
		idle();

		// "Widget turns light" on, but the device needs a camera preview: Home opens with the warning.
		setPref("WidgetTurnsLight", true);
		// The PREVIEW group is a workaround that needs a camera preview, so the tap opens Home
		// with the warning set instead of lighting the LED.
		setPref("OverriddenDeviceGroup", "PREVIEW");
		tap(id);
		started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(started.getBooleanExtra("StartedByWidget", false));
		assertTrue(started.getBooleanExtra("WidgetTurnsLight_ModelWarning", false));
		assertTrue(LedManager.INSTANCE.isOff());
	}

	@Test
	public void ledBroadcastsRefreshEveryWidgetByItsWidth() {
		int single = widgets.createWidget(Widget.class, R.layout.widget_led);
		// Only this widget gets 600 by 600 options, which select its larger icons. The single
		// widget keeps its default options and the 300 icons.
		int big = widgets.createWidget(WidgetDouble.class, R.layout.widget_led);
		Bundle size = new Bundle();
		size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 600);
		size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 600);
		AppWidgetManager.getInstance(app).updateAppWidgetOptions(big, size);

		// Switched from the home panel, which drops its listener when paused: only LED_ON/LED_OFF reach the widgets.
		LedManager.INSTANCE.setListener(null);
		LedManager.INSTANCE.turnOn();
		idle();
		assertEquals(R.drawable.widget_led_on_300, icon(single));
		assertEquals(R.drawable.widget_led_on_800, icon(big));

		LedManager.INSTANCE.turnOff();
		idle();
		assertEquals(R.drawable.widget_led_off_300, icon(single));
		// The wide widget uses different sizes for its two states, 800 lit and 550 off, so each
		// state's drawable is checked by its own id.
		assertEquals(R.drawable.widget_led_off_550, icon(big));
	}
}
