/*
 * Checks the screen light on the home panel: picking a colour, opening the light fragment, its
 * brightness and blink bars, the timed auto turn-off and the colour lock. start commits
 * preferences and launches a visible Home, and native graphics mode lets the test draw the window
 * into PNG files. Glide and the blink thread run on real threads, so settle sleeps before idling
 * the main looper, and the tests depend on wall-clock time. Views are looked up on the Home that
 * start stores, so every test calls start first.
 */
package app.screenlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import ch.garmevio.common.heavy.ColorPicker;
import ch.garmevio.ledflashlight.core.Home;
import ch.garmevio.ledflashlight.core.components.LockerButton;
import ch.garmevio.ledflashlight.core.components.ScreenLightButton;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLightTest {

	/**
	 * Both fields are set by start.
	 */
	private ActivityController<Home> controller;
	private Home home;

	/** Starts Home from its launcher intent after a first run: the "does the LED work?" dialog answered, no light on startup unless a test asks. */
	private void start(boolean lightOnStartup, String... settings) throws Exception {
		// commit, so Home reads these values during setup.
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("LedTestShown", true).putBoolean("LightOnStartup", lightOnStartup);
		// Pairs of key and value; an odd count would throw.
		for (int i = 0; i < settings.length; i += 2) {
			e.putString(settings[i], settings[i + 1]);
		}
		e.commit();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// visible() attaches the window, so views are laid out with sizes for centre taps and
		// drawing.
		controller = Robolectric.buildActivity(Home.class, launch).setup().visible();
		home = controller.get();
		settle(20); // Glide loads the component bitmaps on its threads
	}

	private void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			// The real sleep gives worker threads time, and idling then runs what they posted;
			// each round takes at least 50 ms.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private <T extends View> T view(int id) {
		return home.findViewById(id);
	}

	private static void tap(View v, float x, float y) {
		// Event times are 0; only the position matters to these views.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapCentre(View v) {
		tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	private int lightColour() {
		// The container's background must be a ColorDrawable, or the cast fails.
		return ((ColorDrawable) view(R.id.frag_screen_light_container).getBackground()).getColor();
	}

	@Test
	public void pickedColourLightsTheScreenAndPowerOffReturnsHome() throws Exception {
		start(false);
		ColorPicker picker = view(R.id.colorPicker);
		// At 80 % across and 60 % down, a point away from the picker's default white.
		tap(picker, picker.getWidth() * 0.8f, picker.getHeight() * 0.6f);
		int picked = picker.getColor();
		assertNotEquals(Color.WHITE, picked);
		// The picked colour is fully opaque.
		assertEquals(0xFF, Color.alpha(picked));
		assertEquals(picked, ((ScreenLightButton) view(R.id.screenLightButton)).getColor());

		tapCentre(view(R.id.screenLightButton));
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("HomeScreenLightFragment").isResumed());
		assertEquals(picked, lightColour());
		// ReflectionHelpers reads the private sound pool by name.
		SoundPool sounds = ReflectionHelpers.getField(home, "soundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.button_on));

		tapCentre(view(R.id.frag_screen_light_container)); // the controls start hidden; a tap shows them
		View root = home.getWindow().getDecorView();
		Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(png));
		// The path is relative to the working directory and fails if target does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screen-light.png")) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// The battery indicator still opens its dialog while the light is on.
		view(R.id.batteryIndicator).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// A tap on the light view leaves the light fragment.
		tapCentre(view(R.id.frag_screen_light_ivLightView));
		assertNull(home.getSupportFragmentManager().findFragmentByTag("HomeScreenLightFragment"));
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("HomeMainFragment").isResumed());
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.button_off));
	}

	@Test
	public void barsSetWindowBrightnessAndBlinking() throws Exception {
		start(false);
		tapCentre(view(R.id.screenLightButton));
		int colour = lightColour();
		tapCentre(view(R.id.frag_screen_light_container));

		// The left end of the bar gives 0.01, not 0.
		tap(view(R.id.frag_screen_light_sbBrightness), 0, 10);
		assertEquals(0.01f, home.getWindow().getAttributes().screenBrightness, 1e-6f);
		// While paused, brightness is back at -1, the window default; resume restores the bar's
		// value.
		controller.pause();
		assertEquals(-1f, home.getWindow().getAttributes().screenBrightness, 0f);
		controller.resume();
		assertEquals(0.01f, home.getWindow().getAttributes().screenBrightness, 1e-6f);

		// The left end of the blink bar: the fastest blinking.
		tap(view(R.id.frag_screen_light_sbBlinking), 0, 10);
		boolean pulsed = false;
		// Up to 50 rounds of at least 50 ms each for the colour to change once.
		for (int i = 0; i < 50 && !pulsed; i++) {
			settle(1);
			pulsed = lightColour() != colour;
		}
		assertTrue(pulsed);
		Thread blink = null;
		// The blink thread is found among all live threads by its class's simple name.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getSimpleName().equals("BlinkThread")) blink = t;
		}

		View bar = view(R.id.frag_screen_light_sbBlinking);
		// Wall-clock time of the last touch, for timing the hide.
		long touched = System.currentTimeMillis();
		// The right end is position 1, which turns blinking off and ends the thread.
		tap(bar, bar.getWidth(), 10);
		// Waits up to 2 s for the thread to end.
		blink.join(2000);
		assertFalse(blink.isAlive());
		settle(1);
		// After blinking stops, the original colour is back.
		assertEquals(colour, lightColour());
		assertEquals("No blinking", ((TextView) view(R.id.frag_screen_light_tvBlinking)).getText().toString());

		// The controls hide by themselves 5 s after the last touch.
		while (bar.getVisibility() == View.VISIBLE && System.currentTimeMillis() - touched < 7000) settle(1);
		assertEquals(View.GONE, bar.getVisibility());
		// Hidden no sooner than 5 s after the touch.
		assertTrue(System.currentTimeMillis() - touched >= 5000);

		// Auto turn-off 0 minutes (the default): the light stays on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		assertFalse(home.isFinishing());

		// The back key leaves the light, returns to the main fragment and plays the off sound.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("HomeMainFragment").isResumed());
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(home, "soundPool")).wasResourcePlayed(R.raw.button_off));
	}

	@Test
	public void lightComesOnByItselfWithoutLedAndANewScheduleReplacesTheOld() throws Exception {
		// NO_PHYSICAL_LED with LightOnStartup turns the screen light on at start; auto turn-off is
		// set to one minute.
		start(true, "OverriddenDeviceGroup", "NO_PHYSICAL_LED", "LightAutoTurnOff", "1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("HomeScreenLightFragment").isResumed());

		// 30.5 s after start, inside the first minute.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// A widget start schedules the turn-off again, from now.
		controller.newIntent(new Intent(home, Home.class).putExtra("StartedByWidget", true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("HomeScreenLightFragment").isResumed());
		// 71 s after start: past the first schedule's 60.5 s but only 40 s into the new one, so
		// Home stays open and the old schedule did not fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertFalse(home.isFinishing());
		// 91 s: past 60 s after the new intent at 30.5 s, so Home finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue(home.isFinishing());
	}

	@Test
	public void lockerCyclesTheColourLock() throws Exception {
		start(false);
		ColorPicker picker = view(R.id.colorPicker);
		LockerButton locker = view(R.id.lockerButton);
		// One tap puts the lock in state 2.
		tapCentre(locker);
		assertEquals(2, locker.getState());
		// While locked, the picker tap advances the lock to 3 and shows a toast instead of
		// picking.
		tap(picker, picker.getWidth() * 0.8f, picker.getHeight() * 0.6f);
		assertEquals(Color.WHITE, picker.getColor()); // locked: no pick, the tap cycles the lock
		assertEquals(3, locker.getState());
		assertEquals(home.getString(R.string.tap_again_to_unlock), ShadowToast.getTextOfLatestToast());
		// After 3 s, state 3 falls back to 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(2, locker.getState());
		tapCentre(locker);
		// Two more taps reach state 1, which is saved under the package-named preferences.
		tapCentre(locker);
		assertEquals(1, locker.getState());
		assertEquals(1, home.getSharedPreferences(home.getPackageName(), 0).getInt("ColorLockerState", 0));
		// Unlocked, the tap picks a colour again.
		tap(picker, picker.getWidth() * 0.8f, picker.getHeight() * 0.6f);
		assertNotEquals(Color.WHITE, picker.getColor());
	}
}
