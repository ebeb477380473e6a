/*
 * Drives the device-workaround test screen end to end under Robolectric. Settings first asks for
 * the camera permission, then opens TestTool, where each button starts a TestToolLight screen that
 * lights the LED with one workaround and asks whether it worked. The helpers tryIt and answer work
 * as a pair: tryIt starts the light screen from the intent TestTool recorded, and answer closes it
 * through a chosen button. Both drain pending work with SettingsTest.idle. The assertions check
 * which workaround CameraFlashQuirks has saved, which button's text is opaque green 0xFF00FF00,
 * and that the LED job run afterwards follows the saved choice.
 */
package ch.garmevio.ledflashlight.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraManager;

import app.camera.quirks.CameraFlashQuirks;
import app.camera.quirks.CameraFlashQuirks.Workaround;
import ch.garmevio.ledflashlight.core.ledlight.LedManager;

@RunWith(RobolectricTestRunner.class)
public class TestToolTest {

	@After
	public void ledOff() {
		new SettingsTest().ledOff();
	}

	private static ActivityController<TestToolLight> tryIt(TestTool tool, int button) {
		tool.findViewById(button).performClick();
		// getNextStartedActivity pops the intent the click just started, so each tryIt consumes
		// exactly one started activity. setup then takes the light screen through create, start,
		// resume and visible.
		ActivityController<TestToolLight> light = Robolectric.buildActivity(TestToolLight.class, shadowOf(tool).getNextStartedActivity()).setup();
		SettingsTest.idle(Duration.ZERO);
		return light;
	}

	private static void answer(ActivityController<TestToolLight> light, int button) {
		light.get().findViewById(button).performClick();
		// After the answer the light screen goes through pause, stop and destroy so that its
		// teardown runs. The queue is drained afterwards so that whatever teardown posts is
		// finished before the caller asserts.
		light.pause().stop().destroy();
		SettingsTest.idle(Duration.ZERO);
	}

	/** The LED job as the widget starts it: the saved workaround, no preview. */
	private static void ledJobOn() {
		LedManager.INSTANCE.attachPreview(null);
		LedManager.INSTANCE.turnOn();
		SettingsTest.idle(Duration.ZERO);
	}

	/**
	 * Text colour is how the screen marks the current workaround, so the tests compare it with
	 * 0xFF00FF00.
	 */
	private static int green(TestTool tool, int button) {
		return ((Button) tool.findViewById(button)).getCurrentTextColor();
	}

	@Test
	public void theToolSavesTheWorkaroundTheLedUsesAndResetsIt() {
		ShadowCameraManager cameras = SettingsTest.addFlashCamera();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		SettingsTest.tap(settings, "TestTool");
		// The first tap must start a permission request, not the tool screen. The test grants the
		// permission and feeds the result back with request code 1, and only after that is the
		// next started activity TestTool.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, app.getNextStartedActivity().getAction());
		app.grantPermissions(Manifest.permission.CAMERA);
		settings.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		ActivityController<TestTool> toolScreen = Robolectric.buildActivity(TestTool.class, app.getNextStartedActivity()).setup();
		TestTool tool = toolScreen.get();
		Button detected = tool.findViewById(R.id.deviceGroup_marshmallowCamera2);
		// Before anything is saved, the detected group shows its name with a second line marking
		// it as the default, and it is the one shown in green.
		assertEquals("MARSHMALLOW_CAMERA2\n\u00AB default \u00BB", detected.getText().toString());
		assertEquals(0xFF00FF00, green(tool, R.id.deviceGroup_marshmallowCamera2));

		// NORMAL lights the LED through the old camera API; "no" keeps the detected workaround.
		ActivityController<TestToolLight> light = tryIt(tool, R.id.deviceGroup_normal);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, LedManager.INSTANCE.getCamera().getParameters().getFlashMode());
		answer(light, R.id.turnOffButton);
		assertEquals(Workaround.MARSHMALLOW_CAMERA2, CameraFlashQuirks.getSavedWorkaround());

		answer(tryIt(tool, R.id.deviceGroup_normal), R.id.turnOffButtonYes);
		assertEquals(Workaround.NORMAL, CameraFlashQuirks.getSavedWorkaround());
		// Pausing and resuming makes the screen read the saved workaround again, which is why the
		// green mark has moved to NORMAL on the next line.
		toolScreen.pause().resume();
		assertEquals(0xFF00FF00, green(tool, R.id.deviceGroup_normal));
		ledJobOn();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, LedManager.INSTANCE.getCamera().getParameters().getFlashMode());
		LedManager.INSTANCE.turnOff();

		ViewGroup list = (ViewGroup) detected.getParent();
		// The entries are found by position in the button list, index 12 for reset and 13 for the
		// report, so inserting or reordering buttons there breaks both lookups.
		list.getChildAt(12).performClick(); // "Reset to default"
		assertEquals(Workaround.MARSHMALLOW_CAMERA2, CameraFlashQuirks.getSavedWorkaround());
		assertEquals(0xFF00FF00, green(tool, R.id.deviceGroup_marshmallowCamera2));
		assertTrue(green(tool, R.id.deviceGroup_normal) != 0xFF00FF00);
		ledJobOn();
		// After the reset the LED is driven by MARSHMALLOW_CAMERA2. It shows up as torch mode on
		// camera "0" of the camera2 shadow, not as the old API's flash mode.
		assertTrue(cameras.getTorchMode("0"));
		list.getChildAt(13).performClick(); // "Send report"
		assertEquals(AboutProblem.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}
}
