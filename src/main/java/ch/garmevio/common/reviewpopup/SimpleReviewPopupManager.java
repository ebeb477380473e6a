package ch.garmevio.common.reviewpopup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Controls when to show ReviewPopup
 *
 */
public class SimpleReviewPopupManager {

	/** Name of the SharedPreferences */
	private final static String PREFERENCES_NAME = "REVIEW_POPUP_MANAGER_PREFERENCES";

	/** Key for the number of launches preference */
	private final static String KEY_LAUNCHES = "KEY_LAUNCHES";

	/** Key for the last show timestamp preference */
	private final static String KEY_LAST_SHOW = "KEY_LAST_SHOW";

	private final static int MIN_LAUNCHES = 10;
	private final static int MIN_DAYS = 14;

	/** Back reference */
	private Context mContext;

	private boolean mVisible;

	/**
	 * Creates new instance.
	 */
	private SimpleReviewPopupManager(Context context) {
		mContext = context;
		mVisible = false;
	}

	public static SimpleReviewPopupManager newInstance(Context context) {
		return new SimpleReviewPopupManager(context);
	}

	/**
	 * Note, that Activity was launched.
	 * Makes ReviewPopup visible when it is due.
	 */
	public void handleActivityLaunch() {
		// Every launch is counted, even when the popup is already visible.
		setNumberOfLaunches(getNumberOfLaunches() + 1);
		if (shouldShowNow()) {
			mVisible = true;
		}
	}


	/**
	 * Note, that ReviewPopup was clicked.
	 * In this method ReviewPopup should be shown.
	 */
	public void handleClick() {
		// A click restarts both the launch count and the day interval.
		setNumberOfLaunches(0);
		setLastShowTimestamp(System.currentTimeMillis());
		mVisible = false;

		// Show dialog
		Intent intent = new Intent(mContext,
				ReviewPopupActivity.class);
		mContext.startActivity(intent);
	}

	public boolean isVisible() {
		return mVisible;
	}


	private SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(PREFERENCES_NAME, 0);
	}

	private int getNumberOfLaunches() {
		return getPrefs().getInt(KEY_LAUNCHES, 0);
	}

	private void setNumberOfLaunches(int numberOfLaunches) {
		getPrefs().edit().putInt(KEY_LAUNCHES, numberOfLaunches).apply();
	}

	private long getLastShowTimestamp() {
		return getPrefs().getLong(KEY_LAST_SHOW, 0);
	}

	private void setLastShowTimestamp(long timestampMillis) {
		getPrefs().edit().putLong(KEY_LAST_SHOW, timestampMillis).apply();
	}

	private boolean isPermanentlyHidden() {
		// Stored popup state defaults to 1; state 3 hides the popup for good
		return getPrefs().getInt("KEY_STATE", 1)==3;
	}

	private boolean shouldShowNow() {
		// All three must hold: not hidden, at least 10 launches since the last click, and more
		// than 14 days since it.
		return
				!isPermanentlyHidden()
				&& getNumberOfLaunches() >= MIN_LAUNCHES
				&& System.currentTimeMillis() - getLastShowTimestamp() > MIN_DAYS * 24 * 60 * 60 * 1000;
	}
}
