/*
 * Exercises the LED button end to end: Home started as if from the launcher, raw touches sent to
 * LedButton, and the result read from the shadow camera service, the wake lock, the sounds played
 * and a home-screen widget. start resets the process-wide LedManager, commits preferences and
 * registers a flash-capable camera "0" before the activity is set up. run moves the fake clock
 * forward and idles every looper, so work posted across threads settles before asserts. Private
 * fields of LedManager and HomeActivity are read by reflection.
 */
package app.screenlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import ch.garmevio.ledflashlight.core.Home;
import ch.garmevio.ledflashlight.core.R;
import ch.garmevio.ledflashlight.core.Settings;
import ch.garmevio.ledflashlight.core.Widget;
import ch.garmevio.ledflashlight.core.components.LedButton;
import ch.garmevio.ledflashlight.core.ledlight.LedManager;

/** The LED button of the home panel, from Home's launcher start to the camera service. */
@RunWith(RobolectricTestRunner.class)
public class LedButtonTest {

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/**
	 * One camera "0" with a flash, on the back or the front; the user's earlier choices (no light
	 * at start, LED test answered) and the given settings are saved before the launcher start.
	 */
	public static ActivityController<Home> start(boolean back, String... settings) {
		LedManager.INSTANCE.turnOff(); // the controller is process-wide: a light left on by another test
		SharedPreferences.Editor editor = prefs().edit().putBoolean("LightOnStartup", false).putBoolean("LedTestShown", true);
		// Settings come as key/value pairs, so an odd count would throw at settings[i + 1].
		for (int i = 0; i < settings.length; i += 2)
			editor.putString(settings[i], settings[i + 1]);
		// commit writes at once, so Home sees these values while it is set up.
		editor.commit();
		CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
		// Without FLASH_INFO_AVAILABLE the camera offers no torch.
		shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		shadowOf(camera).set(CameraCharacteristics.LENS_FACING, back ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT);
		// Registered before setup, so the camera list is complete when Home starts.
		shadowOf(app().getSystemService(CameraManager.class)).addCamera("0", camera);
		ActivityController<Home> home = Robolectric.buildActivity(Home.class,
				app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
		// Settles the work posted during setup.
		run(0);
		return home;
	}

	/** Lets ms pass and runs what is due on every looper (main, the "LedDriver" thread ...). */
	public static void run(long ms) {
		// The clock moves first, so delayed messages are due when the loopers idle.
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		// Three rounds, so messages that one looper posts to another while idling also run; work
		// chained deeper than that stays queued.
		for (int i = 0; i < 3; i++)
			for (Looper looper : ShadowLooper.getAllLoopers())
				shadowOf(looper).idle();
	}

	public static LedButton tap(ActivityController<Home> home) {
		LedButton button = home.get().findViewById(R.id.ledButton);
		// Both events carry the same uptime, so the tap takes no time.
		long t = SystemClock.uptimeMillis();
		// Touch events rather than performClick, so the button's own touch handling runs.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		// Lets the on or off work finish on every looper before the caller checks.
		run(0);
		return button;
	}

	public static boolean torch() {
		// Torch state of camera "0" as set through the camera2 torch API.
		return shadowOf(app().getSystemService(CameraManager.class)).getTorchMode("0");
	}

	public static PowerManager.WakeLock wakeLock() throws Exception {
		// Private field read by reflection, so renaming it in LedManager breaks this helper.
		Field field = LedManager.class.getDeclaredField("wakeLock");
		field.setAccessible(true);
		return (PowerManager.WakeLock) field.get(LedManager.INSTANCE);
	}

	private static int widgetIcon(int widget) {
		// Reads the views the widget provider last pushed for this widget, then the drawable
		// resource of its LED icon.
		ImageView icon = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget).findViewById(R.id.mWidgetLedButton);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tapTurnsTorchOnAndOffWithSoundsAndWidget() throws Exception {
		// The widget exists before Home starts, so the updates sent on LED changes reach it.
		int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(Widget.class, R.layout.widget_led);
		ActivityController<Home> home = start(true);
		// Private field declared in HomeActivity, read from the Home instance.
		Field field = HomeActivity.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		SoundPool sounds = (SoundPool) field.get(home.get());

		assertTrue(tap(home).getLedOn());
		assertTrue(torch());
		// Turning on takes the wake lock; turning off must release it.
		assertTrue(wakeLock().isHeld());
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.button_on));
		assertEquals(R.drawable.widget_led_on_300, widgetIcon(widget)); // LED_ON reached the receiver
		// camera2 torch: no camera permission asked
		assertNull(shadowOf(home.get()).getLastRequestedPermission());

		assertFalse(tap(home).getLedOn());
		assertFalse(torch());
		assertFalse(wakeLock().isHeld());
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.button_off));
		assertEquals(R.drawable.widget_led_off_300, widgetIcon(widget));

		// no click when the ringer is not normal
		shadowOf(sounds).clearPlayed();
		// A silent ringer stops the click but not the light.
		app().getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		tap(home);
		// The third tap, from off, turns the light back on.
		assertTrue(torch());
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.button_on));
	}

	@Test
	public void cameraPermissionAskedOnlyOnTheLegacyPath() {
		// Forcing the device group to NORMAL takes the legacy Camera path, which asks for the
		// camera permission at start.
		ActivityController<Home> home = start(true, "OverriddenDeviceGroup", "NORMAL");
		ShadowActivity.PermissionsRequest asked = shadowOf(home.get()).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

		// without the permission a tap asks again and leaves the LED off
		assertFalse(tap(home).getLedOn());
		assertNotNull(shadowOf(home.get()).getLastRequestedPermission());
		// No camera was opened without the permission.
		assertNull(LedManager.INSTANCE.getCamera());

		// The grant comes first, then the result is delivered, in the order the system uses.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		home.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(tap(home).getLedOn());
		Camera camera = LedManager.INSTANCE.getCamera();
		// Legacy path: torch flash mode with the preview running.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());

		// no torch flash mode listed: NORMAL runs as AUTOFOCUS_RELEASE, which frees the camera
		assertFalse(tap(home).getLedOn());
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void onStopTurnsOffWhenMinimizedOrLocked() throws Exception {
		ActivityController<Home> home = start(true);
		tap(home);
		// Kept to check this same lock after the light goes off.
		PowerManager.WakeLock lock = wakeLock();

		// another activity of the app in front (Settings) keeps the light on
		home.pause();
		// Settings is built between pause and stop, so Home stops while another activity of the
		// app is in front.
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
		home.stop();
		run(0);
		assertTrue(torch());
		settings.pause().stop().destroy();
		// Home back in front, with the light still on.
		home.restart().resume();

		// minimized (home key): off, and the wake lock taken at turn-on is released
		home.pause().stop();
		run(0);
		assertFalse(torch());
		assertFalse(lock.isHeld());

		// screen locked: on, unless "turn off when locked" is set
		home.restart().resume();
		tap(home);
		// Not interactive means the screen is off, so the next stop counts as a lock.
		shadowOf(app().getSystemService(PowerManager.class)).setIsInteractive(false);
		home.pause().stop();
		run(0);
		assertTrue(torch());
		prefs().edit().putBoolean("LightTurnOffWhenLocked", true).commit();
		// Another round trip with the light still on, now with the preference set.
		home.restart().resume().pause().stop();
		run(0);
		assertFalse(torch());
	}
}
