/*
 * Checks where the app's store buttons lead: the battery dialog's get-app button, the review
 * button on the share screen, the pro build's hidden buy button, and the review popup in each of
 * four stores. StoreApp replaces LedApp, so a test can pick the store through a static field;
 * Robolectric uses it only in tests that name it in their Config. Each check clicks a view, then
 * reads the next started intent from the activity's shadow and compares its action, data or target
 * package.
 */
package app.promo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ch.garmevio.common.R;
import ch.garmevio.common.aboutbox.AboutBox;
import ch.garmevio.common.reviewpopup.ReviewPopupActivity;
import ch.garmevio.common.tools.AppStore;
import ch.garmevio.ledflashlight.core.AboutShare;
import ch.garmevio.ledflashlight.core.Home;
import ch.garmevio.ledflashlight.core.Settings;
import ch.garmevio.ledflashlight.core.app.LedApp;

@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {

	/** The app for another store: the store is all that a store's build changes in LedApp. */
	public static class StoreApp extends LedApp {
		/**
		 * Store code returned by getStore; 0 until a test sets it.
		 */
		public static int store;

		@Override
		public AppStore getAppStore() {
			// A new AppStore on each call reads the field at that moment, so changing the store
			// between activities takes effect.
			return new AppStore() {
				@Override
				public int getStore() {
					return store;
				}
			};
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Removes the intent from the shadow's queue, so each call returns the next one.
	 */
	private static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void storeButtonsOpenTheirStorePages() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
		// The battery dialog, from the indicator that the panel shows while the LED is on.
		home.findViewById(R.id.batteryIndicator).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The battery dialog is looked up by the tag it was added under.
		DialogFragment battery = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("just a tag");
		// The button belongs to the dialog's own view tree, not to the activity's.
		battery.getDialog().findViewById(R.id.mGetAppButton).performClick();
		Intent page = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("market://details?id=ch.garmevio.battery.free", page.getDataString());

		// The about box's "Like this app" screen: review in the store.
		Activity share = Robolectric.buildActivity(AboutShare.class, new Intent(app, AboutShare.class)).setup().get();
		// The buttons are reached through the review button's parent and matched by label, so only
		// the review one is clicked.
		ViewGroup buttons = (ViewGroup) share.findViewById(R.id.mLeaveReviewOnMarket).getParent();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// The cast assumes that every child of that parent is a TextView.
			if (((TextView) buttons.getChildAt(i)).getText().equals(share.getString(R.string.about_box_review))) {
				buttons.getChildAt(i).performClick();
			}
		}
		page = nextStarted(share);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// Review on this screen opens a link, not a store page.
		assertEquals("http://i.links.example/aledflashpro", page.getDataString());

		// This is the pro app (its package says so): neither Settings nor the about box offers
		// "Get Pro", and with billing off the about box's button would go to the store.
		Settings settings = Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class)).setup().get();
		// Null means Settings has no such preference.
		assertNull(settings.findPreference("GetPro"));
		Activity about = Robolectric.buildActivity(AboutBox.class, new Intent(app, AboutBox.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView getPro = about.findViewById(R.id.buy_button);
		// Hidden, though its label is still set.
		assertEquals(View.GONE, getPro.getVisibility());
		assertEquals(about.getString(R.string.buy_pro), getPro.getText().toString());
	}

	@Test
	@Config(application = StoreApp.class)
	public void rateOpensThePageOfTheAppInEachStore() {
		String[] pages = {"market://details?id=ch.garmevio.ledflashlight.pro",
				"http://www.amazon.com/gp/mas/dl/android?p=ch.garmevio.ledflashlight.pro",
				"samsungapps://ProductDetail/ch.garmevio.ledflashlight.pro"};
		// Per-store code inside the expected link; index i belongs to store i.
		String[] codes = {"a", "amz", "sam", "tst"};
		// Stores 0 to 3; the popup is built again for each one, so it reads the current store.
		for (int store = 0; store < 4; store++) {
			StoreApp.store = store;
			Activity popup = Robolectric.buildActivity(ReviewPopupActivity.class, new Intent(app, ReviewPopupActivity.class)).setup().get();
			popup.findViewById(R.id.buttonReview).performClick();
			Intent page = nextStarted(popup);
			// Stores 0 to 2 open a page with ACTION_VIEW; store 3 is handled by a specific package
			// and receives the product in a byte-array extra.
			if (store < 3) {
				assertEquals(Intent.ACTION_VIEW, page.getAction());
				assertEquals(pages[store], page.getDataString());
			} else {
				// T Store: its own app, asked for the product by id.
				assertEquals("com.skt.skaf.A000Z00040", page.getComponent().getPackageName());
				assertArrayEquals("PRODUCT_UPDATE/OA00369500/0".getBytes(), page.getByteArrayExtra("com.skt.skaf.COL.URI"));
			}
			// getStoreLink(2, 3) follows the current store, and only the code taken from the array
			// changes between stores.
			assertEquals("https://i.vendor-links.example/" + codes[store] + "ledflashmail", StoreLinks.getStoreLink(2, 3));
		}
	}
}
