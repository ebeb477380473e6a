/*
 * Process-wide singleton that decides whether, and which, promotion to offer, and records the
 * user's answer. selectPromotion needs Play services and picks the first promotion in the fixed
 * list that is available and passes shouldShow: the grace period since first launch is over and
 * its stored state allows it. showPromo then opens PromoPopupActivity, which calls
 * setNeverAskAgain, setRemindLater or tryNow; these write state to SharedPreferences and notify
 * weakly held listeners. showPromo, getIconResource and getIconForSize use whatever the last
 * selectPromotion chose.
 */
package ch.garmevio.common.promotions;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import ch.garmevio.common.R;

import ch.garmevio.common.app.GarmevioApp;

import promo.Promotion;

import campaigns.AppPromotion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public enum PromotionCampaignsManager {

	// Instance

	INSTANCE;

	public enum IconSize {

		PX_128, PX_192;
	}

	public interface PromotionListener {

		void onChanged();
	}

	/**
	 * Stored by ordinal, so the order of these constants fixes the meaning of saved values; the
	 * absent default 0 means SHOW_IN_RANGE.
	 */
	enum PromotionState {
		SHOW_IN_RANGE, REMIND_ME_LATER, NEVER_AGAIN
	}

	// Constants

	private static final String SHARED_PREFERENCES_NAME = "PromotionCampaignsManager_SharedPreferences";

	private static final String FIRST_APP_LAUNCH_TIME_KEY = "first_app_launch_time";

	/**
	 * '#' is replaced by the promotion id, e.g. id abc gives PromotionCampaignsManager_State_abc.
	 */
	private static final String STATE_KEY_FORMAT = "PromotionCampaignsManager_State_#";
	private static final String LATER_KEY_FORMAT = "PromotionCampaignsManager_Later_#";

	private static final long REMIND_LATER_INTERVAL = TimeUnit.DAYS.toMillis(7);
	private static final long GRACE_PERIOD = TimeUnit.DAYS.toMillis(14);

	// Promotions

	private static final List promotions = Arrays.asList(
			new AppPromotion()
	);


	// Helpers

	private final List listeners = new ArrayList<>();

	private long firstLaunchTime;
	private Promotion currentPromotion;

	/**
	 * Runs on first access to INSTANCE, so the app context must be available by then. A stored 0
	 * counts as no record, and the current time is then saved as the first launch.
	 */
	PromotionCampaignsManager() {

		// Get first launch time
		SharedPreferences sharedPreferences = GarmevioApp.getAppContext()
				.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

		firstLaunchTime = sharedPreferences.getLong(FIRST_APP_LAUNCH_TIME_KEY, 0);

		if (firstLaunchTime == 0) {
			firstLaunchTime = System.currentTimeMillis();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(FIRST_APP_LAUNCH_TIME_KEY, firstLaunchTime);
			editor.apply();
		}
	}

	/**
	 * Returns false during the grace period, and false on any failure reading state, including an
	 * ordinal outside PromotionState.
	 */
	private boolean shouldShow(Context context, Promotion promotion) {
		// Grace period

		if (!this.isPastGracePeriod()) {
			return false;
		}

		try {
			// Get the state for this promotion

			int stateIndex = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
					Context.MODE_PRIVATE).getInt(stateKey(promotion), 0);

			PromotionState state = PromotionState.values()[stateIndex];

			long laterTime = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
					Context.MODE_PRIVATE).getLong(laterKey(promotion), 0);

			switch (state) {

			case SHOW_IN_RANGE:

				return promotion.isInDateRange();

			case REMIND_ME_LATER: {

				// Shows only once the time stored by setRemindLater has passed; a missing time (0)
				// keeps the promotion hidden.
				return laterTime != 0 && System.currentTimeMillis() > laterTime;
			}

			case NEVER_AGAIN:

				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return false;
	}

	/**
	 * Matches the referenced listener by identity; the returned iterator serves only as a found or
	 * not-found result.
	 */
	private Iterator findListenerIterator(PromotionListener listener) {

		Iterator iter = this.listeners.iterator();

		while (iter.hasNext()) {

			WeakReference reference = (WeakReference) iter.next();

			if (reference.get() == listener) {
				return iter;
			}
		}

		return null;
	}

	private String laterKey(Promotion promotion) {

		if (promotion != null) {
			return LATER_KEY_FORMAT.replace("#", promotion.getId());
		}

		return "";
	}

	private String stateKey(Promotion promotion) {

		if (promotion != null) {
			return STATE_KEY_FORMAT.replace("#", promotion.getId());
		}

		return "";
	}

	/**
	 * True only with a recorded launch more than 14 days ago: 15 days gives true, exactly 14 days
	 * gives false.
	 */
	private boolean isPastGracePeriod() {
		return this.firstLaunchTime != 0
				&& System.currentTimeMillis() - this.firstLaunchTime > GRACE_PERIOD;
	}

	private boolean isPlayServicesAvailable(Context context) {
		try {
			return GoogleApiAvailability.getInstance()
					.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
		} catch (Exception ignore) {
		}

		return false;
	}

	/**
	 * Calls live listeners in order and drops references whose listener was collected; i-- stops
	 * the element shifted into slot i from being skipped.
	 */
	private void notifyListeners() {
		for (int i = 0; i < this.listeners.size(); i++) {

			@SuppressWarnings("unchecked")
			WeakReference<PromotionListener> reference = (WeakReference<PromotionListener>) this.listeners
					.get(i);
			PromotionListener listener = reference.get();

			if (listener != null) {
				listener.onChanged();
			} else {
				this.listeners.remove(i);
				i--;
			}
		}
	}

	private void launchPromoPopup(Context context, Promotion promotion) {

		if (promotion != null) {

			Intent intent = new Intent(context, PromoPopupActivity.class);
			intent.putExtra("promotionID", promotion.getId());
			context.startActivity(intent);
		}
	}

	void setNeverAskAgain(Context context, Promotion promotion) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(this.stateKey(promotion),
				PromotionState.NEVER_AGAIN.ordinal());
		editor.apply();

		this.notifyListeners();
	}

	void setRemindLater(Context context, Promotion promotion) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(this.stateKey(promotion),
				PromotionState.REMIND_ME_LATER.ordinal());
		// Makes the promotion due again seven days from now; shouldShow compares against this
		// time.
		editor.putLong(this.laterKey(promotion), System.currentTimeMillis()
				+ REMIND_LATER_INTERVAL);
		editor.apply();

		this.notifyListeners();
	}

	/**
	 * Records remind-later before opening, so after being tried the promotion comes back only
	 * after that interval.
	 */
	void tryNow(Context context, Promotion promotion) {
		if (promotion != null) {
			this.setRemindLater(context, promotion);
			promotion.open(context);
		}
	}

	int getIconResource(Context context) {

		if (this.currentPromotion != null) {
			return this.currentPromotion.getIconResource(context);
		}

		return 0;
	}

	/**
	 * Ensures a #1 placeholder, replaces it with the app name and bolds the name. Without #1,
	 * every '1' becomes ' #1 ', and if there is no '1' the placeholder is appended. Example: 'Get
	 * #1 today' with name Foo gives 'Get Foo today' with characters 4 to 7 bold.
	 */
	CharSequence getMessage(Context context) {

		String message = context.getString(R.string.promoMessage);
		String appName = GarmevioApp.getAppContext()
				.getAppName();

		// put in #1 for replacement
		if (!message.contains("#1")) {

			message = message.replace("1", " #1 ");

			if (!message.contains("#1")) {
				message += " #1";
			}
		}

		int startPosition = message.indexOf("#1");
		// The span covers only the first placeholder, and a failing setSpan leaves the text
		// unstyled.
		int endPosition = startPosition + appName.length();

		SpannableString spannableString = new SpannableString(
				message.replace("#1", appName));

		try {
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), startPosition,
					endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
		}

		return spannableString;
	}

	/**
	 * Returns 0 when nothing is selected or no size is given.
	 */
	public int getIconForSize(IconSize preferredIconSize) {
		if (this.currentPromotion != null && preferredIconSize != null) {

			switch (preferredIconSize) {

			case PX_128:
				return this.currentPromotion.getIcon128();

			case PX_192:
				return this.currentPromotion.getIcon192();
			}
		}

		return 0;
	}

	/**
	 * Linear search by id; a null id or no match gives null.
	 */
	public Promotion findPromotion(String promotionID) {

		for (Promotion promotion : (List<Promotion>) promotions) {
			if (promotionID != null && promotionID.equals(promotion.getId())) {
				return promotion;
			}
		}

		return null;
	}

	public void showPromo(Context context) {

		// If promo is already set, show it.

		this.launchPromoPopup(context, this.currentPromotion);
	}

	/**
	 * Duplicates are ignored and only a weak reference is kept, so the caller must keep its own
	 * reference for the listener to go on receiving calls.
	 */
	public void addListener(PromotionListener listener) {
		if (this.findListenerIterator(listener) == null) {
			this.listeners.add(new WeakReference(listener));
		}
	}

	/**
	 * Clears the previous choice first, so a false result leaves nothing selected; without Play
	 * services no promotion is chosen.
	 */
	public boolean selectPromotion(Context context) {
		this.currentPromotion = null;

		if (this.isPlayServicesAvailable(context)) {

			for (Promotion promotion : (List<Promotion>) promotions) {
				if (promotion != null && promotion.isAvailable(context)
						&& this.shouldShow(context, promotion)) {

					// return in case of promo found

					this.currentPromotion = promotion;
					return true;
				}
			}
		}

		return false;
	}
}
