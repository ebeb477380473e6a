/*
 * Opens the about box from Home's menu and shortcut, and checks each tab against a StandInServer
 * serving files from stubs/server/files. setUp starts that server, routes HTTP through it with
 * useAsProxy and makes AsyncTask work run inline, so lists load during idling; tearDown stops the
 * server and clears the proxy properties, so later tests connect directly. open builds a visible
 * AboutBox and idles the main looper before the checks. Each tab's window is also drawn into a PNG
 * under target.
 */
package ch.garmevio.common.aboutbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.about.AppInfo;
import ch.garmevio.common.R;
import ch.garmevio.ledflashlight.core.Home;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutBoxTest {

	private StandInServer server;
	private Home home;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0, new File("stubs/server/files"));
		server.useAsProxy();
		// Runnable::run runs each AsyncTask on the calling thread, so background loads are done
		// before idle returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		home = Robolectric.buildActivity(Home.class, launch).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private AboutBox open(Intent intent) {
		AboutBox box = Robolectric.buildActivity(AboutBox.class, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return box;
	}

	@Test
	public void menuOpensEachTabWithItsContent() throws Exception {
		// Parallel arrays: menu item i opens tab i.
		int[] items = {R.id.menu_miLogo, R.id.menu_miWebsite, R.id.menu_miPicture};
		int[] tabs = {R.id.tab_feedback, R.id.tab_more_apps, R.id.tab_about};
		for (int tab = 0; tab < 3; tab++) {
			shadowOf(home).clickMenuItem(items[tab]);
			// The box is built from the intent that Home started.
			AboutBox box = open(shadowOf(home).getNextStartedActivity());
			assertTrue(box.findViewById(tabs[tab]).isSelected());
			View root = box.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// Written under target, which must already exist.
			try (FileOutputStream out = new FileOutputStream("target/about_tab" + tab + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			if (tab == 0) {
				assertTrue(box.findViewById(R.id.like_button).isShown());
				assertTrue(box.findViewById(R.id.problem_button).isShown());
			} else if (tab == 1) {
				// The server's list, without this app, after the two built-in rows.
				ListView list = box.findViewById(android.R.id.list);
				List<String> names = new ArrayList<>();
				// Index 0 is the header row checked below, so the names start at 1.
				for (int i = 1; i < list.getAdapter().getCount(); i++) {
					names.add(((AppInfo) list.getAdapter().getItem(i)).name);
				}
				assertEquals(Arrays.asList("Battery Link", "Currency Converter", "Battery Pro", "Cute Horoscope"), names);
				assertEquals("More apps from the LED Flashlight team", ((TextView) list.getChildAt(0)).getText().toString());
				// Position 3 is Battery Pro, the third name, because position 0 is the header.
				shadowOf(list).performItemClick(3);
				assertEquals("market://details?id=ch.garmevio.battery.pro", shadowOf(box).getNextStartedActivity().getDataString());
			} else {
				// The label is built from the installed package's versionName.
				String version = box.getPackageManager().getPackageInfo(box.getPackageName(), 0).versionName;
				assertEquals("Version: " + version, ((TextView) box.findViewById(R.id.version_name)).getText().toString());
				assertTrue(((TextView) box.findViewById(R.id.licences)).getText().toString().contains("Licences"));
			}
		}
		// Shortcut two opens the box on tab 0; -1 would mean there was no Tab extra.
		home.findViewById(R.id.shortcutButton2).performClick();
		assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra("Tab", -1));
	}

	@Test
	public void failedRefreshKeepsTheCachedList() {
		Intent moreApps = new Intent(home, AboutBox.class).putExtra("Tab", 1);
		// The first open loads the list and caches it.
		open(moreApps);
		System.setProperty("http.proxyPort", "1"); // the server can no longer be reached
		// A cache time of 0 makes the cache look stale, so the next open tries to refresh.
		RuntimeEnvironment.getApplication().getSharedPreferences("CACHE_PREFERENCES", 0).edit().putLong("CACHE_TIME", 0).commit();
		open(moreApps);
		// After the failed refresh the list still has 5 entries: the header and the four cached
		// apps.
		ListView list = open(moreApps).findViewById(android.R.id.list);
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void unknownTabShowsFeedback() {
		// Tab 7 is out of range, and the feedback tab is shown.
		AboutBox box = open(new Intent(home, AboutBox.class).putExtra("Tab", 7));
		assertTrue(box.findViewById(R.id.tab_feedback).isSelected());
		assertTrue(box.findViewById(R.id.like_button).isShown());
	}

	@Test
	public void likeThisAppSharesTheAppLink() {
		shadowOf(home).clickMenuItem(R.id.menu_miLogo);
		AboutBox box = open(shadowOf(home).getNextStartedActivity());
		box.findViewById(R.id.like_button).performClick();
		Intent started = shadowOf(box).getNextStartedActivity();
		android.app.Activity share = Robolectric.buildActivity(
				ch.garmevio.ledflashlight.core.AboutShare.class, started).setup().get();
		share.findViewById(R.id.mShareEmail).performClick();
		// The mail intent is carried inside EXTRA_INTENT of the started intent.
		Intent mail = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mail text carries the app's link.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("http://i.links.example/aledflashmail"));
	}
}
