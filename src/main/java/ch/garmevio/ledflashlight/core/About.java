package ch.garmevio.ledflashlight.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ch.garmevio.common.aboutbox.AboutBox;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.FlurryManager;

/**
 * About screen for the flashlight app; its text and promotion depend on whether the free or pro
 * edition is running.
 */
public class About extends AboutBox {

	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Get application name
	@Override
	protected String getAppName() {
		// Free and pro editions display different name resources.
		return GarmevioApp.isFree(this) ? getString(R.string.app_name_free) : getString(R.string.app_name_pro);
	}

	// Condition for showing/hiding Pro promotion
	@Override
	protected boolean showProPromotion() {
		// The pro promotion is shown only in the free edition, and the thanks only in pro.
		return GarmevioApp.isFree(this);
	}

	// Condition for showing/hiding Pro thanks
	@Override
	protected boolean showProThanks() {
		return GarmevioApp.isPro(this);
	}

	// Get Pro
	@Override
	protected void getPro() {
		// Opens the page for app 2 using link variant 2.
		Uri uri = Uri.parse(AppLinks.getAppLink(this, 2, 2));
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);

		FlurryManager.event("AboutBox.GetPro");

	}

	// Who did the app
	@Override
	protected String getCodeAndDesignPersons() {
		return "Alex Example / Sam Sample";
	}
}
