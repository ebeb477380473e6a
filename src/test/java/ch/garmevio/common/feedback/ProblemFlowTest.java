package ch.garmevio.common.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.camera.quirks.CameraFlashQuirks.Workaround;
import ch.garmevio.common.R;
import ch.garmevio.common.aboutbox.AboutBox;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.ledflashlight.core.AboutProblem;
import ch.garmevio.ledflashlight.core.Home;
import ch.garmevio.ledflashlight.core.Settings;
import ch.garmevio.ledflashlight.core.app.LedApp;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProblemFlowTest {

	/** The LED app with no FAQ entries, as an app without help texts would be. */
	public static class NoFaqApp extends LedApp {
		@Override
		protected void addFaqEntries(List<FaqEntry> list) {
		}
	}

	@After
	public void tearDown() {
		// System properties are JVM-wide and outlive a test, so they are cleared after each test
		// to keep one test's proxy from reaching the next.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Home -> menu -> feedback tab -> "I have a problem": the screen that is started. */
	private static Intent reportProblemFromHome() {
		// Using the package's launch intent starts Home the way the launcher does, including
		// anything Home reads from that intent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_miLogo);
		AboutBox box = Robolectric.buildActivity(AboutBox.class, shadowOf(home).getNextStartedActivity()).setup().get();
		box.findViewById(R.id.problem_button).performClick();
		// Which screen this returns is decided by the app from the device group and the FAQ and
		// known-issue entries; callers check it through start.
		return shadowOf(box).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Checks the target class first, so a flow that opens the wrong screen fails with both
		// class names instead of a later cast or missing view.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void loopModeDeviceGetsKnownIssuesOthersTheFaqAndTheReportCarriesPhoneInfo() {
		// A NORMAL device has no known issues here, so the flow opens the FAQ list, which holds 2
		// entries.
		Settings.saveOverriddenDeviceGroup(Workaround.NORMAL);
		ProblemFaqListActivity faq = start(ProblemFaqListActivity.class, reportProblemFromHome());
		assertEquals(2, ((ListView) faq.findViewById(R.id.mListView)).getAdapter().getCount());

		// LOOP_AUTOFOCUS has 1 known issue, so the flow opens the known-issue list instead of the
		// FAQ.
		Settings.saveOverriddenDeviceGroup(Workaround.LOOP_AUTOFOCUS);
		ProblemKnownListActivity known = start(ProblemKnownListActivity.class, reportProblemFromHome());
		ListView list = known.findViewById(R.id.mListView);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		ProblemEntryActivity entry = start(ProblemEntryActivity.class, shadowOf(known).getNextStartedActivity());
		assertEquals(known.getString(R.string.led_known_issue_blinks_question),
				((TextView) entry.findViewById(R.id.mQuestion)).getText().toString());
		entry.findViewById(R.id.mNotSolved).performClick();
		// The report's send control is found as the third child of the web view's parent and
		// clicked on the line below.
		AboutProblem report = start(AboutProblem.class, shadowOf(entry).getNextStartedActivity());
		((ViewGroup) report.findViewById(R.id.mWebView1).getParent()).getChildAt(2).performClick();

		// The started activity carries the send intent as EXTRA_INTENT, so the mail is read from
		// that extra rather than from the started intent itself.
		Intent mail = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		for (String line : new String[] {"AppID: ch.garmevio.ledflashlight.pro", "Device: ", "API Level: 35",
				"DetectedDeviceType: LOOP_AUTOFOCUS", "SupportsTorch: ", "CamerasInfo: ", "LightOnStartup: "}) {
			// Prefixing "\n" requires each field to begin a line of the report, not just appear
			// somewhere in it.
			assertTrue(line, text.contains("\n" + line));
		}
		// Sending the report also finishes the report screen.
		assertTrue(report.isFinishing());
	}

	@Test
	@Config(application = NoFaqApp.class)
	public void emptyKnownIssueAndFaqListsGoToTheReport() {
		Settings.saveOverriddenDeviceGroup(Workaround.NORMAL);
		// With no FAQ entries, a NORMAL device goes straight to the report.
		start(AboutProblem.class, reportProblemFromHome());

		Settings.saveOverriddenDeviceGroup(Workaround.LOOP_PICTURE);
		ProblemKnownListActivity known = start(ProblemKnownListActivity.class, reportProblemFromHome());
		// LOOP_PICTURE has known issues, so the list opens; its "another problem" button leads on
		// to the report.
		known.findViewById(R.id.mAnotherProblem).performClick();
		start(AboutProblem.class, shadowOf(known).getNextStartedActivity());
	}

	@Test
	public void voteIsRetriedOnTheNextStartAfterAFailedSend() throws Exception {
		// AsyncTasks run inline on the calling thread, so the vote's send completes, or fails,
		// within the click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		File files = new File("stubs/server/files");
		// Port 0 takes a free port; the server is made the proxy and then stopped, so the first
		// send finds nothing listening.
		StandInServer server = new StandInServer(0, files);
		server.useAsProxy();
		server.stop();
		Settings.saveOverriddenDeviceGroup(Workaround.LOOP_PICTURE);
		KnownEntry issue = GarmevioApp.getAppContext().getKnownIssueEntries().get(0);
		ProblemEntryActivity entry = start(ProblemEntryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProblemEntryActivity.class).putExtras(issue.toBundle()));
		entry.findViewById(R.id.mSameProblem).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The entry screen still returns RESULT_OK when the send fails; the loss only shows in the
		// stored flag.
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		SharedPreferences sent = RuntimeEnvironment.getApplication().getSharedPreferences("FEEDBACK_KNOWN_ISSUES_UPLOADED", 0);
		// The default of true makes this fail if no flag was written at all, so it proves an
		// explicit false was stored.
		assertFalse(sent.getBoolean(issue.id, true));

		// A new server on the same port is now reached through the proxy settings left from the
		// first one.
		server = new StandInServer(server.getPort(), files);
		try {
			// Running onCreate again stands for the next app start, which sends the votes still
			// marked false.
			RuntimeEnvironment.getApplication().onCreate();
			shadowOf(Looper.getMainLooper()).idle();
			// Exactly one vote arrives, keyed by the issue's question, so the retry sends it once
			// and not twice.
			assertEquals(Collections.singletonMap("led_known_issue_loop_picture_question", 1), server.votes);
			assertTrue(sent.getBoolean(issue.id, false));
		} finally {
			server.stop();
		}
	}
}
