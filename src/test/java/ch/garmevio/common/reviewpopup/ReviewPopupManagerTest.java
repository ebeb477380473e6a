/*
 * Tests when the review popup is offered through Home's third shortcut slot and what each popup
 * answer stores. reopen counts app starts by pausing and resuming Home while Robolectric's clock
 * moves on. The manager's state is read from SharedPreferences: 1 on a fresh install, 3 after "not
 * now" and 4 after rating or "never ask". A @Before reset is needed because the manager instance
 * outlives a test.
 */
package ch.garmevio.common.reviewpopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import ch.garmevio.common.R;
import ch.garmevio.ledflashlight.core.Home;

/**
 * The review popup through the home panel. The manager's package is instrumented so that its
 * clock is Robolectric's, which the test moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ch.garmevio.common.reviewpopup")
public class ReviewPopupManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The manager outlives a test in Robolectric's sandbox; a fresh install starts at state 1. */
	@Before
	public void freshInstall() {
		// Without the reset, a state of 3 or 4 left by one test would keep the popup away in the
		// next.
		ReviewPopupManager.INSTANCE.resetReviewState();
	}

	private ActivityController<Home> startHome() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Home.class, launch).setup();
	}

	/** Brings the app back to the front the given number of times, minutes apart. */
	private static void reopen(ActivityController<?> home, int times, long minutesApart) {
		for (int i = 0; i < times; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMinutes(minutesApart));
			// Each pause and resume counts as one more start of the app.
			home.pause().resume();
		}
	}

	private View reviewSlot(ActivityController<Home> home) {
		// The popup is offered in Home's third shortcut slot, which is visible only while it is
		// due.
		return home.get().findViewById(R.id.shortcutButton3);
	}

	private int savedState() {
		// A missing key reads as 1, the fresh-install state.
		return app.getSharedPreferences("REVIEW_POPUP_MANAGER_PREFERENCES", Context.MODE_PRIVATE).getInt("KEY_STATE", 1);
	}

	private ActivityController<ReviewPopupActivity> openPopup(Intent intent) {
		assertEquals(ReviewPopupActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ReviewPopupActivity.class, intent).setup();
	}

	@Test
	public void popupComesAfterTenStartsAndTenDaysAndRateOpensTheStorePage() {
		ActivityController<Home> home = startHome();
		// 12 starts six minutes apart cover 72 minutes: enough starts, but far too few days.
		reopen(home, 12, 6);
		assertEquals(View.GONE, reviewSlot(home).getVisibility());
		// One more start 11 days later meets both the start count and the day count.
		reopen(home, 1, Duration.ofDays(11).toMinutes());
		assertEquals(View.VISIBLE, reviewSlot(home).getVisibility());

		reviewSlot(home).performClick();
		ActivityController<ReviewPopupActivity> popup = openPopup(shadowOf(app).getNextStartedActivity());
		popup.get().findViewById(R.id.buttonReview).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=ch.garmevio.ledflashlight.pro", store.getDataString());
		// Rating stores state 4.
		assertEquals(4, savedState());

		// "Rate" also means: never ask again, however many starts and days follow.
		reopen(home, 12, 6);
		// 12 more starts two days apart span 24 days, past both limits, yet the slot stays hidden.
		reopen(home, 12, Duration.ofDays(2).toMinutes());
		assertEquals(View.GONE, reviewSlot(home).getVisibility());
		assertEquals(4, savedState());
	}

	@Test
	public void notNowWaitsAndNeverAskStopsAsking() {
		ActivityController<Home> home = startHome();
		// The popup is opened directly, without waiting for the slot, to test the answers alone.
		ActivityController<ReviewPopupActivity> popup = openPopup(new Intent(app, ReviewPopupActivity.class));
		popup.get().findViewById(R.id.buttonNotNow).performClick();
		assertTrue(popup.get().isFinishing());
		// "Not now" stores state 3.
		assertEquals(3, savedState());
		// Unlike a first run, ten starts over ten days do not bring the popup back.
		reopen(home, 12, Duration.ofDays(1).toMinutes());
		assertEquals(View.GONE, reviewSlot(home).getVisibility());
		assertEquals(3, savedState());

		popup = openPopup(new Intent(app, ReviewPopupActivity.class));
		popup.get().findViewById(R.id.buttonNeverAsk).performClick();
		assertTrue(popup.get().isFinishing());
		assertEquals(4, savedState());
		// "Never ask" opens nothing, unlike rating, which opens the store page.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
