/*
 * Tests what starting Home from the launcher builds and what the first launch writes to the
 * settings. Home's panel, views and menu are checked directly. A StoreApp with a settable store
 * shows how the store changes both the first-launch light setting and the menu items that need
 * market links.
 */
package ch.garmevio.ledflashlight.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ch.garmevio.common.aboutbox.AboutBox;
import ch.garmevio.common.tools.AppStore;
import ch.garmevio.ledflashlight.core.app.LedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import app.promo.StoreLinksTest.StoreApp;
import app.screenlight.ScreenLightFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

	private static Home startHome() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Home.class, launch).setup().get();
	}

	@Test
	public void launcherStartsHomeWithTheHomePanelAndMenu() {
		// With no @Config application, the test runs on the app's own LedApp.
		assertTrue(RuntimeEnvironment.getApplication() instanceof LedApp);
		Home home = startHome();
		// Home's main panel is found by its fragment tag, and its views are looked up in that
		// fragment.
		ScreenLightFragment panel = (ScreenLightFragment) home.getSupportFragmentManager().findFragmentByTag("HomeMainFragment");
		View view = panel.getView();
		for (int id : new int[]{R.id.ledButton, R.id.screenLightButton, R.id.colorPicker, R.id.lockerButton,
				R.id.blinkingSeekBar, R.id.shortcutButton1, R.id.shortcutButton2, R.id.batteryIndicator}) {
			assertNotNull(view.findViewById(id));
		}
		RoboMenu menu = new RoboMenu(home);
		// The menu is filled by onPrepareOptionsMenu, with 4 items for this app.
		home.onPrepareOptionsMenu(menu);
		assertEquals(4, menu.size());
	}

	@Test
	public void firstLaunchKeepsLightOnStartupForGooglePlay() {
		startHome();
		Context app = RuntimeEnvironment.getApplication();
		// The first start records Default_Settings_Defined in preferences named after the package,
		// which marks the defaults as written.
		assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("Default_Settings_Defined", false));
		assertTrue(Settings.isLightOnStartup());
	}

	@Test
	@Config(application = StoreApp.class)
	public void firstLaunchTurnsLightOnStartupOffOnlyOnceForAStoreThatForbidsAutorun() {
		// The store field is static, so it is set before Home starts and reads it.
		StoreApp.store = AppStore.STORE_SAMSUNG_APPS;
		startHome();
		assertFalse(Settings.isLightOnStartup());
		Settings.setLightOnStartup(true);
		// The second start keeps the user's choice, so the store's default is applied on the first
		// launch only.
		startHome();
		assertTrue(Settings.isLightOnStartup());
	}

	@Test
	public void menuItemsOpenSettingsAndTheAboutTabs() {
		Home home = startHome();
		shadowOf(home).clickMenuItem(R.id.menu_miSettings);
		assertEquals(Settings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		int[] items = {R.id.menu_miLogo, R.id.menu_miWebsite, R.id.menu_miPicture};
		// Each item opens AboutBox on its own tab: logo 0, website 1, picture 2, passed in the
		// "Tab" extra.
		for (int tab = 0; tab < 3; tab++) {
			shadowOf(home).clickMenuItem(items[tab]);
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(AboutBox.class.getName(), started.getComponent().getClassName());
			assertEquals(tab, started.getIntExtra("Tab", -1));
		}
	}

	@Test
	@Config(application = StoreApp.class)
	public void storeWithoutMarketLinksHidesFeedbackAndMoreApps() {
		StoreApp.store = AppStore.STORE_CHINA;
		Home home = startHome();
		RoboMenu menu = new RoboMenu(home);
		home.onPrepareOptionsMenu(menu);
		// With STORE_CHINA the feedback and website items are hidden while settings stays visible.
		assertFalse(menu.findItem(R.id.menu_miLogo).isVisible());
		assertFalse(menu.findItem(R.id.menu_miWebsite).isVisible());
		assertTrue(menu.findItem(R.id.menu_miSettings).isVisible());
	}
}
