package ch.garmevio.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import ch.garmevio.ledflashlight.core.Home;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's analytics reach the analytics agent (the Flurry stand-in): the Application's one-time
 * events, the screen views, and the settings report that Home sends at most once per 30 days.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts Home from its launcher intent; returns the events it logged, as "event action|screen". */
	private List<String> startHome() {
		int before = FlurryAgent.getLoggedEvents().size();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Home.class, launch).setup();
		List<String> logged = new ArrayList<>();
		for (int i = before; i < FlurryAgent.getLoggedEvents().size(); i++) {
			Map<String, String> p = FlurryAgent.getLoggedParameters().get(i);
			logged.add(FlurryAgent.getLoggedEvents().get(i) + " " + (p.containsKey("screen") ? p.get("screen") : p.get("action")));
		}
		return logged;
	}

	@Test
	public void appStartReportsToTheAgentAndSendsTheSettingsReportOncePer30Days() {
		List<String> all = FlurryAgent.getLoggedEvents();
		int last = all.lastIndexOf("PackageName");
		assertEquals(app.getPackageName(), FlurryAgent.getLoggedParameters().get(last).get("action"));
		assertEquals("Internal_Memory", FlurryAgent.getLoggedParameters().get(all.lastIndexOf("App_Instal_Location")).get("action"));

		List<String> first = startHome();
		assertTrue(first.toString(), first.contains("AppSettings EnableSound"));
		assertTrue(first.contains("AppSettings UseRootedMode_Led"));
		assertTrue(first.contains("ScreenView " + Home.class.getName()));

		List<String> again = startHome();
		assertEquals("[ScreenView " + Home.class.getName() + "]", again.toString());

		app.getSharedPreferences("STATISTICS_REPORT_MANAGER_PREFERENCES", Context.MODE_PRIVATE).edit()
				.putLong("KEY_LAST_REPORT_TIME", System.currentTimeMillis() - 31 * 24 * 3600 * 1000L).apply();
		assertEquals(first, startHome());
	}
}
