/*
 * Tests a billing screen that has billing details but no paying store behind it. Tapping buy with
 * a network leaves the screen as it was, with no dialog and the app still unpaid. With no active
 * network, the content hides behind a message box and comes back once that box is dismissed and
 * the main looper has run.
 */
package ch.garmevio.common.iab.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ch.garmevio.common.R;
import ch.garmevio.common.iab.BillingRequest;
import ch.garmevio.common.iab.ProStatus;
import ch.garmevio.ledflashlight.core.app.LedApp;

/**
 * The billing screen of an app that sells in the app. This app has billing off, so the test's
 * app differs from LedApp in that alone; the store is the unpaid stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayStoreBillingActivityTest.BillingApp.class)
public class PlayStoreBillingActivityTest {

	/**
	 * Supplies a non-null BillingRequest with a fixed key, product id and request code; that alone
	 * sets this app apart from LedApp.
	 */
	public static class BillingApp extends LedApp {
		@Override
		public BillingRequest getIabDetails() {
			return new BillingRequest() {
				public String getApplicationKey() { return "key"; }
				public String getSku() { return "pro"; }
				public int getRequestCode() { return 1; }
			};
		}
	}

	@Test
	public void buyingFailsAndTheAppStaysUnpaid() {
		PlayStoreBillingActivity billing = Robolectric.buildActivity(PlayStoreBillingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlayStoreBillingActivity.class)).setup().get();
		View content = billing.findViewById(R.id.dialog_content);
		// With a network, a tap on buy leaves the content shown and opens no dialog, and ProStatus
		// still reports the app as unpaid.
		billing.findViewById(R.id.mBuyProButton).performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(ProStatus.isStatusPro(billing));

		// Offline: the purchase waits for a network, told in a message box.
		ConnectivityManager cm = billing.getSystemService(ConnectivityManager.class);
		// A null active network info is what the billing screen sees as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		billing.findViewById(R.id.mBuyProButton).performClick();
		// The content is hidden, not gone, while the message box is up.
		assertEquals(View.INVISIBLE, content.getVisibility());
		ShadowDialog.getLatestDialog().dismiss();
		// The dismiss callback that shows the content again runs only after the main looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, content.getVisibility());
		assertFalse(ProStatus.isStatusPro(billing));
	}
}
