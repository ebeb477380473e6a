/*
 * Drives the promotion icon on Home by moving Robolectric's clock, which the instrumented
 * promotion and campaign packages read. startHomeOn sets the first-launch date. iconAfterTwoWeeks
 * moves the clock on 15 days and pauses and resumes Home, so Home shows or hides the icon again.
 * answer opens the popup, checks every text fits its view and taps one button. A shadow reports
 * Play services as present.
 */
package ch.garmevio.common.promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ch.garmevio.common.R;
import ch.garmevio.ledflashlight.core.Home;

/**
 * The campaign icon on the home panel. The device has Play services (a shadow), and the clock of
 * the promotion code is Robolectric's, which the test sets. The manager outlives a test, so the
 * first launch it keeps is the first test's: the tests run in name order. Native graphics measure
 * the popup's texts as a device does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(instrumentedPackages = {"ch.garmevio.common.promotions", "campaigns"},
		shadows = PromotionCampaignsManagerTest.PlayServicesPresent.class)
public class PromotionCampaignsManagerTest {

	@Implements(GoogleApiAvailability.class)
	public static class PlayServicesPresent {
		@Implementation
		protected int isGooglePlayServicesAvailable(Context context) {
			// 0 is the Play services success code and 1 means missing, so any context with a
			// package manager reports Play services as present.
			return context.getPackageManager() == null ? 1 : 0;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	private ActivityController<Home> startHome() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Home.class, launch).setup();
	}

	private ActivityController<Home> startHomeOn(int year, int month, int day) {
		// The month is Calendar's zero-based constant; the clock is set to local midnight of that
		// date before Home starts.
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(year, month, day).getTimeInMillis());
		return startHome();
	}

	/** Fifteen days later: past the two weeks a new install waits before any campaign. */
	private static View iconAfterTwoWeeks(ActivityController<Home> home) {
		ShadowSystemClock.advanceBy(Duration.ofDays(15));
		// Pausing and resuming makes Home decide on the icon again at the new time.
		home.pause().resume();
		return home.get().findViewById(R.id.promoButton);
	}

	/** Taps the campaign icon and, in the popup it opens, the button with the given text; each text shows whole. */
	private PromoPopupActivity answer(View icon, int text) {
		icon.performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PromoPopupActivity.class.getName(), intent.getComponent().getClassName());
		// visible() attaches the popup's window so its views are laid out and getLayout is not
		// null.
		PromoPopupActivity popup = Robolectric.buildActivity(PromoPopupActivity.class, intent).setup().visible().get();
		ViewGroup buttons = (ViewGroup) popup.findViewById(R.id.promoTitle).getParent();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View button = buttons.getChildAt(i);
			if (button instanceof TextView) {
				TextView shown = (TextView) button;
				// The text's laid-out height must fit inside the view's height less its padding; a
				// taller layout means a clipped line.
				assertTrue(shown.getLayout().getHeight() <= shown.getHeight() - shown.getTotalPaddingTop() - shown.getTotalPaddingBottom());
			}
			// The loop goes on after the click, so the fit check still covers every child,
			// including those after the tapped button.
			if (button instanceof Button && ((Button) button).getText().equals(popup.getString(text))) {
				button.performClick();
			}
		}
		return popup;
	}

	@Test
	public void activeCampaignShowsItsIconWhichOpensThePopup() {
		ActivityController<Home> closed = startHomeOn(2026, Calendar.SEPTEMBER, 1);
		// Inside the first two weeks after install no campaign is shown, even while one is active.
		assertEquals(View.GONE, closed.get().findViewById(R.id.promoButton).getVisibility());
		// Left with Back; its panel may linger until it is collected.
		closed.get().finish();
		closed.pause().stop().destroy();
		// The second Home keeps the install date stored by the first, so 15 days from now is past
		// the two-week wait.
		ActivityController<Home> home = startHome();
		View icon = iconAfterTwoWeeks(home);
		assertEquals(View.VISIBLE, icon.getVisibility());

		PromoPopupActivity popup = answer(icon, R.string.promo_try_now);
		assertEquals("Battery Link", ((TextView) popup.findViewById(R.id.promoTitle)).getText().toString());
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Trying the campaign opens its store page.
		assertEquals("market://details?id=com.thebatterylink", store.getDataString());
		// Tried: the icon waits a week before it comes back.
		assertEquals(View.GONE, icon.getVisibility());
		// Another 15 days passes the one-week wait after a try, so the icon shows again.
		assertEquals(View.VISIBLE, iconAfterTwoWeeks(home).getVisibility());

		assertTrue(answer(icon, R.string.promo_never_ask_me_again).isFinishing());
		// After never-ask-again the popup finishes and the icon stays hidden even past the waits.
		assertEquals(View.GONE, iconAfterTwoWeeks(home).getVisibility());
	}

	@Test
	public void expiredCampaignShowsNoIcon() {
		// Runs after the active-campaign test in name order, so the install date is already kept;
		// at this date the campaign has expired and 15 more days bring no icon.
		ActivityController<Home> home = startHomeOn(2027, Calendar.AUGUST, 2);
		assertEquals(View.GONE, iconAfterTwoWeeks(home).getVisibility());
	}
}
