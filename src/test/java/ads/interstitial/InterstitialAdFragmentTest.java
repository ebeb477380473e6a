/*
 * Drives the home panel through Robolectric to check when tapping shortcut one requests an
 * interstitial. Each test starts Home from its launcher intent and seeds the default preferences
 * that gate ads: the first-run time and the last-shown stamp. The China-store tests swap in
 * StoreApp and put the ad unit id into the package metadata before Home starts, and ads are then
 * enabled. tapShortcutOne records whether a load began before it idles the main looper, then
 * checks that Settings opened.
 */
package ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import ch.garmevio.common.ads.AdInterstitialAds;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.AppStore;
import ch.garmevio.ledflashlight.core.Home;
import ch.garmevio.ledflashlight.core.R;
import ch.garmevio.ledflashlight.core.Settings;
import app.promo.StoreLinksTest.StoreApp;


import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The home panel's interstitial (shortcut one opens Settings and shows the ad when due), run on
 * the ad stand-in: off in this pro build; on in a China-store build (the test's own setting).
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdFragmentTest {

	/**
	 * One hour in ms, as a long, so products such as 4 * HOUR stay in long arithmetic.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Default preferences of the test app, where the first-run and last-shown keys are kept.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private Home startHome() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Home.class, launch).setup().get();
	}

	/** Taps shortcut one (it opens Settings) and lets the stand-in report; true if an ad was requested. */
	private boolean tapShortcutOne(Home home) {
		home.findViewById(R.id.shortcutButton1).performClick();
		// Read before idling, because once the main looper runs, the load can finish and isLoading
		// would no longer show that a request was made.
		boolean requested = AdInterstitialAds.INSTANCE.isLoading();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		// Every tap must open Settings, whether or not an ad is due.
		assertEquals(Settings.class.getName(), next.getComponent().getClassName());
		return requested;
	}

	private void giveTheAdUnitIdAsTheChinaBuildsManifest() {
		// Edits the installed package's metadata, so it has to run before startHome in each test
		// that needs it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("ADMOB_MEDIATION_INTERSTITIAL_ID", "test-unit");
	}

	@Test
	public void proBuildStartsWithAdsOffAndTheHomePanelRequestsNoInterstitial() {
		// Four hours past first run, beyond the three-hour wait, so only ads being off can explain
		// the missing request.
		prefs.edit().putLong("KEY_FIRST_RUN_TIME", System.currentTimeMillis() - 4 * HOUR).apply();
		Home home = startHome();
		assertFalse(GarmevioApp.getAppContext().adsEnabled());
		assertFalse(tapShortcutOne(home));
		// No stamp means no show was recorded.
		assertFalse(prefs.contains("interstitial_last_time"));
	}

	@Test
	@Config(application = StoreApp.class)
	public void interstitialWaitsThreeHoursAfterFirstRunThenOneHourBetweenShows() {
		// Read by StoreApp.getAppStore, so it is set before Home starts.
		StoreApp.store = AppStore.STORE_CHINA;
		giveTheAdUnitIdAsTheChinaBuildsManifest();
		Home home = startHome();
		assertTrue(GarmevioApp.getAppContext().adsEnabled());
		// The first-run time has not been moved back, so the wait after first run blocks the
		// request.
		assertFalse(tapShortcutOne(home));

		// Moving first run 4 h back clears the three-hour wait.
		prefs.edit().putLong("KEY_FIRST_RUN_TIME", System.currentTimeMillis() - 4 * HOUR).apply();
		assertTrue(tapShortcutOne(home));
		// The stamp was written within the last hour, by this show.
		assertTrue(System.currentTimeMillis() - prefs.getLong("interstitial_last_time", 0) < HOUR);
		// Showing the ad used it up.
		assertFalse(AdInterstitialAds.INSTANCE.isLoaded());
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FlurryAgent");
		// The last analytics log line names the experiment, the action and this package as its
		// label.
		assertEquals("ExperimentChinaPro {action=InterstitialWasShown, label=" + app.getPackageName() + "}", events.get(events.size() - 1).msg);

		// Less than an hour since the stamp: no request.
		assertFalse(tapShortcutOne(home));
		// A stamp 2 h old clears the one-hour gap between shows.
		prefs.edit().putLong("interstitial_last_time", System.currentTimeMillis() - 2 * HOUR).apply();
		assertTrue(tapShortcutOne(home));
		assertTrue(System.currentTimeMillis() - prefs.getLong("interstitial_last_time", 0) < HOUR);
	}

	@Test
	@Config(application = StoreApp.class)
	public void anAdLoadedEarlierIsShownOnceAndStamped() {
		StoreApp.store = AppStore.STORE_CHINA;
		giveTheAdUnitIdAsTheChinaBuildsManifest();
		prefs.edit().putLong("KEY_FIRST_RUN_TIME", System.currentTimeMillis() - 4 * HOUR).apply();
		Home home = startHome();
		AdInterstitialAds.INSTANCE.loadAndShowInterstitial(home, false); // as the LED's turn-on does
		// Lets the load complete, so an ad is waiting when the tap comes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AdInterstitialAds.INSTANCE.isLoaded());
		tapShortcutOne(home);
		// The tap shows the waiting ad instead of loading a new one, which clears the loaded flag
		// and writes the stamp.
		assertFalse(AdInterstitialAds.INSTANCE.isLoaded());
		assertTrue(prefs.contains("interstitial_last_time"));
	}

	@Test
	@Config(application = StoreApp.class)
	public void failedLoadLeavesNoShowAndTheNextRequestLoadsAgain() {
		StoreApp.store = AppStore.STORE_CHINA;
		giveTheAdUnitIdAsTheChinaBuildsManifest();
		prefs.edit().putLong("KEY_FIRST_RUN_TIME", System.currentTimeMillis() - 4 * HOUR).apply();
		Home home = startHome();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the load fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(tapShortcutOne(home));
		// Failure ends loading, so a later request is not blocked by one still marked in flight.
		assertFalse(AdInterstitialAds.INSTANCE.isLoading());
		assertFalse(prefs.contains("interstitial_last_time"));

		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back and the time gates still open, a new load starts and the show is
		// stamped.
		assertTrue(tapShortcutOne(home));
		assertTrue(prefs.contains("interstitial_last_time"));
	}
}
