/*
 * Shows the review prompt and reports the user's choice. onCreate inflates the layout, binds the
 * four buttons and gives each its own listener class. It then shows the pro section only for pro
 * users and swaps "#1" in the rate label for the store name. Each listener calls
 * ReviewPopupManager and, except "not now", AnalyticsManager. Only the "not now" and "never ask"
 * listeners call finish, so rating or reporting a problem leaves this screen open.
 */
package ch.garmevio.common.reviewpopup;

import app.base.BaseAppCompatActivity;

import ch.garmevio.common.R;

import ch.garmevio.common.app.GarmevioApp;

import ch.garmevio.common.managers.AnalyticsManager;

import app.promo.StoreLinks;

import androidx.appcompat.app.ActionBar;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Screen offering to rate the app, postpone, opt out of further prompts or report a problem; every
 * choice except "not now" records neverAsk with ReviewPopupManager.
 */
public class ReviewPopupActivity extends BaseAppCompatActivity {

	private Button m_btnRate;
	private Button m_btnNotNow;
	private Button m_btnNeverAsk;
	private Button m_btnProblem;

	private void setupActionBar() {
		// The null check covers themes that provide no action bar.
		ActionBar action_bar = getSupportActionBar();
		if (action_bar != null) {
			action_bar.setDisplayHomeAsUpEnabled(true);
			action_bar.setDisplayShowTitleEnabled(false);
		}
	}

	private void bindButtons() {
		m_btnRate = findViewById(R.id.buttonReview);
		m_btnNotNow = findViewById(R.id.buttonNotNow);
		m_btnNeverAsk = findViewById(R.id.buttonNeverAsk);
		m_btnProblem = findViewById(R.id.buttonProblem);
	}

	private void setupClickListeners() {
		m_btnRate.setOnClickListener(new ReviewClickListener());
		m_btnNotNow.setOnClickListener(new NotNowClickListener());
		m_btnNeverAsk.setOnClickListener(new NeverAskClickListener());
		m_btnProblem.setOnClickListener(new ProblemClickListener());
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation is routed through onBackPressed so it acts like the back key; returning
		// true marks the event handled.
		onBackPressed();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reviewPopup);

		setupActionBar();
		// Must run before setupClickListeners, which attaches listeners to the fields this fills;
		// reversed, the fields would still be null.
		bindButtons();
		setupClickListeners();

		boolean isPro = GarmevioApp.isPro();
		// GONE rather than INVISIBLE, so non-pro users get no empty gap where the section would
		// be.
		findViewById(R.id.proSection).setVisibility(isPro ? View.VISIBLE : View.GONE);
		((Button)findViewById(R.id.buttonReview)).setText(
				getString(R.string.reviewButtonText).replace("#1", GarmevioApp.getAppContext().getAppStore().getStoreName()));

		// Sent on every onCreate, so a recreated activity logs another open.
		AnalyticsManager.sendEvent("ReviewPopup", "PopupOpened");
	}

	@Override
	public boolean onNavigateUp() {
		// Same handling as onSupportNavigateUp, for up events delivered through the framework
		// action bar.
		onBackPressed();
		return true;
	}

	private class ReviewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Rating, opting out and reporting all stop future prompts; only "not now" calls
			// onRateLaterClicked instead.
			ReviewPopupManager.INSTANCE.neverAsk();
			// The store page opens on top of this screen, which stays in the back stack.
			StoreLinks.openLink(ReviewPopupActivity.this, StoreLinks.getRecommendedLink());
			AnalyticsManager.sendEvent("ReviewPopup", "Review");
		}
	}

	private class NotNowClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ReviewPopupManager.INSTANCE.onRateLaterClicked();
			// Closes without neverAsk, so ReviewPopupManager can prompt again later.
			finish();
		}
	}

	private class NeverAskClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ReviewPopupManager.INSTANCE.neverAsk();
			AnalyticsManager.sendEvent("ReviewPopup", "NeverAsk");
			finish();
		}
	}

	private class ProblemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ReviewPopupManager.INSTANCE.neverAsk();
			((GarmevioApp)getApplication()).problemStandard(ReviewPopupActivity.this);
			AnalyticsManager.sendEvent("ReviewPopup", "Problem");
		}
	}
}
