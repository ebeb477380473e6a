/*
 * Tests the settings screen and the LED behind it, with the torch seen through a Robolectric
 * camera shadow. addFlashCamera adds a back camera with a flash, idle runs the main looper and
 * then every other looper, and tap clicks the row of a preference. The @After puts the shared
 * LedManager back to off and releases its driver, since the manager outlives a test. The choices
 * made on the screen are then checked through the Settings getters and the torch timing.
 */
package ch.garmevio.ledflashlight.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import ch.garmevio.ledflashlight.core.ledlight.LedManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The back camera with a flash, as the LED driver's camera2 path looks for it. */
	public static ShadowCameraManager addFlashCamera() {
		CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
		ShadowCameraCharacteristics sc = Shadow.extract(c);
		// The LED's camera2 path needs both a flash and a back-facing lens.
		sc.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		sc.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
		ShadowCameraManager cameras = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE));
		cameras.addCamera("0", c);
		return cameras;
	}

	/** Runs what is due on the main thread and on the LED driver's thread. */
	public static void idle(Duration time) {
		// idleFor moves the main clock on first, so timers due by then fire before the other
		// loopers are drained.
		shadowOf(Looper.getMainLooper()).idleFor(time);
		for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
	}

	/** A tap on the row of the preference with this key. */
	public static void tap(Settings settings, String key) {
		ListView list = settings.getListView();
		ListAdapter rows = list.getAdapter();
		// The row is matched by identity with the Preference object, and it is clicked with its
		// index as both position and id.
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) == settings.findPreference(key)) list.performItemClick(null, i, i);
	}

	/** LedManager is one per test JVM: the LED is left off and on the saved workaround. */
	@After
	public void ledOff() {
		// Turning off, detaching the preview and releasing the driver, then idling, leaves nothing
		// queued on the driver's thread for the next test.
		LedManager.INSTANCE.turnOff();
		LedManager.INSTANCE.attachPreview(null);
		LedManager.INSTANCE.releaseDriver();
		idle(Duration.ZERO);
	}

	@Test
	public void choicesOnTheScreenChangeWhatTheAppDoes() {
		// The camera is added before Home starts, so the LED driver finds it.
		ShadowCameraManager cameras = addFlashCamera();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_miSettings);
		assertEquals(Settings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The first shortcut opens Settings, the same screen as the menu item.
		home.findViewById(R.id.shortcutButton1).performClick();
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(home).getNextStartedActivity()).setup().get();

		// Each tap flips its setting from the default, as the asserts below show: sound and
		// light-on-startup go off, and widget-turns-light goes on.
		tap(settings, "EnableSound");
		tap(settings, "LightOnStartup");
		tap(settings, "WidgetTurnsLight");
		tap(settings, "LightAutoTurnOff");
		AlertDialog minutes = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 3 of the auto-off list is 5 minutes, as the summary assert below shows.
		shadowOf(minutes).clickOnItem(3);
		// ListPreference closes its dialog through View.post on a window Robolectric never attaches.
		minutes.dismiss();
		idle(Duration.ZERO);
		assertFalse(Settings.isSoundEnabled());
		assertFalse(Settings.isLightOnStartup());
		assertTrue(Settings.isWidgetTurnsLight());
		assertEquals(5, Settings.getLightAutoTurnOffMinutes());
		assertEquals("5 min", settings.findPreference("LightAutoTurnOff").getSummary());

		home.findViewById(R.id.ledButton).performClick();
		// After 4 of the 5 minutes the torch is still on, and with sound off the button's on sound
		// was not played.
		idle(Duration.ofMinutes(4));
		assertTrue(cameras.getTorchMode("0"));
		assertFalse(shadowOf((SoundPool) ReflectionHelpers.getField(home, "soundPool")).wasResourcePlayed(R.raw.button_on));
		// The fifth minute reaches the auto-off time, so the torch and LedManager are off.
		idle(Duration.ofMinutes(1));
		assertFalse(cameras.getTorchMode("0"));
		assertFalse(LedManager.INSTANCE.isOn());
	}

	@Test
	public void withoutRootTheRootedLedIsNotOffered() {
		// Settings is built without an intent; on this unrooted test device the rooted-mode
		// preferences are absent.
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertNull(settings.findPreference("UseRootedMode"));
		assertNull(settings.findPreference("UseRootedMode_Led"));
		TestTool tool = Robolectric.buildActivity(TestTool.class).setup().get();
		// The test tool hides its rooted device group too.
		assertEquals(View.GONE, tool.findViewById(R.id.deviceGroup_rooted).getVisibility());
	}
}
