/*
 * Checks that analytics events reach the agent, which writes each event to the log under the
 * FlurryAgent tag. events reads that log, and startHome keeps only the entries a new Home start
 * adds and shortens each one. The settings report is sent on a start only when the stored
 * last-report time is older than 30 days. Backdating that time in SharedPreferences forces the
 * report again.
 */
package ch.garmevio.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import ch.garmevio.ledflashlight.core.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's analytics reach the analytics agent (the Flurry stand-in): the Application's one-time
 * events, the screen views, and the settings report that Home sends at most once per 30 days.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The events the analytics agent received, as "event {parameters}". */
	private static List<String> events() {
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			events.add(item.msg);
		}
		return events;
	}

	/** Starts Home from its launcher intent; returns the events it sent, as "event action|screen". */
	private List<String> startHome() {
		// Counting the log first lets the method return only the events this start adds.
		int before = events().size();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Home.class, launch).setup();
		List<String> logged = new ArrayList<>();
		for (String event : events().subList(before, events().size())) {
			// Keeps the first action or screen value and drops the rest: "AppSettings
			// {action=EnableSound, value=true}" becomes "AppSettings EnableSound".
			logged.add(event.replaceAll(" \\{(action|screen)=([^,}]*).*", " $2"));
		}
		return logged;
	}

	@Test
	public void appStartReportsToTheAgentAndSendsTheSettingsReportOncePer30Days() {
		// These events come from the application's own start, which runs before the test body, so
		// no Home start is needed for them.
		assertTrue(events().contains("PackageName {action=" + app.getPackageName() + "}"));
		assertTrue(events().contains("App_Instal_Location {action=Internal_Memory}"));

		List<String> first = startHome();
		assertTrue(first.toString(), first.contains("AppSettings EnableSound"));
		assertTrue(first.contains("AppSettings UseRootedMode_Led"));
		assertTrue(first.contains("ScreenView " + Home.class.getName()));

		List<String> again = startHome();
		// A second start inside the 30 days sends only the screen view, no settings report.
		assertEquals("[ScreenView " + Home.class.getName() + "]", again.toString());

		// 31 * 24 * 3600 is an int, 2,678,400; the 1000L makes the product a long of 2,678,400,000
		// ms, which would overflow an int.
		app.getSharedPreferences("STATISTICS_REPORT_MANAGER_PREFERENCES", Context.MODE_PRIVATE).edit()
				.putLong("KEY_LAST_REPORT_TIME", System.currentTimeMillis() - 31 * 24 * 3600 * 1000L).apply();
		// Once the last report is older than 30 days, a start sends the same events as the very
		// first start.
		assertEquals(first, startHome());
	}
}
