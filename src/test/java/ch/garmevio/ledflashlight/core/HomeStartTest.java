package ch.garmevio.ledflashlight.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;


import ch.garmevio.ledflashlight.core.app.LedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.screenlight.ScreenLightFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

	@Test
	public void launcherStartsHomeWithTheHomePanel() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof LedApp);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
		ScreenLightFragment panel = (ScreenLightFragment) home.getSupportFragmentManager().findFragmentByTag("HomeMainFragment");
		assertNotNull(panel);
		assertNotNull(panel.getView().findViewById(R.id.ledButton));
	}
}
