/*
 * Runs a screen with a store-review button and share buttons, and logs an analytics event for each
 * tap. onCreate shows only the generic share button for the China store, and only the email,
 * Facebook and Twitter buttons otherwise. It also fills the store name into the review label.
 * onShareClick maps a button to a share mode; share builds the intent for that mode and
 * getShareText its body, and the generic button reuses the email mode.
 */
package ch.garmevio.common.aboutbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity2;
import app.promo.StoreLinks;
import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.FlurryManager;
import ch.garmevio.common.managers.ShortLinkManager;

public abstract class AboutBoxShare extends BaseActivity2 {

	// Share Service ID
	protected static final int EMAIL = 0;
	/**
	 * These are the modes accepted by share and getShareText; any other value produces no intent.
	 */
	protected static final int FACEBOOK = 1;
	protected static final int TWITTER = 2;

	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_box_share);

		// Show/Hide share buttons
		findViewById(R.id.mShareGeneric).setVisibility(GarmevioApp.getAppContext().getAppStore().isChinaStore() ? View.VISIBLE : View.GONE);
		// Each share button sits on exactly one side of the China-store check, so the generic
		// button and the three service buttons are never visible together.
		findViewById(R.id.mShareEmail).setVisibility(GarmevioApp.getAppContext().getAppStore().isChinaStore() ? View.GONE : View.VISIBLE);
		findViewById(R.id.mShareFacebook).setVisibility(GarmevioApp.getAppContext().getAppStore().isChinaStore() ? View.GONE : View.VISIBLE);
		findViewById(R.id.mShareTwitter).setVisibility(GarmevioApp.getAppContext().getAppStore().isChinaStore() ? View.GONE : View.VISIBLE);
		
		// Set review text according to store name
		TextView mLeaveReviewOnMarket = (TextView)this.findViewById(R.id.mLeaveReviewOnMarket);
		// The #1 placeholder in the label is replaced with the current store's name.
		mLeaveReviewOnMarket.setText(getString(R.string.leave_review_market).replace("#1", GarmevioApp.getAppContext().getAppStore().getStoreName()));
	}

	// Handle click to review button
	public void onReviewClick(View view) {
		// Open application page on market
		StoreLinks.openLink(this, ShortLinkManager.getThisAppLink(this));

		// Flurry
		FlurryManager.event("LikeReview");
	}

	// Handler for clicks on buttons
	public void onShareClick(View view) {
		int id = view.getId();

		// A view id not listed here does nothing and logs no event.
		if (id == R.id.mShareGeneric) {
			share(EMAIL);
			FlurryManager.event("LikeShareGeneric");
			
		} else if (id == R.id.mShareEmail) {
			share(EMAIL);
			FlurryManager.event("LikeShareMail");
			
		} else if (id == R.id.mShareFacebook) {
			share(FACEBOOK);
			FlurryManager.event("LikeShareFacebook");
			
		} else if (id == R.id.mShareTwitter) {
			share(TWITTER);
			FlurryManager.event("LikeShareTwitter");
			
		}
	}

	// Share with intent
	private void share(int share_mode) {
		// Create intent according to share mode
		Intent intent = null;
		switch (share_mode) {
		case EMAIL: {
			// An empty recipient leaves the address for the user to fill in within the email app.
			String recepient = ""; // Leave it empty
			intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", recepient, null));
			intent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.share_mail_title));
			intent.putExtra(Intent.EXTRA_TEXT, getShareText(share_mode));
			break;
		}
		case FACEBOOK:
		// Facebook and Twitter get an identical plain-text ACTION_SEND intent; the chooser, not
		// this code, picks the target app.
		case TWITTER: {
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT,
					((GarmevioApp) this.getApplication()).getAppNameFreeVersion());
			intent.putExtra(Intent.EXTRA_TEXT, getShareText(share_mode));
			intent.setType("text/plain");

			break;
		}
		}

		// Launch share selector
		if (intent != null) {
			startActivity(Intent.createChooser(intent, getString(R.string.about_box_please_select_app)));
		}
	}

	// Return share text according to share mode
	private String getShareText(int share_mode) {

		String APP = ((GarmevioApp) this.getApplication()).getAppNameFreeVersion();
		// The same mail-variant link is used for every mode.
		String URL = ShortLinkManager.getAppLink(this, ShortLinkManager.getThisApp(this), ShortLinkManager.VERSION_MAIL);

		String shareText = "";
		switch (share_mode) {
		case EMAIL:
			shareText += getString(R.string.share_mail_body) + "\n" + APP
					+ "\n" + URL + " \n";
			break;
		case FACEBOOK:
		case TWITTER:
			// The short body template has its $APP and $URL placeholders replaced with the free
			// app name and the short link.
			shareText += getString(R.string.share_short_body)
					.replace("$APP", APP).replace("$URL", URL) + " \n";
			break;
		}

		// An unknown mode returns the empty string.
		return shareText;
	}

}
