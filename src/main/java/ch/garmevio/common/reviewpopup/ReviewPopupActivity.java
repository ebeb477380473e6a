package ch.garmevio.common.reviewpopup;

import base.ThemedActivity;

import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

import application.AppHolder;

import tracking.Analytics;

import reviews.AdManager;

import store.Store;

import androidx.appcompat.app.ActionBar;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Screen offering to rate the app, postpone, opt out of further prompts or report a problem; every
 * choice except "not now" records neverAsk with AdManager.
 */
public class ReviewPopupActivity extends ThemedActivity {

	private Button m_btnRate;
	private Button m_btnNotNow;
	private Button m_btnNeverAsk;
	private Button m_btnProblem;

	private void setupActionBar() {
		// e0, r and s are called as they stand; the null check covers themes that provide no
		// action bar.
		ActionBar action_bar = e0();
		if (action_bar != null) {
			action_bar.r(true);
			action_bar.s(false);
		}
	}

	private void bindButtons() {
		m_btnRate = findViewById(IdRes.buttonReview);
		m_btnNotNow = findViewById(IdRes.buttonNotNow);
		m_btnNeverAsk = findViewById(IdRes.buttonNeverAsk);
		m_btnProblem = findViewById(IdRes.buttonProblem);
	}

	private void setupClickListeners() {
		// Buttons must be bound before listeners are attached, or these calls dereference null
		// fields.
		m_btnRate.setOnClickListener(new ReviewClickListener());
		m_btnNotNow.setOnClickListener(new NotNowClickListener());
		m_btnNeverAsk.setOnClickListener(new NeverAskClickListener());
		m_btnProblem.setOnClickListener(new ProblemClickListener());
	}

	@Override
	public boolean l0() {
		onBackPressed();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.reviewPopup);

		setupActionBar();
		bindButtons();
		setupClickListeners();

		boolean isPro = AppHolder.getInstance().isProVersion();
		// The pro section is visible only in the pro version; the "#1" placeholder in the button
		// text is replaced by the store name.
		findViewById(IdRes.proSection).setVisibility(isPro ? View.VISIBLE : View.GONE);
		((Button)findViewById(IdRes.buttonReview)).setText(
				getString(StringRes.reviewButtonText).replace("#1", AppHolder.getInstance().getStoreInfo().getStoreName()));

		Analytics.logEvent(this, "ReviewPopup", "PopupOpened");
	}

	@Override
	public boolean onNavigateUp() {
		onBackPressed();
		return true;
	}

	private class ReviewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Rating, opting out and reporting all stop future prompts; only "not now" calls
			// askLater instead.
			AdManager.INSTANCE.neverAsk();
			Store.open(ReviewPopupActivity.this, Store.getReviewLink());
			Analytics.logEvent(ReviewPopupActivity.this, "ReviewPopup", "Review");
		}
	}

	private class NotNowClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AdManager.INSTANCE.askLater();
			// Only "not now" and "never ask" close the popup; rating and reporting leave it open
			// behind the store or report screen.
			finish();
		}
	}

	private class NeverAskClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AdManager.INSTANCE.neverAsk();
			Analytics.logEvent(ReviewPopupActivity.this, "ReviewPopup", "NeverAsk");
			finish();
		}
	}

	private class ProblemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AdManager.INSTANCE.neverAsk();
			((AppHolder)getApplication()).reportProblem(ReviewPopupActivity.this);
			Analytics.logEvent(ReviewPopupActivity.this, "ReviewPopup", "Problem");
		}
	}
}
