/*
 * Checks the battery dialog that Home opens from its battery indicator: the level it draws, the
 * light-time estimate it prints for the LED or the screen light, and which app its button opens.
 * startHome prepares preferences, the camera permission and a back camera with a flash, then
 * launches Home from its launcher intent. battery broadcasts a sticky ACTION_BATTERY_CHANGED and
 * drains the main looper. dialogView finds the fragment under the tag "just a tag" and fails
 * unless its dialog is showing. In the expected numbers, 50 percent gives the LED 2 h, and the
 * screen light gives 0, 3 and 6 h at 0, 50 and 100 percent.
 */
package ch.garmevio.ledflashlight.core.battery_dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPackageManager;

import ch.garmevio.common.heavy.BatteryView;
import ch.garmevio.ledflashlight.core.Home;
import ch.garmevio.ledflashlight.core.ledlight.LedManager;
import ch.garmevio.ledflashlight.pro.R;

@RunWith(RobolectricTestRunner.class)
public class BatteryDialogFragmentTest {

	/**
	 * JUnit builds a new instance for each test and Robolectric gives each test a fresh
	 * application, so this context never carries state across tests.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** A back camera with a flash, the camera granted, and the "does the LED work?" question answered before. */
	private Home startHome(boolean lightOnStartup) {
		// commit writes synchronously, so Home already sees both values when it is created a few
		// lines below.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("LedTestShown", true).putBoolean("LightOnStartup", lightOnStartup).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
		// Id "0" is the camera id the other LED suites also switch and read.
		shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", camera);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
		// One second of main-looper time lets the work Home posts while starting run before the
		// test taps anything.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return home;
	}

	/**
	 * The sticky battery intent. Robolectric hands a sticky intent to a receiver inside
	 * registerReceiver, before BatteryReceiver takes its listener (the platform posts it to the main
	 * thread), so the tests send it again once the dialog listens.
	 */
	private void battery(int percent, int plugged) {
		// EXTRA_SCALE 100 makes EXTRA_LEVEL a plain percent. For example, level 50 over scale 100
		// is the 0.5 that BatteryView reports.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View view) {
		// Both events share one down time and event time at point (2, 2), inside the view, so the
		// pair is a quick press. Unlike performClick, this goes through the view's touch handling.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 2, 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View dialogView(Home home, int id) {
		// The tests expect the dialog under this tag, including the third test, which shows the
		// dialog itself with the same tag.
		BatteryDialogFragment dialog = (BatteryDialogFragment) home.getSupportFragmentManager().findFragmentByTag("just a tag");
		assertTrue(dialog.getDialog().isShowing());
		return dialog.getDialog().findViewById(id);
	}

	private static String text(Home home, int id) {
		return ((TextView) dialogView(home, id)).getText().toString();
	}

	@After
	public void ledOff() {
		// LedManager.INSTANCE outlives each test, so it is turned off and the looper drained to
		// keep the next test from starting with the LED lit.
		LedManager.INSTANCE.turnOff();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homePanelIndicatorOpensTheDialogWithTheLevelAndTheLedEstimate() {
		// The level is sent before Home starts so the sticky intent already holds 50 percent,
		// unplugged, when the indicator is built. It is sent again after the tap because of the
		// delivery order described for battery.
		battery(50, 0);
		Home home = startHome(true);
		View indicator = home.findViewById(R.id.batteryIndicator);
		assertTrue(indicator.isShown());

		tap(indicator);
		battery(50, 0);
		// 0.5 is level 50 over scale 100, checked within 0.001.
		assertEquals(0.5f, ((BatteryView) dialogView(home, R.id.mBatteryView)).getValue(), 0.001f);
		assertEquals("Estimated LED light time:", text(home, R.id.mEstimationText));
		assertEquals("2 h 0 min", text(home, R.id.mEstimationValue));
	}

	@Test
	public void screenLightEstimateFollowsTheLevelWhetherPluggedOrNot() {
		Home home = startHome(false);
		// With the screen light running, the dialog estimates screen light time instead of LED
		// time, as the label checked below shows.
		tap(home.findViewById(R.id.screenLightButton));
		// The screen light starts with its controls hidden; a tap on the light shows them.
		home.findViewById(R.id.frag_screen_light_container).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tap(home.findViewById(R.id.batteryIndicator));

		// Each broadcast recomputes the estimate in the open dialog. 0, 50 and 100 percent give 0,
		// 3 and 6 hours, and being plugged into AC leaves the full-battery figure at 6 h.
		battery(50, 0);
		assertEquals("Estimated screen light time:", text(home, R.id.mEstimationText));
		assertEquals("3 h 0 min", text(home, R.id.mEstimationValue));
		battery(0, 0);
		assertEquals("0 h 0 min", text(home, R.id.mEstimationValue));
		battery(100, 0);
		assertEquals("6 h 0 min", text(home, R.id.mEstimationValue));
		battery(100, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals("6 h 0 min", text(home, R.id.mEstimationValue));
	}

	@Test
	public void buttonOpensTheProBatteryAppElseTheFreeOneElseTheStore() {
		Home home = startHome(false);
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		// The values are in the order the loop makes apps available. With nothing installed the
		// store page opens. Next the free app is installed and opens. Last the pro app is
		// installed alongside the free one and must win over it.
		String[] expected = {"market://details?id=ch.garmevio.battery.free", "ch.garmevio.battery.free", "ch.garmevio.battery.pro"};
		for (int i = 0; i < expected.length; i++) {
			if (i > 0) {
				// Each pass from the second on adds one more package with a launcher activity, so
				// on the last pass both battery apps are installed.
				ComponentName main = new ComponentName(expected[i], expected[i] + ".Main");
				packages.addActivityIfNotPresent(main);
				IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
				launcher.addCategory(Intent.CATEGORY_LAUNCHER);
				packages.addIntentFilterForActivity(main, launcher);
			}
			// A new dialog is shown on every pass so its button reflects the packages added so
			// far.
			BatteryDialogFragment.newInstance().show(home.getSupportFragmentManager(), "just a tag");
			shadowOf(Looper.getMainLooper()).idle();
			View button = dialogView(home, R.id.mGetAppButton);
			assertEquals(i == 0 ? "Get the Battery app" : "Open the Battery app", ((TextView) button).getText().toString());

			button.performClick();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The store case is checked by the intent's data URI, the installed cases by the
			// package of the launched component.
			assertEquals(expected[i], i == 0 ? started.getDataString() : started.getComponent().getPackageName());
			((BatteryDialogFragment) home.getSupportFragmentManager().findFragmentByTag("just a tag")).dismiss();
		}
	}
}
