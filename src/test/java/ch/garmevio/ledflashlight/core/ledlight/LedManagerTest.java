/*
 * Robolectric tests that tap the LED button through LedButtonTest's static helpers, advance the
 * clock with run, and then check the torch, the managers and the wake lock. Each test sets up what
 * it needs before or during the run: preferences (some passed to start as key and value), camera
 * permission, the manufacturer, or a camera that is removed. The cases cover a missing flash, a
 * torch lit by another app, the HTC screen-lock service, the blink interval and the auto-off
 * timer.
 */
package ch.garmevio.ledflashlight.core.ledlight;

import static app.screenlight.LedButtonTest.app;
import static app.screenlight.LedButtonTest.prefs;
import static app.screenlight.LedButtonTest.run;
import static app.screenlight.LedButtonTest.start;
import static app.screenlight.LedButtonTest.tap;
import static app.screenlight.LedButtonTest.torch;
import static app.screenlight.LedButtonTest.wakeLock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.PowerManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import ch.garmevio.ledflashlight.core.Home;
import ch.garmevio.ledflashlight.core.R;
import ch.garmevio.ledflashlight.core.components.LedButton;

/** LedManager and its LedDriver as the LED button drives them: errors, blinking, auto-off. */
@RunWith(RobolectricTestRunner.class)
public class LedManagerTest {

	/** The blink bar's saved position, where the bar's click-out listener keeps it. */
	private static void blinkPosition(float position) {
		// commit() writes synchronously, so the next start or tap reads the new position.
		app().getSharedPreferences(app().getPackageName(), 0).edit().putFloat("LedBlinkingPosition", position).commit();
	}

	/**
	 * Samples the torch six times, 525 ms apart, at 0, 525 and so on up to 2625 ms. The loop
	 * update advances the clock after each append, so the pattern comes out as, for example,
	 * "101010".
	 */
	private static String torchEvery525ms() {
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < 6; i++, run(525))
			seen.append(torch() ? 1 : 0);
		return seen.toString();
	}

	@Test
	public void noBackCameraWithFlashReportsErrorAndButtonGoesOff() throws Exception {
		ActivityController<Home> home = start(false);
		// tap returns the button, which must end up off after the failed attempt to light.
		assertFalse(tap(home).getLedOn());
		assertFalse(LedManager.INSTANCE.isOn());
		assertFalse(wakeLock().isHeld());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.no_led_body), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void aLightThatCannotBeLitOrPutOutLetsTheCpuSleep() throws Exception {
		// no LED behind the camera: the error leaves the light off
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.grantPermissions(Manifest.permission.CAMERA);
		// The device group is overridden to NO_PHYSICAL_LED, so lighting fails even though the
		// permission is granted.
		ActivityController<Home> home = start(true, "OverriddenDeviceGroup", "NO_PHYSICAL_LED");
		LedLightManager manager = LedLightManager.getInstance(app());
		assertFalse(tap(home).getLedOn());
		assertFalse(manager.getLedLightState());
		// The manager does not expose its CPU wake lock, so it is read by reflection.
		assertFalse(((PowerManager.WakeLock) ReflectionHelpers.getField(manager, "mWakeLockCpu")).isHeld());

		// the camera goes away while the light is on
		prefs().edit().remove("OverriddenDeviceGroup").commit();
		// The activity is paused and resumed before the next tap, after the override is gone.
		home.pause().resume();
		tap(home);
		assertTrue(((PowerManager.WakeLock) ReflectionHelpers.getField(manager, "mWakeLockCpu")).isHeld());
		// Camera "0" is removed while the light is on, so the next tap's attempt to put it out
		// fails. The wake lock must still be released.
		shadowOf(app().getSystemService(CameraManager.class)).removeCamera("0");
		tap(home);
		assertFalse(((PowerManager.WakeLock) ReflectionHelpers.getField(manager, "mWakeLockCpu")).isHeld());
	}

	@Test
	public void aTorchLitByAnotherAppGoesOffWithATap() throws Exception {
		ActivityController<Home> home = start(true);
		CameraManager cameras = app().getSystemService(CameraManager.class);
		// The manager's private torch callback is registered by hand, so torch changes made
		// outside the app reach it. run(0) then delivers them.
		cameras.registerTorchCallback((CameraManager.TorchCallback) ReflectionHelpers.getField(LedManager.INSTANCE, "torchCallback"), null);
		cameras.setTorchMode("0", true);
		run(0);
		assertTrue(LedManager.INSTANCE.isOn());
		tap(home);
		assertFalse(torch());
	}

	@Test
	public void onHtcTheScreenLockServiceLightsTheFlashAgainWhileTheLedIsOn() {
		ShadowBuild.setManufacturer("HTC");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.grantPermissions(Manifest.permission.CAMERA);
		ActivityController<Home> home = start(true, "OverriddenDeviceGroup", "NORMAL");
		// Services started earlier are cleared, so the next started service is the one the tap
		// launches.
		app.clearStartedServices();
		tap(home);
		Intent started = app.getNextStartedService();
		assertEquals(HtcScreenLockEventListenerService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so this one is created from the captured
		// intent.
		Robolectric.buildService(HtcScreenLockEventListenerService.class, started).create();

		// the lock screen puts the flash out
		Camera camera = LedManager.INSTANCE.getCamera();
		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(params);
		// With the flash put out, a screen-off broadcast must set it back to torch mode.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		run(0);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

		tap(home);
		// Turning the LED off stops the service.
		assertEquals(HtcScreenLockEventListenerService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void blinkPositionGivesTheInterval() {
		blinkPosition(0.5f);
		ActivityController<Home> home = start(true);
		tap(home);
		// Position 0.5 gives a 525 ms interval, and the torch alternates each interval, starting
		// lit.
		assertEquals("Blinking every 525 ms", ((TextView) home.get().findViewById(R.id.brightnessText)).getText().toString());
		assertEquals("101010", torchEvery525ms());

		// position 1: no blinking
		blinkPosition(1f);
		// The light is switched off and on again so the new position is read when it turns on.
		tap(home); // off
		tap(home); // on
		assertEquals("111111", torchEvery525ms());
	}

	@Test
	public void autoOffAfterTheSettingsMinutesAndNeverAtZero() {
		// A value of "0" never turns the light off, even after three hours.
		ActivityController<Home> home = start(true, "LightAutoTurnOff", "0");
		tap(home);
		run(3 * 3600 * 1000);
		assertTrue(torch());
		tap(home);

		// A value of "1" means one minute. The torch is still lit at 59 s, and at 60 s both the
		// torch and the button are off.
		prefs().edit().putString("LightAutoTurnOff", "1").commit();
		LedButton button = tap(home);
		run(59000);
		assertTrue(torch());
		run(1000);
		assertFalse(torch());
		assertFalse(button.getLedOn());
	}
}
